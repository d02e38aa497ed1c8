/*
 * Loads the server's settings into static fields and provides file helpers used across the app.
 * init reads a key/value config file from the app folder, or from the assets if it is missing
 * there. It then derives executable and folder paths from the settings and the Java home, reads
 * the HTML and plist templates, creates the projects, libraries and key folders, and copies
 * bundled files. process_globals sets defaults, and init later overwrites some of them. userpath
 * maps a user id to a folder under the projects path, which stays empty until init runs. The other
 * helpers copy, list, delete, zip and rename files.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class config {
    public static config mostCurrent = new config();
    public static BA ba;
    
    static {
        ba = new StandardBA("b4j.example", "b4j.example.config", null);
        
            ba.loadHtSubs(config.class);
    // SHELL and CREATE are raised only when the BA's class name ends with ShellBA.
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.config", ba);
        
    }
    }
    public static Class<?> getObject() {
        return config.class;
    }

    //externals
    public static anywheresoftware.b4a.keywords.Common __c = null;
    public static int _port = 0;
public static String _projectspath = "";
public static String _provisionpath = "";
public static String _librariespath = "";
public static String _keypath = "";
public static String _maintemplate = "";
public static String _mainbuildtemplate = "";
public static String _manifesttemplate = "";
public static String _testtemplate = "";
public static String _myurl = "";
public static String _javaexe = "";
public static String _keytool = "";
public static String _mainapppath = "";
public static int _maxsize = 0;
public static boolean _sierraplus = false;
public static String _xcodepath = "";
public static anywheresoftware.b4a.objects.collections.Map _settings = null;
public static String _builderip = "";
public static float _xcodeversion = 0f;
public static String _deriveddatafolder = "";
public static String _cfgutil = "";
public static boolean _openssllegacy = false;
public static b4j.example.main _main = null;
public static b4j.example.cloudonly _cloudonly = null;
public static b4j.example.webutils _webutils = null;
public static b4j.example.httputils2service _httputils2service = null;
/**
 * Copies Source into Target recursively. Each subfolder becomes a nested call, which creates its
 * own target folder if missing, and each file is copied under the same name.
 */
public static String  _copyfolder(String _source,String _target) throws Exception{
String _filename = "";
BA.IterableList group3;
int index3;
int groupLen3;
_filename = "";
if (anywheresoftware.b4a.keywords.Common.File.Exists(_target,"")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_target,"");};
group3 = anywheresoftware.b4a.keywords.Common.File.ListFiles(_source);
groupLen3 = group3.getSize();
for (index3 = 0;index3 <= groupLen3-1 ;index3++) {
_filename = BA.ObjectToString(group3.Get(index3));
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_source,_filename)) { 
_copyfolder(anywheresoftware.b4a.keywords.Common.File.Combine(_source,_filename),anywheresoftware.b4a.keywords.Common.File.Combine(_target,_filename));
 }else {
anywheresoftware.b4a.keywords.Common.File.Copy(_source,_filename,_target,_filename);
 };
 }
;
return "";
}
public static String  _init(String _configfile) throws Exception{
String _path = "";
// prefer the config file next to the app, fall back to the bundled default
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp(),_configfile)) { 
_path = anywheresoftware.b4a.keywords.Common.File.getDirApp();
 }else {
_path = anywheresoftware.b4a.keywords.Common.File.getDirAssets();
anywheresoftware.b4a.keywords.Common.LogImpl("53473412","Loading default configuration file.",0);
 };
