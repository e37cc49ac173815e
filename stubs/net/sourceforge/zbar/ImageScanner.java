package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for zbar: ImageScanner, decoding handed on to zxing (all its formats, whole frame, one code per
 * frame). Settings such as the scan density are taken and not used.
 */
public class ImageScanner {
	private SymbolSet mResults = new SymbolSet();

	public void setConfig(int symbology, int config, int value) {
	}

	public int scanImage(Image image) {
		mResults = new SymbolSet();
		try {
			mResults.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(image.mData, image.mWidth, image.mHeight, 0, 0, image.mWidth, image.mHeight, false))))
					.getText()));
		} catch (NotFoundException e) {
			// no code in this frame
		}
		return mResults.size();
	}

	public SymbolSet getResults() {
		return mResults;
	}
}
