/*
 * Picker that lets the user drill down a tree of KNP entries inside a dialog, one server request
 * per level. Each time the dialog is shown it is cleared and the top level is loaded. Clicking an
 * entry loads that entry's children. A response with no children makes the entry clicked last the
 * selection. mLastItemText and mLastItemIndex carry the clicked entry across the request, and
 * mSelectedItemId stays -1 until such an entry is chosen.
 */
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
import com.prilaro.kazakhstan.egov.model.Knp;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

public class KNPView extends LinearLayout {
	private int mSelectedItemId = -1;

	private String mServicePrefix;
	/**
	 * The request in flight, kept so that cancelling the dialog can abort it.
	 */
	private MgovRequest<?> dataRequest;
	private CustomDialog mDialog;
	private MGOVPicker mPicker;
	private Response.ErrorListener mErrorListener;
	private StateChangeListener mStateChangeListener;
	private String mLastItemText;
	private int mLastItemIndex;

	/**
	 * Runs on each successful list load; the index and parentId from the response are not used.
	 */
	private TaxStructureResposeListener mResponseListener = new TaxStructureResposeListener() {

		@Override
		public void onComplete(int index, int parentId, List<Knp> taxEntities) {
			mPicker.setEnabled(true);
			mDialog.toggleDataLoading(false);
			// A non-empty list means the clicked entry has children to show next.
			if (taxEntities.size() != 0) {
				mDialog.setItems((List) new ArrayList<Knp>(taxEntities),
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Knp el = (Knp) parent
										.getItemAtPosition(position);
								mLastItemText = el.toString();
								mLastItemIndex = el.id;
								mDialog.toggleDataLoading(true);
								// Children are always requested with index 1; the top level uses
								// id 0 and index 0.
								loadData(el.id, 1);
							}
						});
			} else {
				// No children: the entry clicked last becomes the chosen value and the dialog
				// closes.
				mPicker.setText(mLastItemText);
				mDialog.dismiss();
				mSelectedItemId = mLastItemIndex;
				if (mStateChangeListener != null) {
					mStateChangeListener.onStateChange();
				}
			}
		}
	};

	public KNPView(Context context) {
		this(context, null);
	}

	public KNPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The prefix comes from the servicePrefix attribute and may be null; setServicePrefix can
		// set it later.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TaxEntityView, 0, 0);
		try {
			mServicePrefix = a.getString(R.styleable.TaxEntityView_servicePrefix);

		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The dialog and picker are built here, so setEnabled and the dialog listeners depend on
		// inflation having finished.
		mDialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
		mDialog.setCancelable(true);
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Each opening restarts at the top level; without a service prefix the dialog
				// stays in its loading state.
				mDialog.clearContentView();
				mDialog.toggleDataLoading(true);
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
		// The picker is inflated without being attached so it can be set up before addView; its
		// hint is set before bindDialog because bindDialog copies the hint into the dialog title.
		mPicker = (MGOVPicker) LayoutInflater.from(getContext()).inflate(
				R.layout.view_mgov_picker, this, false);
		mPicker.setHint(R.string.choose_knp);
		mPicker.bindDialog(mDialog);
		addView(mPicker);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mPicker.setEnabled(enabled);
	}

	public void setServicePrefix(String servicePrefix) {
		mServicePrefix = servicePrefix;
	}

	public void setOnStateChangeListener(StateChangeListener l) {
		mStateChangeListener = l;
	}

	public int getSelectedId() {
		return mSelectedItemId;
	}

	private interface TaxStructureResposeListener {
		public void onComplete(int index, int parentId, List<Knp> taxEntities);
	}

	private void loadData(int id, int index) {
		// A listener from setOnResponseErrorListener replaces the default entirely, so the default
		// reset of the text and the dialog does not run then.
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
		dataRequest = DictionaryData.getKnpList(getContext(), mServicePrefix,
				id, index, new Response.Listener<KnpResponse>() {
					@Override
					public void onResponse(KnpResponse response) {
						mResponseListener.onComplete(response.getIndex(),
								response.getParent(), response.getResponse());
					}
				}, finalErrorListener);
	}

	public void setOnResponseErrorListener(Response.ErrorListener l) {
		mErrorListener = l;
	}

	/**
	 * Holds a loaded KNP list together with an index and a parent id.
	 */
	public static class KnpResponse {
		private int mIndex;
		private int mParentId;
		private List<Knp> mResponse;

		public KnpResponse(int index, int parentId, List<Knp> response) {
			mIndex = index;
			mParentId = parentId;
			mResponse = response;
		}

		public int getIndex() {
			return mIndex;
		}

		public void setIndex(int index) {
			this.mIndex = index;
		}

		public int getParent() {
			return mParentId;
		}

		public void setParent(int parent) {
			this.mParentId = parent;
		}

		public List<Knp> getResponse() {
			return mResponse;
		}

		public void setResponse(List<Knp> response) {
			this.mResponse = response;
		}
	}
}
