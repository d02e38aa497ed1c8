/*
 * Answers a request by writing a message, then shuts the whole application down from a timer tick
 * rather than inside the handler. The timer is created in _class_globals, which runs during
 * _initialize, so _initialize must be called before _handle. _handle arms a 100 ms one-shot path:
 * _t1_tick ends the process on its first firing.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4j.object.JServlet;

import java.lang.reflect.Method;
import java.util.HashMap;

public class killservlet extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA only on the first call. The sub table is loaded once per class and kept in
     * the static htSubs, so later instances reuse it. Class globals then run, either by reflection
     * in shell mode or through a raised event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.killservlet", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", killservlet.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }
    public Common __c = null;
    public Timer _t1 = null;
    public b4j.example.main _main = null;
    public b4j.example.config _config = null;
    public b4j.example.cloudonly _cloudonly = null;
    public b4j.example.webutils _webutils = null;
    public b4j.example.httputils2service _httputils2service = null;
/**
 * Creates the timer that _handle arms, so the timer exists before any request is handled.
 */
public String  _class_globals() throws Exception{
_t1 = new Timer();
return "";
}
public String  _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
_resp.Write("Killing server...");
// fires shortly after the response so it can still be sent
_t1.Initialize(ba,"t1",(long) (100));
_t1.setEnabled(__c.True);
__c.LogImpl("56225924","Killing server...",0);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Fires 100 ms after _handle armed the timer and ends the whole process, so it never fires twice.
 */
public String  _t1_tick() throws Exception{
__c.ExitApplication();
return "";
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
