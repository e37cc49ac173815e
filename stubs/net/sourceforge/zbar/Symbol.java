package net.sourceforge.zbar;

/** Stand-in for zbar: Symbol, one decoded code. */
public class Symbol {
	private final String mData;

	Symbol(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}
}
