// Stand-in for the runtime's web server: a small working replacement with only the members this program calls,
// handing the work on to Jetty. An existing file in StaticFilesFolder is served; every other path goes to the handlers.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class ServerWrapper {
	private BA ba;
	private ServletContextHandler context;
	/**
	 * port starts at 0 when Port is never set, which makes Jetty bind a free port of its own
	 * choosing. The runtime's server uses 8080 in that case.
	 */
	private int port, sslPort;
	/**
	 * When no folder is set, StaticFiles serves nothing and every path goes to the handlers. The
	 * runtime's server defaults this folder to www under the app folder.
	 */
	private String staticFilesFolder;
	private SslConfiguration ssl;

	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		context = new ServletContextHandler();
		context.setContextPath("/");
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSslPort() {
		return sslPort;
	}

	public String getStaticFilesFolder() {
		return staticFilesFolder;
	}

	public void setStaticFilesFolder(String folder) {
		staticFilesFolder = folder;
	}

	private Class<?> handlerClass(String name) throws ClassNotFoundException {
		return Class.forName(ba.packageName + "." + name.toLowerCase());
	}

	public void AddHandler(String path, String className, boolean singleThread) throws ClassNotFoundException {
		context.addServlet(new ServletHolder(new JServlet(ba, handlerClass(className), singleThread)), path);
	}

	public void AddFilter(String path, String className, boolean singleThread) throws ClassNotFoundException {
		context.addFilter(new FilterHolder(new JServlet(ba, handlerClass(className), singleThread)), path, EnumSet.of(DispatcherType.REQUEST));
	}

	public void AddWebSocket(String path, String className) throws ClassNotFoundException {
		Class<?> c = handlerClass(className);
		context.addServlet(new ServletHolder(new WebSocketServlet() {
			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.setCreator((req, resp) -> new WebSocket.Endpoint(ba, c));
			}
		}), path);
	}

	/** Starts a thread that makes an instance of the class and calls its _initialize. */
	public void AddBackgroundWorker(String className) throws ClassNotFoundException {
		Class<?> c = handlerClass(className);
		new Thread(() -> {
			try {
				JServlet.newHandler(ba, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, className).start();
	}

	public Map CreateThreadSafeMap() {
		Map m = new Map();
		m.setObject(new ConcurrentHashMap<Object, Object>());
		return m;
	}

	public void SetSslConfiguration(SslConfiguration ssl, int sslPort) {
		this.ssl = ssl;
		this.sslPort = sslPort;
	}

	public void Start() throws Exception {
		Server server = new Server();
		ServerConnector http = new ServerConnector(server);
		http.setPort(port);
		server.addConnector(http);
		if (ssl != null) {
			HttpConfiguration config = new HttpConfiguration();
			config.addCustomizer(new SecureRequestCustomizer());
			ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl.getObject(), "http/1.1"), new HttpConnectionFactory(config));
			https.setPort(sslPort);
			server.addConnector(https);
		}
		server.setHandler(new HandlerList(new StaticFiles(), context));
		server.start();
	}

	private class StaticFiles extends AbstractHandler {
		@Override
		public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			File f = staticFilesFolder == null ? null : new File(staticFilesFolder, target);
			if (f == null || !f.isFile() || !"GET".equals(req.getMethod()))
				return;
			String type = MimeTypes.getDefaultMimeByExtension(f.getName());
			if (type != null)
				resp.setContentType(type);
			Files.copy(f.toPath(), resp.getOutputStream());
			base.setHandled(true);
		}
	}

	/** Wraps Jetty's SslContextFactory with a keystore. */
	public static class SslConfiguration extends AbsObjectWrapper<SslContextFactory.Server> {
		public void Initialize() {
			setObject(new SslContextFactory.Server());
		}

		public void SetKeyStorePath(String dir, String fileName) {
			getObject().setKeyStorePath(new File(dir, fileName).getAbsolutePath());
		}

		public void setKeyStorePassword(String password) {
			getObject().setKeyStorePassword(password);
		}
	}
}
