/*
 * Abstract base for service screens that opens a service's information dialog once for each
 * service prefix. In onStart it looks up the CatalogService by prefix. The dialog opens only if
 * that service exists, its HTML text differs from the "not available" string and the
 * "<prefix>_info_showned" preference is not set. displayServiceInfo opens
 * ServiceInfoDialogFragment and sets that preference, so later starts skip the dialog.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialogServiceInfo;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

/**
 * Fragment abstracto que contiene la base para los
 * serviceInformationFragments
 */
public abstract class ServiceInformationFragment extends BaseServiceFragment {

	@Override
	public void onStart() {
		super.onStart();
		// do the following if we have an information panel
		CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(getServicePrefix());
		// An unknown prefix returns null and shows nothing.
		if(service != null){
			if (!service.getHTMLText(getActivity()).equals(getString(R.string.serviceInfoNotAvailable))
					&& !SharedPreferencesUtils.serviceShowned(getActivity(), getServicePrefix() + "_info_showned")) {
				displayServiceInfo();
			}
		}

	}
	
	/**
	 * Protected, so subclasses can reopen the info dialog on demand. That also sets the preference
	 * again.
	 */
	protected void displayServiceInfo(){
		ServiceInfoDialogFragment.start(getFragmentManager(), getServicePrefix());
		SharedPreferencesUtils.setServiceInfoShowned(getActivity(), getServicePrefix() + "_info_showned", true);
	}

	
	/**
	 * Instance of the service information dialog shown by showServiceInfoDialog().
	 */
	private CustomDialogServiceInfo dialog;

	private void showServiceInfoDialog() {
		// Kept in a field so onDestroy can dismiss it if it is still showing.
		dialog = new CustomDialogServiceInfo(getActivity(), getServicePrefix());
		dialog.show();
		SharedPreferencesUtils.setServiceInfoShowned(getActivity(), getServicePrefix() + "_info_showned", true);
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouch(v, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dismiss the service info dialog if it's showing
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
