/*
 * Shows one error dialog whose text is chosen by the code in a ResponseInfo. Codes without a
 * matching case fall back to the generic server-fault message.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;

public class ServerInfoUtils {

    /**
     * Each case breaks after its dialog, so one call shows exactly one dialog. The case labels
     * must be compile-time constants matching the type of info.code, and info must not be null.
     */
    public static void displayErrorMessages(Context context, ResponseInfo info) {
        switch (info.code) {
            case Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_not_found), context);
                break;

            case Constants.PROFILE_DISABLED_SECTION_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_section_off), context);
                break;

            case Constants.PROFILE_NO_PERMISSIONS_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_no_permission), context);
                break;

            case Constants.PROFILE_IIN_BIN_INVALID_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_in_bin_invalid), context);
                break;

            case Constants.PROFILE_IIN_BIN_UNAVAILABLE_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_iin_bin_not_found), context);
                break;

            case Constants.PROFILE_UNSUBSCRIBED_SECTION_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_subscription_not_found), context);
                break;

            case Constants.PROFILE_UNAVAILABLE_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_person_profile_not_found), context);
                break;

            case Constants.PROFILE_FILE_UNAVAILABLE_CODE:
                GlobalUtils.showErrorDialog(context.getString(R.string.profile_file_not_found), context);
                break;

            // Any code without a case above shows the server-fault text. That includes a profile
            // code added to Constants but not handled here.
            default:
                GlobalUtils.showErrorDialog(context.getString(R.string.server_fault), context);
                break;
        }
    }
}
