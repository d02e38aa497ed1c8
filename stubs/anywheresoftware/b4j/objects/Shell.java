// Stand-in for the runtime's Shell: a small working replacement with only the members this program calls.
// Runs a real process: the command is looked up on PATH and runs in the working folder.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.List;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Shell {
	private final java.util.List<String> command = new ArrayList<String>();
	private File workingDirectory;

	public void Initialize(String eventName, String executable, List args) {
		command.clear();
		command.add(executable);
		if (args != null && args.IsInitialized()) {
			for (Object a : args.getObject())
				command.add(String.valueOf(a));
		}
	}

	public void InitializeDoNotHandleQuotes(String eventName, String executable, List args) {
		Initialize(eventName, executable, args);
	}

	public void setWorkingDirectory(String dir) {
		workingDirectory = new File(dir);
	}

	/** Waits at most timeout milliseconds (-1: no limit). Success is False when the program can't start or times out. */
	public ShellSyncResult RunSynchronous(long timeout) throws InterruptedException {
		ShellSyncResult res = new ShellSyncResult();
		Process p;
		try {
			p = new ProcessBuilder(command).directory(workingDirectory).start();
		} catch (IOException e) {
			res.StdErr = e.getMessage();
			return res;
		}
		Reader out = new Reader(p.getInputStream()), err = new Reader(p.getErrorStream());
		if (timeout < 0)
			p.waitFor();
		else if (!p.waitFor(timeout, TimeUnit.MILLISECONDS)) {
			p.destroyForcibly();
			res.StdErr = "timeout";
			return res;
		}
		res.Success = true;
		res.ExitCode = p.exitValue();
		res.StdOut = out.text();
		res.StdErr = err.text();
		return res;
	}

	/** Reads a stream on its own thread, so a full pipe never blocks the process. */
	private static class Reader extends Thread {
		private final InputStream in;
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Reader(InputStream in) {
			this.in = in;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				in.transferTo(data);
			} catch (IOException e) {
				// the process ended
			}
		}

		String text() throws InterruptedException {
			join();
			return new String(data.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static class ShellSyncResult {
		public boolean Success;
		public int ExitCode = -1;
		public String StdOut = "";
		public String StdErr = "";
	}
}
