/*
 * A File path paired with a description and a MIME type that starts as image/jpeg; neither has a
 * setter here.
 */
package com.b.a.a.media;

import java.io.File;

public final class UploadFile extends File {
	private String description;
	private String mimeType = "image/jpeg";

	public UploadFile(String paramString) {
		super(paramString);
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getMimeType() {
		return this.mimeType;
	}
}
