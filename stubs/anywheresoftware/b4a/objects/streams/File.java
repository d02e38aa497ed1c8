// Stand-in for the runtime's File keyword and its stream wrappers: a small working replacement with only the
// members this program calls. DirApp is the working folder; DirAssets reads the assets from the class path (Files/).
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class File {
	private static final String ASSETS = "AssetsDir";

	public static String getDirApp() {
		return System.getProperty("user.dir");
	}

	public static String getDirAssets() {
		return ASSETS;
	}

	public static String Combine(String dir, String name) {
		return new java.io.File(dir, name).toString();
	}

	public static boolean Exists(String dir, String name) {
		if (dir.equals(ASSETS))
			return File.class.getResource("/Files/" + name) != null;
		return new java.io.File(dir, name).exists();
	}

	public static boolean IsDirectory(String dir, String name) {
		return new java.io.File(dir, name).isDirectory();
	}

	public static boolean Delete(String dir, String name) {
		return new java.io.File(dir, name).delete();
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static long LastModified(String dir, String name) {
		return new java.io.File(dir, name).lastModified();
	}

	/** The names in dir, or an empty list when dir is not a folder. */
	public static List ListFiles(String dir) {
		String[] names = new java.io.File(dir).list();
		List l = new List();
		l.Initialize();
		if (names != null)
			l.getObject().addAll(Arrays.asList(names));
		return l;
	}

	public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
		InputStreamWrapper in = new InputStreamWrapper();
		if (dir.equals(ASSETS)) {
			InputStream s = File.class.getResourceAsStream("/Files/" + name);
			if (s == null)
				throw new FileNotFoundException(name);
			in.setObject(s);
		} else
			in.setObject(new FileInputStream(new java.io.File(dir, name)));
		return in;
	}

	public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
		OutputStreamWrapper out = new OutputStreamWrapper();
		out.setObject(new FileOutputStream(new java.io.File(dir, name), append));
		return out;
	}

	public static void Copy2(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here. The runtime's File.Copy2 closes the input stream when the
		// copy ends, so code calling this stub must close that stream itself, as Copy does with
		// try-with-resources.
		in.transferTo(out);
		out.flush();
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
		try (InputStream in = OpenInput(dirSource, fileSource).getObject(); OutputStream out = OpenOutput(dirTarget, fileTarget, false).getObject()) {
			Copy2(in, out);
		}
	}

	public static byte[] ReadBytes(String dir, String name) throws IOException {
		try (InputStream in = OpenInput(dir, name).getObject()) {
			return in.readAllBytes();
		}
	}

	public static String ReadString(String dir, String name) throws IOException {
		return new String(ReadBytes(dir, name), StandardCharsets.UTF_8);
	}

	public static void WriteString(String dir, String name, String text) throws IOException {
		Files.write(new java.io.File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads a properties file (key=value lines) into a Map. */
	public static Map ReadMap(String dir, String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = OpenInput(dir, name).getObject()) {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		}
		Map m = new Map();
		m.Initialize();
		m.getObject().putAll(p);
		return m;
	}

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
		/** Reads up to length bytes into buffer; returns the count read, or -1 at the end of the stream. */
		public int ReadBytes(byte[] buffer, int start, int length) throws IOException {
			return getObject().read(buffer, start, length);
		}
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void WriteBytes(byte[] buffer, int start, int length) throws IOException {
			getObject().write(buffer, start, length);
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
