/*
 * Hosts a SearchFragment in a single container and fills a service header for the catalog entry
 * "P21.01". onCreate builds the fragment arguments: the action-bar title comes from the launching
 * intent, either as a MultiLanguageName's text or as a string resource id. It also wires a back
 * button that walks the fragment back stack. onStart fills the header icon, section name and
 * service name, and wires the info dialog and the favourite toggle, but only while the container
 * shows a SearchFragment. The favourite icon always mirrors the state stored through
 * Contract.FavouriteService.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialogServiceInfo;
import com.prilaro.kazakhstan.egov.fragment.s2101.SearchFragment;
import com.prilaro.kazakhstan.egov.model.MultiLanguageName;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.io.Serializable;

public class Service2101Activity extends BasePaymentActivity {
	
	/**
	 * A new instance is created in every onCreate but is added to the container only on first
	 * creation. The back button uses it only for a non-null check.
	 */
	private SearchFragment mMainFragment;
	private Button mBackButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);

		// The hardware-acceleration flag is set only on API levels above JELLY_BEAN (16), so from
		// 17 upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		Bundle arguments = new Bundle();
		
		// The title extra may arrive as a MultiLanguageName or as an Integer resource id, and the
		// instanceof checks choose which. With any other type or no extra, the fragment gets no
		// title argument.
		Serializable actionBarTitle = getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);

		if(actionBarTitle instanceof MultiLanguageName){
			MultiLanguageName serviceTitle = (MultiLanguageName) getIntent().getSerializableExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
			if(serviceTitle!=null){
				arguments.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, serviceTitle.toString());
			}
		}else if(actionBarTitle instanceof Integer){
			// -1 marks a missing value. A real id is resolved with getString, so the fragment
			// always receives a String, never an id.
			int serviceId = getIntent().getIntExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, -1);
			if(serviceId!=-1){
				arguments.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, getString(serviceId));
			}
		}
		
		mMainFragment = SearchFragment.newInstance(arguments);
		
		mBackButton = (Button) findViewById(R.id.previousButtonId);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the search fragment as the first entry, a count of 2 pops back to the
				// search screen. A count of 1 means only the search screen is left, so the
				// activity finishes instead of emptying the container.
				if (mMainFragment != null &&
					getSupportFragmentManager().getBackStackEntryCount() > 1) {
					getSupportFragmentManager().popBackStack();
				}else{
					finish();
				}
			}
		});
		
		// addToBackStack makes the search fragment the first back stack entry, which the back
		// button's "> 1" check relies on. It is added only on first creation; on recreation the
		// restored fragment and back stack are kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, mMainFragment).addToBackStack(null).commit();
		}
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity returns to the foreground, so the header and the
		// favourite icon are refreshed then. After another fragment replaces the search screen,
		// none of this setup runs.
		if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment){
			((ImageView)findViewById(R.id.imageViewServiceIcon)).setImageResource(ServiceListManager.getInstance(this).getServiceById("P21.01").getServiceGroupSection().getGroup().getIcon(this));
			((TextView)findViewById(R.id.textViewServiceSubCategoryName)).setText(ServiceListManager.getInstance(this).getServiceById("P21.01").getServiceGroupSection().getName().toString());
			((TextView)findViewById(R.id.textViewServiceName)).setText(ServiceListManager.getInstance(this).getServiceById("P21.01").getName().toString());
			findViewById(R.id.imageViewOpenServiceInfo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	    			CustomDialogServiceInfo dialog = new CustomDialogServiceInfo(Service2101Activity.this, "P21.01");
					dialog.show();
				}
			});
			

			final ImageView addServiceToFavouritesImageView = (ImageView) findViewById(R.id.imageViewAddServiceToFavourites); 
			// The icon starts from the stored favourite state, not from any state held by the
			// activity.
			addServiceToFavouritesImageView.setImageResource((Contract.FavouriteService.isFavourite(this, "P21.01")) ? R.drawable.icn_favourite_service_selected : R.drawable.icn_favourite_service_deselected);
			addServiceToFavouritesImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The stored state is read again on each click rather than cached, so the
					// toggle flips whatever is stored at that moment and sets the icon to match.
					if (Contract.FavouriteService.isFavourite(Service2101Activity.this, "P21.01")) {
						Contract.FavouriteService.setFavourite(Service2101Activity.this, "P21.01", false);
						addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_deselected);
					}
					else {
						Contract.FavouriteService.setFavourite(Service2101Activity.this, "P21.01", true);
						addServiceToFavouritesImageView.setImageResource(R.drawable.icn_favourite_service_selected);
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
