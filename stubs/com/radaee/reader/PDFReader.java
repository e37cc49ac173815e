package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

/** Stand-in for the radaee PDF library: PDFReader, a plain view that keeps the open document and its listener; it draws nothing. */
public class PDFReader extends View {
	public interface PDFReaderListener {
		void OnPageChanged(int pageno);

		void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

		void OnPageModified(int pageno);

		void OnSelectEnd(String text);

		void OnOpenURI(String uri);

		void OnOpenJS(String js);

		void OnOpenMovie(String path);

		void OnOpenSound(int[] paras, String path);

		void OnOpenAttachment(String path);

		void OnOpen3D(String path);
	}

	private Document mDoc;
	private PDFReaderListener mListener;

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void PDFOpen(Document doc, boolean option, PDFReaderListener listener) {
		mDoc = doc;
		mListener = listener;
	}

	public void PDFClose() {
		mDoc = null;
		mListener = null;
	}
}
