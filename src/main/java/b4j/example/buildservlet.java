/*
 * Serves one client build request by reading a binary request header, unpacking the zipped project
 * that follows it into a per-user folder, and building it. Device and simulator builds go through
 * _prepareplist, _build (keychain setup, then xcodebuild) and _package, while library builds go to
 * librarycompiler. Every step reads instance fields that _handle sets (_path, _user, _arch,
 * _output and others), so _initialize must run first and the helpers only make sense after _handle
 * has filled those fields. State in main (_currentrunningbuilds, _buildcounter, _lock,
 * _currentkeychains, _userbuilds) is shared across concurrent requests. The reply is one status
 * byte followed by the UTF-8 text gathered in _output.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class buildservlet extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one table: it is filled from reflection on the first
     * initialization only and then copied into each new BA.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA context is created only once per instance, but the class_globals call below runs
        // on every initialization and resets all fields.
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.buildservlet", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Both branches run _class_globals; shell mode calls it directly through reflection
        // instead of raising the event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.buildservlet.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _path = "";
public anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
public String _user = "";
public String _uuid = "";
public String _productname = "";
public String _identifier = "";
public String _password = "";
public flm.b4a.archiver.ArchiverForB4A _av = null;
public b4j.example.shellutils _shl = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _output = null;
/**
 * Compared against _arch_ios (1), _arch_simulator (3) and _arch_library (4) set in _class_globals;
 * any other value skips keychain setup in _build and adds neither -arch nor simulator flags.
 */
public byte _arch = (byte)0;
public boolean _storebuild = false;
public int _arch_ios = 0;
public int _arch_simulator = 0;
public int _arch_library = 0;
/**
 * First byte of the request: 13 or higher means a configurator flag byte follows, and 15 or higher
 * turns on the signing-key conversion.
 */
public byte _version = (byte)0;
public String _payloadfolder = "";
public boolean _appleconfigurator = false;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_path = "";
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_user = "";
_uuid = "";
_productname = "";
_identifier = "";
_password = "";
_av = new flm.b4a.archiver.ArchiverForB4A();
_shl = new b4j.example.shellutils();
_output = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_arch = (byte)0;
_storebuild = false;
_arch_ios = (int) (1);
_arch_simulator = (int) (3);
_arch_library = (int) (4);
_version = (byte)0;
_payloadfolder = "";
_appleconfigurator = false;
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _res) throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _ctlin = null;
byte[] _ctl = null;
boolean _success = false;
boolean _result = false;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _zipout = null;
b4j.example.librarycompiler _lc = null;
b4j.example.simulator _sim = null;
b4j.example.cfgutil _cfg = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _ctlout = null;
int _status = 0;
byte[] _output2 = null;
// _build increments this counter, so with three builds already running (value 3) a new request is
// refused before reading anything else.
if (_main._buildcounter.Value()>2) { 
_senderror("Server busy. Please try again in a few minutes.",_res);
return "";
 };
// The fields must be read in exactly this order, because each read consumes bytes from the same
// request stream.
_ctlin = _req.getInputStream();
_ctl = _webutils._readbytesfromstream(_ctlin,(int) (1));
_version = _ctl[(int) (0)];
_user = _webutils._readstring(_ctlin);
// marks the user as running; a previous value means that a build of this user is running
if (_main._currentrunningbuilds.Put((Object)(_user),(Object)(""))!=null) { 
_senderror("A build is currently running. Please wait...",_res);
return "";
 };
