package nl.quarara.copydb;

/**
 * One file to copy from an IBM i library to an SQL Server database, appended or replaced.
 */
public class CopyFileBean {
	private String libraryFrom;
	private String libraryTo;
	private String fileName;
	private boolean append;

	public CopyFileBean(String libraryFrom, String libraryTo, String fileName, boolean append) {
		this.libraryFrom = libraryFrom;
		this.libraryTo = libraryTo;
		this.fileName = fileName;
		this.append = append;
	}

	public String getLibraryFrom() {
		return libraryFrom;
	}

	public String getLibraryTo() {
		return libraryTo;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean getAppend() {
		return append;
	}
}
