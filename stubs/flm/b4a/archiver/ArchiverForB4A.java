// Stand-in for the archiver library: a small working replacement with only the members this program calls.
package flm.b4a.archiver;

import anywheresoftware.b4a.BA;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiverForB4A {
	/** Extracts dir/zipFile into destDir and returns the number of entries; eventPrefix names the events of the asynchronous calls. */
	public int UnZip(BA ba, String dir, String zipFile, String destDir, String eventPrefix) throws IOException {
		int count = 0;
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(dir, zipFile)))) {
			for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
				File f = new File(destDir, e.getName());
				if (e.isDirectory())
					f.mkdirs();
				else {
					f.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(f)) {
						zin.transferTo(out);
					}
				}
				count++;
			}
		}
		return count;
	}

	/** Zips folder into destDir/zipName, with the folder's own name at the root of the zip. */
	public void ZipFolder(BA ba, String folder, String destDir, String zipName, String eventPrefix) throws IOException {
		Path root = new File(folder).toPath().getParent();
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(new File(destDir, zipName)));
				Stream<Path> paths = Files.walk(new File(folder).toPath())) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				String name = root.relativize(p).toString().replace(File.separatorChar, '/');
				if (Files.isDirectory(p)) {
					zout.putNextEntry(new ZipEntry(name + "/"));
				} else {
					zout.putNextEntry(new ZipEntry(name));
					try (InputStream in = Files.newInputStream(p)) {
						in.transferTo(zout);
					}
				}
				zout.closeEntry();
			}
		}
	}
}
