/*
 * Reads a continuation's service code, request number, process id, title and action code from the
 * fragment arguments in onCreate and keeps them in protected fields for subclasses; the service
 * code is also returned as the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;

import com.prilaro.kazakhstan.egov.model.approval.Action;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

public class BaseContinuationFragment extends ServiceInformationFragment {

    public static final String DATA_PROCESS_ID            = "DATA_PROCESS_ID";
    public static final String DATA_ACTION_CODE           = "DATA_ACTION_CODE";

    protected String               serviceCode;
    protected String requestNumber;
    protected long                 processId;
    protected String               serviceName;
    protected Action.ActionCode    actionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        requestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        processId = getArguments().getLong(DATA_PROCESS_ID);
        serviceName = getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
        // A missing process id reads as 0 and a missing action code as null, since getLong and
        // getSerializable fall back to those values.
        actionCode = (Action.ActionCode)getArguments().getSerializable(DATA_ACTION_CODE);
    }

    /**
     * The bundle must carry the keys read in onCreate, because onCreate calls getArguments without
     * a null check.
     */
    public static BaseContinuationFragment newInstance(Bundle b) {
        BaseContinuationFragment fragment = getNewFragment();
        fragment.setArguments(b);
        return fragment;
    }
    
    public static BaseContinuationFragment getNewFragment(){
        return new BaseContinuationFragment();
    }

    @Override
    public String getServicePrefix() {
        return serviceCode;
    }

}
