/*
 * Carries one row's display text and selection state. Nothing here checks or derives a value, so
 * whoever builds the entry sets every field it needs.
 */
package com.lansaTro.file;

/**
 * One entry of the album's file list: a file, a folder, or the "back to the parent folder" entry.
 */
public class FileBean {
	/** The list is in edit mode: the entry shows its check box. */
	public boolean check = false;
	/** The entry's check box is ticked. */
	public boolean select = false;
	/**
	 * Public, and also read and written through isDirectory() and setDirectory, which reach the
	 * same value.
	 */
	public boolean isDirectory = false;
	/**
	 * The raw modification time. lastModifiedTime holds the shown text, set separately and not
	 * derived from this.
	 */
	public long lastModified = 0;
	/** For a folder, the number of entries in it. */
	public int count = 0;

	/**
	 * name and path stay null until set.
	 */
	private String name;
	private String path;
	/** For a folder, the path of the picture or video that stands for it; "" when none. */
	private String subPath = "";
	/**
	 * False until setCanRead is called.
	 */
	private boolean canRead = false;
	/**
	 * 0 until setType is called.
	 */
	private int type;
	private String size;
	private String lastModifiedTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public String getSubPath() {
		return subPath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public boolean isCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	/** One of the FileType.TYPE_ constants. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The size as shown, e.g. "1.5 MB". */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/** The modification time as shown. */
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
}
