/*
 * Declares a module with no globals of its own. Loading the class builds its static BA context and
 * registers the class's methods, and main's startup calls the empty _process_globals along with
 * those of the other modules.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class httputils2service {
    public static httputils2service mostCurrent = new httputils2service();
    public static BA ba;
    
    static {
        ba = new StandardBA("b4j.example", "b4j.example.httputils2service", null);
        
            ba.loadHtSubs(httputils2service.class);
    // Only a BA whose class name ends in ShellBA gets the SHELL and CREATE events; a StandardBA
    // skips both.
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.httputils2service", ba);
        
    }
    }
    public static Class<?> getObject() {
        return httputils2service.class;
    }

    //externals
    public static anywheresoftware.b4a.keywords.Common __c = null;
public static b4j.example.main _main = null;
public static b4j.example.config _config = null;
public static b4j.example.cloudonly _cloudonly = null;
public static b4j.example.webutils _webutils = null;
public static String  _process_globals() throws Exception{
return "";
}
}
