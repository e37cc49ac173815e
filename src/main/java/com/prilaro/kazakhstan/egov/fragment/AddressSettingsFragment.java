/*
 * Shows one person's addresses under a header with the avatar and names, plus a status line about
 * when the data was last updated. newInstance packs the profile and avatar into arguments,
 * onCreateView reads them back, and onViewCreated starts requestData. The response first drives
 * setLastUpdateDate. addServices then makes sure service P40_04 is loaded, and buildList puts the
 * addresses and that one service into a single adapter. Status changes go through mHandler, with a
 * 5-second reset kept in mPendingLabelReset. onStop removes pending callbacks and cancels requests
 * tagged "pc", and onStart posts the kept reset again. The refresh menu item calls synchronize,
 * and onSynchronizationSuccess requests the data again.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.AddressListAdapter;
import com.prilaro.kazakhstan.egov.adapters.CabinetServicesAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Address;
import com.prilaro.kazakhstan.egov.model.AddressSet;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Create the personal dossier address setting section
 *
 */
public class AddressSettingsFragment extends BasePPFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Preference keys for the stored last-update date and for the flag that says a date was
	 * stored; getLatestUpdateDate reads both.
	 */
	private static final String PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE = "preferences_pp_address_settings_update_date";
	private static final String PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG = "preferences_pp_address_settings_update_date_flag";

	private Activity mContext;
	private View mView;
	/**
	 * Set only when a response is non-null, so after a null response buildList gets whatever this
	 * held before.
	 */
	private Address[] mAddressList;
	private ListView mListView;
	private AddressListAdapter mAddressListAdapter;
	private ImageView mAvatarImageView,mAvatarImageViewBack;
	private TextView mFirstNameTextView, mLastNameTextView;
	private ViewSwitcher mViewSwitcher;
	private TextView mLastUpdatedDate,mErrorTextView,mLastUpdatedDateLabel;
	private Handler mHandler;
	/**
	 * Reset runnable that has not run yet; it is cleared when it runs or when SKIPPED arrives, and
	 * it is kept across onStop so onStart can post it again.
	 */
	private Runnable mPendingLabelReset;
	private ImageView mLoadingImage;

	/**
	 * Read from the arguments in onCreateView; its profileInfo supplies the names and the gender
	 * code used for the default avatar.
	 */
	private PersonProfile mPersonProfile;

	/**
	 * Create and return {@link AddressSettingsFragment} instance
	 * 
	 * @param pPersonProfile
	 * @param pAvatarBitmap
	 * @return {@link AddressSettingsFragment}
	 */
	public static AddressSettingsFragment newInstance(
			PersonProfile pPersonProfile, Bitmap pAvatarBitmap) {
		// The profile is stored as Serializable and the bitmap as Parcelable, under the same keys
		// onCreateView reads back.
		AddressSettingsFragment fragment = new AddressSettingsFragment();
		Bundle extras = new Bundle();
		extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE,
				pPersonProfile);
		extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR,
				pAvatarBitmap);
		fragment.setArguments(extras);
		return fragment;
	}

	public AddressSettingsFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_address_settings,
				container, false);
		
		mListView = (ListView) rootView.findViewById(R.id.address_list_listview);
		mAvatarImageView = (ImageView) rootView
				.findViewById(R.id.user_imageview);
		mAvatarImageViewBack = (ImageView) rootView
				.findViewById(R.id.avatar_background_imageview);
		mFirstNameTextView = (TextView) rootView
				.findViewById(R.id.firstname_textview);
		mLastNameTextView = (TextView) rootView
				.findViewById(R.id.lastname_textview);
		mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
		mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
		mErrorTextView = (TextView) rootView.findViewById(R.id.textViewEmptyData);

		mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
		mLoadingImage.setVisibility(View.GONE);

		// Created in onCreateView on the main thread, so the delayed resets posted here update
		// views on that thread.
		mHandler = new Handler();

		Bundle bundle = getArguments();
		// Requires the arguments set by newInstance; the profile and its profileInfo must be
		// non-null, because the names are read right away.
		mPersonProfile = (PersonProfile) bundle
				.getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);

		Bitmap mAvatarBitmap = bundle
				.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);
			// The bitmap may be null, and loadAvatarImage then shows a default icon instead.
			loadAvatarImage(mAvatarBitmap);

		mFirstNameTextView.setText(mPersonProfile.profileInfo.firstname);
		mLastNameTextView.setText(mPersonProfile.profileInfo.lastname);

		mView = rootView;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Enables the options menu so the refresh item gets inflated, then starts the first data
		// load.
		setHasOptionsMenu(true);
		requestData(view);
	}

	/**
	 * With no bitmap, genderCode "2" selects the woman icon and any other code selects the cabinet
	 * icon; with a bitmap, a copy blurred with radius 7 and colour-filtered fills the background.
	 */
	private void loadAvatarImage(Bitmap avatarBitmap) {
		if (avatarBitmap == null) {
			mAvatarImageView.setImageDrawable(
					getResources().getDrawable(mPersonProfile.profileInfo.genderCode.equals("2") ? R.drawable.icn_woman_user: R.drawable.icn_mycabinet));
				} else {
					mAvatarImageView.setImageBitmap(avatarBitmap);
			Bitmap blured = GlobalUtils.fastblur(avatarBitmap,7);
			mAvatarImageViewBack.setImageBitmap(
					GlobalUtils.applyColorFilter(blured));
				}
			}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_addresses);
	}

	@Override public void onStart() {
		super.onStart();
		// Posts again the label reset that onStop removed before it ran.
		if (mPendingLabelReset != null) {
			mHandler.post(mPendingLabelReset);
		}
	}

	@Override public void onStop() {
		super.onStop();
		// Holds back the pending 5-second label reset until onStart, so it cannot update views
		// after the fragment stops.
		mHandler.removeCallbacksAndMessages(null);
		// Cancels every request tagged "pc" in the shared queue, not only those started here.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
		mLoadingImage.clearAnimation();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// synchronize comes from the base class; when it succeeds, onSynchronizationSuccess
			// loads the addresses again. The method returns true for any item.
			synchronize();
			break;
		}

		return true;
	}

	/**
	 * When P40_04 is not yet known to ServiceListManager, the services are loaded first and
	 * buildList runs in the callback; otherwise buildList runs at once.
	 */
	private void addServices(final View v) {
		// Add services after getting AddressList
		if (ServiceListManager.getInstance(getActivity()).getServiceById(
				ServicePrefixEnum.P40_04.get()) == null)
			ServiceListManager.loadServices(getActivity(),
					new ServiceListManager.LoadServicesInterface() {
						@Override
						public void onResult() {
							buildList(v);
						}
					});
		else
			buildList(v);
	}

	private void buildList(View v) {
		// The service list holds exactly one entry, P40_04, which the adapter shows together with
		// the addresses.
		ArrayList<CatalogService> services = new ArrayList<>();
		CatalogService mAddServicesTsp = ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.P40_04.get());
		services.add(mAddServicesTsp);

		mAddressListAdapter = new AddressListAdapter(getActivity(),
				mAddressList, new CabinetServicesAdapter(getActivity(), services));
		mListView.setAdapter(mAddressListAdapter);
		mListView.setOnItemClickListener(this);
		// Child 1 is the list area; requestData shows child 0 while a load is pending.
		mViewSwitcher.setDisplayedChild(1);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only service rows react to clicks, by opening that service's activity; address rows do
		// nothing.
		if (mAddressListAdapter.isService(arg2)) {
			Intent i = ServiceListManager.getServiceIntentInternal(getActivity(), mAddressListAdapter.getService(arg2).getId());
			startActivity(i);
		}
	}

	private void requestData(final View view) {
		mViewSwitcher.setDisplayedChild(0);
		AccountData.requestAddresses(getActivity(),
				new Response.Listener<AddressSet>() {
					@Override
					public void onResponse(AddressSet response) {
						// A null response shows the "not found" text, but addServices still runs,
						// so the list appears with only the service entry.
						if (response != null) {
							mErrorTextView.setVisibility(View.GONE);
							setLastUpdateDate(response);
							mAddressList = response.addressList;
						} else {
							mErrorTextView.setText(getString(R.string.not_found_addresses));
							mErrorTextView.setVisibility(View.VISIBLE);
						}
						addServices(view);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onError(error);
					}
				});
	}

	/**
	 * Chooses the status label, its colour and icon, and the shown date from updateInfo.status. A
	 * missing or empty status takes the error path, using the stored date.
	 */
	private void setLastUpdateDate(AddressSet response) {
		if(response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty()) {
			String updateDate;
			// A date of 0 means the server sent none, so the stored date is used, or "" if none
			// was stored. Any other date is formatted and saved with its flag for later fallbacks.
			if (response.updateInfo.lastUpdateDate == 0) {
				updateDate = getLatestUpdateDate("");
			}else {
				updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
				//init date and flags because update data set
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG);
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE);
			}

			// Uppercased with Locale.ROOT so matching ignores case; for example "in_progress"
			// becomes "IN_PROGRESS" and takes that case.
			switch (response.updateInfo.status.toUpperCase(Locale.ROOT)){
				case "SUCCESS":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful),
							mContext.getResources().getColor(R.color.personal_dossier_green));
					// The date field is blank with a green check until the delayed reset shows the
					// gray date 5 seconds later.
					changeUpdateDateStatus(mLastUpdatedDate, "",
							mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
					setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
					break;
				case "IN_PROGRESS":
					// The spinner keeps rotating until the delayed IN_PROGRESS reset stops it.
					Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
					mLoadingImage.setVisibility(View.VISIBLE);
					mLoadingImage.setAnimation(rotation);
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress),
							mContext.getResources().getColor(R.color.personal_dossier_gray));
					changeUpdateDateStatus(mLastUpdatedDate, "",
							mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
					setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
					break;
				case "ERROR":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
							mContext.getResources().getColor(R.color.personal_dossier_red));
					changeUpdateDateStatus(mLastUpdatedDate, "",
							mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
					setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
					break;
				// SKIPPED shows the gray date right away and schedules no reset.
				case "SKIPPED":
					// Drops an earlier pending reset, so it cannot overwrite this date later.
					mHandler.removeCallbacksAndMessages(null);
					mPendingLabelReset = null;
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
							mContext.getResources().getColor(R.color.gray_light));
					changeUpdateDateStatus(mLastUpdatedDate, updateDate,
							mContext.getResources().getColor(R.color.gray_light), 0);
					break;
				// Any unknown status is shown and reset exactly like ERROR.
				default:
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
							mContext.getResources().getColor(R.color.personal_dossier_red));
					changeUpdateDateStatus(mLastUpdatedDate, "",
							mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
					setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
			}
		}else{
			// Without update info, the error label shows first, then the stored date after the
			// reset.
			changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error),
					mContext.getResources().getColor(R.color.personal_dossier_red));
			changeUpdateDateStatus(mLastUpdatedDate, "",
					mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
			setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
		}
	}

	//get date from SP
	private String getLatestUpdateDate(String pDate){
		// Returns pDate unless it is empty and the stored flag is set. Both callers pass "", so
		// the result is the stored date or "".
		if(pDate.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext,PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE_FLAG)) {
			return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_ADDRESS_SETTINGS_UPDATE_DATE));
		}
		return pDate;
	}

	private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor){
		updateLabel.setText(newStatus);
		updateLabel.setTextColor(newColor);
	}

	private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable){
		updateDate.setText(newStatus);
		updateDate.setTextColor(newColor);
		// An id of 0 leaves the right-hand icon empty.
		updateDate.setCompoundDrawablesWithIntrinsicBounds(0,0,drawable,0);
	}

	/**
	 * After 5000 ms the label goes back to the gray "successful" text showing newDate; for
	 * IN_PROGRESS the spinner is also stopped, and other statuses stop it at once. Each call drops
	 * any earlier pending reset, and onStop holds back the current one until onStart.
	 */
	private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate){
		// Clears everything pending on this handler, so only the newest status can schedule a
		// reset.
		mHandler.removeCallbacksAndMessages(null);
		if (!status.equals("IN_PROGRESS")) {
			mLoadingImage.clearAnimation();
			mLoadingImage.setVisibility(View.GONE);
		}
		mPendingLabelReset = new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a later onStart cannot post a reset that has already run.
				mPendingLabelReset = null;
				if (status.equals("IN_PROGRESS")) {
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
				}
				changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful),
						mContext.getResources().getColor(R.color.gray_light));
				changeUpdateDateStatus(mLastUpdatedDate, newDate,
						mContext.getResources().getColor(R.color.gray_light), 0);
			}
		};
		// Label and date change 5 seconds after this call, unless onStop, a newer status or
		// SKIPPED removes the reset first.
		mHandler.postDelayed(mPendingLabelReset, 5000);
	}

	@Override
	protected SectionsEnum getSectionsEnum() {
		return SectionsEnum.PP_ADDRESS;
	}

	@Override
	protected void onSynchronizationSuccess() {
		requestData(mView);
	}

	@Override
	protected void onError(VolleyError volleyError) {
		// Runs a fresh AddressSet through setLastUpdateDate, so the status line follows the same
		// rules as for a response.
		setLastUpdateDate(new AddressSet());
		mErrorTextView.setText(getString(R.string.infoUnavailable));
		mErrorTextView.setVisibility(View.VISIBLE);
		GlobalUtils.handleHttpError(mContext,volleyError);
		// Shows the list area so the error text replaces the loader; the adapter is not rebuilt
		// here.
		mViewSwitcher.setDisplayedChild(1);
	}
}
