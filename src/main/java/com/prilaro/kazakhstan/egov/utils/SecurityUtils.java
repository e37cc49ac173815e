package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Value of the "code" header: the IIN as UTF-8 bytes in Base64 (NO_WRAP), read back by Base64 decoding.
 */
public class SecurityUtils {

    /**
     * Encodes the IIN stored in the preferences.
     */
    public static String encryptIin(Context context) {
        return encryptIin(context, SharedPreferencesUtils.getIin(context));
    }

    public static String encryptIin(Context context, String iin) {
        return Base64.encodeToString(iin.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
