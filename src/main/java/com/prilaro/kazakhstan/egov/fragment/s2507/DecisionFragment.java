/*
 * Lets the user accept or reject a vacancy approval tied to a request number, then polls for a
 * generated application document and submits a start-process request that is also signed. onCreate
 * builds two request bodies from the request number in the arguments and the stored IIN.
 * onViewCreated fetches the vacancy, which supplies the vacancy code used by the confirm and
 * reject calls. A successful decision calls step2, which polls every three seconds through a
 * Handler until the document arrives; onPause and onResume stop and restart that loop. The start
 * action fills the body, triggers the sign button and posts the same body, which the signing
 * callbacks serialize again through getJsonToSign.
 */
package com.prilaro.kazakhstan.egov.fragment.s2507;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.DownloadPdfAsyncTask;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.s2016.ApplicationAboutRecruiting;
import com.prilaro.kazakhstan.egov.model.s2016.DataRequestP2507;
import com.prilaro.kazakhstan.egov.model.s2016.DecisionRequest2507;
import com.prilaro.kazakhstan.egov.model.s2016.DocumentDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.GeneratedDocumentResponse;
import com.prilaro.kazakhstan.egov.model.s2016.PersonalDataBlock;
import com.prilaro.kazakhstan.egov.model.s2016.PersonalDataBlockJsonSerializer;
import com.prilaro.kazakhstan.egov.model.s2016.ProcessInformation;
import com.prilaro.kazakhstan.egov.model.s2016.Request2;
import com.prilaro.kazakhstan.egov.model.s2016.VacancyApprovalResponse;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, signing callback and form validator, so ButtonSignService calls
 * back into this fragment for the data to sign.
 */
public class DecisionFragment extends ServiceInformationFragment implements View.OnClickListener, ButtonSignService.ButtonSignServiceInterface, ButtonSignService.FormValidationInterface {

    /**
     * Read once from the arguments and reused in every request URL and in both request bodies.
     */
    private String mRequestNumber;
    /**
     * Carries the request number and vacancy code that postDecisionYes and postDecisionNo place in
     * their URLs.
     */
    private DecisionRequest2507 decisionRequest2507;
    /**
     * The body for startProcess and also the exact data returned for signing, so both see the same
     * result and document fields.
     */
    private DataRequestP2507 dataRequestP2507;