_settings = anywheresoftware.b4a.keywords.Common.File.ReadMap(_path,_configfile);
// AppPath falls back to the app folder; the UploadedProjects, Libs and key folders below are all
// built under it.
_mainapppath = BA.ObjectToString(_settings.GetDefault((Object)("AppPath"),(Object)(anywheresoftware.b4a.keywords.Common.File.getDirApp())));
anywheresoftware.b4a.keywords.Common.LogImpl("53473416","AppPath="+_mainapppath,0);
_builderip = BA.ObjectToString(_settings.GetDefault((Object)("BuilderIp"),(Object)("")));
// java and keytool are taken from the running JVM's java.home, e.g. /opt/jdk gives
// /opt/jdk/bin/java.
_javaexe = anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.GetSystemProperty("java.home",""),"bin/java");
_keytool = anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.GetSystemProperty("java.home",""),"bin/keytool");
// Unlike most keys, port and provisioning_profiles are read with Get and have no fallback value,
// so the config file is expected to contain them.
_port = (int)(BA.ObjectToNumber(_settings.Get((Object)("port"))));
// %user% in these paths is replaced by the OS user name through replaceuser; the provisioning
// folder is created if it does not exist yet.
_provisionpath = _replaceuser(BA.ObjectToString(_settings.Get((Object)("provisioning_profiles"))));
_deriveddatafolder = _replaceuser(BA.ObjectToString(_settings.GetDefault((Object)("xcode_cache"),(Object)("/Users/%user%/Library/Developer/Xcode/DerivedData"))));
if (anywheresoftware.b4a.keywords.Common.File.Exists(_provisionpath,"")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.File.MakeDir(_provisionpath,"");};
// Without a cfgutil setting, the bare command name is used rather than a full path.
_cfgutil = BA.ObjectToString(_settings.GetDefault((Object)("cfgutil"),(Object)("cfgutil")));
_maintemplate = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"main.html");
_manifesttemplate = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"manifest.plist");
_mainbuildtemplate = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"main_build.html");
_testtemplate = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"test.html");
// UploadedProjects is the root that userpath builds on and that altoolupload confines uploaded
// files to.
_projectspath = anywheresoftware.b4a.keywords.Common.File.Combine(_mainapppath,"UploadedProjects");
_librariespath = anywheresoftware.b4a.keywords.Common.File.Combine(_mainapppath,"Libs");
_keypath = anywheresoftware.b4a.keywords.Common.File.Combine(_mainapppath,"key");
anywheresoftware.b4a.keywords.Common.File.MakeDir(_projectspath,"");
anywheresoftware.b4a.keywords.Common.File.MakeDir(_librariespath,"");
// The certificates and the example config are copied again from the assets on every init call.
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"AppleWWDRCA.cer",_librariespath,"AppleWWDRCA.cer");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"AppleWWDRCAG3.cer",_librariespath,"AppleWWDRCAG3.cer");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"config.txt",anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config_example.txt");
anywheresoftware.b4a.keywords.Common.File.MakeDir(_keypath,"");
// The OS version is only logged; sierraplus is set to True whatever its value is.
String _macstr = anywheresoftware.b4a.keywords.Common.GetSystemProperty("os.version","10.12");
_sierraplus = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.LogImpl("53473449","Mac version: "+_macstr,0);
return "";
}
public static String  _maptozip(anywheresoftware.b4a.objects.collections.Map _m,String _zipfile) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
anywheresoftware.b4j.object.JavaObject _zip = null;
anywheresoftware.b4j.object.JavaObject _ze = null;
String _key = "";
byte[] _b = null;
BA.IterableList group8;
int index8;
int groupLen8;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(_zipfile,"",anywheresoftware.b4a.keywords.Common.False);
_zip = new anywheresoftware.b4j.object.JavaObject();
// The ZipOutputStream is created through reflection around the opened file stream, so entries
// written to it go straight into ZipFile.
_zip.InitializeNewInstance("java.util.zip.ZipOutputStream",new Object[]{(Object)(_out.getObject())});
// each map key becomes a zip entry holding the value's bytes
group8 = _m.Keys();
index8 = 0;
groupLen8 = group8.getSize();
while (index8 < groupLen8) {
_key = BA.ObjectToString(group8.Get(index8));
index8 = index8 + 1;
// Each value must be a byte array, since any other type fails this cast.
_b = (byte[])(_m.Get((Object)(_key)));
_ze = new anywheresoftware.b4j.object.JavaObject();
_ze.InitializeNewInstance("java.util.zip.ZipEntry",new Object[]{(Object)(_key)});
_zip.RunMethod("putNextEntry",new Object[]{(Object)(_ze.getObject())});
_zip.RunMethod("write",new Object[]{(Object)(_b),(Object)(0),(Object)(_b.length)});
// Each entry is closed before the next putNextEntry starts a new one.
_zip.RunMethod("closeEntry",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
 }
;
// Closing the ZipOutputStream finishes the archive and closes the stream it wraps.
_zip.RunMethod("close",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
_out.Close();
return "";
}
public static String  _process_globals() throws Exception{
_port = 0;
_projectspath = "";
_provisionpath = "";
_librariespath = "";
_keypath = "";
_maintemplate = "";
_mainbuildtemplate = "";
_manifesttemplate = "";
_testtemplate = "";
_myurl = "";
_javaexe = "";
_keytool = "";
_mainapppath = "";
// 70*1024*1024 = 73,400,320 bytes.
_maxsize = (int) (70*1024*1024);
_sierraplus = false;
_xcodepath = "";
_settings = new anywheresoftware.b4a.objects.collections.Map();
_builderip = "";
_xcodeversion = 0f;
_deriveddatafolder = "";
_cfgutil = "";
// init does not change this default, so openssllegacy stays true.
_openssllegacy = true;
return "";
}
/**
 * Empties Dir depth-first: a subfolder's contents are deleted by the recursive call before the
 * subfolder itself is deleted. Dir itself is kept.
 */
public static String  _recursivedelete(String _dir) throws Exception{
String _f = "";
BA.IterableList group94;
int index94;
int groupLen94;
_f = "";
group94 = anywheresoftware.b4a.keywords.Common.File.ListFiles(_dir);
index94 = 0;
groupLen94 = group94.getSize();
while (index94 < groupLen94) {
_f = BA.ObjectToString(group94.Get(index94));
index94 = index94 + 1;
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_dir,_f)) { 
_recursivedelete(anywheresoftware.b4a.keywords.Common.File.Combine(_dir,_f));};
anywheresoftware.b4a.keywords.Common.File.Delete(_dir,_f);
 }
