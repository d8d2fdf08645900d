package com.bridara.territorymanagerfree.io;

/**
 * One row of the file chooser: a name, a line about it, and the path it stands for. Rows sort by
 * name, ignoring case.
 */
public class Option implements Comparable<Option> {

	public static final String FOLDER = "Folder";
	public static final String PARENT = "Parent Directory";

	private final String name;
	private final String data;
	private final String path;

	public Option(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	/** A folder or the parent entry, which the chooser opens instead of acting on. */
	public boolean isFolder() {
		return FOLDER.equals(data) || PARENT.equals(data);
	}

	@Override
	public int compareTo(Option other) {
		return name.compareToIgnoreCase(other.name);
	}
}
