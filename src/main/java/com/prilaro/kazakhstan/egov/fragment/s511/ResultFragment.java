/*
 * Shows a submitted 5.11 request, with its number, service type, status and date taken from the
 * fragment arguments, plus a sign button for the certificate. onCreateView reads every argument
 * into fields and binds the views, then onViewCreated copies the four display strings into their
 * TextViews. Each payload pairs the IIN saved in shared preferences with the cadastral number from
 * the arguments, while getIIN returns the IIN argument instead. Requests tagged with the service
 * prefix are cancelled whenever the fragment stops.
 */
package com.prilaro.kazakhstan.egov.fragment.s511;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends ServiceInformationFragment implements ButtonSignService.ButtonSignServiceInterface {

    /**
     * These keys must match the ones the caller puts into the Bundle; an absent key makes
     * getString return null, and that field stays null.
     */
    private static final String EXTRA_REQUEST_NUMBER = "requestNumber";
    private static final String EXTRA_SERVICE_TYPE = "serviceType";
    private static final String EXTRA_STATUS_REQUEST = "statusRequest";
    private static final String EXTRA_DATE_REQUEST = "dateRequest";
    private static final String EXTRA_IIN = "iin";
    private static final String EXTRA_CADASTRAL_NUMBER = "cadastralNumber";

    private TextView mRequestNumberTextView;
    private TextView mServiceTypeTextView;
    private TextView mStatusRequestTextView;
    private TextView mDateRequestTextView;
    private ButtonSignService mCertificateButton;

    private String mRequestNumber;
    private String mServiceType;
    private String mStatusRequest;
    private String mDateRequest;
    private String IIN;
    private String mCadastralNumber;

    public static ResultFragment newInstance(Bundle extras) {
        ResultFragment frag = new ResultFragment();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_5_11_result, container, false);

        // getArguments must not be null, which holds when the fragment is built through
        // newInstance.
        Bundle args = getArguments();
        mRequestNumber = args.getString(EXTRA_REQUEST_NUMBER);
        mServiceType = args.getString(EXTRA_SERVICE_TYPE);
        mStatusRequest = args.getString(EXTRA_STATUS_REQUEST);
        mDateRequest = args.getString(EXTRA_DATE_REQUEST);
        IIN = args.getString(EXTRA_IIN);
        mCadastralNumber = args.getString(EXTRA_CADASTRAL_NUMBER);

        mRequestNumberTextView = (TextView) rootView.findViewById(R.id.request_number_textview);
        mServiceTypeTextView = (TextView) rootView.findViewById(R.id.service_type_textview);
        mStatusRequestTextView = (TextView) rootView.findViewById(R.id.status_request_textview);
        mDateRequestTextView = (TextView) rootView.findViewById(R.id.date_request_textview);

        mCertificateButton = (ButtonSignService) rootView.findViewById(R.id.button_get_certificate);
        // The three-argument form passes no pre-click listener, so this button runs no lookup of
        // its own before proceeding.
        mCertificateButton.setCallback(this, getServicePrefix(), getActionBarTitle());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields were filled in onCreateView, which runs before this method, so they hold
        // the argument values by now.
        mRequestNumberTextView.setText(mRequestNumber);
        mServiceTypeTextView.setText(mServiceType);
        mStatusRequestTextView.setText(mStatusRequest);
        mDateRequestTextView.setText(mDateRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling in onStop drops tagged requests whenever the screen leaves view, not only
        // when its view is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P5_11.get();
    }

    @Override
    public JSONObject getParamsForEDS() {
        JSONObject jObject = new JSONObject();
        try {
            // declarantUin comes from the saved IIN, not from the IIN argument that getIIN
            // returns.
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jObject.put("cadastralNumber", mCadastralNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns null rather than a partial payload.
            jObject = null;
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForMSign() {
        JSONObject jObject = new JSONObject();
        try {
            // Same payload as getParamsForEDS.
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jObject.put("cadastralNumber", mCadastralNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public JSONObject getParamsForOTP() {
        JSONObject jObject = new JSONObject();
        try {
            // Same payload as the other two getters.
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jObject.put("cadastralNumber", mCadastralNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            jObject = null;
        }
        return jObject;
    }

    @Override
    public String getIIN() {
        // Returns the IIN argument, which is null if the caller left the key out.
        return IIN;
    }
}
