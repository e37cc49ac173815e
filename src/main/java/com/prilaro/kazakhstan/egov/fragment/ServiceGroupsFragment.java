/*
 * Shows the top-level grid of service groups and opens one when it is tapped. Each onStart
 * rebuilds the grid adapter from ServiceListManager's group list, always dropping the group with
 * id 13 and dropping the group with id 0 for users not logged in as guest. A tap finds the group's
 * index in the manager's full list. A disabled group gets an unavailable dialog; any other group
 * has its sub-categories parsed, and the fragment container is replaced by a services list or a
 * sections screen, with the transaction pushed onto the back stack. mIconWasPressed ignores
 * further taps until the next onResume, and onResume also schedules the welcome overlay while the
 * preference says it has not been shown.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.WelcomeScreenActivity;
import com.prilaro.kazakhstan.egov.adapters.ServiceGroupsGridAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

public class ServiceGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreateView. Read by the adapter setup in onStart and by the delayed welcome
	 * runnable, which checks it for null.
	 */
	private GridView mMainView;

	/**
	 * Tap guard: false from onCreate and from each onResume, and true after a successful
	 * navigation.
	 */
	private boolean mIconWasPressed;

    /**
     * The group type goes into the arguments under EXTRA_GROUP_TYPE.
     */
    public static ServiceGroupsFragment newInstance(int groupType){
        ServiceGroupsFragment fragment = new ServiceGroupsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ExtrasUtils.EXTRA_GROUP_TYPE, groupType);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIconWasPressed = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_groups,container,false);
		mMainView = (GridView) view.findViewById(R.id.gridview);
		mMainView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is rebuilt on every start, so the guest-dependent removal below follows the
		// current login state when the user returns to this screen.
		initServiceGroupsGridAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIconWasPressed = false;
		// The overlay is scheduled on every resume for as long as SharedPreferencesUtils reports
		// the welcome screen as not yet shown.
		if(!SharedPreferencesUtils.isWelcomeScreenShown(getActivity())){
			welcomeScreenDialog();
		}
	}
	
	public void welcomeScreenDialog(){
		// The 100 ms delay gives the grid time to lay out its children, so getChildAt(2) can
		// return a view. If the grid has fewer than three laid-out children, or the child has no
		// ivGroupIcon, the null checks skip the overlay for this resume.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// the welcome screen points at the icon of the third grid item
				if(mMainView != null && mMainView.getChildAt(2) != null && mMainView.getChildAt(2).findViewById(R.id.ivGroupIcon) != null){
					// getLocationOnScreen fills the array as {x, y} in absolute screen pixels, and
					// WelcomeScreenActivity receives it under EXTRA_COORDINATES.
					int[] coordinates = new int[2];
					mMainView.getChildAt(2).findViewById(R.id.ivGroupIcon).getLocationOnScreen(coordinates);
					Intent intent = new Intent(getActivity(), WelcomeScreenActivity.class);
					// With NO_HISTORY, the welcome activity is not kept in the task once the user
					// leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra(ExtrasUtils.EXTRA_COORDINATES, coordinates);
					startActivity(intent);
				}
			}
		}, 100);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initServiceGroupsGridAdapter() {
		ServiceGroupsGridAdapter adapter = new ServiceGroupsGridAdapter(getActivity(), ServiceListManager.getInstance(getActivity()).getServiceGroups());
		if (!SharedPreferencesUtils.getLoggedAsGuest(getActivity())) {
			// Guests keep group 0. Everyone else loses it.
			adapter.removeSectionByID(0);
		}

		adapter.removeSectionByID(13);

		mMainView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// the adapter may have removed groups, so map the clicked id back to its index in the full list
		int realPosition = position;

		if (!mIconWasPressed) {
			int i = 0;
			for (CatalogCategory catalog : ServiceListManager.getInstance(getActivity()).getServiceGroups()) {
				// The adapter's item id is compared with each group id. If nothing matches,
				// realPosition keeps the grid position.
				if (catalog.getId() == id) {
					realPosition = i;
					break;
				}
				i++;
			}
			// The same realPosition indexes both the group lookup and the parse calls below, so
			// they all refer to one group in the manager's full list.
			final CatalogCategory serviceGroup = ServiceListManager.getInstance(getActivity()).getServiceGroups().get(realPosition);
			if (!serviceGroup.isEnabled()) {
				final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
				dialog.setTitle(R.string.service_unavailable);
				dialog.setMessage(R.string.service_unavailable_message);
				dialog.show();
			}
			else {
				try {
					// Parse failures are logged, and navigation does not happen.
					ServiceListManager.getInstance(getActivity()).parseSubCategories(getActivity(), realPosition);
			    } catch (Exception e) {
			        e.printStackTrace();
			        return;
			    }

				Fragment fragment;
				// Groups with id 14, 1 or 0 skip the sections screen. Their section 0 services are
				// parsed here, and ServicesFragment opens directly with section id 0.
				if(serviceGroup.getId() == 14
						|| serviceGroup.getId() == 1
						|| serviceGroup.getId() == 0){

					try {
						ServiceListManager.getInstance(getActivity()).parseServices(getActivity(), realPosition, 0);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					fragment = ServicesFragment.newInstance(serviceGroup.getId(), 0);
				}else{
					// Every other group goes to ServiceGroupSectionsFragment with only its group
					// id as an argument.
					Bundle extras = new Bundle();
					extras.putInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, serviceGroup.getId());
					fragment = new ServiceGroupSectionsFragment();
					fragment.setArguments(extras);
				}

				// Añadir fragment a la pila
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, fragment)
						.addToBackStack( null )
						.commit();
				// Set after navigating, so later taps are ignored until the next onResume.
				mIconWasPressed = true;
			}
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.serviceGroupsFragmentActionBarTitle);
	}

}
