package com.prilaro.kazakhstan.egov.logic;

import org.json.JSONException;

public interface MgovResponseParser<T> {

    /**
     * Parse the response into what we want it to become.
     */
    T parse(String json) throws JSONException;
}
