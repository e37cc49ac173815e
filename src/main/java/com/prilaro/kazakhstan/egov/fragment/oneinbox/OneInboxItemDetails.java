/*
 * Shows the detail screen for one inbox entry, either a service request history record or a
 * payment history record, picked by the type given to newInstance. onCreate unpacks the item from
 * the fragment arguments and onCreateView binds the views. Each onStart then calls request(),
 * which clears the dynamic rows and rebuilds the header, message timeline, attachments and, for
 * requests, participants. For Record items it then asks the server for the request state, which
 * can add a continuation button or one sign-action button per available approval action. A
 * successful action reruns request(), and "oneinbox"-tagged requests are cancelled in onStop and
 * onDestroy.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonActionSignService;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.DownloadPdfAsyncTask;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.model.MultiLanguageText;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStatus;
import com.prilaro.kazakhstan.egov.model.approval.AvailableAction;
import com.prilaro.kazakhstan.egov.model.approval.ProcessInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.RecordInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Attachment;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.HistoryMessage;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.OneInboxNotification;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Participant;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentHistory;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentHistoryInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentMessage;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentRecord;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Record;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Resource;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OneInboxItemDetails extends BaseFragment implements View.OnClickListener,
        ButtonSignService.ButtonSignServiceInterface,
        ButtonSignService.FormValidationInterface {

    /**
     * TYPE and ITEM are the argument keys under which newInstance stores the section type and the
     * serializable record, and which getTypeNotif and onCreate read back.
     */
    public static final String TYPE = "TYPE";
    public static final String ITEM = "ITEM";
    public static final int HISTORY_DETAIL = 1;
    public static final int PAYMENT_HISTORY_DETAIL = 2;
    public static final String HISTORY_DETAIL_STATUS = "HISTORY_DETAIL_STATUS";
    public static final String PAYMENT_HISTORY = "PAYMENT_HISTORY";
    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final String ATTACHMENTS = "ATTACHMENTS";
    public static final String MESSAGES_RESOURCES = "MESSAGES_RESOURCES";
    public static final String PAYMENT_DOCUMENTS = "PAYMENT_DOCUMENTS";
    public static final String PAYMENT_MESSAGES = "PAYMENT_MESSAGES";
    public static final String PARTICIPANTS_MESSAGES = "PARTICIPANTS_MESSAGES";

    private String TAG = "OneInboxItemDetails";

    /**
     * Set in onCreate from the ITEM argument, then cast to Record or PaymentHistory by the layout
     * builders and request(), according to the section type.
     */
    private OneInboxNotification mItem;

    /**
     * Message timeline, collapsible extra messages, attachment list and participant section,
     * filled or cleared by request() and the two builders.
     */
    private LinearLayout
            mLinearLayoutMainMessage,
            mLinearLayoutMessagesMore,
            mLinearLayoutResultContainer,
            mLinearLayoutParticipantsContainer,
            mLinearLayoutParticipants;
    private TextView
            mTextViewApplicantName,
            mTextViewOpen,
            mTextViewIIN,
            mTextViewSource,
            mTextViewSourceTitle,
            mTextViewRequestNumber,
            mTextViewDate,
            mTextViewRequestDate,
            mTextViewTitle,
            mTextViewStatus;
    private ImageView mImageViewRequestState;

    /**
     * Action area and the rows inside it; request() hides and empties them, and the state
     * callbacks show them again when there is something to act on.
     */
    private LinearLayout
            linearLayoutActions,
            linearLayoutActionsItems;

    /**
     * The type must match the record class, because onCreate casts ITEM according to TYPE:
     * REQUEST_HISTORY expects a RecordInfo, PAYMENT_HISTORY a PaymentHistoryInfo, and a mismatch
     * throws ClassCastException.
     */
    public static OneInboxItemDetails newInstance(OneInboxSectionFragment.OneInboxSectionFragmentType type, RecordInfo record) {
        OneInboxItemDetails frag = new OneInboxItemDetails();
        Bundle b = new Bundle();
        b.putSerializable(TYPE, type);
        b.putSerializable(ITEM, record);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Payment counterpart of the factory above; only the argument class differs, so callers must
     * pass PAYMENT_HISTORY with this overload.
     */
    public static Fragment newInstance(OneInboxSectionFragment.OneInboxSectionFragmentType type, PaymentHistoryInfo record) {
        OneInboxItemDetails frag = new OneInboxItemDetails();
        Bundle b = new Bundle();
        b.putSerializable(TYPE, type);
        b.putSerializable(ITEM, record);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Reads the section type from the arguments on every call, so it depends on setArguments
     * having been done by newInstance.
     */
    private OneInboxSectionFragment.OneInboxSectionFragmentType getTypeNotif() {
        return (OneInboxSectionFragment.OneInboxSectionFragmentType) getArguments().getSerializable(TYPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unwraps the inner notification from the wrapper record. Only these two types assign
        // mItem; for any other type it stays null.
        switch (getTypeNotif()) {
            case REQUEST_HISTORY:
                mItem = ((RecordInfo) getArguments().getSerializable(ITEM)).requestHistory;
                break;
            case PAYMENT_HISTORY:
                mItem = ((PaymentHistoryInfo) getArguments().getSerializable(ITEM)).paymentHistory;
                break;
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_oneinbox_item_details, container, false);

        // request(), run from onStart, sets this heading again for both types, so the text shown
        // once the screen has started comes from there.
        TextView applicantInfoTitle = (TextView) rootView.findViewById(R.id.textView3);
        switch (getTypeNotif()) {
            case REQUEST_HISTORY:
                applicantInfoTitle.setText(R.string.oneinbox_history_of_appeals_applicant_title);
                break;
            case PAYMENT_HISTORY:
                break;
        }

        mLinearLayoutParticipants = (LinearLayout) rootView.findViewById(R.id.linearLayoutParticipants);

        mLinearLayoutResultContainer = (LinearLayout) rootView.findViewById(R.id.resultsContainer);

        mLinearLayoutParticipantsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutParticipantsContainer);
        mLinearLayoutMainMessage = (LinearLayout) rootView.findViewById(R.id.linearLayoutMessage);
        mLinearLayoutMessagesMore = (LinearLayout) rootView.findViewById(R.id.linearLayoutMessagesMore);
        // Later messages start collapsed; the "+"/"-" toggle in onClick shows or hides them.
        mLinearLayoutMessagesMore.setVisibility(View.GONE);

        mTextViewIIN = (TextView) rootView.findViewById(R.id.textViewIIN);
        linearLayoutActions = (LinearLayout) rootView.findViewById(R.id.linearLayoutActions);
        linearLayoutActionsItems = (LinearLayout) rootView.findViewById(R.id.linearLayoutActionsItems);
        // The applicant name lives in a different view for each type, inside the appeal or payment
        // section that request() makes visible.
        switch (getTypeNotif()) {
            case REQUEST_HISTORY:
                mTextViewApplicantName = (TextView) rootView.findViewById(R.id.textViewApplicantName);
                break;
            case PAYMENT_HISTORY:
                mTextViewApplicantName = (TextView) rootView.findViewById(R.id.textViewApplicantName_payment);
                break;
        }

        mTextViewSource = (TextView) rootView.findViewById(R.id.textViewSource);
        mTextViewSourceTitle = (TextView) rootView.findViewById(R.id.textViewSourceTitle);
        mTextViewRequestNumber = (TextView) rootView.findViewById(R.id.textViewRequestNumber);
        mTextViewDate = (TextView) rootView.findViewById(R.id.textViewDate);
        mTextViewRequestDate = (TextView) rootView.findViewById(R.id.textViewRequestDate);
        mTextViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        mTextViewStatus = (TextView) rootView.findViewById(R.id.textViewStatus);
        mImageViewRequestState = (ImageView) rootView.findViewById(R.id.imageViewRequestState);
        mTextViewOpen = (TextView) rootView.findViewById(R.id.textViewOpen);
        // Clicks on the toggle go to this fragment's onClick.
        mTextViewOpen.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds on every start, including the return from a fragment opened through startFragment,
     * since that replaces this one and puts it on the back stack.
     */
    @Override
    public void onStart() {
        super.onStart();
        request();
    }

    /**
     * Drops pending requests tagged "oneinbox" in the shared Volley queue so callbacks do not run
     * against a stopped fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }

    /**
     * Clears every dynamically added row before rebuilding so that repeated calls from onStart or
     * after an action do not duplicate messages, files, participants or buttons.
     */
    private void request() {
        // The attachment rows of the first message sit in a container that is a sibling of the
        // main message layout, so it is found through the parent and emptied too.
        mLinearLayoutMessagesMore.removeAllViews();
        ((LinearLayout) ((LinearLayout) mLinearLayoutMainMessage.getParent()).findViewById(R.id.linearLayoutMessagesContainer)).removeAllViews();
        mLinearLayoutResultContainer.removeAllViews();
        mLinearLayoutParticipantsContainer.removeAllViews();
        linearLayoutActions.setVisibility(View.GONE);
        linearLayoutActionsItems.removeAllViews();
        switch (getTypeNotif()) {
            case REQUEST_HISTORY:
                // Shows the section for the current type, hides the other one, sets the matching
                // heading and fills the static content before any network call.
                getView().findViewById(R.id.appeal_layout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.payment_layout).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.textView3)).setText(getString(R.string.title_applicant_info));
                BuildHistoryDetailLayout();
                break;
            case PAYMENT_HISTORY:
                getView().findViewById(R.id.appeal_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.payment_layout).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.textView3)).setText(getString(R.string.title_benefeciary_info));
                BuildPaymentHistoryDetailLayout();
                break;
        }

        // Only service request records have a server-side state, so payment items stop after their
        // layout is built.
        if (mItem instanceof Record) {
            final Record record = (Record) mItem;

            // Asks for the request's current state by service code and request number; the answer
            // decides which action controls, if any, appear.
            ServiceRequestData.getState(getActivity(),
                    record.serviceCode,
                    record.number,
                    new Response.Listener<RequestState>() {

                        @Override
                        public void onResponse(final RequestState requestState) {

                            // Services with the 25-07 prefix take this branch only when a state
                            // came back. They get a continuation button only while
                            // WAITING_FOR_APPROVAL, and any other status adds nothing.
                            if (requestState != null && record.serviceCode.equals(ServicePrefixEnum.P25_07.get())) {

                                // services 25-07 multicontinuation
                                if (requestState.getStatus() == RequestStatus.WAITING_FOR_APPROVAL) {
                                    process2507Continuation(record, requestState);
                                }

                            } else {

                                // Other services need a non-empty list of approval process infos;
                                // only the first entry is used, and nothing is shown when its
                                // request number is empty.
                                if (requestState != null && requestState.getApprovalProcessInfos() != null && requestState.getApprovalProcessInfos().length > 0) {

                                    RequestState.ProcessInfo processInfo = requestState.getApprovalProcessInfos()[0];

                                    if (!TextUtils.isEmpty(processInfo.getRequestNumber())) {

                                        final String processId = processInfo.getRequestNumber();

                                        // The first process info's request number acts as the
                                        // process id, and the full process info fetched with it
                                        // lists the actions the user can take.
                                        OneInboxData.getProcessInfo(getActivity(),
                                                record.serviceCode,
                                                record.number,
                                                processInfo.getRequestNumber(),
                                                new Response.Listener<ProcessInfo>() {

                                                    @Override
                                                    public void onResponse(ProcessInfo processInfo) {

                                                        // Hands the record's number, service code and name
                                                        // to the action builder so each button can submit
                                                        // against this request.
                                                        processProcessInfo(processInfo, record.number, processId, record.serviceCode, record.serviceName);

                                                    }
                                                },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        volleyError.printStackTrace();
                                                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                                                    }
                                                });

                                    }

                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            // A 404 response, or an error with no network response at all, is not
                            // reported to the user; other HTTP errors go through the shared
                            // handler.
                            if (volleyError.networkResponse != null &&
                                    volleyError.networkResponse.statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                                GlobalUtils.handleHttpError(getActivity(), volleyError);
                            }
                        }
                    });

        }

    }

    /**
     * Adds one continuation row. Its button restarts the service flow in continuation mode, using
     * the application code and names from the fetched state rather than from the record.
     */
    private void process2507Continuation(final Record record, final RequestState requestState) {

        linearLayoutActions.setVisibility(View.VISIBLE);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_action_25_07, null);
        linearLayoutActionsItems.addView(layout);

        layout.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds the multi-language service name that becomes the action bar title and is
                // passed to the started activity.
                MultiLanguageName name = new MultiLanguageName();
                name.en = requestState.getNameKz();
                name.kk = requestState.getNameKz();
                name.ru = requestState.getNameRu();

                Bundle bundle = new Bundle();
                // The original request number travels in the extras so the started flow knows
                // which request it continues.
                bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, record.number);
                bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, requestState.getApplicationCode());
                bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, name.toString());

                BaseServiceActivity.start((BaseActivity) getActivity(),
                        requestState.getApplicationCode(),
                        name,
                        BaseServiceActivity.StartActivityFrom.CONTINUATION,
                        bundle);
            }

        });

    }

    /**
     * Adds one sign-action row per available action. When availableActions is null the action area
     * stays hidden, as request() left it.
     */
    private void processProcessInfo(ProcessInfo processInfo,
                                    String requestNumber,
                                    String processId,
                                    String serviceCode,
                                    MultiLanguageText serviceName) {

        if (processInfo.availableActions != null) {

            linearLayoutActions.setVisibility(View.VISIBLE);

            for (AvailableAction availableAction : processInfo.availableActions) {

                FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_action, null);

                // Each button carries the action together with the request number, process id,
                // service name and code it needs to perform the action itself.
                ButtonActionSignService b = (ButtonActionSignService) layout.findViewById(R.id.button);
                b.setAvailableAction(availableAction);
                b.setRequestNumber(requestNumber);
                b.setProcessId(processId);
                b.setServiceName(serviceName);
                b.serServiceCode(serviceCode);

                // The button label is the action's own name text.
                b.setText(availableAction.action.name.toString());
                // After an action succeeds without an EDS signature, the area is hidden and
                // request() reloads the screen, which also clears these rows so fresh actions can
                // replace them.
                b.setOnSuccessfulWithoutEDSListener(new ButtonActionSignService.OnSuccessfulWithoutEDSListener() {

                    @Override
                    public void onSuccesfulAction() {
                        linearLayoutActions.setVisibility(View.GONE);
                        request();
                    }

                });

                linearLayoutActionsItems.addView(layout);

            }

        }

    }

    /**
     * Cancels the tagged requests again when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }


    /**
     * Fills the request layout from mItem as a Record. Message 0 goes into the fixed main layout
     * and each later message gets an inflated row in the collapsible container; with 3 messages, 1
     * fills the main layout and 2 rows go under the toggle.
     */
    private void BuildHistoryDetailLayout() {
        mTextViewIIN.setText(((Record) mItem).applicantIinbin);
        mTextViewApplicantName.setText(((Record) mItem).applicantFullname);
        mTextViewSource.setText(((Record) mItem).displaySystem.name.getCurrentLanguageName(getActivity()));
        mTextViewRequestNumber.setText(((Record) mItem).number);

        mTextViewRequestDate.setText(getDateFromLong(((Record) mItem).date));
        mTextViewTitle.setText(((Record) mItem).serviceName.getCurrentLanguageName(getActivity()));
        for (int i = 0; i < ((Record) mItem).messageHistory.size(); i++) {

            final HistoryMessage histDetailStatus = ((Record) mItem).messageHistory.get(i);
            LinearLayout mainContainer;
            // Each row shows a status icon, the status text, the source system's short name and
            // the formatted date, the last two prefixed with ": ".
            if (i == 0) {

                mainContainer = mLinearLayoutMainMessage;
            } else {

                mainContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_one_inbox_item_details, null);
                mLinearLayoutMessagesMore.addView(mainContainer);
            }

            ((ImageView) mainContainer.findViewById(R.id.imageViewRequestState)).setBackgroundResource(histDetailStatus.getDrawableIDByStatus());
            ((TextView) mainContainer.findViewById(R.id.textViewStatus)).setText(histDetailStatus.status.getCurrentLanguageName(getActivity()));
            ((TextView) mainContainer.findViewById(R.id.textViewSourceTitle)).setText(": " + histDetailStatus.displaySystem.miniName.getCurrentLanguageName(getActivity()));
            ((TextView) mainContainer.findViewById(R.id.textViewDate)).setText(": " + getDateFromLong(histDetailStatus.date));

            // Each message row opens that message in a web view fragment; histDetailStatus is a
            // per-iteration final so each listener keeps its own message.
            mainContainer.findViewById(R.id.linearLayoutMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFragment(OneInboxWebViewFragment.newInstance((Record) mItem, histDetailStatus, getActivity()));
                }
            });

            // Only resources whose messageHistory equals this message's id become file rows under
            // the message.
            if (histDetailStatus.historyResource != null) {

                for (final Resource msgResource : histDetailStatus.historyResource) {
                    if (histDetailStatus.id == msgResource.messageHistory) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                        // The file name language follows the link: a link containing "kk" shows
                        // the Kazakh text, otherwise one containing "ru" shows the Russian text,
                        // otherwise the current app language. Since "kk" is tested first, a link
                        // containing both shows Kazakh.
                        if (msgResource.resourceLink.contains("kk")) {
                            ((TextView) view.findViewById(R.id.textViewName)).setText(msgResource.resourceName.kkText);
                        } else if (msgResource.resourceLink.contains("ru")) {
                            ((TextView) view.findViewById(R.id.textViewName)).setText(msgResource.resourceName.ruText);
                        } else
                            ((TextView) view.findViewById(R.id.textViewName)).setText(msgResource.resourceName.getCurrentLanguageName(getActivity()));
                        // Rows for the first message go to the sibling container found through the
                        // parent; rows for later messages go into the container inside their own
                        // inflated row.
                        if (mainContainer == mLinearLayoutMainMessage) {

                            ((LinearLayout) ((LinearLayout) mainContainer.getParent()).findViewById(R.id.linearLayoutMessagesContainer)).addView(view);
                        } else {

                            ((LinearLayout) mainContainer.findViewById(R.id.linearLayoutMessagesContainer)).addView(view);
                        }

                        // Tapping a file row downloads its link under the name in the current
                        // language.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DownloadPdfAsyncTask task = new DownloadPdfAsyncTask(getActivity(), msgResource.resourceLink, msgResource.resourceName.getCurrentLanguageName(getActivity()), false);
                                task.execute();
                            }
                        });
                    }
                }

            }
        }

        // The record's attachments become tappable download rows; a null or empty list shows a
        // single centred "no attachments" label instead.
        if (((Record) mItem).attachments != null && ((Record) mItem).attachments.size() != 0) {

            for (final Attachment at : ((Record) mItem).attachments) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                ((TextView) view.findViewById(R.id.textViewName)).setText(at.resourceName.getCurrentLanguageName(getActivity()));
                mLinearLayoutResultContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadPdfAsyncTask task = new DownloadPdfAsyncTask(getActivity(), at.resourceLink, at.resourceName.getCurrentLanguageName(getActivity()), false);
                        task.execute();
                    }
                });

            }

        } else {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.no_attachments));
            textView.setPadding(20, 20, 20, 20);
            // Padding values are in pixels, not dp.
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutResultContainer.addView(textView);
        }

        // With no participants a single centred placeholder is shown; otherwise each participant's
        // full name gets its own padded TextView.
        if (((Record) mItem).participants == null || ((Record) mItem).participants.size() == 0) {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.title_unique_participant));
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutParticipantsContainer.addView(textView);
        } else {
            if (((Record) mItem).participants.size() > 0) {
                ArrayList<Participant> participantsList = ((Record) mItem).participants;
                for (int i = 0; i < participantsList.size(); i++) {
                    TextView textView = new TextView(getActivity());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setText(participantsList.get(i).applicantFullname);
                    textView.setPadding(20, 20, 20, 20);

                    mLinearLayoutParticipantsContainer.addView(textView);
                }
            }
        }
    }

    /**
     * Fills the payment layout from mItem as a PaymentHistory. Participants are hidden, the IIN
     * comes from the stored user profile, and the source is shown as "--" because payments carry
     * no display system.
     */
    private void BuildPaymentHistoryDetailLayout() {
        mLinearLayoutParticipants.setVisibility(View.GONE);
        mTextViewIIN.setText(SharedPreferencesUtils.getIin(getActivity()));
        mTextViewApplicantName.setText(((PaymentHistory) mItem).beneficiaryName.toString());
        mTextViewSource.setText("--");
        mTextViewRequestNumber.setText(((PaymentHistory) mItem).orderNumber);

        mTextViewRequestDate.setText(getDateFromLong(((PaymentHistory) mItem).date));
        mTextViewTitle.setText(((PaymentHistory) mItem).serviceName.getCurrentLanguageName(getActivity()));
        // Same timeline scheme as the request layout: the first message fills the main layout and
        // later ones go into collapsible rows, but each row's source line shows the service name
        // and the icon comes from the unified status.
        for (int i = 0; i < ((PaymentHistory) mItem).paymentMessageHistoryList.size(); i++) {

            final PaymentMessage paymentMessage = ((PaymentHistory) mItem).paymentMessageHistoryList.get(i);
            LinearLayout mainContainer;
            if (i == 0) {

                mainContainer = mLinearLayoutMainMessage;
            } else {

                mainContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_one_inbox_item_details, null);
                mLinearLayoutMessagesMore.addView(mainContainer);
            }

            ((ImageView) mainContainer.findViewById(R.id.imageViewRequestState)).setBackgroundResource(paymentMessage.getDrawableIDByUnifiedStatus());
            ((TextView) mainContainer.findViewById(R.id.textViewStatus)).setText(paymentMessage.status.getCurrentLanguageName(getActivity()));
            ((TextView) mainContainer.findViewById(R.id.textViewSourceTitle)).setText(": " + ((PaymentHistory) mItem).serviceName.getCurrentLanguageName(getActivity()));
            ((TextView) mainContainer.findViewById(R.id.textViewDate)).setText(": " + getDateFromLong(paymentMessage.date));

            // Each payment message opens in the web view fragment with its parent payment history.
            mainContainer.findViewById(R.id.linearLayoutMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFragment(OneInboxWebViewFragment.newInstance((PaymentHistory) mItem, paymentMessage, getActivity()));
                }
            });

        }

        // Payment documents become download rows, with a "no attachments" label when the list is
        // null or empty; the download task gets true as its last argument where the request
        // history rows pass false.
        if (((PaymentHistory) mItem).paymentDocumentList != null && ((PaymentHistory) mItem).paymentDocumentList.size() != 0) {

            for (final PaymentRecord pm : ((PaymentHistory) mItem).paymentDocumentList) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_file_name, null);
                ((TextView) view.findViewById(R.id.textViewName)).setText(pm.name.getCurrentLanguageName(getActivity()));

                mLinearLayoutResultContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadPdfAsyncTask task = new DownloadPdfAsyncTask(getActivity(), pm.link, pm.name.getCurrentLanguageName(getActivity()), true);
                        task.execute();
                    }
                });

            }

        } else {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(getString(R.string.no_attachments));
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            mLinearLayoutResultContainer.addView(textView);
        }


    }


    /**
     * Formats epoch milliseconds as day.month.four-digit year in the device's default time zone
     * and locale; for example 0 gives "01.01.1970" when the zone is UTC. A new formatter is made
     * per call.
     */
    public String getDateFromLong(long date) {

        final String DATE_FORMAT = "dd.MM.yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        return simpleDateFormat.format(new Date(date)).toString();
    }

    /**
     * Replaces the content of R.id.container and adds the transaction to the back stack, so Back
     * returns here and onStart runs request() again.
     */
    private void startFragment(Fragment frag) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, frag)
                .commit();
    }


    /**
     * Only the "+"/"-" toggle is handled: it flips the visibility of the extra messages and shows
     * "-" while they are expanded, "+" while collapsed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewOpen:
                if (mLinearLayoutMessagesMore.getVisibility() == View.VISIBLE) {
                    mLinearLayoutMessagesMore.setVisibility(View.GONE);
                    mTextViewOpen.setText("+");
                } else {
                    mLinearLayoutMessagesMore.setVisibility(View.VISIBLE);
                    mTextViewOpen.setText("-");
                }
                break;
        }
    }

    /**
     * The sign-service callbacks get no parameters from this screen: the three param getters
     * return null unconditionally.
     */
    @Override
    public JSONObject getParamsForEDS() {
        return null;
    }

    @Override
    public JSONObject getParamsForMSign() {
        return null;
    }

    @Override
    public JSONObject getParamsForOTP() {
        return null;
    }

    /**
     * The IIN used for signing is the one kept in shared preferences for the current user.
     */
    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    /**
     * There is no form on this screen, so validation always passes.
     */
    @Override
    public boolean isFormValid() {
        return true;
    }

}
