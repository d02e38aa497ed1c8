/*
 * Tests the ipa upload endpoint and the /altool websocket against a server running in its own
 * process, with stub tools that log their command lines. The listener adds each text message to
 * received, and next takes them off in order, failing when none arrives in time.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class AltoolTest {
	/**
	 * Filled by the websocket's listener thread and drained by the test thread.
	 */
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	WebSocket connect(ServerProcess s) throws Exception {
		return HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + s.port + "/altool"), new WebSocket.Listener() {
			@Override
			public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
				received.add(data.toString());
				// Asks for one more message; without this request no further messages would be
				// delivered after the first.
				ws.request(1);
				return null;
			}
		}).get(10, TimeUnit.SECONDS);
	}

	String next() throws Exception {
		// A null result after 20 seconds means no message came, and assertNotNull then fails the
		// test.
		String m = received.poll(20, TimeUnit.SECONDS);
		assertNotNull(m);
		return m;
	}

	/**
	 * Builds the JSON event that the page would send; the password is inserted as is, without JSON
	 * escaping.
	 */
	static String event(String name, String password) {
		return "{\"type\":\"event\",\"event\":\"" + name + "\",\"params\":{\"user\":\"u1\",\"ipa\":\"app.ipa\",\"userid\":\"me@example.com\",\"password\":\"" + password + "\"}}";
	}

	@Test
	void validateAndUploadAnIpa() throws Exception {
		try (ServerProcess s = new ServerProcess()) {
			// The posted body must land at UploadedProjects/u1/app.ipa, as the next lines check.
			s.post("/altoolupload?user=u1&ipa=app.ipa", new byte[] { 1, 2, 3 });
			Path ipa = s.dir.resolve("UploadedProjects/u1/app.ipa");
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(ipa));
			WebSocket ws = connect(s);
			// The server sends a ready call as soon as the socket opens.
			assertEquals("{\"etype\":\"runFunction\",\"prop\":\"ready\",\"value\":[]}", next());
			ws.sendText(event("validate_app", "pw"), true);
			String m = next();
			assertTrue(m.startsWith("{\"etype\":\"runFunction\",\"prop\":\"validate\",\"value\":[true,") && m.contains("No errors found"), m);
			// The stub log shows the exact altool command line that the server ran.
			assertTrue(s.stubsLog().contains("xcrun altool --validate-app -f " + ipa + " -t ios -u me@example.com -p pw"));
			ws.sendText(event("upload_app", "pw"), true);
			m = next();
			assertTrue(m.startsWith("{\"etype\":\"runFunction\",\"prop\":\"upload\",\"value\":[true,"), m);
			// Waits up to 5 seconds, 50 times 100 ms, for the server to delete the ipa after
			// uploading it.
			for (int i = 0; i < 50 && Files.exists(ipa); i++)
				Thread.sleep(100);
			assertFalse(Files.exists(ipa));
		}
	}

	@Test
	void validateFailuresAndRefusedUploads() throws Exception {
		try (ServerProcess s = new ServerProcess()) {
			s.post("/altoolupload?user=u1&ipa=app.ipa", new byte[] { 1 });
			// A user of .. must not let the file be written above the uploads folder.
			s.post("/altoolupload?user=..&ipa=outside.ipa", new byte[] { 1 });
			assertFalse(Files.exists(s.dir.resolve("outside.ipa")));
			WebSocket ws = connect(s);
			// Skips the ready message.
			next();
			ws.sendText(event("validate_app", ""), true);
			String m = next();
			// A failed validation reports false with the tool's message, which here contains
			// "missing file".
			assertTrue(m.startsWith("{\"etype\":\"runFunction\",\"prop\":\"validate\",\"value\":[false,") && m.contains("missing file"), m);
		}
	}
}
