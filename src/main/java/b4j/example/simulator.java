/*
 * Controls the simulator through xcrun simctl in response to HTTP requests. _handle dispatches on
 * the "method" parameter: start opens the Simulator app, and install installs and launches an app
 * from a user's project payload. designer installs and launches the bridge app, and
 * designerOnlyLaunch only launches it. Every command runs through one shellutils instance with
 * working directory "/" and the shared _output builder, whose contents are logged when a request
 * fails. No response body is written for any method.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class simulator extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.simulator", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", simulator.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.shellutils _shl = null;
/**
 * Initialized only in _initialize and never cleared, so output from earlier requests remains in
 * later failure logs.
 */
public anywheresoftware.b4a.keywords.StringBuilderWrapper _output = null;
/**
 * Part of the bridge folder name: 12 gives "B4i-Bridge12.app".
 */
public int _bridge_version = 0;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_shl = new b4j.example.shellutils();
_output = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_bridge_version = (int) (12);
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _method = "";
boolean _res = false;
String _apppath = "";
_method = _req.GetParameter("method");
_res = false;
if ((_method).equals("start")) { 
_res = _startsimulator();
 }else if((_method).equals("install")) { 
// For userid "u1" and product "Demo" this is <projects>/u1/Payload/Demo.app.
_apppath = __c.File.Combine(__c.File.Combine(_config._projectspath,_req.GetParameter("userid")),"Payload/"+__c.SmartStringFormatter("",(Object)(_req.GetParameter("product")))+".app");
// A path outside the projects folder leaves _res false, so the output is logged.
if (_isinsidefolder(_config._projectspath,_apppath)) { 
_res = _launchapp(_apppath,_req.GetParameter("identifier"));
 };
 }else if((_method).equals("designer")) { 
_res = _installb4ibridge();
 }else if((_method).equals("designerOnlyLaunch")) { 
_res = _launchapp("","anywheresoftware.b4i.example.bridge");
 };
// Also reached for an unknown method, since _res starts false.
if (_res==__c.False) { 
__c.LogImpl("57602191",BA.ObjectToString(_output),0);};
return "";
}
private boolean _isinsidefolder(String _base,String _p) throws java.io.IOException{
java.nio.file.Path _b = new java.io.File(_base,"").getCanonicalFile().toPath();
java.nio.file.Path _c = new java.io.File(_p).getCanonicalFile().toPath();
return _c.startsWith(_b);
}
/**
 * innerInitialize runs class_globals, which creates _output and _shl; they are initialized only
 * after that.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
_output.Initialize();
_shl._initialize(ba,"/",_output);
return "";
}
/**
 * Returns the launch result. The archive must contain a folder named B4i-Bridge<version>.app, and
 * because the check uses that versioned name, a new _bridge_version triggers a fresh unpack.
 */
public boolean  _installb4ibridge() throws Exception{
String _bridgefilename = "";
flm.b4a.archiver.ArchiverForB4A _z = null;
_bridgefilename = "B4i-Bridge"+__c.SmartStringFormatter("",(Object)(_bridge_version))+".app";
 // unpack the bundled bridge app on first use
if (__c.File.Exists(__c.File.getDirApp(),_bridgefilename)==__c.False) { 
// Copies the archive out of the assets folder and unzips it into the app folder.
__c.File.Copy(__c.File.getDirAssets(),"B4i-Bridge.app.zip",__c.File.getDirApp(),"B4i-Bridge.app.zip");
_z = new flm.b4a.archiver.ArchiverForB4A();
_z.UnZip(ba,__c.File.getDirApp(),"B4i-Bridge.app.zip",__c.File.getDirApp(),"");
 };
if (true) return _launchapp(__c.File.Combine(__c.File.getDirApp(),_bridgefilename),"anywheresoftware.b4i.example.bridge");
return false;
}
/**
 * "booted" targets the simulator device that is currently running; an empty _path skips
 * installation.
 */
public boolean  _launchapp(String _path,String _bundleid) throws Exception{
boolean _res = false;
_res = __c.True;
 // the install result does not affect the returned value
if (_path.length()>0) { 
_shl._runcommand("xcrun",__c.ArrayToList(new Object[]{(Object)("simctl"),(Object)("install"),(Object)("booted"),(Object)(_path)}));
 };
_res = _res && _shl._runcommand("xcrun",__c.ArrayToList(new Object[]{(Object)("simctl"),(Object)("launch"),(Object)("booted"),(Object)(_bundleid)}));
if (true) return _res;
return false;
}
public boolean  _startsimulator() throws Exception{
String _simapp = "";
String _path = "";
_simapp = "";
_simapp = "iOS Simulator.app";
// Looks in the Applications folder under the configured Xcode path.
_path = _config._xcodepath+"/Applications/";
 // newer Xcode versions name the app "Simulator.app"
if (__c.File.Exists(_path,_simapp)==__c.False) { 
_simapp = "Simulator.app";
 };
if (true) return _shl._runcommand("open",__c.ArrayToList(new Object[]{(Object)(__c.File.Combine(_path,_simapp))}));
return false;
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
