/*
 * Lists debtor register entries followed by the rows of a CabinetServicesAdapter in a single list
 * adapter. Positions below the debtor row count are drawn here; later positions are shifted down
 * by that count and handed to the services adapter. When the given list is empty, one null row is
 * inserted so that position 0 shows the error message instead. The adapter's own view types are
 * offset by the services adapter's type count so they sit above that range. Each debtor row is
 * bound field by field through hideNullValues, which hides a field's label, value and line when
 * the value is null, and through setTravelBanInformation, which shows or hides the travel ban
 * block.
 */
package com.prilaro.kazakhstan.egov.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.DebtorRegisterInfo;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;

public class DebtorRegisterAdapter extends BaseAdapter {

    /**
     * The two row kinds this adapter inflates itself; getItemViewType uses their ordinals after
     * adding the services adapter's view type count.
     */
    private enum DebtorRegisterViewTypesEnum {
        DEBTOR_REGISTER_DEFAULT,
        DEBTOR_REGISTER_ERROR_MESSAGE
    }

    /**
     * Value views of a debtor row. The three ID tables are parallel: entry i of each names the
     * value, label and divider line of the same field. All three must have the same length,
     * because the holder is sized from this table while binding loops over the label table.
     */
    private static final int[] DEBTOR_REGISTER_TEXTVIEW_IDS = {
        R.id.exec_proc_textview,
        R.id.ip_start_date_textview,
        R.id.amount_textview,
        R.id.bailiff_name_textview,
        R.id.creditor_name_textview,
        R.id.il_organ_textview,
        R.id.disa_name_textview,
        R.id.disa_department_name_textview
    };

    private static final int[] DEBTOR_REGISTER_LABEL_IDS = {
            R.id.exec_proc_label_textview,
            R.id.ip_start_date_label_textview,
            R.id.amount_label_textview,
            R.id.bailiff_name_label_textview,
            R.id.creditor_name_label_textview,
            R.id.il_organ_label_textview,
            R.id.disa_name_label_textview,
            R.id.disa_department_name_label_textview
    };

    private static final int[] DEBTOR_REGISTER_LINE_IDS = {
            R.id.exec_proc_line,
            R.id.ip_start_date_line,
            R.id.amount_line,
            R.id.bailiff_name_line,
            R.id.creditor_name_line,
            R.id.il_organ_line,
            R.id.disa_name_line,
            R.id.disa_department_name_line
    };

    /**
     * Copy of the caller's list; it holds one null entry when that list was empty.
     */
    private ArrayList<DebtorRegisterInfo> mDebtorRegisterList;
    private Context mContext;
    private CabinetServicesAdapter mServicesAdapter;
    private String mErrorMessage;
    /**
     * Recorded from the caller's list before the placeholder is added, so it stays true even
     * though mDebtorRegisterList then has size 1.
     */
    private boolean mDebtorListIsEmpty;

    public DebtorRegisterAdapter(Context context, ArrayList<DebtorRegisterInfo> debtorRegistersList,
                                 String errorMessage, CabinetServicesAdapter servicesAdapter) {
        mContext = context;
        // Copying keeps the placeholder insertion below from changing the caller's list.
        mDebtorRegisterList = new ArrayList<> (debtorRegistersList);
        mServicesAdapter = servicesAdapter;
        mErrorMessage = errorMessage;
        mDebtorListIsEmpty = debtorRegistersList.size() == 0;
        if (mDebtorListIsEmpty) {
            // Placeholder row that shows the error message
            mDebtorRegisterList.add(0, null);
        }
    }

    @Override
    public int getCount() {
        // Debtor rows, placeholder included, plus every services row. For example, 2 debtors and 5
        // services give 7, and an empty debtor list with 5 services gives 6.
        return mServicesAdapter == null ? (mDebtorRegisterList == null ? 0 : mDebtorRegisterList.size()) :
                mDebtorRegisterList.size() + mServicesAdapter.getCount();
    }

