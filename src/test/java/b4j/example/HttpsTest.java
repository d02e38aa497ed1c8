/*
 * Runs three tests, in order, on one working folder and one SSL port kept in static fields, so
 * each start sees what the earlier one left behind. The config gives domain localhost, so the
 * certificate worker runs. The first start has no keystore, so it gets one into the key folder.
 * The second starts with that keystore and serves https. The third puts a certificate close to
 * expiry into the certbot folder and expects the running server to reload it.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One working folder through three starts: the first certificate, https with it, a renewal while SSL runs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HttpsTest {
	static Path dir;
	static int sslPort;
	static Certificate first;

	static ServerProcess start() throws Exception {
		// Only the first call picks the folder and port; later calls reuse them so the keystore
		// and ssl_port carry over between starts.
		if (dir == null) {
			dir = Files.createTempDirectory("https");
			sslPort = ServerProcess.freePort();
		}
		return new ServerProcess("domain=localhost\nkeystore_password=secret\nssl_port=" + sslPort + "\n", dir);
	}

	static void waitFor(ServerProcess s, String logLine) throws Exception {
		// Polls the server log for up to 30 seconds, 300 times 100 ms, then asserts, showing the
		// log on failure.
		for (int i = 0; i < 300 && !s.log().contains(logLine); i++)
			Thread.sleep(100);
		assertTrue(s.log().contains(logLine), s.log());
	}

	/** Gets path over https, trusting only the certificate given. */
	static int https(String path, Certificate trusted) throws Exception {
		// The in-memory store holds only the given certificate, so the handshake succeeds only
		// when the server presents that certificate.
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("trusted", trusted);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(ts);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + sslPort + path).openConnection();
		c.setSSLSocketFactory(ctx.getSocketFactory());
		// Reading the response code opens the connection and runs the TLS handshake.
		return c.getResponseCode();
	}

	@Test
	@Order(1)
	void firstStartGetsACertificateIntoTheKeyFolder() throws Exception {
		try (ServerProcess s = start()) {
			waitFor(s, "copying new keystore");
			// No keystore existed when this start set up the server, so it runs without SSL and
			// the reload attempt is expected to report that it can't.
			waitFor(s, "Can't reload certificate");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(dir.resolve("key/keystore.jks").toFile())) {
				ks.load(in, "secret".toCharArray());
			}
			// The new keystore keeps its certificate under the alias b4j.
			first = ks.getCertificate("b4j");
			assertTrue(first.toString().contains("CN=localhost"));
		}
	}

	@Test
	@Order(2)
	void keystoreStartAnswersOverHttpsAndRedirectsHttp() throws Exception {
		try (ServerProcess s = start()) {
			assertEquals(200, https("/someone/", first));
			var r = s.get("/someone/?a=1");
			// Plain http is answered with a redirect that keeps the path and query and switches to
			// the SSL port.
			assertEquals(302, r.statusCode());
			assertEquals("https://localhost:" + sslPort + "/someone/?a=1", r.headers().firstValue("Location").orElse(""));
		}
	}

	@Test
	@Order(3)
	void renewedCertificateIsReloaded() throws Exception {
		// openssl runs inside this folder, so it must already exist, left there by the earlier
		// starts.
		Path live = dir.resolve("certbot/config/live/localhost");
		// a certificate that expires within 30 days is due for renewal
		BuildTest.openssl(live, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "10", "-subj", "/CN=localhost", "-keyout", "privkey.pem",
				"-out", "fullchain.pem");
		try (ServerProcess s = start()) {
			waitFor(s, "*** certificate reloaded! ***");
			Certificate renewed;
			try (FileInputStream in = new FileInputStream(live.resolve("fullchain.pem").toFile())) {
				renewed = CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
			// The server must now present the new certificate rather than the first one.
			assertNotEquals(first, renewed);
			assertEquals(200, https("/someone/", renewed));
		}
	}
}
