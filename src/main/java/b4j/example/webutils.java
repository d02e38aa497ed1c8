/*
 * Helpers for reading length-prefixed binary requests and for filling text templates. The shared
 * ByteConverter _bc is created in _process_globals, so _readstring only works after that has run.
 * _readstring reads a 4-byte length and then that many bytes through _readbytesfromstream.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webutils {
    public static webutils mostCurrent = new webutils();
    public static BA ba;
    
    static {
        ba = new StandardBA("b4j.example", "b4j.example.webutils", null);
        
            ba.loadHtSubs(webutils.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        ba.raiseEvent2(null, true, "SHELL", false);
		ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.webutils", ba);
        
    }
    }
    public static Class<?> getObject() {
        return webutils.class;
    }

    //externals
    public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
public static b4j.example.main _main = null;
public static b4j.example.config _config = null;
public static b4j.example.cloudonly _cloudonly = null;
public static b4j.example.httputils2service _httputils2service = null;
public static String  _process_globals() throws Exception{
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
return "";
}
/**
 * Reads exactly Count bytes; a stream that ends first raises an error.
 */
public static byte[]  _readbytesfromstream(anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in,int _count) throws Exception{
byte[] _b = null;
int _offset = 0;
int _n = 0;
// A count of 0 returns an empty array without reading; a negative count fails when the array is
// created.
_b = new byte[_count];
_offset = (int) (0);
// A read may return fewer bytes than asked, so the loop keeps going. For example, with count 10 a
// first read of 6 bytes leaves a second read of 4 bytes at offset 6.
while (_offset<_count) {
_n = _in.ReadBytes(_b,_offset,(int) (_count-_offset));
if (_n<0) { 
anywheresoftware.b4a.keywords.Common.RaiseError("Unexpected end of stream.");};
_offset = (int) (_offset+_n);
 }
;
return _b;
}
/**
 * A string is sent as its length in 4 little endian bytes, followed by its UTF8 bytes.
 */
public static String  _readstring(anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in) throws Exception{
int _len = 0;
byte[] _b = null;
// Set on every call because _bc is a shared static.
_bc.setLittleEndian(anywheresoftware.b4a.keywords.Common.True);
// For example, the bytes 05 00 00 00 give a length of 5.
_len = _bc.IntsFromBytes(_readbytesfromstream(_in,(int) (4)))[(int) (0)];
_b = _readbytesfromstream(_in,_len);
return anywheresoftware.b4a.keywords.Common.BytesToString(_b,(int) (0),_b.length,"UTF8");
}
/**
 * Each $KEY$ in Template is replaced with the value of KEY.
 */
public static String  _replacemap(String _template,anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
String _key = "";
BA.IterableList group1;
int index1;
int groupLen1;
group1 = _m.Keys();
index1 = 0;
groupLen1 = group1.getSize();
// Keys are replaced one after another, so a value that itself contains $OTHER$ may be replaced
// again by a later key. Placeholders with no matching key stay in the text. For example, "Hi
// $NAME$" with NAME=Ann gives "Hi Ann".
for (;index1 < groupLen1;index1++){
_key = BA.ObjectToString(group1.Get(index1));
_template = _template.replace("$"+_key+"$",BA.ObjectToString(_m.Get((Object)(_key))));
 }
;
return _template;
}
}