;
return "";
}
public static anywheresoftware.b4a.objects.collections.List  _recursivelist(String _dir,boolean _pathisbase,boolean _addsubfolders) throws Exception{
String _source = "";
String _target = "";
anywheresoftware.b4a.objects.collections.List _l = null;
_source = "";
_target = "";
// the listed paths are relative to Dir unless PathIsBase is set
if (_pathisbase) { 
_source = _dir;}
else {
_target = _dir;
 };
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
// When PathIsBase is true, Dir becomes the base and entries are built from an empty sub path.
// Otherwise Dir is the starting sub path, so it becomes the prefix of every entry.
_recursivelisthelper(_source,_target,_l,_addsubfolders);
return _l;
}
/**
 * Lists Base/Sub and adds each file as Sub joined with its name. For each folder it recurses with
 * Sub extended by the folder name, and adds the folder itself first, before its contents, only
 * when AddSubfolders is true.
 */
public static String  _recursivelisthelper(String _base,String _sub,anywheresoftware.b4a.objects.collections.List _l,boolean _addsubfolders) throws Exception{
String _f = "";
BA.IterableList group107;
int index107;
int groupLen107;
_f = "";
group107 = anywheresoftware.b4a.keywords.Common.File.ListFiles(anywheresoftware.b4a.keywords.Common.File.Combine(_base,_sub));
index107 = 0;
groupLen107 = group107.getSize();
while (index107 < groupLen107) {
_f = BA.ObjectToString(group107.Get(index107));
index107 = index107 + 1;
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(anywheresoftware.b4a.keywords.Common.File.Combine(_base,_sub),_f)) { 
if (_addsubfolders) { 
_l.Add((Object)(anywheresoftware.b4a.keywords.Common.File.Combine(_sub,_f)));};
_recursivelisthelper(_base,anywheresoftware.b4a.keywords.Common.File.Combine(_sub,_f),_l,_addsubfolders);
 }else {
_l.Add((Object)(anywheresoftware.b4a.keywords.Common.File.Combine(_sub,_f)));
 };
 }
;
return "";
}
/**
 * NewName is passed as-is to java.io.File, so it must be a full path, not just a name inside the
 * same folder. Returns False when the file was not renamed.
 */
public static boolean  _rename(String _full,String _newname) throws Exception{
anywheresoftware.b4j.object.JavaObject _fromfile = null;
anywheresoftware.b4j.object.JavaObject _tofile = null;
_fromfile = new anywheresoftware.b4j.object.JavaObject();
_tofile = new anywheresoftware.b4j.object.JavaObject();
_fromfile.InitializeNewInstance("java.io.File",new Object[]{(Object)(_full)});
_tofile.InitializeNewInstance("java.io.File",new Object[]{(Object)(_newname)});
return BA.ObjectToBoolean(_fromfile.RunMethod("renameTo",new Object[]{(Object)(_tofile.getObject())}));
}
public static String  _replaceuser(String _s) throws Exception{
// Replaces every occurrence, e.g. with user.name builder, "/Users/%user%/Library" becomes
// "/Users/builder/Library".
return _s.replace("%user%",anywheresoftware.b4a.keywords.Common.GetSystemProperty("user.name",""));
}
public static String  _setxcodepath(String _path,String _xc) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
anywheresoftware.b4a.keywords.Common.LogImpl("53604482",("Xcode path: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_path.trim()))+""),0);
_m = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// Takes the number after "Xcode ", e.g. "Xcode 14.2.1" gives 14.2 and "Xcode 15" gives 15.0.
_m = anywheresoftware.b4a.keywords.Common.Regex.Matcher("Xcode (\\d+\\.?\\d*)",_xc);
if (_m.Find()) { 
_xcodeversion = (float)(Double.parseDouble(_m.Group(BA.numberCast(int.class, 1))));
anywheresoftware.b4a.keywords.Common.LogImpl("53604486",("Xcode version: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("1.2",(Object)(_xcodeversion))+""),0);
 }else {
// When nothing matches, the raw text is logged and xcodeversion keeps its previous value.
anywheresoftware.b4a.keywords.Common.LogImpl("53604488",("Xcode version: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_xc))+""),0);
 };
// Trimming drops surrounding whitespace, such as a trailing newline.
_xcodepath = _path.trim();
return "";
}
public static String  _userpath(String _fileid) throws Exception{
// Example: user id abc gives <projectspath>/abc; the id itself is not checked here.
return anywheresoftware.b4a.keywords.Common.File.Combine(_projectspath,_fileid);
}
}
