/*
 * Hosts a SelectCHS fragment whose arguments come from the launching intent. These are the
 * action-bar title, either as MultiLanguageName text or as a string resource, and, when present, a
 * service center address with its code. If the fragment has no title of its own, the action bar
 * falls back to the name of the catalog service found under ServicePrefixEnum.SR_06. The fragment
 * is placed with replace only on first creation, and the back button pops pushed screens or
 * finishes.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.fragment.sr06.SelectCHS;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.Serializable;

public class ServiceSR06Activity extends BaseServiceActivity {

	private Button mBackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		Bundle arguments = new Bundle();
		
		Serializable actionBarTitle = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

		if(actionBarTitle instanceof MultiLanguageName){
			MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
			if(serviceTitle!=null){
				arguments.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceTitle.toString());
			}
		}else if(actionBarTitle instanceof Integer){
			// -1 is the missing-value marker. A valid resource id is turned into text so the
			// fragment receives a String.
			int serviceId = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
			if(serviceId!=-1){
				arguments.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(serviceId));
			}
		}
		
		// The address decides whether either value is forwarded. When it is present, the code is
		// copied as it stands, even if that extra is null.
		if(getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS)!=null){
			arguments.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS, getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_ADDRESS));
			arguments.putString(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE, getIntent().getStringExtra(ExtrasUtils.EXTRA_SERVICE_CENTER_CODE));
		}
		
		SelectCHS fragment = SelectCHS.newInstance(arguments);
		
		CatalogService service = ServiceListManager.getInstance(this).getServiceById(ServicePrefixEnum.SR_06.get());
		
		// The catalog name is used only when the fragment reports no title and the service lookup
		// found an entry. Otherwise the action bar is left untouched here.
		if(fragment != null){
			if(fragment.getActionBarTitle()==null){
				if(service!=null){
					getSupportActionBar().setTitle(service.getName().toString());
				}
			}
		}
		
		mBackButton = (Button) findViewById(R.id.previousButtonId);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first fragment is not on the back stack (replace without addToBackStack).
				// The count therefore covers only screens pushed later, and popping happens only
				// when at least one was pushed.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
				}else{
					finish();
				}
			}
		});
		
		// On recreation the restored fragment stays in the container. The fragment built above is
		// then used only for the title check.
		if(savedInstanceState == null){
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}

		
	}

}
