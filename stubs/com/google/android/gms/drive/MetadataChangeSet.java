package com.google.android.gms.drive;

/**
 * Stand-in for Play services' MetadataChangeSet: the title and type a new file gets.
 */
public class MetadataChangeSet {

	final String title;
	final String mimeType;

	private MetadataChangeSet(String title, String mimeType) {
		this.title = title;
		this.mimeType = mimeType;
	}

	/**
	 * Sets only title and type, while Play services' builder also offers setStarred,
	 * setDescription and more.
	 */
	public static class Builder {
		private String title = "Untitled";
		private String mimeType = "application/octet-stream";

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title, mimeType);
		}
	}
}
