// Stand-in for the runtime's B4AClass: a small working replacement with only the members this program calls.
package anywheresoftware.b4a;

public interface B4AClass {
	public abstract static class ImplB4AClass implements B4AClass {
		public BA ba;
	}
}
