/*
 * Checks and uploads an iOS app archive by running xcrun altool, and reports each result to a
 * browser page over a WebSocket. On connect the handler stores the socket and calls the page's
 * "ready" function. validate_app stores the user folder, archive name and account fields.
 * upload_app reuses those fields, so it only works after validate_app has run on the same
 * instance. Both methods go through runaltool, which runs the command with a shellutils helper set
 * up with the user's folder and a log buffer, then sends the success flag and the log to the page.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.util.HashMap;

public class altool extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
    /**
     * Shared by all instances: the first instance to initialize fills it from this class's sub
     * methods, and later instances reuse that map.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.altool", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode class_globals is called through reflection; otherwise it is raised as an
        // event. Either way the fields are reset to their starting values.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", altool.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
 
    public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public String _ipa = "";
public String _userid = "";
public String _password = "";
public String _path = "";
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_ipa = "";
_userid = "";
_password = "";
_path = "";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Runs altool on Path/Ipa with the account in UserId and Password, then calls the page's function
 * Action with whether it succeeded and the tool's log.
 */
public String  _runaltool(String _command,String _action) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _log = null;
b4j.example.shellutils _shl = null;
boolean _success = false;
_log = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_log.Initialize();
_shl = new b4j.example.shellutils();
_shl._initialize(ba,_path,_log);
// The arguments built here are: altool <command> -f <path/ipa> -t ios -u <userid> -p <password>,
// with the file path joined from the folder set by validate_app.
_success = _shl._runcommand2("xcrun",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("altool"),(Object)(_command),(Object)("-f"),(Object)(anywheresoftware.b4a.keywords.Common.File.Combine(_path,_ipa)),(Object)("-t"),(Object)("ios"),(Object)("-u"),(Object)(_userid),(Object)("-p"),(Object)(_password)}),anywheresoftware.b4a.keywords.Common.True);
// The page function receives two arguments: the boolean result and the text the helper collected
// in the log buffer.
_ws.RunFunction(_action,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_success),(Object)(_log.ToString())}));
return "";
}
public String  _upload_app(anywheresoftware.b4a.objects.collections.Map _options) throws Exception{
_runaltool("--upload-app","upload");
// The archive is deleted whether or not the upload succeeded, so it must be uploaded again before
// it can be validated or uploaded again.
anywheresoftware.b4a.keywords.Common.File.Delete(_path,_ipa);
return "";
}
public String  _validate_app(anywheresoftware.b4a.objects.collections.Map _options) throws Exception{
// upload_app uses the file and account that are set here
_path = _config._userpath(BA.ObjectToString(_options.Get((Object)("user"))));
_ipa = BA.ObjectToString(_options.Get((Object)("ipa")));
_userid = BA.ObjectToString(_options.Get((Object)("userid")));
_password = BA.ObjectToString(_options.Get((Object)("password")));
_runaltool("--validate-app","validate");
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _webs) throws Exception{
_ws = _webs;
// signal the page that the socket is ready, with no arguments
_ws.RunFunction("ready",(List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List) Common.Null));
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name here: after recording the sender, every call reports SubNotFound.
return BA.SubDelegator.SubNotFound;
}
}
