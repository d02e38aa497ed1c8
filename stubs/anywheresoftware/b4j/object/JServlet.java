// Stand-in for the runtime's servlet classes: a small working replacement with only the members this program calls.
// Each request gets a new instance of the handler class: _initialize(ba), then _handle(req, resp) (or _filter for a filter).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File.InputStreamWrapper;
import anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JServlet extends HttpServlet implements Filter {
	private final BA ba;
	private final Class<?> handlerClass;
	private final boolean singleThread;

	public JServlet(BA ba, Class<?> handlerClass, boolean singleThread) {
		this.ba = ba;
		this.handlerClass = handlerClass;
		this.singleThread = singleThread;
	}

	/** Makes a handler instance and calls _initialize(ba) on it. */
	static Object newHandler(BA ba, Class<?> handlerClass) throws Exception {
		Object h = handlerClass.getDeclaredConstructor().newInstance();
		handlerClass.getMethod("_initialize", BA.class).invoke(h, ba);
		return h;
	}

	private Object call(String sub, HttpServletRequest req, HttpServletResponse resp) throws ServletException {
		ServletRequestWrapper rq = new ServletRequestWrapper();
		rq.setObject(req);
		ServletResponseWrapper rs = new ServletResponseWrapper();
		rs.setObject(resp);
		try {
			Object h = newHandler(ba, handlerClass);
			return handlerClass.getMethod(sub, ServletRequestWrapper.class, ServletResponseWrapper.class).invoke(h, rq, rs);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
		// In the runtime a single-thread handler runs on the server's main thread. This stub runs
		// it on the request thread and only serializes it with a lock on the handler class. The
		// singleThread flag is not checked for filters, so _filter calls are never serialized.
		if (singleThread) {
			synchronized (handlerClass) {
				call("_handle", req, resp);
			}
		} else
			call("_handle", req, resp);
	}

	/** The request goes on when the handler's _filter returns True. */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		if ((Boolean) call("_filter", (HttpServletRequest) req, (HttpServletResponse) resp))
			chain.doFilter(req, resp);
	}

	@Override
	public void init(FilterConfig config) {
	}

	public static class ServletRequestWrapper extends AbsObjectWrapper<HttpServletRequest> {
		/** The parameter's value, or "" when it is missing. */
		public String GetParameter(String name) {
			String v = getObject().getParameter(name);
			return v == null ? "" : v;
		}

		public InputStreamWrapper getInputStream() throws IOException {
			InputStreamWrapper in = new InputStreamWrapper();
			in.setObject(getObject().getInputStream());
			return in;
		}

		public String getRequestURI() {
			return getObject().getRequestURI();
		}

		public String getFullRequestURI() {
			String q = getObject().getQueryString();
			return getObject().getRequestURL() + (q == null ? "" : "?" + q);
		}

		public boolean getSecure() {
			return getObject().isSecure();
		}
	}

	public static class ServletResponseWrapper extends AbsObjectWrapper<HttpServletResponse> {
		public void Write(String text) throws IOException {
			getObject().getWriter().write(text);
		}

		public OutputStreamWrapper getOutputStream() throws IOException {
			OutputStreamWrapper out = new OutputStreamWrapper();
			out.setObject(getObject().getOutputStream());
			return out;
		}

		public void setCharacterEncoding(String encoding) {
			getObject().setCharacterEncoding(encoding);
		}

		public void setContentType(String type) {
			getObject().setContentType(type);
		}

		public void setStatus(int status) {
			getObject().setStatus(status);
		}

		public void SendRedirect(String location) throws IOException {
			getObject().sendRedirect(location);
		}
	}
}
