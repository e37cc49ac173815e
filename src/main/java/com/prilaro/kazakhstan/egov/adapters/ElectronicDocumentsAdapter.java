/*
 * Backs a list of stored documents, each row showing the name, the type in the current language
 * and the saving date. The adapter owns the document list; callers append each received page with
 * add and keep their paging position in the two page counters, which the adapter only stores.
 * clear empties the list and resets both counters together. Neither add nor clear calls
 * notifyDataSetChanged, so the caller must do so for the list to redraw.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFile;
import com.prilaro.kazakhstan.egov.utils.DateUtils;

import java.util.ArrayList;

/**
 * Paged list of the electronic storage documents. Each page received is appended; the page counters
 * are kept here for the list's paging.
 */
public class ElectronicDocumentsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DocumentFile> mDocuments = new ArrayList<>();
	/**
	 * Both counters are 0 after construction and after clear, and change only through their
	 * setters.
	 */
	private int mPage;
	private int mMaxPage;

	public ElectronicDocumentsAdapter(Context context) {
		mContext = context;
	}

	private static class ViewHolder {
		TextView name;
		TextView type;
		TextView date;
	}

	/**
	 * Documents are appended, not merged, so a page added twice shows its rows twice.
	 */
	public void add(ArrayList<DocumentFile> documents) {
		mDocuments.addAll(documents);
	}

	/**
	 * Empties the list and resets the page counters, so paging starts again from the first page.
	 */
	public void clear() {
		mDocuments.clear();
		mPage = 0;
		mMaxPage = 0;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getMaxPage() {
		return mMaxPage;
	}

	public void setMaxPage(int maxPage) {
		mMaxPage = maxPage;
	}

	@Override
	public int getCount() {
		return mDocuments.size();
	}

	@Override
	public DocumentFile getItem(int position) {
		return mDocuments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names a different document once the list is cleared and
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in the tag, so the three lookups run only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_electronic_document, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.document_name_textview);
			holder.type = (TextView) convertView.findViewById(R.id.document_type_textview);
			holder.date = (TextView) convertView.findViewById(R.id.document_date_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DocumentFile document = mDocuments.get(position);
		holder.name.setText(document.documentName);
		holder.type.setText(document.getCurrentLanguageDocumentType(mContext));
		// The date is rendered day first, for example 05.03.2016 for the fifth of March.
		holder.date.setText(DateUtils.getFormattedDate(document.dateSaving, "dd.MM.yyyy"));
		return convertView;
	}
}
