package com.prilaro.kazakhstan.egov.fragment.s110;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.model.BudgetClassificationsBuilder;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign button receives this fragment through setCallback and asks it for the service prefix
 * and the request parameters.
 */
public class RequestFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    // Custom dialogs.
    private CustomDialog mTaxAuthoritiesCustomDialog;
    private CustomDialog mPeriodTypeCustomDialog;
    private CustomDialog mMonthCustomDialog;
    private CustomDialog mQuarterCustomDialog;
    private CustomDialog mYearCustomDialog;
    private CustomDialog mKbkCustomDialog;

    // Pickers bound to dialogs.
    private MGOVPicker mTaxAuthoritiesPicker;
    private MGOVPicker mPeriodTypePicker;
    private MGOVPicker mMonthPicker;
    private MGOVPicker mQuarterPicker;
    private MGOVPicker mYearPicker;
    /**
     * Shows the custom-range start date, kept in mStartDay, mStartMonth and mStartYear.
     */
    private MGOVPicker mPeriodCDatePicker;
    /**
     * Shows the custom-range end date, kept in mEndDay, mEndMonth and mEndYear.
     */
    private MGOVPicker mPeriodDatePicker;
    private MGOVPicker mKbkPicker;

    // Labels.
    private TextView mMonthLabel;
    private TextView mQuarterLabel;
    private TextView mYearLabel;
    private TextView mPeriodCDateLabel;
    private TextView mPeriodDateLabel;
    private TextView mKbkLabel;

    // Signing buttons.
    private ButtonSignService mSignButton;

    // Checkboxes.
    private CheckBox mUserValidationCheckbox;

    // Warnings to user
    private TextView warning_tax;
    private TextView warning_kbk;
    private TextView warning_period;

    // Other data that must be kept in the context and available long term.
    private TaxStructure mTaxStructure;                                                 // Holds info about selected KNO
    private String mPeriodSelected;                                                     // Holds info about period selected (month, quarter etc...)
    private String mYearItem;                                                           // Holds the value of the year selected
    /**
     * Numeric year used by getStartDate and getEndDate; setYearPicker sets it to the current year,
     * and a year pick overwrites it.
     */
    private int mYear;
    private String mQuarterItem;                                                        // Holds the value of the quarter selected
    /**
     * Zero-based quarter index 0 to 3, equal to the list position, used to index the month tables
     * in getStartDate and getEndDate.
     */
    private int mQuarter;
    private String mMonthItem;                                                          // Holds the value of the month selected
    /**
     * Zero-based month index, 0 to 11, matching both the list position and the Calendar.MONTH
     * numbering.
     */
    private int mMonth;
    /**
     * Months are zero-based because they come from DatePicker.getMonth or Calendar.MONTH; a year
     * of 0 means the date was never set, which onResume checks before showing it.
     */
    private int mStartDay, mStartMonth, mStartYear;                                     // Date numerical values
    private int mEndDay, mEndMonth, mEndYear;                                           // Date numerical values
    private BudgetClassificationsBuilder mBudgetClassificationSelected;                 // Selected budget classifications
    /**
     * -1 means setPeriodTypePicker has not run yet; otherwise it holds the string array resource
     * onResume reloads the period list from.
     */
    private int periodArrayId = -1;
    /**
     * Mirrors the checkbox only after a click; onResume and getParamsForMSign read the checkbox
     * directly instead.
     */
    private boolean mUserValidationChecked = false;

    /**
     * Standard fragment factory; the arguments Bundle is attached before the framework can
     * recreate the fragment.
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_p_1_10_request, container, false);

        // Text views
        warning_tax = (TextView) v.findViewById(R.id.tax_warning_text_view);
        warning_kbk = (TextView) v.findViewById(R.id.kbk_warning_text_view);
        warning_period = (TextView) v.findViewById(R.id.period_warning_text_view);

        // Checkboxes.
        mUserValidationCheckbox = (CheckBox) v.findViewById(R.id.user_validation_checkbox);

        // Pickers.
        mTaxAuthoritiesPicker = (MGOVPicker) v.findViewById(R.id.tax_authorities_picker);
        mPeriodTypePicker = (MGOVPicker) v.findViewById(R.id.period_type_picker);
        mMonthPicker = (MGOVPicker) v.findViewById(R.id.month_picker);
        mQuarterPicker = (MGOVPicker) v.findViewById(R.id.quarter_picker);
        mYearPicker = (MGOVPicker) v.findViewById(R.id.year_picker);
        mPeriodCDatePicker = (MGOVPicker) v.findViewById(R.id.date_period_c_picker);
        mPeriodDatePicker = (MGOVPicker) v.findViewById(R.id.date_period_picker);
        mKbkPicker = (MGOVPicker) v.findViewById(R.id.kbk_picker);

        // Signing buttons.
        mSignButton = (ButtonSignService) v.findViewById(R.id.next_button);
        // Passes this fragment as the callback together with the prefix and title.
        mSignButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        // Labels
        mMonthLabel = (TextView) v.findViewById(R.id.month_label);
        mQuarterLabel = (TextView) v.findViewById(R.id.quarter_label);
        mYearLabel = (TextView) v.findViewById(R.id.year_label);
        mPeriodCDateLabel = (TextView) v.findViewById(R.id.date_period_c_label);
        mPeriodDateLabel = (TextView) v.findViewById(R.id.date_period_label);
        mKbkLabel = (TextView) v.findViewById(R.id.kbk_label);

        // The ids 0 and 1 only tell the two start and end DatePicker instances apart.
        final DatePicker periodCDateSelector = createDatePicker(0);
        final DatePicker periodDateSelector = createDatePicker(1);

        // Custom dialogs.
        mTaxAuthoritiesCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mPeriodTypeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mMonthCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mQuarterCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mYearCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mKbkCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        // Custom dialogs with date picker contents.
        final CustomDialog periodCDateDateCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, periodCDateSelector);
        final CustomDialog periodDateCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, periodDateSelector);

        // Each picker is paired with its own dialog, so the dialog's content and close button can
        // be changed later without touching the picker.
        mTaxAuthoritiesPicker.bindDialog(mTaxAuthoritiesCustomDialog);
        mPeriodTypePicker.bindDialog(mPeriodTypeCustomDialog);
        mMonthPicker.bindDialog(mMonthCustomDialog);
        mQuarterPicker.bindDialog(mQuarterCustomDialog);
        mYearPicker.bindDialog(mYearCustomDialog);
        mPeriodCDatePicker.bindDialog(periodCDateDateCustomDialog);
        mPeriodDatePicker.bindDialog(periodDateCustomDialog);
        mKbkPicker.bindDialog(mKbkCustomDialog);

        // Creating handler for text changed event.
        TextHandler textHandlerObject = new TextHandler();

        mTaxAuthoritiesPicker.addTextChangedListener(textHandlerObject);
        mPeriodTypePicker.addTextChangedListener(textHandlerObject);
        mMonthPicker.addTextChangedListener(textHandlerObject);
        mQuarterPicker.addTextChangedListener(textHandlerObject);
        mYearPicker.addTextChangedListener(textHandlerObject);
        mPeriodCDatePicker.addTextChangedListener(textHandlerObject);
        mPeriodDatePicker.addTextChangedListener(textHandlerObject);
        mKbkPicker.addTextChangedListener(textHandlerObject);

        // Date pickers are always enabled.
        mPeriodCDatePicker.setEnabled(true);
        mPeriodDatePicker.setEnabled(true);

        // On close, the chosen start date is taken, checked against the end date and either shown
        // or reverted. With both dates at today, choosing yesterday as start passes, because start
        // is before end. Choosing today again fails, because equal dates are rejected.
        periodCDateDateCustomDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Saved first because isCustomDateValid reads the fields, so the candidate must be
                // written before the check and undone if it fails.
                final int previousDay = mStartDay, previousMonth = mStartMonth, previousYear = mStartYear;
                mStartDay = periodCDateSelector.getDayOfMonth();
                mStartMonth = periodCDateSelector.getMonth();
                mStartYear = periodCDateSelector.getYear();

                // Passing the end picker means an empty end text lets any start date through;
                // otherwise the start must be strictly earlier than the end.
                if (isCustomDateValid(mPeriodDatePicker)) {
                    dialog.dismiss();
                    setDateText(mPeriodCDatePicker, mStartYear, mStartMonth, mStartDay);
                } else {
                    mStartDay = previousDay;
                    mStartMonth = previousMonth;
                    mStartYear = previousYear;
                    GlobalUtils.showErrorDialog(getString(R.string.error_dates), getActivity());
                }
            }
        });

        // Mirror of the start-date listener: the candidate end date is written, checked against
        // the start picker and restored if invalid.
        periodDateCustomDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                final int previousDay = mEndDay, previousMonth = mEndMonth, previousYear = mEndYear;
                mEndDay = periodDateSelector.getDayOfMonth();
                mEndMonth = periodDateSelector.getMonth();
                mEndYear = periodDateSelector.getYear();

                // The start picker is passed here, so an empty start text skips the comparison of
                // mStart* against mEnd*.
                if (isCustomDateValid(mPeriodCDatePicker)) {
                    dialog.dismiss();
                    setDateText(mPeriodDatePicker, mEndYear, mEndMonth, mEndDay);

                } else {
                    mEndDay = previousDay;
                    mEndMonth = previousMonth;
                    mEndYear = previousYear;
                    GlobalUtils.showErrorDialog(getString(R.string.error_dates), getActivity());
                }
            }
        });

        // Applies the checkbox state before any click, so the KBK row starts hidden when the
        // checkbox is already ticked.
        setKbkComponentsState(mUserValidationCheckbox.isChecked());

        mUserValidationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is updated before onUserValidationCheckChanged runs, because that
                // method reads it rather than the view.
                mUserValidationChecked = ((CheckBox) v).isChecked();
                onUserValidationCheckChanged();
            }
        });

        return v;
    }

    /**
     * Calendar months are zero-based, so (y, 2, 5) formats as 05.03.y; only year, month and day
     * are set, and the format drops the time of day.
     */
    private void setDateText(MGOVPicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        String formattedDate = DateUtils.getFormattedDate(calendar.getTimeInMillis(), "dd.MM.yyyy");
        datePicker.setText(formattedDate);
    }

    /**
     * Updates view state or re-fetches data on checkbox state change
     */
    private void onUserValidationCheckChanged() {
        // Order matters: the KBK row is shown or hidden first, then the list is fetched only when
        // unchecked, then the sign button state is recomputed.
        setKbkComponentsState(mUserValidationChecked);
        getBudgetClassificationsAvailable(mUserValidationChecked);
        validateForm();
    }

    /**
     * Rebuilds every picker from the fields kept on the fragment instance, because the views
     * created in onCreateView start out empty.
     */
    @Override
    public void onResume() {
        // Tax authorities data.
        super.onResume();
        // Without a selection, the top-level list (parent id 0) is loaded. With one, its children
        // are re-queried; an empty result puts the saved authority back into the picker text.
        if (mTaxStructure == null)
            getTaxAuthorityData(0);
        else
            getTaxAuthorityData(mTaxStructure.getId());

        // The list is fetched only when no KBK is stored; otherwise the stored choice is shown
        // directly and its warning hidden.
        if (mBudgetClassificationSelected == null) {
            getBudgetClassificationsAvailable(mUserValidationCheckbox.isChecked());
        } else {
            mKbkPicker.setText(mBudgetClassificationSelected.toString());
            mKbkPicker.setEnabled(true);
            warning_kbk.setVisibility(View.GONE);
        }

        // Both branches call setYearPicker, which resets the text and mYear to the current year;
        // the else branch then reapplies the stored year on top.
        if (TextUtils.isEmpty(mYearItem)) {
            setYearPicker();
        } else {
            setYearPicker();
            mYearPicker.setEnabled(true);
            mYearPicker.setText(mYearItem);
            mYear = Integer.parseInt(mYearItem);
        }

        // Without a stored period type, the default period array is installed; otherwise the
        // stored array and selection are replayed so the matching pickers become visible.
        if (periodArrayId == -1 || mPeriodSelected == null) {
            setPeriodTypePicker(R.array.service_p1_10_period_type_label_set);
        } else {
            String[] PERIOD_TYPE_OPTIONS = getResources().getStringArray(periodArrayId);
            setPeriodTypePicker(periodArrayId);
            mPeriodTypePicker.setEnabled(true);
            // onPeriodSelected resets custom dates to today, so the stored dates are put back.
            final int[] storedDates = {mStartDay, mStartMonth, mStartYear, mEndDay, mEndMonth, mEndYear};
            onPeriodSelected(PERIOD_TYPE_OPTIONS);
            mStartDay = storedDates[0];
            mStartMonth = storedDates[1];
            mStartYear = storedDates[2];
            mEndDay = storedDates[3];
            mEndMonth = storedDates[4];
            mEndYear = storedDates[5];
        }

        if (TextUtils.isEmpty(mMonthItem)) {
            setMonthPicker();
        } else {
            // Copied first because setMonthPicker overwrites mMonth with the current month before
            // onMonthSelected puts the stored index back.
            int storedMonth = mMonth;
            setMonthPicker();
            onMonthSelected(mMonthItem, storedMonth);
        }

        if (TextUtils.isEmpty(mQuarterItem)) {
            setQuarterPicker();
        } else {
            // Same reason as for the month: setQuarterPicker resets mQuarter to the current
            // quarter.
            int storedQuarter = mQuarter;
            setQuarterPicker();
            onQuarterSelected(mQuarterItem, storedQuarter);
        }

        // Only dates that were set (year above 0) are redrawn, so a custom picker keeps whatever
        // text setVisibilityOfLayoutComponents gave it.
        if (mStartYear > 0) {
            setDateText(mPeriodCDatePicker, mStartYear, mStartMonth, mStartDay);
        }
        if (mEndYear > 0) {
            setDateText(mPeriodDatePicker, mEndYear, mEndMonth, mEndDay);
        }

        // Re-runs the checkbox logic so KBK visibility, the KBK list fetch and the sign button all
        // match the restored state.
        onUserValidationCheckChanged();
    }

    @Override
    public String getServicePrefix() {
        // The same P1_10 prefix is passed to both DictionaryData requests below.
        return ServicePrefixEnum.P1_10.get();
    }

    /**
     * A ticked checkbox (true) hides the KBK label and picker; false shows them.
     */
    private void setKbkComponentsState(boolean state) {
        int visibility = !state ? View.VISIBLE : View.GONE;
        mKbkLabel.setVisibility(visibility);
        mKbkPicker.setVisibility(visibility);
    }

    /**
     * Retrieves a list of tax authorities depending on whether it is a listing
     * of superior options. If not, sets data of selected item (list item
     * selected on the tax authorities dialog)
     *
     * @param parentId 0 for superior authority list and other id for general
     *                 authority list
     */
    private void getTaxAuthorityData(final int parentId) {
        // The picker stays disabled and the close button shows a loader until the response
        // arrives; clearing the content drops the previous level's items.
        mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(true);
        mTaxAuthoritiesCustomDialog.clearContentView();
        mTaxAuthoritiesPicker.setEnabled(false);

        DictionaryData.getTaxAuthorityList(getActivity(), ServicePrefixEnum.P1_10.get(), parentId, new Response.Listener<ArrayList<TaxStructure>>() {
            @Override
            public void onResponse(ArrayList<TaxStructure> taxAuthorities) {
                mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(false);
                // The loader is switched off before either branch, so it stops even when the
                // server returns null.
                if (taxAuthorities == null) {
                    GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                } else {
                    if (taxAuthorities.size() == 0) {
                        // End of tree has been reached, selecting this option.
                        mTaxAuthoritiesPicker.setText(mTaxStructure.toString());
                        mTaxAuthoritiesPicker.setEnabled(true);
                        mTaxAuthoritiesCustomDialog.dismiss();
                        // Hide warning message
                        warning_tax.setVisibility(View.GONE);
                        // Reload the top level so the dialog can offer another authority.
                        if (parentId != 0)
                            getTaxAuthorityData(0);
                    } else {
                        // Fetching information based on selected extended option.
                        mTaxAuthoritiesPicker.setEnabled(true);
                        // The dialog is not dismissed on a click: the chosen authority is stored
                        // and its children are requested, which replaces the list one level deeper
                        // until a level comes back empty.
                        mTaxAuthoritiesCustomDialog.setItems(new ArrayList(taxAuthorities), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                                TaxStructure taxStructure = (TaxStructure) parent.getAdapter().getItem(position);
                                mTaxStructure = taxStructure;
                                getTaxAuthorityData(taxStructure.getId());
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mTaxAuthoritiesCustomDialog.getCloseButton().toggleLoader(false);
                // Only the success path re-enables the picker, so after an HTTP error it stays
                // disabled until another request succeeds.
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Retrieves a list of budget classifications
     */
    private void getBudgetClassificationsAvailable(boolean checkboxIsChecked) {
        // With the checkbox ticked no request is made, and the KBK row is hidden by
        // setKbkComponentsState.
        if (!checkboxIsChecked) {
            mKbkCustomDialog.getCloseButton().toggleLoader(true);
            // The picker stays disabled until a non-null list arrives; on a null response or an
            // error it remains disabled.
            mKbkPicker.setEnabled(false);

            DictionaryData.getBudgetClassifications(getActivity(), ServicePrefixEnum.P1_10.get(), new Response.Listener<ArrayList<BudgetClassificationsBuilder>>() {
                @Override
                public void onResponse(ArrayList<BudgetClassificationsBuilder> response) {
                    mKbkCustomDialog.getCloseButton().toggleLoader(false);
                    if (response == null) {
                        GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
                    } else {
                        mKbkPicker.setEnabled(true);
                        // The picker text is set before the selection field, so the watcher's
                        // validateForm runs first; this works because validateForm reads only
                        // picker text.
                        mKbkCustomDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mKbkPicker.setText(((BudgetClassificationsBuilder) parent.getAdapter().getItem(position)).toString());
                                mBudgetClassificationSelected = (BudgetClassificationsBuilder) parent.getAdapter().getItem(position);
                                mKbkCustomDialog.dismiss();
                                // Hide warning
                                warning_kbk.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the tax authority request.
                    mKbkCustomDialog.getCloseButton().toggleLoader(false);
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
        }
    }

    /**
     * Initiates the logic of month custom dialog
     */
    private void setMonthPicker() {
        // The month label array is indexed by Calendar.MONTH, so it must hold at least 12 entries
        // in January-to-December order.
        int arrayId = R.array.service_generic_keys_months_labels;
        final String[] MONTH_SET = getResources().getStringArray(arrayId);

        mMonthPicker.setEnabled(true);
        int currentMonthIndex = Calendar.getInstance().get(Calendar.MONTH);
        // Defaults the picker to the current month without setting mMonthItem, so onResume still
        // treats the month as not chosen.
        mMonthPicker.setText(MONTH_SET[currentMonthIndex]);
        mMonth = currentMonthIndex;

        // Each click passes the list position, which doubles as the zero-based month number.
        mMonthCustomDialog.setItems(MONTH_SET, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String month = (String) parent.getAdapter().getItem(position);
                onMonthSelected(month, position);
            }
        });
    }

    /**
     * Stores the label for onResume, shows it and records the index used for date building, then
     * closes the dialog.
     */
    private void onMonthSelected(String month, int position) {
        mMonthItem = month;
        mMonthPicker.setText(month);
        mMonth = position;
        mMonthCustomDialog.dismiss();
    }

    /**
     * Initiates the logic of year custom dialog
     */
    private void setYearPicker() {
        // Like the month and quarter pickers, it shows the current year without setting mYearItem.
        mYearPicker.setEnabled(true);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mYearPicker.setText(Integer.toString(currentYear));
        mYear = currentYear;
        // Offers every year from 2010 to the current year; a pick updates the label, the numeric
        // year and mYearItem.
        mYearCustomDialog.setItems(getYearValueSet(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mYearItem = (String) parent.getAdapter().getItem(position);
                mYearPicker.setText(mYearItem);
                mYear = Integer.parseInt(mYearItem);
                mYearCustomDialog.dismiss();
            }
        });
    }

    /**
     * Initiates the logic of quarter custom dialog
     */
    private void setQuarterPicker() {
        // The quarter label array must hold at least four entries, in order from the first
        // quarter.
        int arrayId = R.array.service_generic_keys_quarter_labels;
        final String[] QUARTER_OPTION_SET = getResources().getStringArray(arrayId);

        mQuarterPicker.setEnabled(true);
        // Integer division groups months in threes: month index 7 (August) divided by 3 gives 2,
        // the third quarter entry.
        int currentQuarterIndex = Calendar.getInstance().get(Calendar.MONTH) / 3;
        mQuarterPicker.setText(QUARTER_OPTION_SET[currentQuarterIndex]);
        mQuarter = currentQuarterIndex;

        mQuarterCustomDialog.setItems(QUARTER_OPTION_SET, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getAdapter().getItem(position);
                onQuarterSelected(item, position);
            }
        });
    }

    /**
     * Keeps the label for onResume and the zero-based index used by getStartDate and getEndDate.
     */
    private void onQuarterSelected(String quarter, int position) {
        mQuarterItem = quarter;
        mQuarterPicker.setText(mQuarterItem);
        mQuarter = position;
        mQuarterCustomDialog.dismiss();
    }

    /**
     * Creates an array of string values between 2010 and the current year
     *
     * @return An array of string values between 2010 and the current year
     */
    private String[] getYearValueSet() {
        // The array length is LAST_YEAR minus FIRST_YEAR plus 1. With a current year three after
        // 2010 that gives four entries; a device clock before 2010 gives a negative size, and the
        // array allocation throws.
        final int FIRST_YEAR = 2010;
        final int LAST_YEAR = Calendar.getInstance().get(Calendar.YEAR);
        String[] yearSet = new String[LAST_YEAR - FIRST_YEAR + 1];

        // Two counters advance together: i fills the array from 0 while yearValue walks from
        // FIRST_YEAR to LAST_YEAR inclusive.
        for (int i = 0, yearValue = FIRST_YEAR; yearValue <= LAST_YEAR; i++, yearValue++) {
            yearSet[i] = Integer.toString(yearValue);
        }

        return yearSet;
    }

    /**
     * Initiates the logic of list-based custom dialog depending on the data
     * passed by parameters
     *
     * @param arrayId string array id
     */
    private void setPeriodTypePicker(final int arrayId) {
        // Recorded before the list is built so onResume can load the same array and replay the
        // selection.
        periodArrayId = arrayId;
        final String[] PERIOD_TYPE_OPTIONS = getResources().getStringArray(arrayId);
        mPeriodTypePicker.setEnabled(true);

        // The options array is captured by the listener, so onPeriodSelected compares against the
        // same labels the dialog showed.
        mPeriodTypeCustomDialog.setItems(PERIOD_TYPE_OPTIONS, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is stored first because onPeriodSelected reads
                // mPeriodSelected, not the clicked position.
                mPeriodSelected = (String) parent.getItemAtPosition(position);
                onPeriodSelected(PERIOD_TYPE_OPTIONS);
            }
        });
    }

    /**
     * Matching is by label against array positions 0 to 3, read as month, quarter, year and custom
     * range; any other text hides all period pickers. The arguments to
     * setVisibilityOfLayoutComponents are month, quarter, year, custom start and custom end.
     */
    private void onPeriodSelected(String[] PERIOD_TYPE_OPTIONS) {
        if (mPeriodSelected.equals(PERIOD_TYPE_OPTIONS[0])) {
            // Month periods need both a month and a year, so those two rows are shown.
            setVisibilityOfLayoutComponents(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else if (mPeriodSelected.equals(PERIOD_TYPE_OPTIONS[1])) {
            setVisibilityOfLayoutComponents(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        } else if (mPeriodSelected.equals(PERIOD_TYPE_OPTIONS[2])) {
            setVisibilityOfLayoutComponents(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        } else if (mPeriodSelected.equals(PERIOD_TYPE_OPTIONS[3])) {
            // Only the custom range hides the year, since both of its dates carry their own year.
            setVisibilityOfLayoutComponents(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        } else {
            setVisibilityOfLayoutComponents(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

        // The picker text change triggers validateForm, which then checks the fields this period
        // type requires.
        mPeriodTypePicker.setText(mPeriodSelected);
        mPeriodTypeCustomDialog.dismiss();
        //Hide warning
        warning_period.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility of the period pickers and their labels, resetting
     * the custom dates to today when a custom period is shown
     *
     * @param monthComponentVisibility       Month component visibility state
     * @param quarterComponentVisibility     Quarter component visibility state
     * @param yearComponentVisibility        Year component visibility state
     * @param periodCComponentVisibility     Period C component visibility state
     * @param periodComponentVisibility      Period component visibility state
     */
    private void setVisibilityOfLayoutComponents(int monthComponentVisibility, int quarterComponentVisibility,
                                                 int yearComponentVisibility, int periodCComponentVisibility,
                                                 int periodComponentVisibility) {
        // Pickers and their labels take the same visibility values, so each row shows or hides as
        // a whole.
        mMonthPicker.setVisibility(monthComponentVisibility);
        mQuarterPicker.setVisibility(quarterComponentVisibility);
        mYearPicker.setVisibility(yearComponentVisibility);
        mPeriodCDatePicker.setVisibility(periodCComponentVisibility);
        mPeriodDatePicker.setVisibility(periodComponentVisibility);

        // Showing either custom date resets both picker texts and all six date fields to today,
        // which is why onResume saves and restores them around onPeriodSelected.
        if (periodComponentVisibility == View.VISIBLE || periodCComponentVisibility == View.VISIBLE) {
            final String dateText = DateUtils.getCurrentDate("dd.MM.yyyy");
            mPeriodCDatePicker.setText(dateText);
            mPeriodDatePicker.setText(dateText);
            mStartDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mStartMonth = Calendar.getInstance().get(Calendar.MONTH);
            mStartYear = Calendar.getInstance().get(Calendar.YEAR);
            mEndDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mEndMonth = Calendar.getInstance().get(Calendar.MONTH);
            mEndYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        mMonthLabel.setVisibility(monthComponentVisibility);
        mQuarterLabel.setVisibility(quarterComponentVisibility);
        mYearLabel.setVisibility(yearComponentVisibility);
        mPeriodCDateLabel.setVisibility(periodCComponentVisibility);
        mPeriodDateLabel.setVisibility(periodComponentVisibility);
    }

    @Override
    public JSONObject getParamsForEDS() {
        return getParamsForOTP();
    }

    @Override
    public JSONObject getParamsForMSign() {
        // A payload is built only when an authority and a period type are chosen and, unless the
        // checkbox is ticked, a KBK is chosen too.
        if (!mTaxAuthoritiesPicker.getText().toString().isEmpty() &&
                !mPeriodTypePicker.getText().toString().isEmpty() &&
                (mUserValidationCheckbox.isChecked() || !mKbkPicker.getText().toString().isEmpty())) {
            // Labels come from the fixed period array, not periodArrayId, so the date matching
            // below assumes that array is in use.
            final String[] PERIOD_TYPE_OPTIONS = getResources().getStringArray(R.array.service_p1_10_period_type_label_set);

            JSONObject data = new JSONObject();

            try {
                data.put("declarantUin", getIIN());
                // Reads the code of the last authority stored by the drill-down, not a value
                // parsed from the picker text.
                data.put("kno", mTaxStructure.getCode());
                // The period type is matched by the picker text, the same way validateForm does.
                data.put("startDate", getStartDate(mPeriodTypePicker.getText().toString(), PERIOD_TYPE_OPTIONS, mStartDay, mStartMonth, mStartYear));
                data.put("endDate", getEndDate(mPeriodTypePicker.getText().toString(), PERIOD_TYPE_OPTIONS, mEndDay, mEndMonth, mEndYear));
                // Sent in every case, so the receiver can tell whether the rnn and kkb keys are
                // expected.
                data.put("isSelectedAllPayments", mUserValidationCheckbox.isChecked());

                // Only without the checkbox are the authority id (as a string) and a one-element
                // kkb array holding the chosen classification's id added.
                if (!mUserValidationCheckbox.isChecked()) {
                    data.put("rnn", Integer.toString(mTaxStructure.getId()));
                    JSONArray budgetList = new JSONArray();    // List with KBK options
                    budgetList.put(mBudgetClassificationSelected.id);   // Selected KBK option
                    data.put("kkb", budgetList);
                }

            } catch (JSONException e) {
                // On a JSON error the trace is printed and the partly filled object is still
                // returned.
                e.printStackTrace();
            }
            return data;
        } else {
            // Showing warnings
            if (mTaxAuthoritiesPicker.getText().toString().isEmpty())
                warning_tax.setVisibility(View.VISIBLE);
            if (mPeriodTypePicker.getText().toString().isEmpty())
                warning_period.setVisibility(View.VISIBLE);
            if (!mUserValidationCheckbox.isChecked() && mKbkPicker.getText().toString().isEmpty())
                warning_kbk.setVisibility(View.VISIBLE);
        }

        // null signals to the caller that the form was incomplete.
        return null;
    }

    @Override
    public JSONObject getParamsForOTP() {
        // Delegates to getParamsForMSign, which holds the single payload builder.
        return getParamsForMSign();
    }

    @Override
    public String getIIN() {
        // The declarant IIN is read from shared preferences rather than entered on this form.
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * Calendar.getInstance starts at now, and set(y, m, d) changes only the date, so the result
     * keeps the current time of day. Example: quarter index 2 picks MONTH_ARRAY[2] = 6, giving the
     * first of July in mYear. If no label matches, the current moment is returned.
     */
    private String getStartDate(final String periodTypeSelected, final String[] periodTypeOptions, final int day, final int month, final int year) {
        Calendar calendarObject = Calendar.getInstance();

        if (periodTypeSelected.equals(periodTypeOptions[0])) {                               // Month
            calendarObject.set(mYear, mMonth, 1);
        } else if (periodTypeSelected.equals(periodTypeOptions[1])) {                        // Quarter
            final int[] MONTH_ARRAY = new int[]{0, 3, 6, 9};
            calendarObject.set(mYear, MONTH_ARRAY[mQuarter], 1);
        } else if (periodTypeSelected.equals(periodTypeOptions[2])) {                        // Year
            calendarObject.set(mYear, Calendar.JANUARY, 1);
        } else if (periodTypeSelected.equals(periodTypeOptions[3])) {                        // Custom Date
            calendarObject.set(year, month, day);
        }

        // The value is epoch milliseconds written as a decimal string.
        return Long.toString(calendarObject.getTime().getTime());
    }

    /**
     * Like getStartDate, only the date is changed, so the current time of day carries into the
     * result.
     */
    private String getEndDate(final String periodTypeSelected, final String[] periodTypeOptions, final int day, final int month, final int year) {
        Calendar calendarObject = Calendar.getInstance();

        if (periodTypeSelected.equals(periodTypeOptions[0])) {                               // Month
            calendarObject.set(mYear, mMonth, 1);
            // Day 1 is set first so getActualMaximum measures the target month: mMonth 1 in a leap
            // year gives day 29.
            calendarObject.set(Calendar.DAY_OF_MONTH, calendarObject.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (periodTypeSelected.equals(periodTypeOptions[1])) {                        // Quarter
            // Last month of each quarter: quarter index 0 maps to month 2 (March), whose maximum
            // day is 31.
            final int[] MONTH_ARRAY = new int[]{2, 5, 8, 11};
            calendarObject.set(mYear, MONTH_ARRAY[mQuarter], 1);
            calendarObject.set(Calendar.DAY_OF_MONTH, calendarObject.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (periodTypeSelected.equals(periodTypeOptions[2])) {                        // Year
            // Year periods always end on the last day of December of mYear.
            calendarObject.set(mYear, Calendar.DECEMBER, 31);
        } else if (periodTypeSelected.equals(periodTypeOptions[3])) {                        // Custom Date
            calendarObject.set(year, month, day);
        }

        return Long.toString(calendarObject.getTime().getTime());
    }

    /**
     * Checks whether the start and end dates of the dialogs are consistent.
     *
     * @param datePicker Where to retrieve other date for comparison.
     * @return <b>true</b> if dates are consistent and <b>false</b> in any other case.
     */
    private boolean isCustomDateValid(MGOVPicker datePicker) {
        // Always compares mStart* against mEnd*; the argument only decides whether the other
        // picker is empty, in which case true is returned without comparing. Equal dates fail
        // because the comparison is strict.
        return (datePicker.getText().toString().isEmpty() ||
                (DateUtils.convertDateToMiliseconds(mStartDay, mStartMonth, mStartYear) < DateUtils.convertDateToMiliseconds(mEndDay, mEndMonth, mEndYear)));
    }

    /**
     * Creates a date picker
     *
     * @param id Date picker identifying integer value
     * @return A date picker
     */
    private DatePicker createDatePicker(int id) {
        // Starts each picker at today's date; the calendar view is hidden, and blocking descendant
        // focus keeps its inner fields from taking keyboard focus.
        Calendar c = Calendar.getInstance();

        DatePicker datePicker = new DatePicker(getActivity());
        datePicker.setId(id);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        return datePicker;
    }

    /**
     * Revalidates the form whenever the text of a picker changes.
     */
    private class TextHandler implements TextWatcher {
        /**
         * Only afterTextChanged does any work; the two earlier callbacks are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty method.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty method.
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit to any picker, including text set by code such as setMonthPicker
            // or onResume.
            validateForm();
        }
    }

    /**
     * An authority and a period type are always required; the remaining required fields depend on
     * which period label is shown. Example: quarter selected, checkbox unchecked, KBK empty gives
     * kbkPickerState false, so the button is disabled.
     */
    private void validateForm() {
        if (!isFieldInvalid(mPeriodTypePicker) && !isFieldInvalid(mTaxAuthoritiesPicker)) {
            final String[] PERIOD_TYPE_OPTIONS = getResources().getStringArray(R.array.service_p1_10_period_type_label_set);
            // A ticked checkbox counts KBK as satisfied, matching the hidden KBK row and the
            // omitted kkb key.
            boolean kbkPickerState = mUserValidationCheckbox.isChecked() ? true : (!isFieldInvalid(mKbkPicker));

            if (mPeriodTypePicker.getText().toString().equals(PERIOD_TYPE_OPTIONS[0])) {
                mSignButton.setEnabled(!isFieldInvalid(mMonthPicker) && !isFieldInvalid(mYearPicker) && (kbkPickerState));
            } else if (mPeriodTypePicker.getText().toString().equals(PERIOD_TYPE_OPTIONS[1])) {
                mSignButton.setEnabled(!isFieldInvalid(mQuarterPicker) && !isFieldInvalid(mYearPicker) && (kbkPickerState));
            } else if (mPeriodTypePicker.getText().toString().equals(PERIOD_TYPE_OPTIONS[2])) {
                mSignButton.setEnabled(!isFieldInvalid(mYearPicker) && (kbkPickerState));
            } else if (mPeriodTypePicker.getText().toString().equals(PERIOD_TYPE_OPTIONS[3])) {
                mSignButton.setEnabled(!isFieldInvalid(mPeriodCDatePicker) && !isFieldInvalid(mPeriodDatePicker) && (kbkPickerState));
            } else {
                mSignButton.setEnabled(false);
            }
        } else {
            mSignButton.setEnabled(false);
        }
    }

    /**
     * A null picker counts as invalid as well as empty text, so validateForm needs no separate
     * null checks.
     */
    private boolean isFieldInvalid(MGOVPicker defaultPicker) {
        return defaultPicker == null || defaultPicker.getText().toString() == null || defaultPicker.getText().toString().isEmpty();
    }
}
