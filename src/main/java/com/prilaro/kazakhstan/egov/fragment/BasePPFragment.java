/*
 * Base for fragments that synchronize one section through AccountData.synchronizeSectionPP, with
 * the subclass naming the section in getSectionsEnum. A response whose code equals the
 * profile-success code goes to onSynchronizationSuccess. A response with any other code shows its
 * message in an error dialog, and a Volley failure goes to onError.
 */
package com.prilaro.kazakhstan.egov.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public abstract class BasePPFragment extends BaseFragment {

    protected void synchronize() {
        AccountData.synchronizeSectionPP(getActivity(), getSectionsEnum(), new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo response) {
                if (response.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                    onSynchronizationSuccess();
                }
                else {
                    GlobalUtils.showErrorDialog(response.message, getActivity());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
    }

    /**
     * Read when synchronize builds the request.
     */
    protected abstract SectionsEnum getSectionsEnum();

    protected abstract void onSynchronizationSuccess();

    protected abstract void onError(VolleyError error);
}
