package unnamed;

// one entry of the project file lists; type 1 = directory, 2 = file
public class FileEntry implements Comparable<FileEntry> {

	private String name;
	private int type;

	public FileEntry(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	// shown by the list rows
	@Override
	public String toString() {
		return name;
	}

	// directories first, then by name
	@Override
	public int compareTo(FileEntry other) {
		if (type != other.type) {
			return type - other.type;
		}
		return name.compareToIgnoreCase(other.name);
	}
}
