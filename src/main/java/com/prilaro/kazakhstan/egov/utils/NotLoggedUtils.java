/*
 * Four overloads open NotLoggedActivity for a result, launched from either a Fragment or an
 * Activity context. Each passes requestCode both as the launch code and as the REQUEST_CODE extra.
 * The passport variants set IS_PASSPORT true and carry the service, passport text and title. The
 * others set it false, and one of them adds an int under GENERIC_PASSPORT.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.prilaro.kazakhstan.egov.activity.NotLoggedActivity;

public class NotLoggedUtils {

    /**
     * The result goes to the fragment's onActivityResult; getActivity supplies the intent context,
     * so the fragment must be attached.
     */
    public static void ShowAlertNotLogged(Fragment from, String service, int requestCode, String noPassport, String passportTitle)
    {

        Intent i = new Intent(from.getActivity(), NotLoggedActivity.class);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("SERVICE_PASSPORT", noPassport);
        i.putExtra("PASSPORT_TITLE", passportTitle);
        i.putExtra("IS_PASSPORT", true);
        i.putExtra(ExtrasUtils.EXTRA_SERVICE_PREFIX, service);
        from.startActivityForResult(i, requestCode);
    }

    public static void ShowAlertNotLogged(Fragment from,  int requestCode)
    {

        Intent i = new Intent(from.getActivity(), NotLoggedActivity.class);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("IS_PASSPORT", false);

        from.startActivityForResult(i, requestCode);
    }


    /**
     * from must actually be an Activity, or the cast below throws ClassCastException.
     */
    public static void ShowAlertNotLogged(Context from, int requestCode, int msg)
    {

        Intent i = new Intent(from, NotLoggedActivity.class);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("GENERIC_PASSPORT", msg);
        i.putExtra("IS_PASSPORT", false);

        ((Activity)from).startActivityForResult(i, requestCode);
    }

    /**
     * Sends the same extras as the Fragment variant, but the result is delivered to the activity.
     */
    public static void ShowAlertNotLogged(Context from, String service, int requestCode, String noPassport, String passportTitle)
    {

        Intent i = new Intent(from, NotLoggedActivity.class);
        i.putExtra("REQUEST_CODE", requestCode);
        i.putExtra("SERVICE_PASSPORT", noPassport);
        i.putExtra("PASSPORT_TITLE", passportTitle);
        i.putExtra("IS_PASSPORT", true);
        i.putExtra(ExtrasUtils.EXTRA_SERVICE_PREFIX, service);

        ((Activity)from).startActivityForResult(i, requestCode);
    }
}
