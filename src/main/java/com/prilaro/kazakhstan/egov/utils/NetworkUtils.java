/*
 * Two static helpers inspect connectivity: one reports whether the system has an active network,
 * and the other only writes radio diagnostics to the log and returns nothing. getNetworkSignal
 * logs the Wi-Fi RSSI, phone type and network type, and scans every reported cell for GSM identity
 * and WCDMA strength. It also registers a one-shot listener that logs signal strengths when its
 * first callback arrives. The NETWORK prefix is the only state they share.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {
    /**
     * Prepended to log tags so entries read like "NETWORK phone type" and can be filtered
     * together.
     */
    private static final String NETWORK = "NETWORK";


    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android returns null here when there is no default network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any non-null info counts as available; its connected state is not consulted.
        return activeNetworkInfo != null;
    }


    /**
     * The annotation only silences lint for API 18 calls such as CellInfoWcdma; it adds no runtime
     * version check, so callers on older releases must guard the call themselves.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void getNetworkSignal(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        // RSSI is in dBm (for example -60) and is read whether or not the active network is Wi-Fi.
        int signal = wifiInfo.getRssi();
        Log.e("Signal", "signal: " + signal);
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);




        // The phone type is logged as the raw TelephonyManager integer constant.
        Log.d(NETWORK + " phone type", "type: " + telManager.getPhoneType());


        int networkType = telManager.getNetworkType();


        // A final reference lets the anonymous listener below call back into the manager.
        final TelephonyManager tm = telManager;

        // The callback logs CDMA, EVDO and GSM readings once, then unregisters itself, so later
        // strength changes are not logged.
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                List<CellInfo> cellInfos = tm.getAllCellInfo();
                Log.d(NETWORK + " CellInfoWcdma", " CdmaDbm: " + signalStrength.getCdmaDbm() + " CdmaEcio: " + signalStrength.getCdmaEcio() + " EvdoDbm: " + signalStrength.getEvdoDbm() + " EvdoEcio: " + signalStrength.getEvdoEcio() + " EvdoSnr: " + signalStrength.getEvdoSnr() + " GsmSignalStrength: " + signalStrength.getGsmSignalStrength());
                tm.listen(this, PhoneStateListener.LISTEN_NONE);

            }
        };
        // The callback arrives asynchronously, so its log line can appear after the cell logging
        // below.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        ArrayList<NeighboringCellInfo> infos = (ArrayList<NeighboringCellInfo>) telManager.getNeighboringCellInfo();
        for (NeighboringCellInfo info : infos) {
        }

        CellLocation location = telManager.getCellLocation();

        Log.e(NETWORK + " network type", "networkType: "+ networkType);

        // getAllCellInfo can return null, and the check below then skips the cell scan.
        List<CellInfo>  cellinoflist=telManager.getAllCellInfo();

        if (cellinoflist != null) {
            for (CellInfo cellinfo : cellinoflist) {
                // Only GSM and WCDMA entries are logged; cells of any other type fall through
                // silently.
                if (cellinfo instanceof CellInfoGsm) {
                    CellIdentityGsm identityGsm = ((CellInfoGsm) cellinfo).getCellIdentity();
                    if (identityGsm != null) {
                        Log.d(NETWORK + " CellInfoGsm", " mCid: " + identityGsm.getCid() + " mPsc: " + identityGsm.getPsc() + " mLac: " + identityGsm.getLac() + " mMnc: " + identityGsm.getMnc() + " mMcc:" + identityGsm.getMcc());
                    }
                }else if (cellinfo instanceof CellInfoWcdma) {
                        CellInfoWcdma GSMinfo = (CellInfoWcdma) cellinfo;
                        // The ASU value, the coarse level bucket and dBm all come from the same
                        // signal-strength object.
                        int asuLevel = GSMinfo.getCellSignalStrength().getAsuLevel();
                        int levelLevel = GSMinfo.getCellSignalStrength().getLevel();
                        int dbmLevel = GSMinfo.getCellSignalStrength().getDbm();


                         Log.d(NETWORK + " CellInfoWcdma"," asuLevel: "+asuLevel+" levelLevel: "+levelLevel+" dbmLevel: "+dbmLevel);
                     }
            }
        }
    }
}
