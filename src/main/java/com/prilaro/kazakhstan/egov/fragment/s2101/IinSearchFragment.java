/*
 * Fills in the IIN variant of the inherited violation search by overriding four hooks: the field
 * label, the key "iin", a length check on the input and the call that fetches violations by IIN.
 * Results and failures go back through the listeners handed to search.
 */
package com.prilaro.kazakhstan.egov.fragment.s2101;

import android.os.Bundle;

import com.android.volley.Response;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.ViolationsData;
import com.prilaro.kazakhstan.egov.model.Violation;
import com.prilaro.kazakhstan.egov.utils.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lets the user look up violations by the offender's IIN, as CCSearchFragment does by driver licence number.
 */
public class IinSearchFragment extends CCSearchFragment {

    public static IinSearchFragment newInstance(Bundle args) {
        IinSearchFragment fragment = new IinSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLabel() {
        return R.string.title_iin;
    }

    @Override
    protected String getKey() {
        return "iin";
    }

    @Override
    protected boolean isValid(String text) {
        // Only the length is compared; the characters themselves are not checked.
        return text.length() == Constants.DEFAULT_IIN_SIZE;
    }

    @Override
    protected void search(JSONObject postParameters, Response.Listener<ArrayList<Violation>> listener, Response.ErrorListener errorListener) {
        ViolationsData.getViolationsByIin(getActivity(), postParameters, listener, errorListener);
    }
}
