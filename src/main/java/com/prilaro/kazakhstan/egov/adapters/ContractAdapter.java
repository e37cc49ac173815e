/*
 * Lists Contract entries as rows with a name, a number line and a delete button. The constructor
 * flag picks whether the number line shows the contract number with an icon or the account number
 * with no icon. The delete button reports its row position to an OnRemoveClickListener; the
 * adapter itself removes nothing.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.Contract;

import java.util.List;

public class ContractAdapter extends BaseAdapter {
    /**
     * Stored as given by setItems. getCount handles null, but getItem, getItemId and getView need
     * a list.
     */
    private List<Contract> mChildren;
    private OnRemoveClickListener mRemoveClickListener;
    private Context mContext;
    private boolean mIsPhoneNumber;

    public ContractAdapter(Context context, boolean isPhoneNumber) {
        mContext = context;
        mIsPhoneNumber = isPhoneNumber;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        mRemoveClickListener = listener;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged.
     */
    public void setItems(List<Contract> data) {
        this.mChildren = data;
    }

    public List<Contract> getItems() {
        return mChildren;
    }

    @Override
    public int getCount() {
        return (mChildren == null) ? 0 : mChildren.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildren.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the contract's id, so each row is identified by its data rather than by its
        // position.
        return mChildren.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Contract child = mChildren.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_contract,
                    parent, false);
            viewHolder = new ViewHolder();

            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.name_textview);
            viewHolder.mNumberTextView = (TextView) convertView.findViewById(R.id.number_textview);
            viewHolder.mDeleteButton = (Button) convertView.findViewById(R.id.delete_button);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mNameTextView.setText(child.name);

        // Both branches set the text, icon and padding, so a recycled row never keeps the other
        // mode's icon or padding.
        if (mIsPhoneNumber) {
            viewHolder.mNumberTextView.setText(child.contractNumber);
            viewHolder.mNumberTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_number_act, 0, 0, 0);
            // The padding value is in pixels.
            viewHolder.mNumberTextView.setCompoundDrawablePadding(25);
        } else {
            viewHolder.mNumberTextView.setText(child.getAccountNumber());
            viewHolder.mNumberTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.mNumberTextView.setCompoundDrawablePadding(0);
        }
        // The position travels in the tag and is parsed back from its string form in the click
        // handler.
        viewHolder.mDeleteButton.setTag(position);
        // Replaced on every bind; with no listener set, a tap does nothing.
        viewHolder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveClickListener != null) {
                    mRemoveClickListener.onRemove(v, Integer.parseInt(v.getTag().toString()));
                }

            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView mNameTextView, mNumberTextView;
        Button mDeleteButton;
    }

    public interface OnRemoveClickListener {
        void onRemove(View v, int position);
    }
}
