package net.sourceforge.zbar;

/** Stand-in for zbar: Image, a camera frame whose first width x height bytes are 8-bit grey (Y800, or the Y plane of NV21). */
public class Image {
	final int mWidth;
	final int mHeight;
	byte[] mData;

	public Image(int width, int height, String format) {
		mWidth = width;
		mHeight = height;
	}

	public void setData(byte[] data) {
		mData = data;
	}
}
