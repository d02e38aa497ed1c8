/*
 * Builds an Xcode static library project and packages it as a zip. _initialize must run before
 * anything else. It builds this instance's BA and then runs _class_globals, which creates the
 * archiver _av that _buildlibrary uses. _buildlibrary runs xcodebuild through the given shell
 * helper, then zips the build folder. Each failure is written into the caller's output builder and
 * returns false.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class librarycompiler extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the method table is loaded once by the first instance and reused by every later
     * one.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is only null on this instance's first initialize, so repeated calls keep the same BA
        // but still rerun the class globals below, which creates a new _av.
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.librarycompiler", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is found and called by reflection; otherwise it is reached
        // through the class_globals event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", librarycompiler.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public flm.b4a.archiver.ArchiverForB4A _av = null;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_av = new flm.b4a.archiver.ArchiverForB4A();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Builds the library project in Path with xcodebuild through Shl, so that its log lands in Output,
 * then zips the build folder into Path/library.zip.
 */
public boolean  _buildlibrary(b4j.example.shellutils _shl,anywheresoftware.b4a.keywords.StringBuilderWrapper _output,String _path,String _productname,String _user) throws Exception{
boolean _ret = false;
_ret = _shl._runcommand("xcodebuild",__c.ArrayToList(new Object[]{(Object)("-configuration"),(Object)("Release"),(Object)("PRODUCT_NAME="+_productname)}));
// On a failed build only a message is appended and false is returned, so the zip step is never
// reached.
if (_ret==__c.False) { 
_output.Append("Error building library.").Append(__c.CRLF);
return __c.False;
 };
try {
_av.ZipFolder(ba,__c.File.Combine(_path,"build"),_path,"library.zip","");
 } 
       catch (Exception e6) {
			// The exception is stored first so that LastException can read its message on the next
			// line.
			ba.setLastException(e6);
_output.Append("Error packaging library: "+__c.LastException(ba).getMessage());
return __c.False;
 };
__c.LogImpl("57012745","Library built: "+_user+", "+_productname,0);
return __c.True;
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
// The sender is recorded, but no sub is looked up by name: every call answers SubNotFound.
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
