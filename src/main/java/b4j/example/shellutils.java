/*
 * Runs external commands synchronously in a fixed working directory and reports their output.
 * _initialize stores the directory and an optional StringBuilder. runcommand and runcommand2 fill
 * in defaults (no forced printing, a 240000 ms timeout) and hand off to runcommand3. runcommand3
 * builds a new Shell, runs it, passes the result to printresult and returns the success flag.
 * printresult writes stdout and stderr to the builder when it is initialized, and to the log
 * otherwise.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class shellutils extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.shellutils", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", shellutils.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.objects.Shell _shl = null;
/**
 * Working directory for every command; it stays empty until _initialize sets it.
 */
public String _path = "";
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public b4j.example.main _main = null;
public b4j.example.config _config = null;
public b4j.example.cloudonly _cloudonly = null;
public b4j.example.webutils _webutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_shl = new anywheresoftware.b4j.objects.Shell();
_path = "";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
return "";
}
/**
 * Must be called before any command runs, so that commands start in _p and their output goes to
 * _outputsb.
 */
public String  _initialize(BA _ba,String _p,anywheresoftware.b4a.keywords.StringBuilderWrapper _outputsb) throws Exception{
innerInitialize(_ba);
_path = _p;
_sb = _outputsb;
return "";
}
/**
 * When printing happens, the status line always goes to the log; only the stdout and stderr text
 * is redirected to the builder.
 */
public String  _printresult(anywheresoftware.b4j.objects.Shell.ShellSyncResult _res,boolean _forceprint) throws Exception{
 // successful commands are silent unless printing is forced
if (__c.Not(_forceprint) && _res.ExitCode==0 && _res.Success) { 
if (true) return "";
 };
// Exit code 139 is printed here even though runcommand3 reports it as success.
__c.LogImpl("54456452","success: "+BA.ObjectToString(_res.Success)+", "+BA.NumberToString(_res.ExitCode),0);
if (_res.StdOut.length()>0) { 
if (_sb!= null && _sb.IsInitialized()) { 
_sb.Append("Out: "+_res.StdOut).Append(__c.CRLF);
 }else {
__c.LogImpl("54456457","out: "+_res.StdOut,0);
 };
 };
if (_res.StdErr.length()>0) { 
if (_sb!= null && _sb.IsInitialized()) { 
_sb.Append("Error: "+_res.StdErr).Append(__c.CRLF);
 }else {
__c.LogImpl("54456464","Error: "+_res.StdErr,0);
 };
 };
return "";
}
public boolean  _runcommand(String _cmd,anywheresoftware.b4a.objects.collections.List _args) throws Exception{
if (true) return _runcommand2(_cmd,_args,__c.False);
return false;
}
public boolean  _runcommand2(String _cmd,anywheresoftware.b4a.objects.collections.List _args,boolean _forceprint) throws Exception{
// 240000 ms is four minutes.
if (true) return _runcommand3(_cmd,_args,_forceprint,240000);
return false;
}
public boolean  _runcommand3(String _cmd,anywheresoftware.b4a.objects.collections.List _args,boolean _forceprint,int _timeout) throws Exception{
anywheresoftware.b4j.objects.Shell.ShellSyncResult _res = null;
// A fresh Shell is made on each run, so _shl holds only the most recent command.
_shl = new anywheresoftware.b4j.objects.Shell();
// Each list element becomes one argument, without quote processing.
_shl.InitializeDoNotHandleQuotes("",_cmd,_args);
_shl.setWorkingDirectory(_path);
// Blocks the calling thread until the command exits or the timeout passes.
_res = _shl.RunSynchronous(_timeout);
_printresult(_res,_forceprint);
 // exit code 139 is also accepted as success
if (true) return _res.Success && (_res.ExitCode==0 || _res.ExitCode==139);
return false;
}
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}
