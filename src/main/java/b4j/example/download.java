/*
 * Serves per-user build files over HTTP, choosing the response from a single "type" request
 * parameter that names both the kind of download and the user. _handle splits that parameter,
 * looks the user's build record up in _main._userbuilds, then writes a filled-in manifest
 * template, streams the user's .ipa, or streams an archive with a status code telling the client
 * which file it got. File locations come from _config._userpath, and the manifest text comes from
 * _config._manifesttemplate after _webutils._replacemap fills it in. innerInitialize must run
 * through _initialize before _handle, so that the runtime state exists.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class download extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the runtime object only on the first call for this instance. The sub lookup table is
     * loaded once per class into the static htSubs and shared by later instances. class_globals is
     * then run, by reflection in shell mode or as an event otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
    if (ba == null) {
        ba = new StandardBA("b4j.example", "b4j.example.download", this);
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
        }
        ba.htSubs = htSubs;
    }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", b4j.example.download.class).invoke(this, new Object[] {null});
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
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _type = "";
int _i = 0;
String _user = "";
String _userfolder = "";
b4j.example.main._build _b = null;
// The "type" parameter has the form <kind>_<user>
_type = _req.GetParameter("type");
// For example, "manifest_u1" gives _type "manifest" and _user "u1". Only the first underscore
// splits, so the user part may contain more underscores. With no underscore, indexOf gives -1,
// _user becomes the whole string, and substring(0,-1) throws.
_i = _type.indexOf("_");
_user = _type.substring((int) (_i+1));
_type = _type.substring((int) (0),_i);
_userfolder = "";
// Null when the user has no entry. The branches that read _b then throw, but the archive.zip path
// does not read _b.
_b = (b4j.example.main._build)(_main._userbuilds.Get((Object)(_user)));
switch (BA.switchObjectToInt(_type,"manifest","ipa","archive")) {
case 0: {
_resp.setCharacterEncoding("utf-8");
_resp.Write(_webutils._replacemap(_config._manifesttemplate,__c.createMap(new Object[] {(Object)("PRODUCT"),(Object)(_b.ProductName),(Object)("ADDRESS"),(Object)(_config._myurl),(Object)("IDENTIFIER"),(Object)(_b.Identifier),(Object)("USER"),(Object)(_user)})));
 break; }
case 1: {
// Streams the file straight into the response body, so no charset is set.
__c.File.Copy2((java.io.InputStream)(__c.File.OpenInput(_config._userpath(_user),_b.ProductName+".ipa").getObject()),(java.io.OutputStream)(_resp.getOutputStream().getObject()));
 break; }
case 2: {
_userfolder = _config._userpath(_user);
// Status 201: archive.zip, 202: library.zip, otherwise the plain .ipa
if (__c.File.Exists(_userfolder,"archive.zip")) { 
_resp.setStatus((int) (201));
__c.File.Copy2((java.io.InputStream)(__c.File.OpenInput(_userfolder,"archive.zip").getObject()),(java.io.OutputStream)(_resp.getOutputStream().getObject()));
 }else 
{ 
if (__c.File.Exists(_userfolder,"library.zip")) { 
_resp.setStatus((int) (202));
__c.File.Copy2((java.io.InputStream)(__c.File.OpenInput(_userfolder,"library.zip").getObject()),(java.io.OutputStream)(_resp.getOutputStream().getObject()));
 }else {
__c.File.Copy2((java.io.InputStream)(__c.File.OpenInput(_userfolder,_b.ProductName+".ipa").getObject()),(java.io.OutputStream)(_resp.getOutputStream().getObject()));
 }}
// Only the archive branch closes the output stream explicitly.
_resp.getOutputStream().Close();
 break; }
}
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Records the sender for any name and reports that no sub was found.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
