/*
 * Obtains and renews a TLS certificate by running certbot in webroot mode against the server's
 * static files folder. _initialize derives every folder from main and config, records the current
 * private key time, then starts an hourly timer and also runs one check immediately. Each tick
 * works in a fixed order: request a certificate, convert the PEM files to PKCS12 with openssl,
 * import that into a Java keystore with keytool and copy it out, then ask the SSL context to
 * reload. _currentkeytime is the shared state that decides whether a certificate is new.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.Shell;

import java.lang.reflect.Method;
import java.util.HashMap;

public class letsencrypt extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the BA once and shares the sub table across instances through the static htSubs, then
     * runs the class globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.letsencrypt", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", letsencrypt.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }
    public Common __c = null;
    public String _certbotexe = "";
    public String _opensslexe = "";
    public String _certbotworkingfolder = "";
    public String _keystorepassword = "";
    public String _wwwfolder = "";
    public String _keytool = "";
    /**
     * Last seen modification time of the private key. It stays 0 when no key existed at startup,
     * so the first successful certbot run always counts as new.
     */
    public long _currentkeytime = 0L;
    public String _certificatefolder = "";
    public String _privatekeyfile = "";
    public String _alias = "";
    public Timer _timer1 = null;
    public b4j.example.main _main = null;
    public b4j.example.config _config = null;
    public b4j.example.cloudonly _cloudonly = null;
    public b4j.example.webutils _webutils = null;
    public b4j.example.httputils2service _httputils2service = null;
/**
 * Fixed defaults; the empty folder and password fields are filled later by _initialize.
 */
public String  _class_globals() throws Exception{
_certbotexe = "/opt/homebrew/Cellar/certbot/2.9.0/bin/certbot";
_opensslexe = "openssl";
_certbotworkingfolder = "";
_keystorepassword = "";
_wwwfolder = "";
_keytool = "";
_currentkeytime = 0L;
_certificatefolder = "";
_privatekeyfile = "privkey.pem";
_alias = "b4j";
_timer1 = new Timer();
return "";
}
/**
 * Deletes the old keystore first so keytool imports into an empty store rather than into the
 * previous one. It reads server.p12, which _converttop12 writes into the same folder, so it must
 * run after that method. The keystore is copied to config._keypath only when keytool exits with 0.
 */
public String  _converttokeystore() throws Exception{
Shell _keytoolprocess = null;
anywheresoftware.b4j.objects.Shell.ShellSyncResult _res = null;
String _dest = "";
__c.File.Delete(_certificatefolder,_main._keystorefilename);
_keytoolprocess = new anywheresoftware.b4j.objects.Shell();
_keytoolprocess.Initialize("shl",_keytool,__c.ArrayToList(new Object[]{(Object)("-importkeystore"),(Object)("-deststorepass"),(Object)(_keystorepassword),(Object)("-destkeypass"),(Object)(_keystorepassword),(Object)("-destkeystore"),(Object)(_main._keystorefilename),(Object)("-srckeystore"),(Object)("server.p12"),(Object)("-srcstoretype"),(Object)("PKCS12"),(Object)("-srcstorepass"),(Object)(_keystorepassword),(Object)("-alias"),(Object)(_alias)}));
_keytoolprocess.setWorkingDirectory(_certificatefolder);
// A timeout of -1 waits for the process to finish with no time limit.
_res = _keytoolprocess.RunSynchronous((long) (-1));
_logresult("keytool",_res);
if (_res.ExitCode==0) { 
_dest = __c.File.Combine(_config._keypath,_main._keystorefilename);
__c.LogImpl("56684682","copying new keystore to "+_dest,0);
__c.File.Copy(_certificatefolder,_main._keystorefilename,_dest,"");
 };
return "";
}
/**
 * Bundles fullchain.pem and privkey.pem from the certificate folder into server.p12 under the
 * alias, protected by the keystore password. Its exit code is only logged.
 */
public String  _converttop12() throws Exception{
Shell _processopenssl = null;
anywheresoftware.b4j.objects.Shell.ShellSyncResult _res = null;
_processopenssl = new anywheresoftware.b4j.objects.Shell();
_processopenssl.Initialize("shl",_opensslexe,__c.ArrayToList(new Object[]{(Object)("pkcs12"),(Object)("-export"),(Object)("-in"),(Object)("fullchain.pem"),(Object)("-inkey"),(Object)("privkey.pem"),(Object)("-out"),(Object)("server.p12"),(Object)("-name"),(Object)(_alias),(Object)("-passout"),(Object)("pass:"+_keystorepassword)}));
_processopenssl.setWorkingDirectory(_certificatefolder);
_res = _processopenssl.RunSynchronous((long) (-1));
_logresult("openssl",_res);
return "";
}
/**
 * The webroot points at the server's static files so this server serves the challenge files. The
 * work, logs and config folders sit under _certbotworkingfolder, which places live certificates in
 * config/live/<domain>, the _certificatefolder. Returns true only when certbot exits with 0 and
 * the key time differs from _currentkeytime. For example, a stored time of 0 and a file time above
 * 0 gives true; an unchanged time gives false.
 */
