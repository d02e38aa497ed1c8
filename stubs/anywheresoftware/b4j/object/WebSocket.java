// Stand-in for the runtime's WebSocket: a small working replacement with only the members this program calls.
// JSON text frames: the page sends {"type":"event","event":"name","params":{...}}, which calls the sub of that name;
// RunFunction sends {"etype":"runFunction","prop":"name","value":[...]}.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.eclipse.jetty.util.ajax.JSON;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

public class WebSocket extends AbsObjectWrapper<Session> {
	public void RunFunction(String function, List args) throws IOException {
		java.util.Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("etype", "runFunction");
		m.put("prop", function);
		m.put("value", args == null || !args.IsInitialized() ? new ArrayList<Object>() : args.getObject());
		// Sends the frame at once, unlike B4J's WebSocket, which queues messages until Flush is
		// called or the current event ends.
		getObject().getRemote().sendString(JSON.toString(m));
	}

	/** One per connection: a new instance of the class, whose subs get the connection's events. */
	static class Endpoint implements WebSocketListener {
		private final BA ba;
		private final Class<?> handlerClass;
		private BA handler;

		Endpoint(BA ba, Class<?> handlerClass) {
			this.ba = ba;
			this.handlerClass = handlerClass;
		}

		@Override
		public void onWebSocketConnect(Session session) {
			WebSocket ws = new WebSocket();
			ws.setObject(session);
			try {
				handler = ((B4AClass.ImplB4AClass) JServlet.newHandler(ba, handlerClass)).ba;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			handler.raiseEvent2(null, false, "websocket_connected", false, ws);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onWebSocketText(String message) {
			java.util.Map<String, Object> m = (java.util.Map<String, Object>) JSON.parse(message);
			if (!"event".equals(m.get("type")))
				return;
			String event = String.valueOf(m.get("event"));
			Method sub = handler.htSubs.get(event.toLowerCase());
			if (sub == null)
				return;
			Map params = new Map();
			params.Initialize();
			if (m.get("params") instanceof java.util.Map)
				params.getObject().putAll((java.util.Map<Object, Object>) m.get("params"));
			if (sub.getParameterCount() == 1)
				handler.raiseEvent2(null, false, event, false, params);
			else
				handler.raiseEvent2(null, false, event, false);
		}

		@Override
		public void onWebSocketClose(int statusCode, String reason) {
			if (handler != null)
				handler.raiseEvent2(null, false, "websocket_disconnected", false);
		}

		@Override
		public void onWebSocketError(Throwable cause) {
			cause.printStackTrace();
		}

		@Override
		public void onWebSocketBinary(byte[] payload, int offset, int len) {
		}
	}
}
