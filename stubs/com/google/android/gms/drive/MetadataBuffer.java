package com.google.android.gms.drive;

import java.util.List;

/**
 * Stand-in for Play services' MetadataBuffer: the metadata of a folder's files.
 */
public class MetadataBuffer {

	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}
}
