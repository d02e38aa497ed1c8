/*
 * Tests the /simulator commands and /pushkeystore on one server shared by all tests. The stub log
 * shows which simulator commands ran. The push tests post a user and password as length-prefixed
 * strings followed by a zip of the signing key and push certificate. A reply starts with 1 for
 * success, followed by the keystore or text, or with 0 for failure.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimulatorPushTest {
	static ServerProcess server;
	static Map<String, byte[]> keys;

	@BeforeAll
	static void start() throws Exception {
		server = new ServerProcess();
		Path d = Files.createTempDirectory("push");
		// the signing key as a .p12 and the push certificate on the same key
		BuildTest.openssl(d, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem", "-days", "30", "-subj", "/CN=Push");
		BuildTest.openssl(d, "pkcs12", "-export", "-inkey", "key.pem", "-in", "cert.pem", "-out", "B4i.p12", "-passout", "pass:secret");
		BuildTest.openssl(d, "x509", "-in", "cert.pem", "-outform", "DER", "-out", "aps.cer");
		// Both files are made once with openssl: B4i.p12 holds a self-signed key under the
		// password secret, and aps.cer is the certificate on that same key.
		keys = Map.of("B4i.p12", Files.readAllBytes(d.resolve("B4i.p12")), "aps.cer", Files.readAllBytes(d.resolve("aps.cer")));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void simulatorMethods() throws Exception {
		// start must open Simulator.app from inside the Xcode bundle.
		server.get("/simulator?method=start");
		assertTrue(server.stubsLog().contains("open /Applications/Xcode.app/Contents/Developer/Applications/Simulator.app"));
		server.get("/simulator?method=install&userid=u1&product=App&identifier=com.example.app");
		assertTrue(server.stubsLog().contains("xcrun simctl install booted " + server.dir.resolve("UploadedProjects/u1/Payload/App.app")));
		assertTrue(server.stubsLog().contains("xcrun simctl launch booted com.example.app"));
		server.get("/simulator?method=designer");
		// designer unpacks the bridge app into the working folder before installing it.
		assertTrue(Files.isDirectory(server.dir.resolve("B4i-Bridge12.app")));
		assertTrue(server.stubsLog().contains("xcrun simctl install booted " + server.dir.resolve("B4i-Bridge12.app")));
		// The stub log is cleared so the last check sees only what designerOnlyLaunch runs.
		Files.delete(server.dir.resolve("stubs.log"));
		server.get("/simulator?method=designerOnlyLaunch");
		// Exact equality: designerOnlyLaunch must only launch the bridge app, with no install.
		assertEquals("xcrun simctl launch booted anywheresoftware.b4i.example.bridge\n", server.stubsLog());
	}

	static byte[] push(String query, String user, String password) throws Exception {
		// Same string layout as a build request: user, then password, each as a 4-byte little
		// endian length and UTF-8 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BuildTest.writeString(out, user);
		BuildTest.writeString(out, password);
		out.writeBytes(BuildTest.zip(keys));
		return server.post("/pushkeystore" + query, out.toByteArray()).body();
	}

	static KeyStore load(String type, byte[] answer) throws Exception {
		// A first byte of 1 means success; the remaining bytes are the keystore, which opens with
		// the password secret.
		assertEquals(1, answer[0], new String(answer));
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(new ByteArrayInputStream(Arrays.copyOfRange(answer, 1, answer.length)), "secret".toCharArray());
		return ks;
	}

	@Test
	void pushKeys() throws Exception {
		// The default answer is a JKS keystore, firebase=true asks for PKCS12, and csr=true
		// returns the text of a certificate signing request.
		assertTrue(load("JKS", push("", "u2", "secret")).size() > 0);
		assertTrue(load("PKCS12", push("?firebase=true", "u2", "secret")).size() > 0);
		byte[] csr = push("?csr=true", "u2", "secret");
		assertEquals(1, csr[0]);
		assertTrue(new String(csr).contains("BEGIN CERTIFICATE REQUEST"));
	}

	@Test
	void pushKeyFailures() throws Exception {
		// A wrong password gives 0 followed by the error text.
		byte[] wrong = push("", "u3", "wrong");
		assertEquals(0, wrong[0]);
		assertTrue(new String(wrong).contains("invalid password"), new String(wrong));
		// A user of ../.. is refused with the single byte 0 and no text.
		assertArrayEquals(new byte[] { 0 }, push("", "../..", "secret"));
	}
}
