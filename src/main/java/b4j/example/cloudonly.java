/*
 * Static module with no behaviour of its own. Its static initializer creates the module's BA and
 * loads its subs, and raises SHELL and CREATE only when that BA's class name ends with ShellBA.
 * init and process_globals both just return an empty string.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class cloudonly {
    public static cloudonly mostCurrent = new cloudonly();
    public static BA ba;
    
    static {
        ba = new StandardBA("b4j.example", "b4j.example.cloudonly", null);
        
            ba.loadHtSubs(cloudonly.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.cloudonly", ba);
        
    }
    }
    public static Class<?> getObject() {
        return cloudonly.class;
    }

    //externals
    public static anywheresoftware.b4a.keywords.Common __c = null;
    public static b4j.example.main _main = null;
    public static b4j.example.config _config = null;
    public static b4j.example.webutils _webutils = null;
    public static b4j.example.httputils2service _httputils2service = null;
    public static String  _init() throws Exception{
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
