/*
 * Runs "install-app" for an app path through a shellutils helper, using the cfgutil command set in
 * config. initialize must run before launchapp: class_globals only constructs the helper and the
 * output buffer, and initialize prepares the buffer and sets the helper up with "/" and that
 * buffer.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class cfgutil extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.cfgutil", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cfgutil.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
 
    public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.shellutils _shl = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _output = null;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_shl = new b4j.example.shellutils();
_output = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
// The buffer has to be initialized before it is handed to the shell helper on the next line.
_output.Initialize();
_shl._initialize(ba,"/",_output);
return "";
}
/**
 * Runs "cfgutil install-app App" and returns true on success. Only on failure is the command
 * output appended to BuildOutput.
 */
public boolean  _launchapp(String _app,anywheresoftware.b4a.keywords.StringBuilderWrapper _buildoutput) throws Exception{
boolean _success = false;
// The command is config._cfgutil, which is the bare name "cfgutil" unless the settings file gives
// another value.
_success = _shl._runcommand(_config._cfgutil,anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("install-app"),(Object)(_app)}));
if (_success==anywheresoftware.b4a.keywords.Common.False) { 
// pass the command output back to the caller
_buildoutput.Append(_output.ToString());
 };
return _success;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// No sub is dispatched by name here: after recording the sender, every call reports SubNotFound.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
