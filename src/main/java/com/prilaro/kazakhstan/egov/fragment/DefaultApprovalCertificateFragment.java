/*
 * Certificate screen for one approval step. getBundle builds its arguments: request number,
 * service prefix, process id, confirm type, action code and the XMLs to sign. newInstance attaches
 * them, and onCreate reads them back into fields. When the request button is pressed,
 * onRequestButtonClicked signs every XML with the certificate file and password held by the parent
 * class, then posts one ProcessRequest through OneInboxData. Success moves on to getRequestState
 * for the same request number; a signing or network failure re-enables the certificate button and
 * stops the request button's loader.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.model.approval.ConfirmTypeCode;
import com.prilaro.kazakhstan.egov.model.approval.ProcessRequest;
import com.prilaro.kazakhstan.egov.model.approval.ReceiveResponse;
import com.prilaro.kazakhstan.egov.model.approval.SignedXml;
import com.prilaro.kazakhstan.egov.model.approval.XmlForSign;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class DefaultApprovalCertificateFragment extends DefaultCertificateFragment {

    /**
     * Argument keys shared by getBundle and onCreate. The values stored under them must keep their
     * types, since onCreate casts the serializable ones back.
     */
    public static final String DATA_APPROVAL_CERTIFICATE_PROCESS_ID = "DATA_APPROVAL_CERTIFICATE_PROCESS_ID";
    public static final String DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE = "DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE";
    public static final String DATA_APPROVAL_CERTIFICATE_ACTION_CODE = "DATA_APPROVAL_CERTIFICATE_ACTION_CODE";
    public static final String DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN = "DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN";
    private String mRequestNumber;
    private String mProcessId;
    private ConfirmTypeCode confirmTypeCode;
    private Action.ActionCode actionCode;
    private ArrayList<XmlForSign> xmlForSignsList;

    public static DefaultApprovalCertificateFragment newInstance(Bundle bundle) {
        DefaultApprovalCertificateFragment fragment = new DefaultApprovalCertificateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mServicePrefix is a parent-class field, filled here from the arguments.
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mProcessId = getArguments().getString(DATA_APPROVAL_CERTIFICATE_PROCESS_ID);
        confirmTypeCode = (ConfirmTypeCode) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE);
        actionCode = (Action.ActionCode) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_ACTION_CODE);
        // Unchecked cast: the arguments must hold an ArrayList of XmlForSign under this key, as
        // getBundle stores it.
        xmlForSignsList = (ArrayList<XmlForSign>) getArguments().getSerializable(DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN);
    }

    @Override
    protected void onRequestButtonClicked() {
        ProcessRequest processRequest = new ProcessRequest();
        processRequest.confirmTypeCode = confirmTypeCode;
        processRequest.actionCode = actionCode;
        // Sized to the input list, since each XML yields at most one signed entry.
        ArrayList<SignedXml> signedXmls = new ArrayList<SignedXml>(xmlForSignsList.size());
        for (XmlForSign xmlForSign : xmlForSignsList) {
            SignedXml signedXml = new SignedXml();
            signedXml.id = xmlForSign.id;
            // If signing any XML throws, the request is not sent and the user is told.
            // Each signed item keeps the id of its source XML.
            try {
                signedXml.signedXml = GlobalUtils.signXML(xmlForSign.xml, certificateFilePath, certificatePassword);
                signedXmls.add(signedXml);
            } catch (Exception e) {
                e.printStackTrace();
                // Restores the buttons so the user can pick a certificate and try again.
                mGetCertificateButton.setEnabled(true);
                mRequestButton.toggleLoader(false);
                GlobalUtils.showErrorDialog(getString(R.string.error_sign_certificate), getActivity());
                return;
            }
        }
        processRequest.signedXmls = signedXmls;
        // A single post carries all signed XMLs together with the confirm type and action code.
        OneInboxData.postActionExecution(getActivity(), mServicePrefix, mRequestNumber, mProcessId, processRequest, new Response.Listener<ReceiveResponse>() {
            @Override
            public void onResponse(ReceiveResponse receiveResponse) {
                // Only the request number is passed on; the response body is not read here.
                getRequestState(mRequestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same button reset as the signing failure, so the user can retry after the HTTP
                // error is shown.
                mGetCertificateButton.setEnabled(true);
                mRequestButton.toggleLoader(false);
                volleyError.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    /**
     * The IIN is read from preferences when the bundle is built, and serviceName is stored as the
     * action bar title. xmlFormSignList goes under the XMLs key that onCreate reads.
     */
    public static Bundle getBundle(Context context, String requestNumber, String serviceCode, String serviceName, String processId, ConfirmTypeCode confirmTypeCode,
                                   Action.ActionCode actionCode, ArrayList<XmlForSign> xmlFormSignList) {
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_USER_IIN, SharedPreferencesUtils.getIin(context));
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceCode);
        bundle.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceName);
        bundle.putString(DATA_APPROVAL_CERTIFICATE_PROCESS_ID, processId);
        bundle.putSerializable(DATA_APPROVAL_CERTIFICATE_CONFIRM_TYPE_CODE, confirmTypeCode);
        bundle.putSerializable(DATA_APPROVAL_CERTIFICATE_ACTION_CODE, actionCode);
        bundle.putSerializable(DATA_APPROVAL_CERTIFICATE_XMLS_TO_SIGN, xmlFormSignList);
        return bundle;
    }

}
