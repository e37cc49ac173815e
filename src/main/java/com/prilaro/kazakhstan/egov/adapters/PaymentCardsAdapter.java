/*
 * Binds an array of payment cards to list rows, each showing a masked card number and a card
 * status with a label and an underline. getView inflates or reuses a row, then fills each field
 * through hideNullValues, which also reports whether the field is shown. The delimiter below a row
 * is shown only when at least one of its fields is. Status codes pass through
 * checkPaymentCardStatus first, so two known codes appear as localized text.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.PaymentCardsInfo;

public class PaymentCardsAdapter extends BaseAdapter {
    /**
     * These three id arrays are parallel. Index 0 is the masked card number block and index 1 is
     * the status block. The holder arrays and both loops in getView depend on the arrays having
     * equal length and matching order.
     */
    private static final int[] PAYMENT_CARDS_TEXTVIEW_IDS = {R.id.masked_card_number_textview, R.id.feature_card_textview};
    private static final int[] PAYMENT_CARDS_LABEL_IDS = {R.id.masked_card_number_label_textview, R.id.feature_card_label_textview};
    private static final int[] PAYMENT_CARDS_LINE_IDS = {R.id.masked_card_number_line, R.id.feature_card_line};

    private PaymentCardsInfo[] mPaymentCardsInfoList = null;
    private Context mContext;

    public PaymentCardsAdapter(Context context, PaymentCardsInfo[] list) {
        mContext = context;
        mPaymentCardsInfoList = list;
    }

    @Override
    public int getCount() {
        // A null or empty array both give 0, so a list bound with no cards shows no rows.
        return (mPaymentCardsInfoList == null || mPaymentCardsInfoList.length == 0)? 0 : mPaymentCardsInfoList.length;
    }

    @Override
    public PaymentCardsInfo getItem(int position) {
        return mPaymentCardsInfoList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the views of one inflated row so that recycled rows skip the findViewById lookups.
     * Each array is indexed in the same order as the id arrays.
     */
    private class PaymentCardsViewHolder {
        // TextView array with payment card information text
        public TextView[] mPaymentCardsTextFields;
        // TextView array with payment card information labels
        public TextView[] mPaymentCardsLabels;
        // View array with payment card information lines
        public View[] mPaymentCardsLineFields;
        // Delimiter line between the current row and the next rows
        public View mPaymentCardDelimiterLine;
        // Delimiter view between the current row and the next rows
        public View mPaymentCardDelimiterView;

        /**
         * textViewCount sets the length of all three arrays. getView passes the length of the id
         * arrays, so every index has a slot in each array.
         */
        public PaymentCardsViewHolder(int textViewCount) {
            mPaymentCardsTextFields = new TextView[textViewCount];
            mPaymentCardsLabels = new TextView[textViewCount];
            mPaymentCardsLineFields = new View[textViewCount];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // To obtain current data for the current row
        PaymentCardsInfo paymentCardsData = getItem(position);

        PaymentCardsViewHolder holder;
        // Only row_payment_cards is inflated here, so any recycled convertView carries a
        // PaymentCardsViewHolder tag that can be cast back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_payment_cards, parent, false);

            holder = new PaymentCardsViewHolder(PAYMENT_CARDS_TEXTVIEW_IDS.length);
            // To retrieve delimiter between current row and next rows
            holder.mPaymentCardDelimiterLine = convertView.findViewById(R.id.card_delimiter_line);
            holder.mPaymentCardDelimiterView = convertView.findViewById(R.id.card_delimiter_view);

            // To retrieve all payment card  information ui blocks from current row
            for(int paymentCardFeatureIndex = 0; paymentCardFeatureIndex < PAYMENT_CARDS_TEXTVIEW_IDS.length; paymentCardFeatureIndex++){
                holder.mPaymentCardsLabels[paymentCardFeatureIndex] = (TextView)convertView.findViewById(PAYMENT_CARDS_LABEL_IDS[paymentCardFeatureIndex]);
                holder.mPaymentCardsLineFields[paymentCardFeatureIndex] = convertView.findViewById(PAYMENT_CARDS_LINE_IDS[paymentCardFeatureIndex]);
                holder.mPaymentCardsTextFields[paymentCardFeatureIndex] = (TextView)convertView.findViewById(PAYMENT_CARDS_TEXTVIEW_IDS[paymentCardFeatureIndex]);
            }
            convertView.setTag(holder);
        } else {
            // Gets a View that holds the payment card features
            holder = (PaymentCardsViewHolder) convertView.getTag();
        }

        if(paymentCardsData != null){
            // This flag is ORed with each field's result, so it ends true as soon as any single
            // field is shown.
            boolean isViewVisible = false;
            // For each ui component from the current row
            for(int paymentCardFeatureIndex = 0; paymentCardFeatureIndex < PAYMENT_CARDS_TEXTVIEW_IDS.length; paymentCardFeatureIndex++){
                // The switch works on the view id, not on the index. The order of the id arrays
                // therefore decides which block each value lands in, and an id with no case leaves
                // its block untouched.
                switch(PAYMENT_CARDS_TEXTVIEW_IDS[paymentCardFeatureIndex]){
                    case R.id.feature_card_textview:{

                        // The status is translated before the null check, so a null status stays
                        // null and hides the whole status block.
                        String cardStatus = checkPaymentCardStatus(paymentCardsData.status);

                        // To check if exist payment statuses
                        isViewVisible |= hideNullValues(cardStatus, holder.mPaymentCardsLabels[paymentCardFeatureIndex],
                                holder.mPaymentCardsTextFields[paymentCardFeatureIndex], holder.mPaymentCardsLineFields[paymentCardFeatureIndex]);
                        break;}
                    case R.id.masked_card_number_textview:{
                        // Checking if exist masked card number
                        isViewVisible |= hideNullValues(paymentCardsData.panMasked, holder.mPaymentCardsLabels[paymentCardFeatureIndex],
                                holder.mPaymentCardsTextFields[paymentCardFeatureIndex], holder.mPaymentCardsLineFields[paymentCardFeatureIndex]);
                        break;}
                    default: break;

                }
            }

            // To check if all card features are null
            int isVisibleValue = (!isViewVisible)?View.GONE:View.VISIBLE;
            // For example, a card with a masked number and a null status still shows its
            // delimiter. The delimiter is hidden only when both values are null.
            holder.mPaymentCardDelimiterLine.setVisibility(isVisibleValue);
            holder.mPaymentCardDelimiterView.setVisibility(isVisibleValue);
        }

        return convertView;
    }

    /**
     * Shows or hides the label, text and line together. It returns true only for a non-null value.
     * Text is written only when the value is shown, so a hidden block keeps whatever text it held
     * before.
     */
    private boolean hideNullValues(String fieldValue, TextView fieldLabel, TextView fieldText, View fieldLine){
        boolean isViewVisible = false;
        int isVisibleValue = View.GONE;

        if(fieldValue == null){
            // To set view to gone if the value is not filled
            isViewVisible |= false;
        }else{
            fieldText.setText(fieldValue);
            isVisibleValue = View.VISIBLE;
            isViewVisible |= true;
        }
        fieldLabel.setVisibility(isVisibleValue);
        fieldText.setVisibility(isVisibleValue);
        fieldLine.setVisibility(isVisibleValue);

        return isViewVisible;
    }

    /**
     * Maps "PERVIOUS_PAID" and "PERVIOUS_PAID UNCOMPLETED" to the previous-payment label and
     * "REGISTERED" to the registered label. Any other code is returned exactly as received, and
     * null stays null.
     */
    private String checkPaymentCardStatus(String paymentCardStatus){

        String paymentCardPopupMessageStatus = paymentCardStatus;

        if(paymentCardStatus != null){
            switch (paymentCardStatus) {
                case "PERVIOUS_PAID":
                case "PERVIOUS_PAID UNCOMPLETED":
                    paymentCardPopupMessageStatus = mContext.getString(R.string.status_previous_payment_label);
                    break;
                case "REGISTERED":
                    paymentCardPopupMessageStatus = mContext.getString(R.string.status_payment_registered_label);
                    break;
            }
        }

        return paymentCardPopupMessageStatus;
    }
}
