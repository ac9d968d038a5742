package unnamed;

import java.io.File;

// project files are picked by their ending, e.g. ".db3"
public class FileExtensionFilter {

	public static boolean hasExtension(File file, String extension) {
		return file.getName().endsWith(extension);
	}
}
