/*
 * Receives an uploaded .ipa as the HTTP request body and stores it in the uploading user's project
 * folder. handle builds the target from the "user" and "ipa" parameters through config's userpath.
 * It refuses the request when the canonical target lies outside config's projects folder.
 * Otherwise it creates the folder and streams the body into the file, closing the output in a
 * finally block. A refused request only logs a message and returns without writing anything.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class altoolupload extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.altoolupload", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", altoolupload.class).invoke(this, new Object[] {null});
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
String _path = "";
String _ipa = "";
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
// the request body is the .ipa, saved as the file named by "ipa" in the folder of "user"
_path = _config._userpath(_req.GetParameter("user"));
_ipa = _req.GetParameter("ipa");
// The check runs before MakeDir, so nothing is created for a bad value. Example: with projects
// folder /a/UploadedProjects and user "../x", the target canonicalizes to /a/x/app.ipa, which does
// not start with the projects folder, so the request is refused.
if (_isinsidefolder(_config._projectspath,anywheresoftware.b4a.keywords.Common.File.Combine(_path,_ipa))==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("58060933","invalid user id",0);
return "";
 };
anywheresoftware.b4a.keywords.Common.File.MakeDir(_path,"");
// False opens the file in overwrite mode, so an earlier upload with the same name is replaced.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(_path,_ipa,anywheresoftware.b4a.keywords.Common.False);
try {
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_req.getInputStream().getObject()),(java.io.OutputStream)(_out.getObject()));
} finally {
_out.Close();
}
return "";
}
/**
 * Both paths are made canonical first, so ".." segments and symbolic links are resolved.
 * Path.startsWith compares whole name elements, so /p/ab does not count as inside /p/a.
 */
private boolean _isinsidefolder(String _base,String _p) throws java.io.IOException{
java.nio.file.Path _b = new java.io.File(_base,"").getCanonicalFile().toPath();
java.nio.file.Path _c = new java.io.File(_p).getCanonicalFile().toPath();
return _c.startsWith(_b);
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
