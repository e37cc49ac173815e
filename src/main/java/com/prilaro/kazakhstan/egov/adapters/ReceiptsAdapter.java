/*
 * Lists payment receipts as rows that show a name, a debt and an editable amount, and lets the
 * user change a row's amount through a numeric input dialog. A tap on a row's amount field opens
 * the dialog only while the adapter is enabled. Confirming the dialog writes the value into the
 * shared Receipts model, reports the new total to the host through ReceiptsAdapterInterface and
 * redraws the rows. The same model later feeds getJSONObject, which packs the customer data, the
 * total to pay and the receipt list into one request object.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.model.Receipt;
import com.prilaro.kazakhstan.egov.model.Receipts;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptsAdapter extends BaseAdapter {

	private Context mContext;
	private Receipts mReceipts;
	/**
	 * Gates the amount dialog. It is set through setEnabled and checked when a row is clicked, not
	 * when the row is bound.
	 */
	private boolean mEnabled;
	private ReceiptsAdapterInterface mCallback;

	public ReceiptsAdapter(ReceiptsAdapterInterface callback, Context c, Receipts receipts) {
		mCallback = callback;
		mContext = c;
		mReceipts = receipts;
		mEnabled = true;
		// Called once, before any row is bound, so every row reads amounts the model has already
		// prepared.
		mReceipts.setAmounts();
	}

	public int getCount() {
		return mReceipts.receipts.length;
	}

	public Receipt getItem(int position) {
		return mReceipts.receipts[position];
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		ReceiptHolder holder;
		Receipt receipt = getItem(pos);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_receipt, parent, false);
			holder = new ReceiptHolder();
			holder.sReceiptName = (TextView) convertView.findViewById(R.id.textViewReceiptName);
			holder.sReceiptVal = (TextView) convertView.findViewById(R.id.textViewReceiptVal);
			holder.sEditTextAmount = (EditText) convertView.findViewById(R.id.editTextAmount);
			convertView.setTag(holder);
		} else {
            holder = (ReceiptHolder) convertView.getTag();
        }

        holder.sReceiptName.setText(receipt.codeNameRu);
		holder.sReceiptVal.setText(Double.toString(receipt.debt));
        holder.sEditTextAmount.setText(receipt.getAmount());
		// A new listener is made on each bind because rows are recycled. It replaces whatever
		// listener the reused view held, so a click always edits the receipt now shown at pos.
		holder.sEditTextAmount.setOnClickListener(new OnClickListener(pos));
		return convertView;
	}

	private Double getTotalAmount() {
		return mReceipts.getCountAmoutToPay();
	}

    private void setAmountAt(int pos, String amount) {
        mReceipts.setAmount(pos, amount);
        // The host gets the new total first. Then notifyDataSetChanged rebinds the rows so the
        // edited field shows the stored amount.
        mCallback.updateTotalAmount(Double.toString(getTotalAmount()));
        notifyDataSetChanged();
    }

    public double getCountAmount() {
		return mReceipts.getCountAmout();
	}

    public String getCountAmountAsStr() {
        return Double.toString(getCountAmount());
    }

    public void setEnabled(boolean b) {
		mEnabled = b;
	}

	public JSONObject getJSONObject(String declarantUin, String debtorIin) {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("customerId", mReceipts.customerId);
			object.put("customerFio", mReceipts.customerFio);
			object.put("paymentCenterType", mReceipts.paymentCenterType);
			object.put("declarantUin", declarantUin);
			object.put("debtorIin", debtorIin);
			// The amount is the model's total to pay, the same figure setAmountAt reports to the
			// host.
			object.put("amount", mReceipts.getCountAmoutToPay());
			object.put("paymentReceiptList", mReceipts.getJSONArray());
			// invoiceId comes from the first receipt alone and is added only when that slot is
			// non-null.
			if (mReceipts.receipts[0] != null)
				object.put("invoiceId", mReceipts.receipts[0].invoiceId);
		} catch (JSONException e) {
			// On any JSONException the partly filled object is dropped and an empty one is
			// returned.
			object = new JSONObject();
			e.printStackTrace();
		}
		return object;
	}

    private String getAmountAt(int pos) {
        // Builds the dialog's prefill text with Double.toString, so an amount of 1500 becomes
        // 1500.0.
        return Double.toString(mReceipts.receipts[pos].amount);
    }

	private class OnClickListener implements View.OnClickListener {
		private final int mPos;

		private OnClickListener(int pos) {
			mPos = pos;
		}

		@Override
		public void onClick(View v) {
			if (mEnabled) {
				CustomDialog dialog = new CustomDialog(mContext, CustomDialog.DIALOG_TYPE_CLOSE,
                        R.layout.template_dialog_password_input);
				dialog.setTitle(R.string.title_cost);
				dialog.setMessage(String.format(mContext.getString(R.string.value_to_pay_for),
						mReceipts.getNameAt(mContext, mPos)));
				dialog.setCloseButtonLabel(R.string.ok);
                // The dialog layout's etPassword field is reused as the amount input and switched
                // to decimal numbers on the next lines.
                final EditText newValue = (EditText) dialog.findViewById(R.id.etPassword);
                newValue.setText(getAmountAt(mPos));
                newValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
					@Override
					public void onClick(CustomDialog dialog) {
                        // The keyboard is hidden before the value is stored and the dialog is
                        // dismissed.
                        mCallback.hideKeyboard(newValue);
                        setAmountAt(mPos, newValue.getText().toString());
                        dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	private class ReceiptHolder {
		TextView sReceiptName;
		TextView sReceiptVal;
		EditText sEditTextAmount;
	}

	public interface ReceiptsAdapterInterface {
		void updateTotalAmount(String amount);
		void hideKeyboard(View v);
	}
}
