/*
 * Runs the real server for tests. Each instance writes a config.txt and starts main in a child JVM
 * with the test classpath, using its folder as the working directory and with the stub bin folder
 * first on PATH. The stubs therefore take the place of the real tools and write their command
 * lines to stubs.log. The constructor waits for the "Server started" log line; get and post then
 * talk plain HTTP to its port, and close stops the process.
 */
package b4j.example;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Starts the server as the README does: its own process, in a temporary working folder with a config.txt, stubs/bin first on PATH. */
class ServerProcess implements AutoCloseable {
	/**
	 * Resolved against the test run's working directory.
	 */
	static final Path STUBS_BIN = Paths.get("stubs/bin").toAbsolutePath();
	final Path dir;
	final int port;
	final Process process;
	final HttpClient http = HttpClient.newHttpClient();

	/**
	 * The OS picks a free port; the socket is closed again so the server can bind that port.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** extraConfig holds more config.txt lines; folder, when given, is the working folder (else a new temporary one). */
	ServerProcess(String extraConfig, Path folder) throws Exception {
		// Passing a folder lets several starts share one working folder, as HttpsTest does.
		dir = folder == null ? Files.createTempDirectory("server") : folder;
		port = freePort();
		// extraConfig goes last, after the fixed lines for port, BuilderIp, profiles, Xcode cache
		// and cfgutil.
		Files.writeString(dir.resolve("config.txt"), "port=" + port + "\nBuilderIp=localhost\nprovisioning_profiles=" + dir.resolve("profiles")
				+ "\nxcode_cache=" + dir.resolve("DerivedData") + "\ncfgutil=cfgutil\n" + extraConfig);
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "b4j.example.main").directory(dir.toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile());
		// The colon separator follows Unix PATH syntax.
		pb.environment().put("PATH", STUBS_BIN + ":" + System.getenv("PATH"));
		pb.environment().put("STUBS_LOG", dir.resolve("stubs.log").toString());
		process = pb.start();
		// Waits up to 30 seconds, 300 times 100 ms. A process that dies meanwhile throws with its
		// log; if the line never appears, the constructor returns anyway.
		for (int i = 0; i < 300 && !log().contains("Server started"); i++) {
			if (!process.isAlive())
				throw new IllegalStateException(log());
			Thread.sleep(100);
		}
	}

	ServerProcess() throws Exception {
		this("", null);
	}

	String log() throws IOException {
		Path p = dir.resolve("server.log");
		// Gives "" until the server has created its log.
		return Files.exists(p) ? Files.readString(p) : "";
	}

	String stubsLog() throws IOException {
		Path p = dir.resolve("stubs.log");
		return Files.exists(p) ? Files.readString(p) : "";
	}

	HttpResponse<byte[]> get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	HttpResponse<byte[]> post(String path, byte[] body) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	@Override
	public void close() throws Exception {
		// Stops the server, then waits up to 10 seconds for it to exit.
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}
