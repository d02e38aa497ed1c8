/*
 * Serves an HTML page reporting the latest build for the user named in the request path. _handle
 * takes the user from the URL and looks up a build record in _main._userbuilds. It formats the
 * build's age, fills the build template through _webutils._replacemap, and wraps the result in the
 * main template before writing it. _initialize must run before _handle so that the framework state
 * exists.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class mainpage extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance: the method table is loaded on the first initialization and reused
     * after that.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mainpage", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Runs class_globals either directly by reflection or through raiseEvent2, depending on
        // the runtime check.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", mainpage.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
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
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _user = "";
String _url = "";
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
b4j.example.main._build _b = null;
String _buildtext = "";
String _body = "";
long _age = 0L;
String _buildtime = "";
// This default is kept when the pattern finds no match, for example for the root path "/".
_user = "b4i_default";
_url = _req.getRequestURI();
// The pattern needs a closing slash, so "/alice" becomes "/alice/" before matching.
if (_url.endsWith("/")==__c.False) { 
_url = _url+"/";
 };
 // the first path segment names the user
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
_m = __c.Regex.Matcher("/([\\w_]*)/",_url);
if (_m.Find()) { 
_user = _m.Group((int) (1)).toLowerCase();
 };
// Reached only when the first segment is empty, as in "//x"; the method then returns without
// writing any response.
if (_user.length()==0) { 
__c.LogImpl("57208972","invalid user name",0);
if (true) return "";
 };
_buildtext = "";
if (_main._userbuilds.ContainsKey((Object)(_user))) { 
_b = (b4j.example.main._build)(_main._userbuilds.Get((Object)(_user)));
// Age in ticks since the stored build time.
_age = (long) (__c.DateTime.getNow()-_b.Time);
_buildtime = "";
if (_age<60*__c.DateTime.TicksPerMinute) { 
if (_age<2*__c.DateTime.TicksPerMinute) { 
_buildtime = "Now";
 }else {
_buildtime = BA.NumberToString(__c.Round(_age/(double)__c.DateTime.TicksPerMinute))+" minutes ago";
 };
 }else {
_buildtime = __c.DateTime.Date(_b.Time)+" "+__c.DateTime.Time(_b.Time)+" GMT";
 };
_body = _webutils._replacemap(_config._mainbuildtemplate,__c.createMap(new Object[] {(Object)("ADDRESS"),(Object)(_config._myurl),(Object)("PRODUCT"),(Object)(_b.ProductName),(Object)("TIME"),(Object)(_buildtime),(Object)("USER"),(Object)(_user)}));
 }else {
_body = "<p>No build is currently available. Refresh the page if you have already compiled the project.</p><br/>";
 };
_resp.setCharacterEncoding("UTF8");
_resp.setContentType("text/html");
_resp.Write(_webutils._replacemap(_config._maintemplate,__c.createMap(new Object[] {(Object)("BODY"),(Object)(_body)})));
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Records the sender and reports SubNotFound for every sub name.
 */
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