    private ButtonWithLoader buttonConfirm;
    private ButtonWithLoader buttonReject;
    private View layout1;
    private View layout2;
    private ButtonWithLoader buttonStartProcess;
    private ButtonWithLoader buttonViewGeneratedDocument;
    private ButtonSignService buttonSignService;
    private RadioGroup radioGroup;
    private TextView messageTextView;
    /**
     * Stays null until polling gets a non-null response; the view button, the start button and the
     * onViewCreated branch all depend on it.
     */
    private GeneratedDocumentResponse generatedDocumentResponse;
    private VacancyApprovalResponse vacancyApprovalResponse;
    /**
     * Created in onCreate on the main thread, so polling callbacks run on the UI thread.
     */
    private Handler handler;
    /**
     * True from step2 until polling gets a document or an error; onResume reads it to decide
     * whether to restart the loop.
     */
    private boolean pollingDocument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does; without them getArguments() returns
        // null and this line throws.
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        decisionRequest2507 = new DecisionRequest2507();
        decisionRequest2507.requestNumber = mRequestNumber;
        dataRequestP2507 = new DataRequestP2507();
        // Only request2 is filled; request1 is sent as null.
        dataRequestP2507.request1 = null;
        dataRequestP2507.request2 = new Request2();
        dataRequestP2507.requestNumber = mRequestNumber;
        // The declarant IIN is taken from shared preferences once, at creation.
        dataRequestP2507.declarantUin = SharedPreferencesUtils.getIin(getActivity());
        dataRequestP2507.request2.applicationAboutRecruiting = new ApplicationAboutRecruiting();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_25_07_decision_fragment, container, false);
        layout1 = view.findViewById(R.id.layout_1);
        layout2 = view.findViewById(R.id.layout_2);
        messageTextView = (TextView) view.findViewById(R.id.message_textview);
        buttonStartProcess = (ButtonWithLoader) view.findViewById(R.id.start_process);
        buttonStartProcess.setOnClickListener(this);
        buttonConfirm = (ButtonWithLoader) view.findViewById(R.id.button_confirm);
        buttonReject = (ButtonWithLoader) view.findViewById(R.id.button_reject);

        buttonSignService = (ButtonSignService) view.findViewById(R.id.sign_button);
        // The fragment is passed twice, once as the sign callback and once as the form validator,
        // together with the service prefix and title.
        buttonSignService.setCallback(this, this, getServicePrefix(), getActionBarTitle());
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        buttonViewGeneratedDocument = (ButtonWithLoader) view.findViewById(R.id.view_generated_document);
        buttonConfirm.setOnClickListener(this);
        buttonReject.setOnClickListener(this);
        buttonViewGeneratedDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until polling has stored the document.
                if (generatedDocumentResponse != null) {
                    // Downloads the PDF from the document's URL, passing its toString() and false
                    // as the other arguments.
                    DownloadPdfAsyncTask asyncTask = new DownloadPdfAsyncTask(getActivity(), generatedDocumentResponse.getUrl(), generatedDocumentResponse.toString(), false);
                    asyncTask.execute();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is rebuilt on the same instance after the document arrived and the vacancy
        // code is known, the cached vacancy response is reused instead of fetching again.
        if (generatedDocumentResponse != null && !TextUtils.isEmpty(decisionRequest2507.vacancyCode)) {
            onVacancyApprovalAvailable(vacancyApprovalResponse);
        } else {
            requestVacancyForApproval(mRequestNumber);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending poll while paused; pollingDocument is left as is, so onResume can
        // pick the loop up again.
        handler.removeCallbacks(requestDocumentUntilReceived);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pollingDocument) {
            // Removing first keeps only one pending poll, so resuming does not start a second
            // chain.
            handler.removeCallbacks(requestDocumentUntilReceived);
            handler.post(requestDocumentUntilReceived);
        }
    }

    private void requestVacancyForApproval(String mRequestNumber) {
        // Both decision buttons show loaders until the vacancy arrives, which keeps them waiting
        // while the vacancy code is still unset.
        buttonConfirm.toggleLoader(true);
        buttonReject.toggleLoader(true);
        getVacancyForApproval(getActivity(), mRequestNumber, new Response.Listener<VacancyApprovalResponse>() {
                    @Override
                    public void onResponse(VacancyApprovalResponse response) {
                        // A null body or a detached fragment ends the callback without touching
                        // the views.
                        if (response == null || getActivity() == null) {
                            return;
                        }
                        onVacancyApprovalAvailable(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null)
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                }
        );
    }

    private void onVacancyApprovalAvailable(VacancyApprovalResponse response) {
        this.vacancyApprovalResponse = response;
        // The decision URLs read this vacancy code, and onViewCreated checks it to choose the
        // cached path.
        this.decisionRequest2507.vacancyCode = response.vacancy;
        // A missing notification text is shown as an empty string rather than passing null to
        // setText.
        this.messageTextView.setText(response.notificationText == null ? "" : response.notificationText.toString());
        buttonConfirm.toggleLoader(false);
        buttonReject.toggleLoader(false);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P25_07.get();
    }

    @Override
    public void onClick(final View v) {
        // Dispatch compares view IDs, so each of the three buttons must keep its own layout ID.
        if (v.getId() == buttonStartProcess.getId()) {
            startProcess();
        } else if (v.getId() == buttonConfirm.getId()) {
            postDecisionYes();
        } else if (v.getId() == buttonReject.getId()) {
            postDecisionNo();
        }
    }

    private void postDecisionYes() {
        buttonConfirm.toggleLoader(true);
        // The other decision button is disabled so only one decision is in flight; the error path
        // enables it again.
        buttonReject.setEnabled(false);
        postDecisionYes(getActivity(), decisionRequest2507, new Response.Listener<ProcessInformation>() {
            @Override
            public void onResponse(ProcessInformation response) {
                // Any successful response moves on to the document step; the response body is not
                // read.
                if (getActivity() != null)
                    step2();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    buttonConfirm.toggleLoader(false);
                    buttonReject.setEnabled(true);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
            }
        });
    }

    private void postDecisionNo() {
        buttonReject.toggleLoader(true);
        buttonConfirm.setEnabled(false);
        postDecisionNo(getActivity(), decisionRequest2507, new Response.Listener<ProcessInformation>() {
            @Override
            public void onResponse(ProcessInformation response) {
                if (getActivity() != null) {
                    // A rejection shows the document step and also sends startProcess with result
                    // false at once, without waiting for the document.
                    step2();
                    postStartProcessGenerateApplication(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    buttonReject.toggleLoader(false);
                    buttonConfirm.setEnabled(true);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
            }
        });
    }

    private void startProcess() {
        buttonStartProcess.toggleLoader(true);
        // The radio choice picks the result that is sent; confirm and reject map to true and
        // false.
        if (radioGroup.getCheckedRadioButtonId() == R.id.confirm) {
            postStartProcessGenerateApplication(true);
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.reject) {
            // If neither option is checked, nothing is sent and the loader is switched off again.
            postStartProcessGenerateApplication(false);
        } else {
            buttonStartProcess.toggleLoader(false);
        }
    }

    private void postStartProcessGenerateApplication(boolean result) {
        // The result is written into the shared body before signing and posting, so both serialize
        // the updated value.
        dataRequestP2507.request2.applicationAboutRecruiting.result = result;
        if (result) {
            // Only an accepted result attaches a document block, built from the polled document's
            // id and a sheet count of one.
            dataRequestP2507.request2.applicationAboutRecruiting.docZayav = new DocumentDataBlock();
            dataRequestP2507.request2.applicationAboutRecruiting.docZayav.fileID = generatedDocumentResponse.id;
            dataRequestP2507.request2.applicationAboutRecruiting.docZayav.numberOfSheets = BigInteger.ONE;
        }
        // Starts signing through the sign button, which asks getParamsFor* for JSON and so
        // serializes the body filled above; filling it after this call would sign older data.
        buttonSignService.performClick();
        // Further viewing and decisions are blocked while the request runs; the error path enables
        // viewing again.
        buttonViewGeneratedDocument.setEnabled(false);
        buttonConfirm.toggleLoader(true);
        buttonReject.setEnabled(false);

        // Posts the same body to startProcess alongside the signing flow.
        postStartProcessGenerateApplication(getActivity(), dataRequestP2507, new Response.Listener<ProcessInformation>() {
            @Override
            public void onResponse(ProcessInformation response) {
                // On success nothing more is done here; the UI stays in its blocked state.
                if (getActivity() == null) {
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    // The decision is already posted, so only the start button is freed, and only
                    // once the polled document is there.
                    buttonStartProcess.toggleLoader(false);
                    buttonStartProcess.setEnabled(generatedDocumentResponse != null);
                    buttonViewGeneratedDocument.setEnabled(true);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
            }
        });

    }

    /**
     * Swaps the visible layout, marks polling as active and queues the first poll with no delay.
     */
    private void step2() {
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);
        pollingDocument = true;
        handler.postDelayed(requestDocumentUntilReceived, 0);
    }

    // Polls for the generated document until the server returns it
    private Runnable requestDocumentUntilReceived = new Runnable() {
        @Override
        public void run() {
            // Each run makes one request; the next run is queued only from the response handler,
            // so polls never overlap.
            requestGeneratedApplication();
        }
    };

    private void requestGeneratedApplication() {
        // Once a document is stored no request is made, so a leftover queued run does nothing.
        if (generatedDocumentResponse == null) {
            buttonViewGeneratedDocument.toggleLoader(true);
            // The start button stays disabled while the document is missing, since an accepted
            // start needs its id.
            buttonStartProcess.setEnabled(false);
            getGeneratedApplicationDocument(mRequestNumber, new Response.Listener<GeneratedDocumentResponse>() {
                @Override
                public void onResponse(GeneratedDocumentResponse response) {
                    if (getActivity() != null) {
                        if (response == null) {
                            // A null response means the document is not ready; the next try is
                            // queued after 3000 ms. For example, if the third response has the
                            // document, requests go out at about 0, 3 and 6 seconds plus network
                            // time.
                            handler.postDelayed(requestDocumentUntilReceived, 3000l);
                        } else {
                            pollingDocument = false;
                            // The document has arrived: polling ends, the start button is enabled
                            // and the document is kept for viewing and for docZayav.
                            buttonStartProcess.setEnabled(true);
                            generatedDocumentResponse = response;
                            buttonViewGeneratedDocument.toggleLoader(false);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (getActivity() != null) {
                        // A failed poll ends the loop with no retry, and the start button stays
                        // disabled.
                        pollingDocument = false;
                        buttonViewGeneratedDocument.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                }
            });
        }
    }

    private MgovRequest<GeneratedDocumentResponse> getGeneratedApplicationDocument(String requestNumber, Response.Listener<GeneratedDocumentResponse> success, Response.ErrorListener error) {
        int method = Request.Method.GET;
        // The request number goes into the query string of a GET, so no body is sent.
        final String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/app/getGeneratedDocument/2?requestNumber=" + requestNumber;
        String params = null;
        // A TypeToken type is used here, while the other requests pass a Class; both go to
        // MgovRequest.
        final Type type = new TypeToken<GeneratedDocumentResponse>() {
        }.getType();
        MgovRequest<GeneratedDocumentResponse> stringRequest = new MgovRequest<>(getActivity(), method, type, url, params, success, error);
        // The service prefix tag groups every request from this fragment, so Volley can cancel
        // them together by that tag.
        stringRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
        return stringRequest;
    }

    private MgovRequest<VacancyApprovalResponse> getVacancyForApproval(Context context, String requestNumber, Response.Listener<VacancyApprovalResponse> success, Response.ErrorListener error) {
        int method = Request.Method.POST;
        // Sent as a POST with no body; the request number is passed only in the query string.
        final String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/app/vacancyForApproval?requestNumber=" + requestNumber;
        String params = null;
        Class<VacancyApprovalResponse> type = VacancyApprovalResponse.class;
        MgovRequest<VacancyApprovalResponse> stringRequest = new MgovRequest<>(context, method, type, url, params, success, error);
        stringRequest.setTag(getServicePrefix());
        RequestManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
        return stringRequest;
    }

    public MgovRequest<ProcessInformation> postDecisionNo(Context context, DecisionRequest2507 body, Response.Listener<ProcessInformation> success, Response.ErrorListener error) {
        int method = Request.Method.POST;
        // The rejection is sent entirely in the query string, built from the request number and
        // the vacancy code set by onVacancyApprovalAvailable.
        final String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/app/userDecisionNo?requestNumber=" + body.requestNumber + "&vacancyCode=" + body.vacancyCode;
        String params = null;
        Class<ProcessInformation> type = ProcessInformation.class;
        MgovRequest<ProcessInformation> stringRequest = new MgovRequest<>(context, method, type, url, params, success, error);
        stringRequest.setTag(getServicePrefix());
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        return stringRequest;
    }

    public MgovRequest<ProcessInformation> postDecisionYes(Context context, DecisionRequest2507 body, Response.Listener<ProcessInformation> success, Response.ErrorListener error) {
        int method = Request.Method.POST;
        // Same as the rejection call except for the endpoint path.
        final String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/app/userDecisionYes?requestNumber=" + body.requestNumber + "&vacancyCode=" + body.vacancyCode;
        String params = null;
        Class<ProcessInformation> type = ProcessInformation.class;
        MgovRequest<ProcessInformation> stringRequest = new MgovRequest<>(context, method, type, url, params, success, error);
        stringRequest.setTag(getServicePrefix());
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        return stringRequest;
    }

    public MgovRequest<ProcessInformation> postStartProcessGenerateApplication(Context context, DataRequestP2507 body, Response.Listener<ProcessInformation> success, Response.ErrorListener error) {
        int method = Request.Method.POST;
        final String url = UrlEnum.HTTP_GW_BASE_PATH.get() + "/e-services/" + getServicePrefix() + "/rest/app/startProcess";
        GsonBuilder builder = new GsonBuilder();
        // The same serializer setup is used in getJsonToSign, so the posted body and the signed
        // JSON are produced the same way.
        builder.registerTypeAdapter(PersonalDataBlock.class, new PersonalDataBlockJsonSerializer());
        Class<ProcessInformation> type = ProcessInformation.class;
        Gson gson = builder.create();
        String params = gson.toJson(body).toString();
        MgovRequest<ProcessInformation> stringRequest = new MgovRequest<>(context, method, type, url, params, success, error);
        stringRequest.setTag(getServicePrefix());
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
        return stringRequest;
    }

    /**
     * The bundle must carry EXTRA_REQUEST_NUMBER, which onCreate reads.
     */
    public static DecisionFragment newInstance(Bundle bundle) {
        DecisionFragment fragment = new DecisionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public JSONObject getParamsForEDS() {
        // EDS, MSign and OTP signing all receive the same JSON from getJsonToSign.
        return getJsonToSign();
    }

    @Override
    public JSONObject getParamsForMSign() {
        return getJsonToSign();
    }

    @Override
    public JSONObject getParamsForOTP() {
        return getJsonToSign();
    }

    @Override
    public String getIIN() {
        return SharedPreferencesUtils.getIin(getActivity());
    }

    @Override
    public boolean isFormValid() {
        // No fields are checked, so the sign button is never blocked by validation.
        return true;
    }

    /**
     * Serializes the body to a Gson string and parses it back into a JSONObject; if parsing throws
     * JSONException, null is returned.
     */
    public JSONObject getJsonToSign() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(PersonalDataBlock.class, new PersonalDataBlockJsonSerializer());
        Gson gson = builder.create();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(dataRequestP2507));
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
