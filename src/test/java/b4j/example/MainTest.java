/*
 * Checks two plain responses of a fresh server: the catch-all page for a user without a build, and
 * /kill, after which the process must exit within ten seconds.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MainTest {
	@Test
	void buildsPageOfUserWithoutBuild() throws Exception {
		try (ServerProcess s = new ServerProcess()) {
			var r = s.get("/someone/");
			assertEquals(200, r.statusCode());
			assertTrue(new String(r.body()).contains("No build is currently available"));
		}
	}

	@Test
	void killEndsTheServer() throws Exception {
		try (ServerProcess s = new ServerProcess()) {
			assertEquals("Killing server...", new String(s.get("/kill").body()));
			assertTrue(s.process.waitFor(10, TimeUnit.SECONDS));
		}
	}
}