// The try starts only after the Put succeeded, so the finally below removes only a mark this
// request added; a rejected duplicate returns earlier and leaves the other build's mark in place.
try {
_password = _webutils._readstring(_ctlin);
_uuid = _webutils._readstring(_ctlin);
_productname = _webutils._readstring(_ctlin);
_identifier = _webutils._readstring(_ctlin);
// Each name must resolve strictly inside its base folder, so a user of "", ".." or "a/../.." is
// rejected; the bare UUID is checked too when non-empty because it becomes a folder name for older
// Xcode versions.
if (_isinsidefolder(_config._projectspath /*String*/ ,_user)==__c.False || _isinsidefolder(__c.File.Combine(_config._projectspath /*String*/ ,_user),_productname+".ipa")==__c.False || _isinsidefolder(_config._provisionpath /*String*/ ,_uuid+".mobileprovision")==__c.False || (_uuid.length()>0 && _isinsidefolder(_config._provisionpath /*String*/ ,_uuid)==__c.False)) { 
_senderror("Invalid request.",_res);
return "";
 };
_ctl = _webutils._readbytesfromstream(_ctlin,(int) (1));
_arch = _ctl[(int) (0)];
_ctl = _webutils._readbytesfromstream(_ctlin,(int) (1));
_storebuild = _ctl[(int) (0)]==1;
// Older clients do not send this byte, and _appleconfigurator keeps the false value set by
// _class_globals.
if (_version>=13) { 
_ctl = _webutils._readbytesfromstream(_ctlin,(int) (1));
_appleconfigurator = _ctl[(int) (0)]==1;
 };
_success = __c.True;
_output.Initialize();
__c.File.MakeDir(_config._projectspath /*String*/ ,_user);
if (_config._xcodeversion /*float*/ <10) { 
__c.File.MakeDir(_config._provisionpath /*String*/ ,_uuid);
 };
// All later steps, including the shell created on the next lines, work relative to this per-user
// folder.
_path = __c.File.Combine(_config._projectspath /*String*/ ,_user);
_payloadfolder = __c.File.Combine(_path,"Payload");
_shl._initialize /*String*/ (ba,_path,_output);
__c.File.MakeDir(_path,"Payload");
__c.File.MakeDir(_path,"B4iProject");
__c.File.MakeDir(_path,"Archive");
__c.File.MakeDir(_path,"Images.xcassets");
// Removes leftovers of the previous build at the top level, then hands each working subfolder to
// _config._recursivedelete so the new project starts from a cleared tree.
_clearfolder(_path);
_config._recursivedelete /*boolean*/ (__c.File.Combine(_path,"Payload"));
_config._recursivedelete /*boolean*/ (__c.File.Combine(_path,"B4iProject"));
if (__c.File.Exists(_path,"build")) { 
_config._recursivedelete /*boolean*/ (__c.File.Combine(_path,"build"));
__c.File.Delete(_path,"build");
 };
_config._recursivedelete /*boolean*/ (__c.File.Combine(_path,"Images.xcassets"));
_config._recursivedelete /*boolean*/ (__c.File.Combine(_path,"Archive"));
if (_success) { 
// the rest of the request body is the zipped project
_zipout = __c.File.OpenOutput(_path,"project.zip",false);
try {
// Copies whatever remains of the request body, so this must come after all header reads; closing
// in finally makes the file complete before unzipping.
__c.File.Copy2(_ctlin.getObject(),_zipout.getObject());
} finally {
_zipout.Close();
}
 };
// A positive return from the unzip call counts as success.
_result = _success && _av.UnZip(ba,_path,"project.zip",_path,"project")>0;
if (_result==__c.False && _success) { 
_output.Append("Error extracting project.");};
// Each step is chained with &&, so after the first failure the later steps do not run, while the
// text they already appended to _output is still sent back.
_result = _result && _preparepbxproj();
if (_arch==_arch_library) { 
_lc = new b4j.example.librarycompiler();
_lc._initialize /*String*/ (ba);
_result = _result && _lc._buildlibrary /*boolean*/ (_shl,_output,_path,_productname,_user);
 }else {
_result = _result && _prepareplist();
_result = _result && _build();
if (_result) { 
_result = _result && _package();};
 };
// Runs whether the build succeeded or not; the .ipa written into _path by _package is not touched
// here.
if (_main._cleanaftercompilation /*boolean*/ ) { 
__c.File.Delete(_path,"project.zip");
_clearfolder(__c.File.Combine(_path,"Payload"));
_clearfolder(__c.File.Combine(_path,"B4iProject"));
 };
// The simulator path launches the .app that xcodebuild placed in Payload and, on failure, passes
// the simulator's own output on to the client.
if (_result && _arch==_arch_simulator) { 
_sim = new b4j.example.simulator();
_sim._initialize /*String*/ (ba);
_result = _sim._launchapp /*boolean*/ (__c.File.Combine(_path,"Payload/"+__c.SmartStringFormatter("",(Object)(_productname))+".app"),_identifier);
if (_result==__c.False) { 
_output.Append(_sim._output /*anywheresoftware.b4a.keywords.StringBuilderWrapper*/ .ToString());};
 }else if(_result && _appleconfigurator && _storebuild==__c.False && _arch!=_arch_library) { 
_cfg = new b4j.example.cfgutil();
_cfg._initialize /*String*/ (ba);
_result = _result && _cfg._launchapp /*boolean*/ (__c.File.Combine(_path,"Payload/"+__c.SmartStringFormatter("",(Object)(_productname))+".app"),_output);
 };
_ctlout = _res.getOutputStream();
// status byte: 1 = success, 2 = build failed, 3 = not started
if (_result) { 
_status = 1;
 }else if (_success==__c.False) { 
_status = 3;
 }else {
_status = 2;
 };
// The message text follows the status byte directly, with no length prefix.
_ctlout.WriteBytes(new byte[]{(byte) _status},(int) (0),(int) (1));
_output2 = _output.ToString().getBytes("UTF8");
_ctlout.WriteBytes(_output2,(int) (0),_output2.length);
return "";
} finally {
// Runs on success, early return or exception, so a crashed build does not block later requests of
// the same user.
_main._currentrunningbuilds.Remove((Object)(_user));
}
}
/**
 * Canonical files resolve ".." and symbolic links before comparing; with base /p, name "u" gives
 * /p/u and true, ".." gives the parent and false, and "" gives /p itself and false because
 * equality is excluded. Path.startsWith compares whole name elements, so /p2 is not inside /p.
 */
