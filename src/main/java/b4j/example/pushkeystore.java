/*
 * Receives an upload of certificate files and turns it into a push key file for the user. _handle
 * reads the user id and password from the request body and checks that the user's key folder stays
 * inside the projects folder. It clears that folder, then saves and unzips the uploaded archive
 * into it. It runs openssl and keytool through a shellutils instance whose working directory is
 * that folder, so every relative file name in the commands resolves there. The reply starts with a
 * status byte: 1 followed by the generated file, or 0 followed by the collected command output.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class pushkeystore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.pushkeystore", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", pushkeystore.class).invoke(this, new Object[] {null});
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
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
b4j.example.shellutils _shl = null;
String _user = "";
String _pass = "";
boolean _firebase = false;
anywheresoftware.b4a.keywords.StringBuilderWrapper _log = null;
String _path = "";
anywheresoftware.b4a.BA.IterableList _group;
int _index;
int _grouplen;
String _f = "";
boolean _result = false;
anywheresoftware.b4a.objects.collections.List _keytoolargs = null;
byte[] _b = null;
String _targetfilename = "";
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _data = null;
_shl = new b4j.example.shellutils();
 // request body: user id, password, then the zipped certificate files
_in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in = _req.getInputStream();
_user = _webutils._readstring(_in);
_pass = _webutils._readstring(_in);
// For user "alice" the folder is <projects>/alice/key.
_path = __c.File.Combine(_config._projectspath,_user+"/key");
// A user id such as "../other" resolves outside the projects folder and is rejected with a lone 0
// byte.
if (_isinsidefolder(_config._projectspath,_path)==__c.False) { 
__c.LogImpl("57405560","invalid user id",0);
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = _resp.getOutputStream();
_out.WriteBytes(new byte[]{(byte)(0)},(int) (0),(int) (1));
if (true) return "";
 };
// Existing files are deleted so that nothing from an earlier upload is mixed with the new one.
__c.File.MakeDir(_path,"");
_log = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_log.Initialize();
// Output of failing or force-printed commands is appended to _log, which becomes the error reply.
_shl._initialize(ba,_path,_log);
_group = __c.File.ListFiles(_path);
_index = 0;
_grouplen = _group.getSize();
while (_index < _grouplen) {
_f = BA.ObjectToString(_group.Get(_index));
_index++;
__c.File.Delete(_path,_f);
 }
;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Whatever follows the two strings in the request stream is the zip archive.
_out = __c.File.OpenOutput(_path,"data.zip",__c.False);
__c.File.Copy2((java.io.InputStream)(_in.getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
_firebase = _req.GetParameter("firebase").equals("true");
// The commands below expect B4i.p12 and aps.cer at the top level of the archive.
new flm.b4a.archiver.ArchiverForB4A().UnZip(ba,_path,"data.zip",_path,"");
// Each step is joined with &&, so once a command fails, the remaining ones are not run.
_result = __c.True;
// CSR mode converts the .p12 to PEM and writes a certificate request into push.keystore, which is
// the file returned on success unless firebase is set.
if ((_req.GetParameter("csr")).equals("true")) { 
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)("B4i.p12"),(Object)("-out"),(Object)("B4i.pem"),(Object)("-nodes"),(Object)("-passin"),(Object)("pass:"+_pass)}));
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("req"),(Object)("-new"),(Object)("-key"),(Object)("B4i.pem"),(Object)("-out"),(Object)("push.keystore"),(Object)("-subj"),(Object)("/CN=UNKNOWN, C=UNKNOWN")}));
__c.LogImpl("57405593","CSR: "+BA.ObjectToString(_result),0);
 }else {
// Converts the .p12 key and both DER certificates to PEM; the CA certificate comes from the
// libraries folder.
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-in"),(Object)("B4i.p12"),(Object)("-out"),(Object)("B4i.pem"),(Object)("-nodes"),(Object)("-passin"),(Object)("pass:"+_pass)}));
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("x509"),(Object)("-inform"),(Object)("der"),(Object)("-in"),(Object)("aps.cer"),(Object)("-out"),(Object)("aps.pem")}));
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("x509"),(Object)("-inform"),(Object)("der"),(Object)("-in"),(Object)(__c.File.Combine(_config._librariespath,"AppleWWDRCA.cer")),(Object)("-out"),(Object)("AppleWWDRCA.pem")}));
// The firebase variant exports push.p12 without the CA certificate file, protected by the uploaded
// password.
if (_firebase) { 
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-export"),(Object)("-out"),(Object)("push.p12"),(Object)("-inkey"),(Object)("B4i.pem"),(Object)("-in"),(Object)("aps.pem"),(Object)("-passout"),(Object)("pass:"+_pass)}));
 }else {
// Otherwise the .p12 includes the CA certificate and is then imported into a JKS store,
// push.keystore, with the same password. Keytool output is printed even on success.
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-export"),(Object)("-out"),(Object)("push.p12"),(Object)("-inkey"),(Object)("B4i.pem"),(Object)("-in"),(Object)("aps.pem"),(Object)("-certfile"),(Object)("AppleWWDRCA.pem"),(Object)("-passout"),(Object)("pass:"+_pass)}));
_keytoolargs = __c.ArrayToList(new Object[]{(Object)("-importkeystore"),(Object)("-srckeystore"),(Object)("push.p12"),(Object)("-srcstoretype"),(Object)("pkcs12"),(Object)("-srcstorepass"),(Object)(_pass),(Object)("-destkeystore"),(Object)("push.keystore"),(Object)("-deststoretype"),(Object)("jks"),(Object)("-deststorepass"),(Object)(_pass)});
_result = _result && _shl._runcommand2(_config._keytool,_keytoolargs,__c.True);
_result = _result && _shl._runcommand("openssl",__c.ArrayToList(new Object[]{(Object)("x509"),(Object)("-inform"),(Object)("der"),(Object)("-in"),(Object)("aps.cer"),(Object)("-out"),(Object)("aps.pem")}));
 };
__c.LogImpl("57405609","Push key: "+BA.ObjectToString(_result),0);
 }
;
 // response: a status byte, then either the key file or the command log
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = _resp.getOutputStream();
// A 0 byte followed by the UTF-8 log tells the client which commands failed.
if (_result==__c.False) { 
_out.WriteBytes(new byte[]{(byte)(0)},(int) (0),(int) (1));
_b = _log.ToString().getBytes("UTF8");
_out.WriteBytes(_b,(int) (0),_b.length);
 }else {
// Firebase uploads return push.p12; all others return push.keystore.
_targetfilename = "push.keystore";
if (_firebase) { 
_targetfilename = "push.p12";
 };
_out.WriteBytes(new byte[]{(byte)(1)},(int) (0),(int) (1));
_data = __c.File.OpenInput(_path,_targetfilename);
__c.File.Copy2((java.io.InputStream)(_data.getObject()),(java.io.OutputStream)(_out.getObject()));
 };
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Both paths are canonicalized, which resolves ".." and symbolic links. Path.startsWith compares
 * whole name elements, so "/p/ab" is not inside "/p/a".
 */
private boolean _isinsidefolder(String _base,String _p) throws java.io.IOException{
java.nio.file.Path _b = new java.io.File(_base,"").getCanonicalFile().toPath();
java.nio.file.Path _c = new java.io.File(_p).getCanonicalFile().toPath();
return _c.startsWith(_b);
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
