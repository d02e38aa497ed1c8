/*
 * Entry point of the build server. main first runs every module's _process_globals, which creates
 * the shared objects; _appstart then initializes them, so that order must hold. _appstart reads
 * config.txt and asks xcode-select and xcodebuild where Xcode is. It then builds the server's own
 * URL, creates the thread-safe maps that the handlers share, and registers the handlers. When a
 * keystore exists it adds SSL, then starts the server and blocks in the message loop.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class main {
    public static main mostCurrent = new main();
    public static BA ba;
    
    static {
        ba = new StandardBA("b4j.example", "b4j.example.main", null);
        
            ba.loadHtSubs(main.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba);
        
    }
    }
    public static Class<?> getObject() {
        return main.class;
    }

    public static void main(String[] args) throws Exception{
main._process_globals();
config._process_globals();
cloudonly._process_globals();
webutils._process_globals();
httputils2service._process_globals();
_appstart(args);
}
    //externals
    public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4j.object.ServerWrapper _srvr = null;
public static anywheresoftware.b4j.ReadWriteLockWrapper _lock = null;
public static anywheresoftware.b4j.ReadWriteLockWrapper.AtomicIntegerWrapper _buildcounter = null;
/**
 * These three maps are replaced in _appstart by thread-safe maps from the server, because the
 * handlers share them; the plain maps created in _process_globals only hold the fields until then.
 */
public static anywheresoftware.b4a.objects.collections.Map _currentrunningbuilds = null;
public static anywheresoftware.b4a.objects.collections.Map _currentkeychains = null;
public static anywheresoftware.b4a.objects.collections.Map _userbuilds = null;
public static boolean _cleanaftercompilation = false;
public static String _domain = "";
public static String _keystorefilename = "";
public static String _keystorepassword = "";
public static anywheresoftware.b4j.object.ServerWrapper.SslConfiguration _sslconfiguration = null;
public static b4j.example.config _config = null;
public static b4j.example.cloudonly _cloudonly = null;
public static b4j.example.webutils _webutils = null;
public static b4j.example.httputils2service _httputils2service = null;
/**
 * Record of one build. Initialize must be called before use: it sets IsInitialized and gives empty
 * strings and a zero time.
 */
public static class _build{
public boolean IsInitialized;
public String ProductName;
public long Time;
public String Identifier;
public void Initialize() {
IsInitialized = true;
ProductName = "";
Time = 0L;
Identifier = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public static String  _appstart(String[] _args) throws Exception{
String _xcodeselect = "";
String _xcodebuild = "";
// Read first because the port, BuilderIp and settings used below all come from it.
config._init("config.txt");
// a missing or failing tool gives empty output, and the start goes on
_xcodeselect = _runtool("xcode-select",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("-p")}));
_xcodebuild = _runtool("xcodebuild",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("-version")}));
config._setxcodepath(_xcodeselect,_xcodebuild);
config._myurl = "http://"+config._builderip+":"+BA.NumberToString(config._port);
_domain = BA.ObjectToString(config._settings.GetDefault((Object)("domain"),(Object)("")));
// Defaults apply when a key is absent: no domain, keystore.jks as the file name, and an empty
// password.
_keystorefilename = BA.ObjectToString(config._settings.GetDefault((Object)("keystore_file"),(Object)("keystore.jks")));
_keystorepassword = BA.ObjectToString(config._settings.GetDefault((Object)("keystore_password"),(Object)("")));
_lock.Initialize();
_buildcounter.Initialize();
_srvr.Initialize(ba,"srvr");
_srvr.setPort(config._port);
_currentrunningbuilds = _srvr.CreateThreadSafeMap();
_currentkeychains = _srvr.CreateThreadSafeMap();
_userbuilds = _srvr.CreateThreadSafeMap();
// The www folder is created before it is set as the static files folder, so the server always has
// a folder to serve from.
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www");
_srvr.setStaticFilesFolder(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www"));
_srvr.AddHandler("/build","buildservlet",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/download","download",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/simulator","simulator",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/pushkeystore","pushkeystore",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/kill","killservlet",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/altoolupload","altoolupload",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/*","mainpage",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddWebSocket("/altool","altool");
// with a keystore in the key folder the server also answers over https, and plain http requests are redirected
if (anywheresoftware.b4a.keywords.Common.File.Exists(config._keypath,_keystorefilename)) { 
_sslconfiguration.Initialize();
_sslconfiguration.SetKeyStorePath(config._keypath,_keystorefilename);
_sslconfiguration.setKeyStorePassword(_keystorepassword);
// ssl_port falls back to 443 when the setting is missing.
_srvr.SetSslConfiguration(_sslconfiguration,(int)(BA.ObjectToNumber(config._settings.GetDefault((Object)("ssl_port"),(Object)(443)))));
_srvr.AddFilter("/*","httpsfilter",anywheresoftware.b4a.keywords.Common.False);
config._myurl = "https://"+_domain+":"+BA.NumberToString(_srvr.getSslPort());
 };
// Started only after every handler, filter and SSL setting is in place.
_srvr.Start();
// the certificate worker keeps the keystore's certificate renewed
if (_domain.length()>0) { 
// Without a domain no certificate worker runs, so a keystore is then only used as it is.
_srvr.AddBackgroundWorker("letsencrypt");};
// Tests wait for this log line before sending requests.
anywheresoftware.b4a.keywords.Common.LogImpl("5131101","Server started on port: "+BA.NumberToString(config._port),0);
// Blocks here and keeps the process alive to run the server's events.
anywheresoftware.b4a.keywords.Common.StartMessageLoop(ba);
return "";
}
public static String  _process_globals() throws Exception{
_srvr = new anywheresoftware.b4j.object.ServerWrapper();
_lock = new anywheresoftware.b4j.ReadWriteLockWrapper();
_buildcounter = new anywheresoftware.b4j.ReadWriteLockWrapper.AtomicIntegerWrapper();
_currentrunningbuilds = new anywheresoftware.b4a.objects.collections.Map();
_currentkeychains = new anywheresoftware.b4a.objects.collections.Map();
_userbuilds = new anywheresoftware.b4a.objects.collections.Map();
_cleanaftercompilation = false;
_domain = "";
_keystorefilename = "";
_keystorepassword = "";
_sslconfiguration = new anywheresoftware.b4j.object.ServerWrapper.SslConfiguration();
return "";
}
/**
 * Runs Cmd with Args in the app folder and returns its output, or "" when it can't run.
 */
public static String  _runtool(String _cmd,anywheresoftware.b4a.objects.collections.List _args) throws Exception{
anywheresoftware.b4j.objects.Shell _shl = null;
anywheresoftware.b4j.objects.Shell.ShellSyncResult _res = null;
_shl = new anywheresoftware.b4j.objects.Shell();
_shl.Initialize("shl",_cmd,_args);
_shl.setWorkingDirectory(anywheresoftware.b4a.keywords.Common.File.getDirApp());
// The tool gets at most 10000 ms to finish.
_res = _shl.RunSynchronous((long) (10000));
// A tool that can't start and a tool that exits with a nonzero code are treated alike. For
// example, xcodebuild exiting with 1 logs its stderr and yields "".
if (_res.Success==anywheresoftware.b4a.keywords.Common.False || _res.ExitCode!=0) { 
anywheresoftware.b4a.keywords.Common.LogImpl("5196612","Failed to run "+_cmd+": "+_res.StdErr,0);
return "";
 };
return _res.StdOut;
}
}