private boolean _isinsidefolder(String _base,String _name) throws Exception{
java.io.File _b = new java.io.File(_base).getCanonicalFile();
java.io.File _f = new java.io.File(_b,_name).getCanonicalFile();
return !_f.equals(_b) && _f.toPath().startsWith(_b.toPath());
}
/**
 * Must be called before _handle, since it creates the BA context and resets every field through
 * class_globals.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_bc.setLittleEndian(__c.True);
return "";
}
/**
 * Returns true only if every step succeeded; _ret is kept as 1 or 0, and each shell command runs
 * only while it is still 1.
 */
public boolean  _build() throws Exception{
long _start = 0L;
int _ret = 0;
anywheresoftware.b4a.objects.collections.List _l = null;
String _certificateid = "";
String _keychainpassword = "";
String _k = "";
int _privatekeyhash = 0;
_keychaindata _keychain = null;
byte[] _bytes = null;
_start = __c.DateTime.getNow();
_ret = (int) (1);
_l = new anywheresoftware.b4a.objects.collections.List();
// The read lock and the counter are taken before the try and released after the catch, so both are
// undone whether or not a step throws.
_main._lock.ReadLock();
_main._buildcounter.Increment();
try {
if (_arch==_arch_ios) { 
_keychain = (_keychaindata)(_main._currentkeychains.Get((Object)(_user)));
_bytes = __c.File.ReadBytes(_path,"B4i.p12");
// simple checksum of the signing key, used to detect a changed key
for (byte _b : _bytes){
// Signed bytes are summed into an int, for example 10, -3 and 5 give 12.
_privatekeyhash = (int) (_privatekeyhash+_b);
 }
;
_certificateid = _findcertificateid(__c.File.Combine(_path,"ios_distribution.cer"));
// Multiplying by zero marks the build as failed when no certificate identifier was found, which
// skips all later steps.
_ret = (int) (_ret*((_certificateid.length()>0)?1:0));
// The keychain is rebuilt only when this user has no cached entry or the profile UUID, certificate
// identifier or key sum differs from the cached one.
if (_keychain== null || (_keychain.ProvisionUUID /*String*/ .equals(_uuid) == false) || (_keychain.CertificateIdentifier /*String*/ .equals(_certificateid) == false) || _keychain.PrivateKeyHash /*int*/ !=_privatekeyhash) { 
__c.LogImpl("53276817","Adding user to keychain: "+_user,0);
// The result is not checked, so a missing keychain from an earlier run does not stop the setup.
_shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("delete-keychain"),(Object)(_user)}));
if (_config._xcodeversion /*float*/ <10) { 
// Older Xcode versions also get a copy in the per-UUID folder created in _handle.
__c.File.Copy(_path,"b4i.mobileprovision",__c.File.Combine(_config._provisionpath /*String*/ ,_uuid),"b4i.mobileprovision");
 };
__c.File.Copy(_path,"b4i.mobileprovision",_config._provisionpath /*String*/ ,_uuid+".mobileprovision");
// Random number formatted with at least six integer digits, no decimals and no grouping, for
// example 1234567 becomes "1234567".
_keychainpassword = __c.NumberFormat2(__c.Rnd((int) (100000),(int) (99999999)),(int) (6),(int) (0),(int) (0),__c.False);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("-v"),(Object)("create-keychain"),(Object)("-p"),(Object)(_keychainpassword),(Object)(_user)})))?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("-v"),(Object)("import"),(Object)("ios_distribution.cer"),(Object)("-k"),(Object)(_user),(Object)("-A")})))?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("-v"),(Object)("import"),(Object)(__c.File.Combine(_config._librariespath /*String*/ ,"AppleWWDRCA.cer")),(Object)("-k"),(Object)(_user),(Object)("-A")})))?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("-v"),(Object)("import"),(Object)(__c.File.Combine(_config._librariespath /*String*/ ,"AppleWWDRCAG3.cer")),(Object)("-k"),(Object)(_user),(Object)("-A")})))?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("unlock-keychain"),(Object)("-p"),(Object)(_keychainpassword),(Object)(_user)})))?1:0);
// Conversion has to run before B4i.p12 is imported on the next line, because it rewrites that file
// in place.
_ret = (int) ((_ret!=0 && _convertnewsigningkeytolegacy())?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("import"),(Object)("B4i.p12"),(Object)("-k"),(Object)(_user),(Object)("-P"),(Object)(_password),(Object)("-A")})))?1:0);
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("set-keychain-settings"),(Object)("-t"),(Object)("9900000"),(Object)(_user)})))?1:0);
if (_config._sierraplus /*boolean*/ ) { 
// Only when _config._sierraplus is set; lets the listed tool partitions use the imported key with
// the keychain password.
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",__c.ArrayToList(new Object[]{(Object)("set-key-partition-list"),(Object)("-S"),(Object)("apple-tool:,apple:"),(Object)("-s"),(Object)("-k"),(Object)(_keychainpassword),(Object)(_user)})))?1:0);
 };
