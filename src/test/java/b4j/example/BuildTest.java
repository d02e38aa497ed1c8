package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BuildTest {
	static ServerProcess server;
	static Path keys;

	@BeforeAll
	static void start() throws Exception {
		server = new ServerProcess();
		keys = Files.createTempDirectory("keys");
		// a signing key in openssl 3's default format, and a distribution certificate on it
		openssl(keys, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem", "-out", "cert.pem", "-days", "30", "-subj",
				"/CN=iPhone Distribution: Test Co/OU=ABCDE12345");
		openssl(keys, "pkcs12", "-export", "-inkey", "key.pem", "-in", "cert.pem", "-out", "B4i.p12", "-passout", "pass:secret");
		openssl(keys, "x509", "-in", "cert.pem", "-outform", "DER", "-out", "ios_distribution.cer");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	static String openssl(Path dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "openssl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	static byte[] zip(Map<String, byte[]> files) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
			}
		}
		return b.toByteArray();
	}

	static Map<String, byte[]> unzip(byte[] data) throws Exception {
		Map<String, byte[]> m = new LinkedHashMap<>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry e = z.getNextEntry(); e != null; e = z.getNextEntry())
				m.put(e.getName(), z.readAllBytes());
		}
		return m;
	}

	/** A string as buildservlet reads it: its length in 4 little endian bytes, then its UTF-8 bytes. */
	static void writeString(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b.length);
		out.write(b.length >> 8);
		out.write(b.length >> 16);
		out.write(b.length >> 24);
		out.writeBytes(b);
	}

	static Map<String, byte[]> project(String productType, boolean signed) throws Exception {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("B4iProject.xcodeproj/project.pbxproj", ("productType = \"" + productType + "\";").getBytes());
		m.put("B4iProject/B4iProject-Info.plist", "<plist version=\"1.0\">\n<dict>\n</dict>\n</plist>".getBytes());
		m.put("b4i.mobileprovision", "profile".getBytes());
		if (signed) {
			m.put("B4i.p12", Files.readAllBytes(keys.resolve("B4i.p12")));
			m.put("ios_distribution.cer", Files.readAllBytes(keys.resolve("ios_distribution.cer")));
		}
		return m;
	}

	static byte[] request(int version, String user, int arch, int configurator, Map<String, byte[]> project) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(version);
		for (String s : new String[] { user, "secret", "1234-uuid", "MyApp", "com.example.myapp" })
			writeString(out, s);
		out.write(arch);
		out.write(0);
		if (version >= 13)
			out.write(configurator);
		out.writeBytes(zip(project));
		return out.toByteArray();
	}

	/** Posts a build request; returns the status byte and the log. */
	static String[] build(int version, String user, int arch, int configurator, Map<String, byte[]> project) throws Exception {
		byte[] r = server.post("/build", request(version, user, arch, configurator, project)).body();
		return new String[] { String.valueOf(r[0]), new String(r, 1, r.length - 1, StandardCharsets.UTF_8) };
	}

	@Test
	void deviceBuildIsSignedPackagedAndServed() throws Exception {
		String[] r = build(15, "dev", 1, 0, project("com.apple.product-type.application", true));
		assertEquals("1", r[0], r[1]);
		Path user = server.dir.resolve("UploadedProjects/dev");
		assertTrue(unzip(Files.readAllBytes(user.resolve("MyApp.ipa"))).containsKey("Payload/MyApp.app/Info.plist"));
		assertTrue(openssl(user, "pkcs12", "-in", "B4i.p12", "-info", "-nokeys", "-passin", "pass:secret", "-legacy").contains("TripleDES"));
		String log = server.stubsLog();
		assertTrue(log.contains("security -v import ios_distribution.cer -k dev -A"));
		// the keychain gets a random password, and is unlocked with it
		Matcher password = Pattern.compile("create-keychain -p (\\S+) dev\n").matcher(log);
		assertTrue(password.find() && !password.group(1).equals("111111") && log.contains("unlock-keychain -p " + password.group(1) + " dev\n"), log);
		String page = new String(server.get("/dev/").body());
		assertTrue(page.contains("MyApp") && page.contains("download?type=manifest_dev") && page.contains("download?type=ipa_dev"), page);
		String manifest = new String(server.get("/download?type=manifest_dev").body());
		assertTrue(manifest.contains("<string>http://localhost:" + server.port + "/download?type=ipa_dev</string>"), manifest);
		assertTrue(manifest.contains("<string>com.example.myapp</string>") && manifest.contains("<string>MyApp</string>"), manifest);
		assertArrayEquals(Files.readAllBytes(user.resolve("MyApp.ipa")), server.get("/download?type=ipa_dev").body());
		var archive = server.get("/download?type=archive_dev");
		assertEquals(200, archive.statusCode());
		assertArrayEquals(Files.readAllBytes(user.resolve("MyApp.ipa")), archive.body());
		Files.write(user.resolve("archive.zip"), new byte[] { 1, 2 });
		archive = server.get("/download?type=archive_dev");
		assertEquals(201, archive.statusCode());
		assertArrayEquals(new byte[] { 1, 2 }, archive.body());
	}

	@Test
	void simulatorBuildIsInstalledAndLaunched() throws Exception {
		String[] r = build(15, "sim", 3, 0, project("com.apple.product-type.application", false));
		assertEquals("1", r[0], r[1]);
		String log = server.stubsLog();
		assertTrue(log.contains("-sdk iphonesimulator"), log);
		assertTrue(log.contains("xcrun simctl install booted " + server.dir.resolve("UploadedProjects/sim/Payload/MyApp.app")), log);
		assertTrue(log.contains("xcrun simctl launch booted com.example.myapp"), log);
	}

	@Test
	void configuratorBuildIsInstalledWithCfgutil() throws Exception {
		String[] r = build(13, "cfg", 1, 1, project("com.apple.product-type.application", true));
		assertEquals("1", r[0], r[1]);
		assertTrue(server.stubsLog().contains("cfgutil install-app " + server.dir.resolve("UploadedProjects/cfg/Payload/MyApp.app")));
	}

	@Test
	void libraryBuildIsServedAsLibraryZip() throws Exception {
		String[] r = build(15, "lib", 4, 0, project("com.apple.product-type.library.static", false));
		assertEquals("1", r[0], r[1]);
		var archive = server.get("/download?type=archive_lib");
		assertEquals(202, archive.statusCode());
		assertTrue(unzip(archive.body()).containsKey("build/Release-iphoneos/libMyApp.a"));
	}

	@Test
	void aUserBuildsOneProjectAtATime() throws Exception {
		Map<String, byte[]> project = project("com.apple.product-type.application", false);
		byte[] first = request(15, "busy", 3, 0, project);
		try (Socket s = new Socket("localhost", server.port)) {
			OutputStream out = s.getOutputStream();
			out.write(("POST /build HTTP/1.0\r\nContent-Length: " + first.length + "\r\n\r\n").getBytes());
			out.write(first, 0, first.length - 100);
			out.flush();
			// the first build is still uploading its project when the second one comes
			while (!Files.exists(server.dir.resolve("UploadedProjects/busy/project.zip")))
				Thread.sleep(20);
			assertArrayEquals(new String[] { "2", "A build is currently running. Please wait..." }, build(15, "busy", 3, 0, project));
			out.write(first, first.length - 100, 100);
			String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(reply.contains("\r\n\r\n\u0001"), reply);
		}
		assertEquals("1", build(15, "busy", 3, 0, project)[0]);
	}

	@Test
	void badRequestsFail() throws Exception {
		assertArrayEquals(new String[] { "2", "Invalid request." }, build(15, "../x", 3, 0, project("", false)));
		Map<String, byte[]> noProject = project("", false);
		noProject.remove("B4iProject.xcodeproj/project.pbxproj");
		String[] r = build(15, "noproject", 3, 0, noProject);
		assertEquals("2", r[0]);
		assertTrue(r[1].contains("does not contain an Xcode project"), r[1]);
	}
}
