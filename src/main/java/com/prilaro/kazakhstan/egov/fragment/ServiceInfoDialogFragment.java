/*
 * Dialog that shows a service's passport, loaded into a ServicePassportView for a given service
 * code. start() removes any fragment tagged "dialog" and shows a fresh instance from newInstance
 * in the same back-stack transaction. newInstance packs the code and an implemented flag into the
 * arguments, and onCreate reads them back. onCreateView sets up the dialog window, gives the code
 * to the view, starts the request and registers the dialog as the view's listener. Cancel, the
 * view's exit callback and direct calls all end in the overridden dismiss, which then notifies an
 * optional dismiss listener.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ServicePassportView;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

/**
 * Dialog with service's information
 * These informations (passport) are represented by a ServicePassportView
 * (If you want to customize the layout, refer to {@link ServicePassportView} )
 */

public class ServiceInfoDialogFragment extends DialogFragment implements ServicePassportView.OnServiceInfoListener {

    /**
     * Argument key for the implemented flag.
     */
    public static final String DATA_SERVICE_IMPLEMENTED = "DATA_SERVICE_IMPLEMENTED";

    private ServicePassportView servicePassportView;

    private String serviceCode;
    private boolean serviceImplemented;

    /**
     * Optional. Stays null unless setOnServiceInfoDismissListener is called, and dismiss checks
     * for that.
     */
    private OnServiceInfoDismissListener onServiceInfoDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceCode = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);

        // A missing flag reads as true, so the dialog shows the normal passport mode.
        serviceImplemented = getArguments().getBoolean(DATA_SERVICE_IMPLEMENTED, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_info_dialog_2, container, false);

        // requestFeature must run before the dialog's content is set. DialogFragment sets that
        // content only after onCreateView returns, so this call is in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // The layout's root view must itself be a ServicePassportView, or this cast throws
        // ClassCastException.
        servicePassportView = (ServicePassportView) view;


        servicePassportView.setServiceCode(serviceCode);
        servicePassportView.requestServiceInfoAndDisplay();
        servicePassportView.setOnServiceInfoListener(this);


        // NOT_IMPLEMENTED mode is applied only when the caller passed false.
        if(!serviceImplemented){
            servicePassportView.setMode(ServicePassportView.MODE.NOT_IMPLEMENTED);
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Routing cancel through dismiss makes the dismiss listener fire for outside touches and
        // back presses too.
        dismiss();
    }

    public static ServiceInfoDialogFragment start(FragmentManager fragmentManager, String serviceCode, boolean serviceImplemented){
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag "dialog" is shared by every call, so at most one fragment with this tag stays
        // attached.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");

        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, a back press pops it and removes the
        // dialog.
        ft.addToBackStack(null);

        ServiceInfoDialogFragment newFragment = ServiceInfoDialogFragment.newInstance(serviceCode, serviceImplemented);
        // show(ft, tag) adds the fragment and commits the transaction.
        newFragment.show(ft, "dialog");

        return newFragment;
    }

    public static void start(FragmentManager fragmentManager, String serviceCode){
        // Convenience overload that treats the service as implemented.
        start(fragmentManager, serviceCode, true);
    }

    public static ServiceInfoDialogFragment newInstance(String serviceId, boolean serviceImplemented){
        ServiceInfoDialogFragment fragment = new ServiceInfoDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, serviceId);
        bundle.putBoolean(DATA_SERVICE_IMPLEMENTED, serviceImplemented);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onExitClicked() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The listener is called after the framework dismissal, on every dismiss call.
        if(onServiceInfoDismissListener != null) onServiceInfoDismissListener.onServiceInfoDismiss();
    }

    @Override
    public void onPassportNotFound() {
        // The view's callback can arrive after the fragment is detached, when getActivity()
        // returns null. In that case the toast is skipped.
        if(getActivity() != null){
            Toast.makeText(getActivity(), "passport not found", Toast.LENGTH_LONG).show();
        }
    }

    public void setOnServiceInfoDismissListener(OnServiceInfoDismissListener onServiceInfoDismissListener){
        this.onServiceInfoDismissListener = onServiceInfoDismissListener;
    }

    public interface OnServiceInfoDismissListener{
        void onServiceInfoDismiss();
    }
}