// The cache is updated only after every step succeeded, so a failed setup is repeated on the
// user's next request.
if (_ret!=0) { 
_keychain = new _keychaindata();
_keychain.CertificateIdentifier /*String*/  = _certificateid;
_keychain.ProvisionUUID /*String*/  = _uuid;
_keychain.PrivateKeyHash /*int*/  = _privatekeyhash;
_main._currentkeychains.Put((Object)(_user),(Object)(_keychain));
 };
_l.Initialize();
// list-keychains -s replaces the search list, so every cached user keychain is added back, not
// only the current one.
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("list-keychains"),(Object)("-s")}));
{
final anywheresoftware.b4a.BA.IterableList group91 = _main._currentkeychains.Keys();
final int groupLen91 = group91.getSize()
;int index91 = 0;
;
for (; index91 < groupLen91;index91++){
_k = BA.ObjectToString(group91.Get(index91));
_l.Add((Object)(_k));
 }
};
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("security",_l))?1:0);
 };
 };
// Derived data is removed before each build so results of another project cannot be reused.
if (__c.File.Exists(_config._deriveddatafolder /*String*/ ,"")) { 
_config._recursivedelete /*boolean*/ (_config._deriveddatafolder /*String*/ );
 };
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("xcodebuild",__c.ArrayToList(new Object[]{(Object)("clean")})))?1:0);
_l.Initialize();
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("-configuration"),(Object)("Release"),(Object)("PRODUCT_NAME="+_productname),(Object)("CONFIGURATION_BUILD_DIR="+_path+"/Payload")}));
// Simulator builds skip signing and target both x86_64 and arm64; other builds sign with the
// certificate found above, the keychain named after the user and the provisioning UUID.
if (_arch==_arch_simulator) { 
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("CODE_SIGNING_REQUIRED=NO")}));
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("-sdk"),(Object)("iphonesimulator")}));
 }else {
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("CODE_SIGN_IDENTITY="+_certificateid),(Object)("OTHER_CODE_SIGN_FLAGS=--keychain "+_user),(Object)("PROVISIONING_PROFILE="+_uuid)}));
 };
if (_arch==_arch_ios) { 
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("-arch"),(Object)("arm64")}));};
if (_arch==_arch_simulator) { 
_l.AddAll(__c.ArrayToList(new Object[]{(Object)("ARCHS=x86_64 arm64"),(Object)("VALID_ARCHS=x86_64 arm64")}));};
_ret = (int) ((_ret!=0 && _shl._runcommand /*boolean*/ ("xcodebuild",_l))?1:0);
 } 
       catch (Exception e29) {
			ba.setLastException(e29);
__c.LogImpl("53276880","*************  Error: "+BA.ObjectToString(__c.LastException(ba)),0);
// Any exception marks the build as failed, and its text is added to _output so the client receives
// it.
_ret = (int) (__c.False?1:0);
_output.Append(BA.ObjectToString(__c.LastException(ba))).Append(__c.CRLF);
 };
