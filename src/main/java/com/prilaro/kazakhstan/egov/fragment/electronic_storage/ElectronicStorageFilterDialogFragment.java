/*
 * Lets the user build a document filter from a start and end date, two mutually exclusive source
 * checkboxes and a document type picked by drilling down a type tree requested through Volley. The
 * current DocumentFilter arrives in the fragment arguments, is copied into the views in
 * onCreateView, and on the filter button is written back from the views and handed to the host
 * activity through OnFilterSelected. Type levels are loaded by newLoad, starting from the "core"
 * root whose list is cached in coreTypeList. Tapping an item with children loads the next level
 * into the same list dialog, while a leaf or the ready button commits the working type as the
 * selected one.
 */
package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.ElectronicStorageData;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFilter;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicDocumentTypeInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorageDocumentType;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ElectronicStorageFilterDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener {
    /**
     * Set when the start-date dialog closes, to midnight of the picked day, or taken from a
     * prefilled filter; stays null when no start date was chosen, and that null is copied into the
     * filter.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;
    private OnFilterSelected mCallback;
    private Button mButtonFilter;
    private Button mButtonClearFilter;
    private MGOVPicker mDatePickerStartTextView;
    private MGOVPicker mDatePickerEndTextView;
    private DatePicker mDatePickerStart;
    private DatePicker mDatePickerEnd;
    private CustomDialog mDateStartDialog;
    private CustomDialog mDateEndDialog;
    private CheckBox mGeneratedTV;
    private CheckBox mUploadedTV;
    private DocumentFilter documentFilter;
    private MGOVPicker mFileTypePicker;
    private CustomDialog mFileTypeCustomDialog;
    private String TAG = "ElectronicStorage";
    private final String DOCUMENT_TYPE_ROOT = "core";
    /**
     * The committed type that goes into the filter; mWorkingDocumentType is the last item tapped
     * while browsing, which decides which level loads next and becomes the selected type only on
     * commit.
     */
    private ElectronicStorageDocumentType mSelectedDocumentType;
    private ElectronicStorageDocumentType mWorkingDocumentType;
    /**
     * Root-level list kept after the first successful "core" response; null until then, and reused
     * to reset the type dialog instead of requesting the root again.
     */
    private ArrayList<ElectronicStorageDocumentType> coreTypeList;
    private ButtonWithLoader buttonReady;

    /**
     * True while a type request is in flight, reset to false on both success and error.
     */
    private boolean loading;

    /**
     * The filter is stored under "filter", which onCreate reads back; onCreateView dereferences
     * it, so a non-null filter is expected.
     */
    public static ElectronicStorageFilterDialogFragment newInstance(DocumentFilter documentFilter) {
        ElectronicStorageFilterDialogFragment fragment = new ElectronicStorageFilterDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("filter", documentFilter);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement OnFilterSelected; a failed cast is rethrown as
            // ClassCastException with the activity's name in the message.
            mCallback = (OnFilterSelected) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same object is later filled from the views and passed back to the activity, unless
        // clear replaces it.
        documentFilter = (DocumentFilter) getArguments().getSerializable("filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electronic_storage_filter, container, false);
        // Requested here, before the dialog's content view is set, because window features cannot
        // be requested after content exists.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mButtonFilter = (Button) view.findViewById(R.id.filter_button_filter);
        mButtonClearFilter = (Button) view.findViewById(R.id.filter_button_clear);
        mGeneratedTV = (CheckBox) view.findViewById(R.id.filter_generated);
        mUploadedTV = (CheckBox) view.findViewById(R.id.filter_uploaded);
        mDatePickerStartTextView = (MGOVPicker) view.findViewById(R.id.filter_date_start);
        mDatePickerEndTextView = (MGOVPicker) view.findViewById(R.id.filter_date_end);
        mFileTypePicker = (MGOVPicker) view.findViewById(R.id.file_type_picker);

        Calendar tmpCalendar = Calendar.getInstance();

        // The pickers are built in code, start at today's date and are shown inside CustomDialogs;
        // the date is read from them only when their dialog closes.
        mDatePickerStart = new DatePicker(getActivity());
        mDatePickerStart.init(tmpCalendar.get(Calendar.YEAR), tmpCalendar.get(Calendar.MONTH), tmpCalendar.get(Calendar.DAY_OF_MONTH), this);
        mDatePickerStart.setCalendarViewShown(false);
        mDatePickerStart.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mDateStartDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mDatePickerStart);
        mDatePickerStartTextView.bindDialog(mDateStartDialog);
        mDateStartDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                calendarStart = Calendar.getInstance();
                // Month is zero-based: for a day in March getMonth() returns 2, so the label adds
                // one and shows 3 in the day-month-year text.
                calendarStart.set(mDatePickerStart.getYear(), mDatePickerStart.getMonth(), mDatePickerStart.getDayOfMonth(), 0, 0, 0);
                mDatePickerStartTextView.setText(mDatePickerStart.getDayOfMonth() + "-" + (mDatePickerStart.getMonth() + 1) + "-" + mDatePickerStart.getYear());
                dialog.dismiss();
            }
        });

        mDatePickerEndTextView = (MGOVPicker) view.findViewById(R.id.filter_date_end);
        mDatePickerEnd = new DatePicker(getActivity());
        mDatePickerEnd.init(tmpCalendar.get(Calendar.YEAR), tmpCalendar.get(Calendar.MONTH), tmpCalendar.get(Calendar.DAY_OF_MONTH), this);
        mDatePickerEnd.setCalendarViewShown(false);
        mDatePickerEnd.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mDateEndDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, mDatePickerEnd);
        mDatePickerEndTextView.bindDialog(mDateEndDialog);
        mDateEndDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                calendarEnd = Calendar.getInstance();
                calendarEnd.set(mDatePickerEnd.getYear(), mDatePickerEnd.getMonth(), mDatePickerEnd.getDayOfMonth(), 0, 0, 0);
                mDatePickerEndTextView.setText(mDatePickerEnd.getDayOfMonth() + "-" + (mDatePickerEnd.getMonth() + 1) + "-" + mDatePickerEnd.getYear());
                dialog.dismiss();
            }
        });


        // Inflated with no parent just to take its first child as the ready button, which is
        // passed to the type dialog as an extra view.
        LinearLayout btn2Container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        buttonReady = (ButtonWithLoader) btn2Container.getChildAt(0);
        buttonReady.setText(R.string.ready);

        mFileTypeCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, R.layout.message_pop_up_electronic_document_upload_document_type, new View[]{btn2Container});
        mFileTypePicker.bindDialog(mFileTypeCustomDialog);
        buttonReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits whatever type was last tapped, even one with children, before closing
                // the type dialog.
                setDocumentTypeBeforeDismiss();
                mFileTypeCustomDialog.dismiss();
            }
        });

        mFileTypeCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resets the list to the root level so the next opening starts at the top of the
                // tree.
                setTypeDialogItems(coreTypeList);
            }
        });
        mButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is overwritten, so unset dates or type go into the filter as null.
                documentFilter.startCalendar = calendarStart;
                documentFilter.endCalendar = calendarEnd;
                documentFilter.generated = mGeneratedTV.isChecked();
                documentFilter.uploaded = mUploadedTV.isChecked();
                documentFilter.documentType = mSelectedDocumentType;
                mCallback.filter(documentFilter);
                dismiss();
            }
        });
        mButtonClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resets this dialog; the activity sees the empty filter only if the filter
                // button is pressed afterwards.
                documentFilter = new DocumentFilter();
                clearFilter();
            }
        });
        mGeneratedTV.setOnCheckedChangeListener(checkBoxChangeListener);
        mUploadedTV.setOnCheckedChangeListener(checkBoxChangeListener);

        // Runs after the checkbox listener is attached, so setChecked here also goes through the
        // exclusivity rule.
        populatePredefinedFilter(documentFilter);

        return view;
    }

    /**
     * Copies only the non-null fields into the views; the calendars are shared by reference with
     * the incoming filter rather than rebuilt.
     */
    private void populatePredefinedFilter(DocumentFilter documentFilter){
        if(documentFilter.documentType != null){
            mSelectedDocumentType = documentFilter.documentType;
            mFileTypePicker.setText(mSelectedDocumentType.name.getCurrentLanguageName(getActivity()));
        }
        if(documentFilter.startCalendar != null){
            mDatePickerStart.updateDate(
                    documentFilter.startCalendar.get(Calendar.YEAR),
                    documentFilter.startCalendar.get(Calendar.MONTH),
                    documentFilter.startCalendar.get(Calendar.DAY_OF_MONTH)
            );
            mDatePickerStartTextView.setText(mDatePickerStart.getDayOfMonth() + "-" + (mDatePickerStart.getMonth() + 1) + "-" + mDatePickerStart.getYear());
            calendarStart = documentFilter.startCalendar;
        }
        if(documentFilter.endCalendar!= null){
            mDatePickerEnd.updateDate(
                    documentFilter.endCalendar.get(Calendar.YEAR),
                    documentFilter.endCalendar.get(Calendar.MONTH),
                    documentFilter.endCalendar.get(Calendar.DAY_OF_MONTH)
            );
            mDatePickerEndTextView.setText(mDatePickerEnd.getDayOfMonth() + "-" + (mDatePickerEnd.getMonth() + 1) + "-" + mDatePickerEnd.getYear());
            calendarEnd = documentFilter.endCalendar;
        }
        mGeneratedTV.setChecked(documentFilter.generated);
        mUploadedTV.setChecked(documentFilter.uploaded);
    }

    /**
     * With no working type the label is cleared, but mSelectedDocumentType keeps its earlier
     * value.
     */
    private void setDocumentTypeBeforeDismiss(){
        if (mWorkingDocumentType != null) {
            mSelectedDocumentType = mWorkingDocumentType;
            mFileTypePicker.setText(mSelectedDocumentType.name.getCurrentLanguageName(getActivity()));
        } else {
            mFileTypePicker.setText(null);
        }
    }

    private void clearFilter(){
        calendarStart = null;
        calendarEnd = null;
        mSelectedDocumentType = null;
        // Clearing the working type makes the next newLoad request the root again.
        mWorkingDocumentType = null;

        if (coreTypeList != null) {
            // The root list is only reused when it was loaded; no request is made here.
            setTypeDialogItems(coreTypeList);
        }
        mDatePickerStartTextView.setText(null);
        mDatePickerEndTextView.setText(null);
        mFileTypePicker.setText(null);
        mGeneratedTV.setChecked(false);
        mUploadedTV.setChecked(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load of root types starts once the view and the type dialog built in
        // onCreateView exist.
        newLoad();
    }

    /**
     * Requests the children of the working type's code, or the root when none is tapped. While
     * waiting, the close button shows a loader and the picker and ready button are disabled.
     * Success re-enables them and replaces the dialog items. On error only the loader is hidden,
     * and closing the error dialog also dismisses this fragment.
     */
    private void newLoad() {
        final String documentTypeToRequest = getSelectedDocumentType();

        // Root types are fetched only once and then reused
        if(documentTypeToRequest.equals(DOCUMENT_TYPE_ROOT) && coreTypeList != null){
            return;
        }

        this.loading = true;
        mFileTypeCustomDialog.getCloseButton().toggleLoader(true);
        mFileTypePicker.setEnabled(false);
        buttonReady.setEnabled(false);

        ElectronicStorageData.GetElectronicStorageDocumentType(getActivity(), documentTypeToRequest, new Response.Listener<ElectronicDocumentTypeInfo>() {
            @Override
            public void onResponse(final ElectronicDocumentTypeInfo uploadDocumentTypeInfo) {
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                mFileTypePicker.setEnabled(true);
                buttonReady.setEnabled(true);

                if(documentTypeToRequest.equals(DOCUMENT_TYPE_ROOT)){
                    // Only the root response is cached; deeper levels are requested again each
                    // time they are opened.
                    coreTypeList = uploadDocumentTypeInfo.documentTypeList;
                }
                setTypeDialogItems(uploadDocumentTypeInfo.documentTypeList);
                loading = false;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);

                GlobalUtils.handleHttpError(getActivity(), volleyError, errorDialogCloseListener);

                loading = false;
            }
        });
    }

    private void setTypeDialogItems(final ArrayList<ElectronicStorageDocumentType> documentTypeList){
        // The listener indexes the same list that was turned into items, so a click position
        // always maps to the entry shown.
        mFileTypeCustomDialog.setItems(documentTypeList.toArray(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ElectronicStorageDocumentType documentType = documentTypeList.get(position);
                mWorkingDocumentType = documentType;
                // A branch loads its children into the open dialog, and a leaf commits the type
                // and closes the dialog.
                if (documentType.hasChildren) {
                    newLoad();
                }else {
                    setDocumentTypeBeforeDismiss();
                    mFileTypeCustomDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The dialog is sized to 80% of the screen width, so a 1080-pixel-wide display gives
            // 864 pixels, with height wrapping its content.
            int width = (int) (metrics.widthPixels * 0.8);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            getDialog().getWindow().setLayout(width, height);
        }
    }

    private String getSelectedDocumentType() {
        // Falls back to the "core" root code whenever nothing is being browsed.
        return mWorkingDocumentType == null ? DOCUMENT_TYPE_ROOT : mWorkingDocumentType.code;
    }

    // Keeps "generated" and "uploaded" from being checked at the same time
    private CheckBox.OnCheckedChangeListener checkBoxChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only when both boxes end up checked, and unchecks the other one. For example,
            // with generated checked and uploaded then ticked, buttonView is uploaded and
            // isChecked is true, so generated is set to false. That change fires this listener
            // again, but only one box is checked now, so it stops.
            if(mGeneratedTV.isChecked() && mUploadedTV.isChecked()){
                if(buttonView.getId() == mGeneratedTV.getId()){
                    mUploadedTV.setChecked(!isChecked);
                }else if(buttonView.getId() == mUploadedTV.getId()){
                    mGeneratedTV.setChecked(!isChecked);
                }
            }
        }
    };

    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            // Closes the error dialog and then this filter dialog too, since the type list could
            // not be loaded.
            dismiss();
        }
    };

    /**
     * Left empty; the chosen dates are read from the pickers when their dialogs close.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Implemented by the host activity, which receives the filled filter when the filter button is
     * pressed.
     */
    public interface OnFilterSelected
    {
        public void filter(DocumentFilter documentFilter);
    }
}
