package com.radaee.pdf;

import java.io.File;

/** Stand-in for the radaee PDF library: Document, the file it was opened from; nothing is parsed. */
public class Document {
	private String mPath;

	/** 0 when the file can be read, else negative. */
	public int Open(String path, String password) {
		mPath = path;
		return new File(path).canRead() ? 0 : -1;
	}
}