_main._lock.ReadRelease();
// The counter is decremented inside this log call, so removing the log line would leave the
// counter raised and block later requests.
__c.LogImpl("53276886",__c.DateTime.Time(__c.DateTime.getNow())+"| Compilation time: "+BA.NumberToString((__c.DateTime.getNow()-_start))+", "+_user+", queue: "+BA.NumberToString(_main._buildcounter.Decrement())+", success: "+BA.ObjectToString(((_ret==1)?__c.True:__c.False)),0);
return _ret==1;
}
/**
 * Deletes files and .app, .dSYM or .bundle folders directly in the given folder; other subfolders
 * and their contents stay.
 */
public String  _clearfolder(String _p) throws Exception{
String _f = "";
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
_f = "";
group2 = __c.File.ListFiles(_p);
index2 = 0;
groupLen2 = group2.getSize();
for (;index2 < groupLen2;index2++){
_f = BA.ObjectToString(group2.Get(index2));
if (_f.endsWith(".app") || _f.endsWith(".dSYM") || _f.endsWith(".bundle")) { 
_config._recursivedelete /*boolean*/ (__c.File.Combine(_p,_f));
__c.File.Delete(_p,_f);
 }else if(__c.File.IsDirectory(_p,_f)==__c.False) { 
__c.File.Delete(_p,_f);
 };
 }
;
return "";
}
public boolean  _convertnewsigningkeytolegacy() throws Exception{
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
b4j.example.shellutils _tempshl = null;
boolean _ret = false;
// Clients older than version 15 skip this step and the key is imported unchanged.
if (_version<15) { 
return __c.True;
 };
// separate shell whose output is collected in sb
_tempshl = new b4j.example.shellutils();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_tempshl._initialize /*String*/ (ba,_path,_sb);
// Lists the file's encryption details without keys; the output collected in sb is checked below
// for the key algorithm.
_args = _addlegacyifneeded(__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)("B4i.p12"),(Object)("-info"),(Object)("-nokeys"),(Object)("-passin"),(Object)("pass:"+_password)}));
_ret = _tempshl._runcommand2 /*boolean*/ ("openssl",_args,__c.True);
if (_ret==__c.False) { 
// When the installed openssl rejects -legacy, the flag is cleared in _config, so this and every
// later _addlegacyifneeded call drops the option.
if (_config._openssllegacy /*boolean*/  && _sb.ToString().contains("unknown option '-legacy'")) { 
_sb.Remove((int) (0),_sb.getLength());
__c.LogImpl("53145738","removing legacy option",0);
_config._openssllegacy /*boolean*/  = __c.False;
_ret = _tempshl._runcommand2 /*boolean*/ ("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)("B4i.p12"),(Object)("-info"),(Object)("-nokeys"),(Object)("-passin"),(Object)("pass:"+_password)}),__c.True);
 };
if (_ret==__c.False) { 
_output.Append(__c.CRLF).Append(BA.ObjectToString(_sb));
return __c.False;
 };
 };
// When the probe output lacks KeyTripleDES, the key is exported to keypair.pem and re-exported
// into B4i.p12 with the same password, through the main shell whose output goes to _output.
if (_sb.ToString().contains("KeyTripleDES")==__c.False) { 
__c.LogImpl("53145748","converting to legacy key",0);
_ret = (_ret && _shl._runcommand /*boolean*/ ("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)("B4i.p12"),(Object)("-out"),(Object)("keypair.pem"),(Object)("-passin"),(Object)("pass:"+_password),(Object)("-passout"),(Object)("pass:"+_password)})));
_ret = (_ret && _shl._runcommand /*boolean*/ ("openssl",_addlegacyifneeded(__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-export"),(Object)("-in"),(Object)("keypair.pem"),(Object)("-out"),(Object)("B4i.p12"),(Object)("-passin"),(Object)("pass:"+_password),(Object)("-passout"),(Object)("pass:"+_password)}))));
 };
return _ret;
}
/**
 * Returns an empty string on failure, which _build turns into a failed build.
 */
public String  _findcertificateid(String _certificatefile) throws Exception{
byte[] _b = null;
String _s = "";
int _i = 0;
int _j = 0;
_b = __c.Bit.InputStreamToBytes((java.io.InputStream)(__c.File.OpenInput(_certificatefile,"").getObject()));
_s = __c.BytesToString(_b,(int) (0),_b.length,"ASCII");
_i = _s.indexOf("iPhone");
if (_i>-1) { 
// the identifier runs from "iPhone" up to the next Chr(49) & Chr(19) sequence
_j = _s.indexOf(BA.ObjectToString(__c.Chr((int) (49)))+BA.ObjectToString(__c.Chr((int) (19))),_i+1);
if (_j>-1) { 
return __c.BytesToString(_b,_i,(int) (_j-_i),"utf8");
 };
 };
_output.Append("Failed to parse certificate file.");
__c.LogImpl("53342347",_s,0);
return "";
}
/**
 * Builds a new list when -legacy is needed, so the caller's list is never changed.
 */
public anywheresoftware.b4a.objects.collections.List  _addlegacyifneeded(anywheresoftware.b4a.objects.collections.List _args) throws Exception{
anywheresoftware.b4a.objects.collections.List _ret = null;
if (_config._openssllegacy /*boolean*/ ) { 
_ret = new anywheresoftware.b4a.objects.collections.List();
_ret.Initialize();
_ret.AddAll(_args);
_ret.Add((Object)("-legacy"));
return _ret;
 };
return _args;
}
/**
 * Leaves only .app entries in Payload, zips the folder into <product>.ipa in the user folder, and
 * records the build for the user in _main._userbuilds.
 */
public boolean  _package() throws Exception{
int _ret = 0;
String _f = "";
b4j.example.main._build _m = null;
anywheresoftware.b4a.BA.IterableList group15;
int index15;
int groupLen15;
try {
_ret = (int) (1);
_f = "";
group15 = __c.File.ListFiles(_payloadfolder);
index15 = 0;
groupLen15 = group15.getSize();
for (;index15 < groupLen15;index15++){
_f = BA.ObjectToString(group15.Get(index15));
if (_f.endsWith(".app")==__c.False) { 
if (__c.File.IsDirectory(_payloadfolder,_f)) { 
_config._recursivedelete /*boolean*/ (__c.File.Combine(_payloadfolder,_f));
 };
__c.File.Delete(_payloadfolder,_f);
 };
 }
;
// Zipping runs after the cleanup loop, so the .ipa holds only the .app bundles.
_av.ZipFolder(ba,_payloadfolder,_path,_productname+".ipa","");
_m = new b4j.example.main._build();
_m.Initialize();
_m.ProductName = _productname;
_m.Time = __c.DateTime.getNow();
_m.Identifier = _identifier;
_main._userbuilds.Put((Object)(_user),(Object)(_m));
return _ret==1;
 } 
       catch (Exception e12) {
			ba.setLastException(e12);
_output.Append("Error building package: "+__c.LastException(ba).getMessage());
return __c.False;
 }
}
/**
 * Does no work and reports success, so the chain in _handle continues.
 */
public boolean  _preparepbxproj() throws Exception{
return __c.True;
}
/**
 * For Xcode 11 and later, adds a light interface style before the closing tags when the key is
 * missing; the replace only matches "</dict>" and "</plist>" separated by CRLF, otherwise the text
 * stays the same but the file is still rewritten.
 */
public boolean  _prepareplist() throws Exception{
String _s = "";
if (_config._xcodeversion /*float*/ >=11) { 
_s = __c.File.ReadString(_path,"B4iProject/B4iProject-Info.plist");
if (_s.contains("UIUserInterfaceStyle")==__c.False) { 
_s = _s.replace("</dict>"+__c.CRLF+"</plist>","<key>UIUserInterfaceStyle</key><string>Light</string>"+__c.CRLF+"</dict>"+__c.CRLF+"</plist>");
__c.File.WriteString(_path,"B4iProject/B4iProject-Info.plist",_s);
 };
 };
return __c.True;
}
/**
 * Uses the same framing as a failed build: status byte 2, then the message in UTF-8.
 */
public String  _senderror(String _error,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _res) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _ctlout = null;
byte[] _output2 = null;
_ctlout = _res.getOutputStream();
_ctlout.WriteBytes(new byte[]{2},(int) (0),(int) (1));
_output2 = _error.getBytes("UTF8");
_ctlout.WriteBytes(_output2,(int) (0),_output2.length);
return "";
}
/**
 * One entry per user in _main._currentkeychains, compared in _build to decide whether the keychain
 * must be rebuilt.
 */
public static class _keychaindata{
public boolean IsInitialized;
public String ProvisionUUID;
public String CertificateIdentifier;
public int PrivateKeyHash;
public void Initialize() {
IsInitialized = true;
ProvisionUUID = "";
CertificateIdentifier = "";
PrivateKeyHash = 0;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Records the sender and reports that no sub handled the call.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