public boolean  _createnewcertificate() throws Exception{
anywheresoftware.b4j.objects.Shell.ShellSyncResult _res = null;
long _newkeytime = 0L;
List _args = null;
Shell _process = null;
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.AddAll(__c.ArrayToList(new Object[]{(Object)("certonly"),(Object)("--agree-tos"),(Object)("--register-unsafely-without-email"),(Object)("--noninteractive"),(Object)("--webroot"),(Object)("-w")}));
_args.AddAll(__c.ArrayToList(new Object[]{(Object)(_wwwfolder),(Object)("-d"),(Object)(_main._domain)}));
_args.AddAll(__c.ArrayToList(new Object[]{(Object)("--work-dir"),(Object)(_certbotworkingfolder)}));
_args.AddAll(__c.ArrayToList(new Object[]{(Object)("--logs-dir"),(Object)(__c.File.Combine(_certbotworkingfolder,"logs"))}));
_args.AddAll(__c.ArrayToList(new Object[]{(Object)("--config-dir"),(Object)(__c.File.Combine(_certbotworkingfolder,"config"))}));
_process = new anywheresoftware.b4j.objects.Shell();
_process.Initialize("shl",_certbotexe,_args);
_res = _process.RunSynchronous((long) (-1));
_logresult("certbot",_res);
if (_res.ExitCode==0) { 
// a changed key file time means certbot issued a new certificate
_newkeytime = __c.File.LastModified(_certificatefolder,_privatekeyfile);
if (_newkeytime!=_currentkeytime) { 
_currentkeytime = _newkeytime;
if (true) return __c.True;
 }else {
__c.LogImpl("56553620","new key not created",0);
 };
 };
return false;
}
/**
 * innerInitialize must run first, because it resets the fields through class globals. main._srvr,
 * main._domain and main._keystorepassword must already be set. keytool is taken from the running
 * JVM's java.home.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
_wwwfolder = _main._srvr.getStaticFilesFolder();
_certbotworkingfolder = __c.File.Combine(__c.File.getDirApp(),"certbot");
__c.File.MakeDir(_certbotworkingfolder,"");
_certificatefolder = __c.File.Combine(_certbotworkingfolder,"config/live/"+_main._domain);
_keytool = __c.File.Combine(__c.GetSystemProperty("java.home",""),"bin/keytool");
_keystorepassword = _main._keystorepassword;
__c.LogImpl("56422535","Certificate folder: "+_certificatefolder+", exists? "+BA.ObjectToString(__c.File.Exists(_certificatefolder,"")),0);
if (__c.File.Exists(_certificatefolder,_privatekeyfile)) { 
_currentkeytime = __c.File.LastModified(_certificatefolder,_privatekeyfile);
__c.LogImpl("56422538","Private key time: "+__c.SmartStringFormatter("datetime",(Object)(_currentkeytime))+"",0);
 }else {
__c.LogImpl("56422540","Private key not found",0);
 };
// Checks hourly. The direct tick call makes the first check happen at once, and the message loop
// lets the timer events be delivered.
_timer1.Initialize(this.ba,"Timer1",__c.DateTime.TicksPerHour);
_timer1.setEnabled(__c.True);
_timer1_tick();
__c.StartMessageLoop(this.ba);
return "";
}
/**
 * On a nonzero exit code it logs the code, stdout and stderr; otherwise it logs only a success
 * line.
 */
public String  _logresult(String _name,anywheresoftware.b4j.objects.Shell.ShellSyncResult _res) throws Exception{
if (_res.ExitCode!=0) { 
__c.LogImpl("56750210","command' "+__c.SmartStringFormatter("",(Object)(_name))+"', exit code: "+__c.SmartStringFormatter("",(Object)(_res.ExitCode))+"\nout: "+__c.SmartStringFormatter("",(Object)(_res.StdOut))+"\nerror: "+__c.SmartStringFormatter("",(Object)(_res.StdErr))+"",0);
 }else {
__c.LogImpl("56750214","command '"+__c.SmartStringFormatter("",(Object)(_name))+"' succeeded",0);
 };
return "";
}
/**
 * Returns early when main's SSL configuration is not initialized. Otherwise it creates a
 * MyConsumer by name and passes it to the factory's reload method.
 */
public String  _reloadcertificate() throws Exception{
JavaObject _sslfactory = null;
anywheresoftware.b4j.object.JavaObject _consumer = null;
String _myclass = "";
if (_main._sslconfiguration.IsInitialized()==__c.False) { 
__c.LogImpl("56815746","Main.SslConfiguration not initialized. Can't reload certificate",0);
if (true) return "";
 };
_consumer = new anywheresoftware.b4j.object.JavaObject();
// the nested consumer class is resolved from this instance's runtime class name
_myclass = BA.ObjectToString(((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this)).RunMethod("getClass",(Object[])(__c.Null)));
// getClass text such as "class b4j.example.letsencrypt" loses its prefix, then gains
// "$MyConsumer", giving the nested class binary name.
_myclass = _myclass.substring("class ".length());
_myclass = _myclass+"$MyConsumer";
_consumer.InitializeNewInstance(_myclass,(Object[])(__c.Null));
_sslfactory = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _main._sslconfiguration.getObject());
_sslfactory.RunMethod("reload",new Object[]{(Object)(_consumer.getObject())});
return "";
}
/**
 * The three steps after certificate creation run only when a new key was detected. They stay in
 * this order because each reads files the previous one writes.
 */
public String  _timer1_tick() throws Exception{
boolean _res = false;
_res = _createnewcertificate();
if (_res) { 
__c.LogImpl("56488066","new certificate created",0);
_converttop12();
_converttokeystore();
_reloadcertificate();
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}

/**
 * Callback handed to the SSL factory's reload. It needs the public no-argument constructor because
 * _reloadcertificate creates it by name with no arguments.
 */
public static class MyConsumer implements java.util.function.Consumer<org.eclipse.jetty.util.ssl.SslContextFactory> {

        // Here we just print a message so we can see when the certificate is reloaded.
        @Override
        public void accept(org.eclipse.jetty.util.ssl.SslContextFactory t) {
           anywheresoftware.b4a.BA.Log("*** certificate reloaded! ***");
        }
		
public MyConsumer() {}
       }
}
