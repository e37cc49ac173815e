package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

/** A view to choose a tax authority. */
public class TaxEntityView extends LinearLayout {

	public static class TaxStructureResponse {
		private int mIndex, mParentId;
		private List<TaxStructure> mResponse;

		/** A tax structure response. */
		public TaxStructureResponse(int index, int parentId, List<TaxStructure> response) {
			super();
			mIndex = index;
			mParentId = parentId;
			mResponse = response;
		}

		public int getIndex() {
			return mIndex;
		}

		public void setIndex(int index) {
			mIndex = index;
		}

		public int getParent() {
			return mParentId;
		}

		public void setParent(int parentId) {
			mParentId = parentId;
		}

		public List<TaxStructure> getResponse() {
			return mResponse;
		}

		public void setResponse(List<TaxStructure> response) {
			mResponse = response;
		}
	}

	// A callback on complete. May signal the end of the list OR a successfully retrieved data.
	private interface TaxStructureResposeListener {
		/**
		 * A callback to notify when data has finished loading or when tree leaf has been reached (end of the list).
		 *
		 * @param index Request index.
		 * @param parentId Parent node id.
		 * @param result A list of response data. If list ends, size is 0.
		 */
		void onComplete(int index, int parentId, List<TaxStructure> result);
	}

	private MGOVPicker mPicker;
	private CustomDialog mDialog;
	private String mServicePrefix;
	/**
	 * Stays -1 until a leaf has been chosen.
	 */
	private int mSelectedItemId = -1;
	private StateChangeListener mStateChangeListener;
	private Response.ErrorListener mErrorListener;
	private String mLastItemText;
	private int mLastItemIndex;
	private MgovRequest<?> dataRequest;

	/**
	 * A non-empty level replaces the dialog items. An empty level means the last tapped node is a
	 * leaf, so it becomes the selection. If the very first level is empty, the selection becomes 0
	 * and the picker text null.
	 */
	private TaxStructureResposeListener mResponseListener = new TaxStructureResposeListener() {
		
		@Override
		public void onComplete(int index, int parentId, List<TaxStructure> result) {
			mPicker.setEnabled(true);
			mDialog.toggleDataLoading(false);
			if (result.size() != 0) {
				// The items are copied, so the dialog never holds the response's own list.
				mDialog.setItems(new ArrayList<TaxStructure>(result), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TaxStructure child = (TaxStructure) parent.getItemAtPosition(position);
						mLastItemText = child.toString();
						mLastItemIndex = child.getId();

						mDialog.toggleDataLoading(true);
						// Levels below the root are always requested with index 1. Only the root
						// uses 0.
						loadData(child.getId(), 1);
					}
				});
			} else {
				mPicker.setText(mLastItemText);
				mDialog.dismiss();
				mSelectedItemId = mLastItemIndex;
				if (mStateChangeListener != null) {
					mStateChangeListener.onStateChange();
				}
			}
		}
	};

	public TaxEntityView(Context context) {
		this(context, null);
	}

	public TaxEntityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TaxEntityView, 0, 0);

		try {
			// Recycling in finally releases the array even if reading it fails.
			mServicePrefix = typedArray.getString(R.styleable.TaxEntityView_servicePrefix);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// mPicker and mDialog exist only after inflation finishes, so setEnabled before then
		// dereferences null.
		mDialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
		mDialog.setCancelable(true);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Each time the dialog is shown, browsing restarts from the root level.
				mDialog.clearContentView();
				mDialog.toggleDataLoading(true);
				// With no prefix nothing is requested, and the dialog stays in its loading state.
				if (mServicePrefix != null) {
					loadData(0, 0);
				}
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mDialog.toggleDataLoading(false);
				if (dataRequest != null) {
					dataRequest.cancel();
				}
			}
		});

		mPicker = (MGOVPicker) LayoutInflater.from(getContext()).inflate(R.layout.view_mgov_picker, this, false);
		mPicker.setHint(R.string.choose_tax_authority);
		mPicker.bindDialog(mDialog);
		addView(mPicker);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPicker.setEnabled(enabled);
	}

	public void setServicePrefix(String servicePrefix) {
		mServicePrefix = servicePrefix;
	}

	public void setOnStateChangeListener(StateChangeListener listener) {
		mStateChangeListener = listener;
	}

	public int getSelectedId() {
		return mSelectedItemId;
	}

	/**
	 * Load a level of the tax authority tree.
	 * @param parentId Parent node id. 0 - if the first level is required.
	 * @param index Request index. 0 - if the first level is required.
	 */
	private void loadData(int parentId, int index) {
		// A custom error listener fully replaces the default one, so it must reset the picker and
		// dialog itself.
		Response.ErrorListener finalErrorListener = mErrorListener;

		if (finalErrorListener == null) {
			finalErrorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (mDialog != null) {
						mPicker.setText("");
						mDialog.toggleDataLoading(false);
						mDialog.dismiss();
					}

					GlobalUtils.handleHttpError(getContext(), error);
				}
			};
		}
		// Only the latest request is kept, and cancelling the dialog cancels just that one.
		dataRequest = DictionaryData.getTaxAuthorityList(getContext(), mServicePrefix, parentId, index,
				new Response.Listener<TaxStructureResponse>() {

					@Override
					public void onResponse(TaxStructureResponse response) {
						mResponseListener.onComplete(response.getIndex(), response.getParent(), response.getResponse());
					}
				}, finalErrorListener);
	}

	/** Provide a custom error listener. */
	public void setOnResponseErrorListener(Response.ErrorListener errorListener) {
		mErrorListener = errorListener;
	}
}
