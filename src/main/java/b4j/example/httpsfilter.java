/*
 * Acts as a request filter that forces HTTPS. _filter lets secure requests through by returning
 * true. It answers any other request with a redirect to the HTTPS form of the same URI and returns
 * false, so the request goes no further. The ports come from the shared server object _main._srvr.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class httpsfilter extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
    if (ba == null) {
        ba = new StandardBA("b4j.example", "b4j.example.httpsfilter", this);
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
        }
        ba.htSubs = htSubs;
    }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", b4j.example.httpsfilter.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
return "";
}
public boolean  _filter(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
if (_req.getSecure()) { 
return __c.True;}
// Redirect plain HTTP requests to the same URI on the SSL port
_resp.SendRedirect(_req.getFullRequestURI().replace("http:","https:").replace(BA.NumberToString(_main._srvr.getPort()),BA.NumberToString(_main._srvr.getSslPort())));
return __c.False;
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Keeps the sender and reports no matching sub for any name, so this class handles no dispatched
 * calls itself.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
