// Stand-in for the runtime's StandardBA: a small working replacement with only the members this program calls.
package anywheresoftware.b4a;

public class StandardBA extends BA {
	/** className is the module's full class name; target is the instance whose subs are called (null for a static module). */
	public StandardBA(String packageName, String className, Object target) {
		super(packageName, target);
	}
}