    @Override
    public DebtorRegisterInfo getItem(int position) {
        // Meant for debtor positions only; service positions go through getService. Returns null
        // for the placeholder row.
        return mDebtorRegisterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The two own types plus the services adapter's types, for example 2 + 3 = 5.
        return mServicesAdapter == null ? DebtorRegisterViewTypesEnum.values().length :
                DebtorRegisterViewTypesEnum.values().length + mServicesAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last debtor row take the services adapter's type for the shifted
        // position. The rest add their own ordinal to the services type count. With 3 services
        // types, a debtor row is type 3 and the error row is type 4, both above the services range
        // 0 to 2.
        return position > mDebtorRegisterList.size() - 1 ? mServicesAdapter.getItemViewType(position -
                mDebtorRegisterList.size()) :
                position == 0 && mDebtorListIsEmpty ?
                        DebtorRegisterViewTypesEnum.DEBTOR_REGISTER_ERROR_MESSAGE.ordinal() +
                                mServicesAdapter.getViewTypeCount() :
                        DebtorRegisterViewTypesEnum.DEBTOR_REGISTER_DEFAULT.ordinal() +
                                mServicesAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same boundary as getItemViewType: with 2 debtor rows, position 2 becomes services
        // position 0.
        if(position > mDebtorRegisterList.size() - 1) {
            convertView = mServicesAdapter.getView(position - mDebtorRegisterList.size(), convertView, parent);
        }
        else {
            // Null for the placeholder row.
            DebtorRegisterInfo debtorRegisterData = getItem(position);
            DebtorRegisterViewHolder holder = null;

            if (convertView == null) {
                // Only the default row gets a view holder in its tag. The error row is filled with
                // mErrorMessage once, at inflation, and needs no further binding.
                if (getItemViewType(position) == DebtorRegisterViewTypesEnum.DEBTOR_REGISTER_DEFAULT
                        .ordinal() + mServicesAdapter.getViewTypeCount()) {

                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.row_debtor_register, parent, false);
                    holder = new DebtorRegisterViewHolder(DEBTOR_REGISTER_TEXTVIEW_IDS.length);

                    // Fills the holder's parallel arrays so that index i holds the value, label
                    // and line of the same field.
                    for (int index = 0; index < DEBTOR_REGISTER_TEXTVIEW_IDS.length; index++) {
                        holder.mDebtorRegisterTextFields[index] = (TextView) convertView
                                .findViewById(DEBTOR_REGISTER_TEXTVIEW_IDS[index]);
                        holder.mDebtorRegisterLabels[index] = (TextView) convertView
                                .findViewById(DEBTOR_REGISTER_LABEL_IDS[index]);
                        holder.mDebtorRegisterLineFields[index] = convertView
                                .findViewById(DEBTOR_REGISTER_LINE_IDS[index]);
                    }
                    holder.mDebtorRegisterSeparator = convertView
                            .findViewById(R.id.debtor_register_separator);

                    convertView.setTag(holder);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.row_error_message, parent, false);
                    TextView labelTextView = (TextView) convertView
                            .findViewById(R.id.error_message_text_view);
                    labelTextView.setText(mErrorMessage);
                }
            } else {
                // A recycled view is taken to hold the layout for this position's type, since the
                // list recycles views per view type.
                holder = (DebtorRegisterViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.

            if (getItemViewType(position) == DebtorRegisterViewTypesEnum.DEBTOR_REGISTER_DEFAULT
                    .ordinal() + mServicesAdapter.getViewTypeCount()) {
                // Binds against an empty DebtorRegisterInfo when there is no data, so the field
                // reads below do not dereference null.
                if (debtorRegisterData == null) {
                    debtorRegisterData = new DebtorRegisterInfo();
                }

                for (int index = 0; index < holder.mDebtorRegisterLabels.length; index++) {
                    // The value view's ID decides which field goes into slot index, so the order
                    // within the ID tables does not matter as long as they stay parallel.
                    switch (holder.mDebtorRegisterTextFields[index].getId()) {

                        case R.id.exec_proc_textview:
                            hideNullValues(debtorRegisterData.execProcNum,
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.il_organ_textview:
                            hideNullValues(debtorRegisterData.ilOrgan.getCurrentLanguageName(mContext),
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.ip_start_date_textview:
                            // A start date of 0 means no date; passing null hides the date's
                            // label, value and line.
                            hideNullValues(debtorRegisterData.ipStartDate != 0 ? GlobalUtils.GetDateAsString(debtorRegisterData.ipStartDate) : null,
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.disa_name_textview:
                            hideNullValues(debtorRegisterData.disaName.getCurrentLanguageName(mContext),
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.disa_department_name_textview:
                            hideNullValues(debtorRegisterData.disaDepartmentName.getCurrentLanguageName(mContext),
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.bailiff_name_textview:
                            // Arguments go surname, middle name, first name, matching
                            // validateDebtorNames' parameters; a null result hides the bailiff
                            // row.
                            String bailiffFullName = validateDebtorNames(
                                    debtorRegisterData.officerSurname,
                                    debtorRegisterData.officerMiddleName,
                                    debtorRegisterData.officerFirstName);
                            hideNullValues(bailiffFullName,
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.creditor_name_textview:
                            // Same name rules as the bailiff row, applied to the recoverer's name
                            // parts.
                            String creditorFullName = validateDebtorNames(
                                    debtorRegisterData.recovererSurname,
                                    debtorRegisterData.recovererMiddleName,
                                    debtorRegisterData.recovererFirstName);
                            hideNullValues(creditorFullName,
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                        case R.id.amount_textview:
                            // String.valueOf never returns null, so the amount row is always
                            // shown.
                            hideNullValues(String.valueOf(debtorRegisterData.amount),
                                    holder.mDebtorRegisterLabels[index],
                                    holder.mDebtorRegisterTextFields[index],
                                    holder.mDebtorRegisterLineFields[index]);
                            break;
                    }

                }

                // The separator is hidden only on the adapter's last position overall. When
                // services rows follow the debtors, every debtor row keeps its separator.
                if (position == getCount() - 1) {
                    holder.mDebtorRegisterSeparator.setVisibility(View.GONE);
                } else {
                    holder.mDebtorRegisterSeparator.setVisibility(View.VISIBLE);
                }

                // Runs after the field loop on every bind, so a recycled row always gets its ban
                // block reset for the current entry.
                setTravelBanInformation(debtorRegisterData, convertView);

            }
        }
        return convertView;
    }

    /**
     * Shows the travel ban header, divider, label, start date and end line only when a ban exists
     * and its start date is non-zero; otherwise all five are set GONE. The section's views are
     * looked up under ban_departure_section on each call rather than kept in the holder.
     */
    private void setTravelBanInformation(DebtorRegisterInfo debtorRegisterData, View convertView) {
        View sBanDepartureLine;
        TextView sBanDepartureLabel;
        TextView sBanDepartureTextView;
        View sBanDepartureEndLine;LinearLayout sBanDepartureContent;
        TextView sBanDepartureHeader;

        int isBlockShowed;

        sBanDepartureContent = (LinearLayout) convertView.findViewById(R.id.ban_departure_section);
        sBanDepartureHeader = (TextView) sBanDepartureContent.findViewById(R.id.textView1);
        sBanDepartureLine = sBanDepartureContent.findViewById(R.id.ban_start_date_line);
        sBanDepartureLabel = (TextView) sBanDepartureContent.findViewById(R.id.ban_start_date_label_textview);
        sBanDepartureTextView = (TextView) sBanDepartureContent.findViewById(R.id.ban_start_date_textview);
        sBanDepartureEndLine = sBanDepartureContent.findViewById(R.id.end_date_line);

        // Both conditions must hold to show the block. The date text is written only when the
        // block is shown, so a hidden block may keep text from an earlier binding of a recycled
        // row.
        if (!debtorRegisterData.banExist || debtorRegisterData.banStartDate == 0) {
            isBlockShowed = View.GONE;
        } else {
            isBlockShowed = View.VISIBLE;
            sBanDepartureTextView.setText(GlobalUtils.GetDateAsString(debtorRegisterData.banStartDate));
        }

        sBanDepartureHeader.setVisibility(isBlockShowed);
        sBanDepartureLine.setVisibility(isBlockShowed);
        sBanDepartureLabel.setVisibility(isBlockShowed);
        sBanDepartureTextView.setVisibility(isBlockShowed);
        sBanDepartureEndLine.setVisibility(isBlockShowed);
    }

    /**
     * Builds a display name from three parts, treating null as empty. With surname S, first name F
     * and middle name M the result is "S, F M"; with only first and middle name it is "F M"; with
     * only a surname it is "S"; with all empty it is null, which callers use to hide the row. A
     * missing part leaves its separating space in place, so surname S with first name F alone
     * gives "S, F ".
     */
    private String validateDebtorNames(String officerSurname, String officerMiddleName, String officerFirstName) {
        String officerName = null;
        if(officerSurname == null) officerSurname = "";
        if(officerMiddleName == null) officerMiddleName = "";
        if(officerFirstName == null) officerFirstName = "";

        if(officerSurname.isEmpty() && !(officerMiddleName + officerFirstName).isEmpty())
            officerName = officerFirstName + " " + officerMiddleName;
        else if(!officerSurname.isEmpty() && (officerMiddleName + officerFirstName).isEmpty())
            officerName = officerSurname;
        else if(officerSurname.isEmpty() && (officerMiddleName + officerFirstName).isEmpty())
            officerName = null;
        else
            officerName = officerSurname + ", " + officerFirstName + " " + officerMiddleName;
        return officerName;
    }

    /**
     * Null hides the label, value and line together and leaves the old text in place; any other
     * value is written and all three are shown.
     */
    private void hideNullValues(String value, TextView sLabel, TextView sValue, View sLine) {
        int showAction;
        if(value == null) {
            showAction = View.GONE;
        } else {
            sValue.setText(value);
            showAction = View.VISIBLE;
        }

        sLabel.setVisibility(showAction);
        sValue.setVisibility(showAction);
        sLine.setVisibility(showAction);
    }


    /**
     * Maps an adapter position to the services adapter by subtracting the debtor row count,
     * placeholder included. For example, with 2 debtor rows, position 4 is service 2.
     */
    public CatalogService getService(int position) {

        return mServicesAdapter.getItem(position - mDebtorRegisterList.size());

    }

    /**
     * Compares against the debtor row count itself, so with 2 debtor rows only positions 3 and
     * above return true.
     */
    public boolean isService(int position) {

        return position > mDebtorRegisterList.size();

    }

    /**
     * Caches the views of one debtor row. The three arrays are indexed like the ID tables, and the
     * separator is looked up separately.
     */
    private class DebtorRegisterViewHolder {
        public TextView[] mDebtorRegisterTextFields;
        public TextView[] mDebtorRegisterLabels;
        public View[] mDebtorRegisterLineFields;
        public View mDebtorRegisterSeparator;

        public DebtorRegisterViewHolder(int length) {
            mDebtorRegisterTextFields = new TextView[length];
            mDebtorRegisterLabels = new TextView[length];
            mDebtorRegisterLineFields = new View[length];
        }

    }

}
