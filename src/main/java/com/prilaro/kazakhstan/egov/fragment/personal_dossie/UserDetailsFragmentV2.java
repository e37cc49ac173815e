/*
 * Shows the signed-in user's personal dossier: a header with profile data, avatar, email and a
 * geocoded last location, above a list of dossier sections that each open their own fragment.
 * Loading starts in onViewCreated with GetUserData; its success runs GetUserSections, loadHeader
 * and GetAvatar in that order, and the sections response builds the adapter whose per-section
 * status decides what openSection does. Changing the avatar goes from changeImagePopup to camera,
 * gallery or delete, then through onActivityResult to CropperImageFragment, which calls back
 * sendPictureCallback so SendPictureAsyncTask can scale, blur and upload the picture.
 * mPersonProfile and mAvatar are shared state handed to every section fragment, while file and
 * outputFileUri survive recreation through the saved state. onStop cancels the running background
 * tasks, the pending popup dismissal and queued requests tagged "personal_dossie".
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.activity.ChangeMailActivity;
import com.prilaro.kazakhstan.egov.activity.ElectronicStorageActivity;
import com.prilaro.kazakhstan.egov.activity.NearbyActivity;
import com.prilaro.kazakhstan.egov.activity.TimelineActivity;
import com.prilaro.kazakhstan.egov.adapters.personal_dossie.PersonalDossieAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.AccommodationQueueFragment;
import com.prilaro.kazakhstan.egov.fragment.AddressSettingsFragment;
import com.prilaro.kazakhstan.egov.fragment.AdministrativePenaltyFragment;
import com.prilaro.kazakhstan.egov.fragment.AutoFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.ChildrenInformationFragment;
import com.prilaro.kazakhstan.egov.fragment.ClinicAttachmentsFragment;
import com.prilaro.kazakhstan.egov.fragment.CropperImageFragment;
import com.prilaro.kazakhstan.egov.fragment.DebtorRegistersFragment;
import com.prilaro.kazakhstan.egov.fragment.DocumentListSettingsFragment;
import com.prilaro.kazakhstan.egov.fragment.DriverLicenceFragment;
import com.prilaro.kazakhstan.egov.fragment.GovernmentEmployeeFragment;
import com.prilaro.kazakhstan.egov.fragment.IndividualEntrepreneurFragment;
import com.prilaro.kazakhstan.egov.fragment.LegalParticipantFragment;
import com.prilaro.kazakhstan.egov.fragment.LicenseFragment;
import com.prilaro.kazakhstan.egov.fragment.MaritalFragment;
import com.prilaro.kazakhstan.egov.fragment.PaymentCardsFragment;
import com.prilaro.kazakhstan.egov.fragment.RealtyFragment;
import com.prilaro.kazakhstan.egov.fragment.SettingsFragment;
import com.prilaro.kazakhstan.egov.fragment.SocialStatusFragment;
import com.prilaro.kazakhstan.egov.fragment.TransportPenaltiesFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.SettingsData;
import com.prilaro.kazakhstan.egov.logic.activation.AccountData;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.TbtData;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.UserData;
import com.prilaro.kazakhstan.egov.model.EgovSettingsEnum;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.PrivateCabinetResponseModel;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PairSectionCode;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PersonProfileSections;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.model.personal_dossie.Subscription;
import com.prilaro.kazakhstan.egov.model.tbt.TbtResponseHolder043;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as click listener for the header buttons, as the cropper's picture handler, and as the item
 * listener for the section list, so the fragment itself is passed wherever one of these roles is
 * needed.
 */
public class UserDetailsFragmentV2 extends BaseFragment implements OnClickListener, CropperImageFragment.SendPictureHandler, OnItemClickListener {

	/**
	 * Request code for ActivationActivity started from goToLoginError; on RESULT_OK the returned
	 * "typeSection" extra reloads the sections and reopens the chosen one.
	 */
	public static final int ENTER_SECTION = 10;

	/**
	 * Request code for the gallery pick; its string form is also handed to the cropper and comes
	 * back as the requestCode argument of sendPictureCallback.
	 */
	private static final int RESULT_LOAD_IMAGE = 200;

	/**
	 * Request code for the camera capture; like the gallery code, its string form travels through
	 * the cropper back to sendPictureCallback.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 150;

	/**
	 * Set by the camera option and kept in the saved state. It is read when a capture does not
	 * return RESULT_OK.
	 */
	private Uri outputFileUri;

	/**
	 * Request code for ChangeMailActivity; onActivityResult takes no action for it.
	 */
	private static final int EMAIL_CHANGED = 100;

	private static final String EXTRA_PROFILE = "PROFILE";

	private static final String EXTRA_AVATAR = "AVATAR";

	/**
	 * Bundle key for outputFileUri, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_OUTPUT_FILE_URI = "OUTPUT_FILE_URI";

	/**
	 * Bundle key for the absolute path of file, stored only when file is non-null.
	 */
	private static final String STATE_FILE = "FILE";

	/**
	 * Inflated on its own and attached to the list as a non-selectable header, so every header
	 * view is looked up inside it rather than in the root view.
	 */
	private ViewGroup mHeader;

	private ImageView mAvatarImageView;

	private ImageView mAvatarImageViewBack;

	private ProgressBar mProgressBarLoadingEmail;

	/**
	 * Switches between the error, list and loading children through setLayout.
	 */
	private ViewFlipper mSwitcher;

	private ListView mSections;

	/**
	 * Created in onCreate, so the runnable it posts runs on the thread that created the fragment,
	 * which lets it touch the dialog directly.
	 */
	private Handler handler;

	/**
	 * Auto-dismiss action for the recommender popup; kept in a field so onStop can remove it
	 * before it fires.
	 */
	private Runnable runnable;

	private PersonalDossieAdapter mAdapter;

	private TextView mCurrentLocation;

	private ImageButton mShowMapButton;

	private View mElectronicStorageView;

	private View mTimelineLinearLayout;

	private View mTbtLayout;

	/**
	 * setLayout finds the child index of these ids inside the flipper, so the three views must be
	 * direct children of the ViewFlipper for indexOfChild to find them.
	 */
	private static final int LAYOUT_ERROR = R.id.errorLayout;

	private static final int LAYOUT_USER = R.id.listViewSections;

	private static final int LAYOUT_PROCESSING = R.id.loadingLayout;

	/**
	 * Bound in loadHeader only when a profile is present; shown while the avatar is loaded,
	 * uploaded or deleted.
	 */
	private ProgressBar mSpinnerLoading;

	/**
	 * Kept so onStop can cancel a download still running when the fragment stops.
	 */
	private RemotePictureHandlerAsyncTask mRemotePictureHandlerAsyncTask;

	private ImageButton mChangeEmail;

	/**
	 * Avatar bitmap from the server or the last successful upload; passed to section fragments and
	 * stays null until GetAvatar gets a non-null bitmap.
	 */
	private Bitmap mAvatar;

	/**
	 * Static, so its value is shared by every instance for the life of the process; after043 sets
	 * it, which keeps the recommender popup to at most one showing per process.
	 */
	private static boolean tbtPopupHasBenShown = false;

	/**
	 * Destination file of a camera capture or of a downloaded remote picture; its path is written
	 * to the saved state so a capture survives the activity being recreated.
	 */
	private File file;

	// Sections are hidden forever.
	private SectionsEnum[] hiddenSections = { };

	// Ordinals of the hidden sections, passed to the settings screen.
	private int[] mHiddenSectionsIds;

	/**
	 * Kept so onStop can cancel an upload preparation still running.
	 */
	private SendPictureAsyncTask mSendPictureAsyncTask;

	/**
	 * Kept so onStop can cancel a geocoding lookup still running.
	 */
	private GetAddressTask mGetAddressTask;

	/**
	 * Set from the GetUserData response; read for the gender placeholder icon and passed to every
	 * section fragment.
	 */
	private PersonProfile mPersonProfile;

	/**
	 * Creates the fragment with no arguments; all data is fetched after the view is created.
	 */
	public static UserDetailsFragmentV2 newInstance() {
		UserDetailsFragmentV2 frag = new UserDetailsFragmentV2();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Converts each hidden section to its ordinal for SettingsFragment; with the empty array
		// shown the result is an empty int array.
		mHiddenSectionsIds = new int[hiddenSections.length];
		for (int index = 0; index < mHiddenSectionsIds.length; index++) {
			mHiddenSectionsIds[index] = hiddenSections[index].ordinal();
		}

		handler = new Handler();

		// Restores the capture destination, since the camera app may run while this activity is
		// destroyed and onActivityResult then needs the file and URI again.
		if (savedInstanceState != null) {
			outputFileUri = savedInstanceState.getParcelable(STATE_OUTPUT_FILE_URI);
			String path = savedInstanceState.getString(STATE_FILE);
			if (path != null)
				file = new File(path);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when null; getParcelable then restores null.
		outState.putParcelable(STATE_OUTPUT_FILE_URI, outputFileUri);
		if (file != null)
			outState.putString(STATE_FILE, file.getAbsolutePath());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_details_v_two, container, false);
		// Inflated without a parent so the list can attach it through addHeaderView, which also
		// means root layout parameters of the header layout are not applied from a parent.
		mHeader = (ViewGroup) inflater.inflate(R.layout.header_user_profile_data, null);

		SharedPreferencesUtils.getToken(getActivity());

		mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);

		mSections = (ListView) rootView.findViewById(R.id.listViewSections);
		mSections.setOnItemClickListener(this);
		// Passing false makes the header not selectable, so taps on it do not reach onItemClick;
		// the header still takes position 0 in the list.
		mSections.addHeaderView(mHeader, null, false);

		// When the shutdown flag is stored, a confirmation dialog offers to clear it and load the
		// dossier; until then onViewCreated shows the sections with an empty header.
		if (SharedPreferencesUtils.isPD_Shutdown(getActivity())) {
			final CustomDialog confirmationDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
			confirmationDialog.setTitle(R.string.error_no_personal_dossier);
			confirmationDialog.setMessage(R.string.error_no_personal_dossier_message);
			confirmationDialog.setOnOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferencesUtils.setPD_IsShutdown(getActivity(), false);
					GetUserData();
					confirmationDialog.dismiss();
				}
			});
			confirmationDialog.show();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the settings item appears in the action bar.
		setHasOptionsMenu(true);
		getActivity().invalidateOptionsMenu();

		// With the shutdown flag cleared the full load runs; otherwise only the section list and
		// the null-profile header are set up.
		if (!SharedPreferencesUtils.isPD_Shutdown(getActivity())) {
			GetUserData();
		} else {
			GetUserSections(null);
			loadHeader(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.user_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response;
		int id = item.getItemId();
		// Settings needs the network, so without it an error dialog is shown and no fragment is
		// pushed; the item counts as handled in both cases.
		if (id == R.id.action_settings) {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, SettingsFragment.newInstance(mHiddenSectionsIds))
						.addToBackStack(null)
						.commit();
			} else {
				GlobalUtils.showErrorDialog(getString(R.string.network_not_available), getActivity());
			}
			response = true;
		} else {
			response = super.onOptionsItemSelected(item);
		}
		return response;
	}

	/**
	 * Shows the loading layout, then requests the profile; on success the profile is stored before
	 * the sections, header and avatar are loaded, and on failure the error layout is shown.
	 */
	private void GetUserData() {
		setLayout(LAYOUT_PROCESSING);
		UserData.GetUserProfile(getActivity(), new Listener<PersonProfile>() {
			@Override
			public void onResponse(PersonProfile response) {
				mPersonProfile = response;
				GetUserSections(null);
				// Must run before GetAvatar, because loadHeader with a non-null profile binds
				// mSpinnerLoading and the avatar image views that GetAvatar uses.
				loadHeader(response);
				GetAvatar();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				setLayout(LAYOUT_ERROR);
			}
		});
	}

	/**
	 * Loads the avatar bitmap; a non-null result is shown sharp in front and blurred with radius
	 * 10 and color-filtered behind, while a null result shows a gender icon, icn_mycabinet when
	 * genderCode equals "1" and icn_woman_user otherwise.
	 */
	private void GetAvatar() {
		mSpinnerLoading.setVisibility(View.VISIBLE);
		AccountData.GetAvatarBitmap(getActivity(), new Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if (response != null) {
					mAvatar = response;
					mAvatarImageView.setImageBitmap(mAvatar);
					mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(mAvatar, 10)));
				} else {
					mAvatarImageView.setImageResource(mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet
							: R.drawable.icn_woman_user);
				}
				mSpinnerLoading.setVisibility(View.GONE);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mSpinnerLoading.setVisibility(View.GONE);
			}
		});
	}

	private boolean mKindergardenSubsectionIsSubscribed;

	/**
	 * Requests section subscription states and builds a new adapter from GetSections plus the
	 * response list, so each reload reflects the latest server data; a non-null section argument
	 * is opened once the list is shown.
	 */
	private void GetUserSections(final PairSectionCode section) {
		UserData.GetUserSections(getActivity(), new Listener<PersonProfileSections>() {
			@Override
			public void onResponse(final PersonProfileSections response) {
				mAdapter = new PersonalDossieAdapter(getActivity(), GetSections(), response.subscriptionInfoList);

				// Computed before the list is shown, so mKindergardenSubsectionIsSubscribed is
				// ready by the time the children section can be opened.
				getKindergardenQueueSectionState(response.subscriptionInfoList);

				mSections.setAdapter(mAdapter);
				setLayout(LAYOUT_USER);
				if (section != null) {
					openSection(section);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				setLayout(LAYOUT_ERROR);
			}
		});
	}

	/**
	 * Starts from true and turns false only when an entry has code PP_PRESCHOOL_QUEUE and status
	 * SUBSCRIPTION_NOT_FOUND; an empty list or one without that entry leaves it true. Example:
	 * entries [PP_ADDRESS active, PP_PRESCHOOL_QUEUE not found] give false at the second entry and
	 * the loop stops.
	 */
	private void getKindergardenQueueSectionState(final ArrayList<Subscription> subscriptionInfoList) {
		mKindergardenSubsectionIsSubscribed = true;
		for (int index = 0; index < subscriptionInfoList.size(); index++) {
			Subscription section = subscriptionInfoList.get(index);
			if (section.code != null && section.code.equals(SectionsEnum.PP_PRESCHOOL_QUEUE)
					&& section.sectionStatus.equals(Subscription.SubscriptionSectionStatus.SUBSCRIPTION_NOT_FOUND)) {
				mKindergardenSubsectionIsSubscribed = false;
				break;
			}
		}
	}

	/**
	 * With a null profile only the email and phone buttons are disarmed and the phone button is
	 * hidden; with a profile every header view is bound, the text filled in, and the recommender
	 * status, email and address lookups are started.
	 */
	private void loadHeader(final PersonProfile profile) {
		mChangeEmail = (ImageButton) mHeader.findViewById(R.id.change_email_button);

		ImageButton mChangePhoneNumber = (ImageButton) mHeader.findViewById(R.id.change_phone_number_button);

		if (profile != null) {
			mSpinnerLoading = (ProgressBar) mHeader.findViewById(R.id.spinning_load_image);

			TextView mName = (TextView) mHeader.findViewById(R.id.name_textview);

			TextView mINN = (TextView) mHeader.findViewById(R.id.iin_textview);

			TextView mCitizenship = (TextView) mHeader.findViewById(R.id.citizenship_textview);

			TextView mBirthday = (TextView) mHeader.findViewById(R.id.birthday_texview);

			TextView mNationality = (TextView) mHeader.findViewById(R.id.nationality_textview);

			TextView mGender = (TextView) mHeader.findViewById(R.id.gender_textview);

			TextView mPhone = (TextView) mHeader.findViewById(R.id.phone_textview);

			TextView mMail = (TextView) mHeader.findViewById(R.id.mail_textview);

			mCurrentLocation = (TextView) mHeader.findViewById(R.id.current_location_texview);

			mShowMapButton = (ImageButton) mHeader.findViewById(R.id.show_map_button);

			// Kept disabled until GetAddressTask resolves an address and enables it with a click
			// listener.
			mShowMapButton.setEnabled(false);

			mAvatarImageView = (ImageView) mHeader.findViewById(R.id.imageView1);

			mAvatarImageViewBack = (ImageView) mHeader.findViewById(R.id.imageView2);

			mProgressBarLoadingEmail = (ProgressBar) mHeader.findViewById(R.id.progressBarLoadingEmail);

			mElectronicStorageView = (View) mHeader.findViewById(R.id.electronic_storage_linear_layout);

			mTimelineLinearLayout = (View) mHeader.findViewById(R.id.timeline_linear_layout);

			mTbtLayout = mHeader.findViewById(R.id.tbt_linear_layout);

			mElectronicStorageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ElectronicStorageActivity.start(getActivity());
				}
			});

			mTimelineLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					TimelineActivity.start(getActivity());
				}
			});

			mTbtLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the recommender fragment with the current profile and avatar, the same
					// pair every section fragment gets.
					changeFragment(TbtFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				}
			});

			// Runs on every header load, but the popup it may trigger is limited by the static
			// tbtPopupHasBenShown flag.
			getTbtStatus();

			mName.setText(profile.getName());

			mINN.setText(profile.profileInfo.iin);

			mCitizenship.setText(profile.profileInfo.citizenshipName.getCurrentLanguageName(getActivity()));

			mBirthday.setText(profile.profileInfo.birthDateStr);

			mNationality.setText(profile.profileInfo.nationalityName.getCurrentLanguageName(getActivity()));

			mGender.setText(profile.profileInfo.genderName.getCurrentLanguageName(getActivity()));

			// The phone number comes from shared preferences, not from the profile response.
			mPhone.setText(SharedPreferencesUtils.getMsisdn(getActivity()));

			// These three views share the fragment's onClick, which branches on the view id.
			mChangeEmail.setOnClickListener(this);
			mChangePhoneNumber.setOnClickListener(this);
			mAvatarImageView.setOnClickListener(this);

			// The email is filled in asynchronously; the progress bar beside it is hidden whether
			// the request succeeds or fails.
			getUserEmail(mMail);

			// The last location is stored as JSON text; an empty string means none was stored,
			// otherwise it is parsed into LocationDate and geocoded in the background.
			String location = SharedPreferencesUtils.getLocationDate(getActivity());
			if (!location.equals("")) {
				LocationDate locationDate = new Gson().fromJson(location, LocationDate.class);
				mGetAddressTask = new GetAddressTask();
				mGetAddressTask.execute(locationDate.getLatitude(), locationDate.getLongitude());
			}
		} else {
			mChangeEmail.setOnClickListener(null);
			mChangePhoneNumber.setOnClickListener(null);
			mChangePhoneNumber.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the RECOMMENDER setting; a value of "YES" or "TRUE" in any letter case sets
	 * showMessage. Only when showMessage stays false and the popup has not yet been shown is the
	 * recommender list requested, and a response code of 100 leads to after043. Example: value
	 * "true" becomes "TRUE", showMessage is true and no request is made.
	 */
	private void getTbtStatus() {
		SettingsData.getSettingProperty(getActivity(), EgovSettingsEnum.RECOMMENDER, new Listener<PrivateCabinetResponseModel>() {

			@Override
			public void onResponse(PrivateCabinetResponseModel response) {

				// The response can arrive after the fragment is detached, when getActivity returns
				// null and no dialog or request may be started.
				if (getActivity() != null) {
					boolean showMessage = false;

					// A null response or property leaves showMessage false, which still leads to
					// the recommender request below.
					if (response != null && response.property != null) {

						if (response.property.value.toUpperCase().equals("YES") || response.property.value.toUpperCase().equals("TRUE")) {
							showMessage = true;
						}
					}

					if (showMessage == false) {

						// show the popup only once
						if (tbtPopupHasBenShown == false) {

							TbtData.GetListOfRecommenders(getActivity(), new Listener<TbtResponseHolder043>() {
								@Override
								public void onResponse(TbtResponseHolder043 response) {
									if (response.responseInfo.code == 100) {
										after043();
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// Besides printing the trace, the shared helper handles the
									// HTTP error for the user.
									volleyError.printStackTrace();
									GlobalUtils.handleHttpError(getActivity(), volleyError);
								}
							});
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * Marks the popup as shown before the activity check, so even a detached fragment counts it as
	 * shown; with an activity it builds the dialog whose OK opens the recommender fragment.
	 */
	private void after043() {
		tbtPopupHasBenShown = true;
		if (getActivity() != null) {

			final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
			dialog.setTitle(getString(R.string.tbt_title));
			dialog.setMessage(getString(R.string.tbt_new_info));
			dialog.setOKButtonLabel(R.string.enter_tbt);
			dialog.show();
			dialog.setOnOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					changeFragment(TbtFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				}
			});

			// dialog should be hidden automatically in the case, if user didn't pressed popup's OK button
			final int WAIT_TIME_DIALOG_MSECONDS = 1000 * 60;
			runnable = new Runnable() {

				@Override
				public void run() {
					// The check avoids dismissing a dialog the user already closed with OK or
					// Cancel.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};
			handler.postDelayed(runnable, WAIT_TIME_DIALOG_MSECONDS);
		}
	}

    /**
     * Offers three options in the order of the picture_options string array: position 0 captures
     * with the camera, 1 picks from the gallery, 2 deletes the avatar; the dialog cannot be
     * cancelled and is dismissed after any choice.
     */
    private void changeImagePopup() {
        final CustomDialog pictureDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        pictureDialog.setTitle(R.string.title_change_profile_picture);
        pictureDialog.setCancelable(false);

        String[] pictureOptions = getResources().getStringArray(R.array.picture_options);
        pictureDialog.setItems(pictureOptions, new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The name has second resolution, so two captures in the same second would
                        // map to the same file name.
                        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))
                                + ".png";
                        // The file and URI are kept in fields because onActivityResult reads them
                        // after the camera returns, and onSaveInstanceState keeps them if the
                        // activity is recreated meanwhile.
                        file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera", name);
                        outputFileUri = Uri.fromFile(file);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        break;
                    case 1:
                        // Picks from external image media; EXTRA_LOCAL_ONLY asks the picker for
                        // items available on the device.
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                        break;
                    case 2:
                        mSpinnerLoading.setVisibility(View.VISIBLE);
                        UserData.deleteAvatar(getActivity(), new Listener<ResponseInfo>() {
                            @Override
                            public void onResponse(ResponseInfo response) {
                                mSpinnerLoading.setVisibility(View.GONE);
                                // Only response code 100 resets the avatar: the gender placeholder
                                // is shown, the blurred backdrop is cleared and the placeholder is
                                // stored in preferences as a Base64 PNG; any other code shows a
                                // toast and leaves the picture.
                                if (response.code == 100) {
                                    mAvatarImageView.setImageResource(mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet
                                            : R.drawable.icn_woman_user);
                                    mAvatarImageViewBack.setImageBitmap(null);
                                    SharedPreferencesUtils.setNewAvatar(
                                            getActivity(),
                                            Base64.encodeToString(
                                                    bitmapToByteArray(BitmapFactory.decodeResource(getResources(),
                                                            mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet
                                                                    : R.drawable.icn_woman_user)), Base64.DEFAULT));

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.unable_to_remove_picture), Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }, new ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mSpinnerLoading.setVisibility(View.GONE);
                                GlobalUtils.handleHttpError(getActivity(), error);
                            }
                        });
                        break;
                }
                pictureDialog.dismiss();
            }
        });
        pictureDialog.show();
    }

	/**
	 * Encodes the bitmap as PNG; the quality argument does not affect PNG, which is lossless. The
	 * bytes are taken before flush and close, which have no effect on a ByteArrayOutputStream.
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
		byte[] data = bs.toByteArray();
		try {
			bs.flush();
			bs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the pending popup dismissal so it does not run after the fragment stops.
		handler.removeCallbacks(runnable);

		// Only tasks in RUNNING state are cancelled; cancel(true) also interrupts the worker
		// thread.
		if (mGetAddressTask != null && mGetAddressTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetAddressTask.cancel(true);
		}
		if (mRemotePictureHandlerAsyncTask != null && mRemotePictureHandlerAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRemotePictureHandlerAsyncTask.cancel(true);
		}

		if (mSendPictureAsyncTask != null && mSendPictureAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSendPictureAsyncTask.cancel(true);
		}
		// Drops every queued request carrying the "personal_dossie" tag so no callback reaches a
		// stopped fragment.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("personal_dossie");
	}

	/**
	 * Fills the given view only when the response code is 100, also removing its click listener;
	 * any other code or an error leaves the text as it was.
	 */
	private void getUserEmail(final TextView mail) {
		UserData.GetUserEmail(getActivity(), new Listener<EmailModel>() {

			@Override
			public void onResponse(EmailModel response) {
				mProgressBarLoadingEmail.setVisibility(View.GONE);
				if (response.responseInfo.code == 100) {
					mail.setOnClickListener(null);
					mail.setText(response.contact.value);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressBarLoadingEmail.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the section list in a fixed order that becomes the list order on screen, leaving out
	 * any section in hiddenSections; with the empty array shown all 19 sections are added.
	 */
	private ArrayList<PairSectionCode> GetSections() {
		ArrayList<PairSectionCode> result = new ArrayList<PairSectionCode>();
		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_ADDRESS))
			result.add(new PairSectionCode(R.drawable.icn_address, R.string.title_addresses, SectionsEnum.PP_ADDRESS));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_DOCUMENT))
			result.add(new PairSectionCode(R.drawable.icn_identity_documents, R.string.title_Documents, SectionsEnum.PP_DOCUMENT));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT))
			result.add(new PairSectionCode(R.drawable.icn_participant_legal_entities, R.string.title_legal_participant, SectionsEnum.PP_LEGAL_PARTICIPANT));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_MARRIAGE))
			result.add(new PairSectionCode(R.drawable.icn_marital_status, R.string.title_marital_status, SectionsEnum.PP_MARRIAGE));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_SOCIAL_STATUS))
			result.add(new PairSectionCode(R.drawable.icn_social_status, R.string.title_social_status, SectionsEnum.PP_SOCIAL_STATUS));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_REALTY))
			result.add(new PairSectionCode(R.drawable.icn_property, R.string.title_real_estate, SectionsEnum.PP_REALTY));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_DRIVER_LICENSE))
			result.add(new PairSectionCode(R.drawable.icn_driver_license, R.string.title_drivers_licence, SectionsEnum.PP_DRIVER_LICENSE));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_LICENSE))
			result.add(new PairSectionCode(R.drawable.icn_license_information, R.string.title_licence_info, SectionsEnum.PP_LICENSE));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_TRANSPORT))
			result.add(new PairSectionCode(R.drawable.icn_transport_information, R.string.title_transport_info, SectionsEnum.PP_TRANSPORT));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_TRANSPORT_PENALTY))
			result.add(new PairSectionCode(R.drawable.icn_transport_penalties_information, R.string.title_transport_penalties_info, SectionsEnum.PP_TRANSPORT_PENALTY));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER))
			result.add(new PairSectionCode(R.drawable.icn_debtor_registers, R.string.title_debtor_registers, SectionsEnum.PP_DEBTOR_REGISTER));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT))
			result.add(new PairSectionCode(R.drawable.icn_clinic_attachments, R.string.title_clinic_attachments, SectionsEnum.PP_CLINIC_ATTACHMENT));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR))
			result.add(new PairSectionCode(R.drawable.icn_individual_entrepreneur, R.string.title_individual_entrepreneur, SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE))
			result.add(new PairSectionCode(R.drawable.icn_queue_housing, R.string.title_accommodation_queue, SectionsEnum.PP_ACCOMMODATION_QUEUE));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_CHILDREN))
			result.add(new PairSectionCode(R.drawable.icn_kindergarden, R.string.title_children_information, SectionsEnum.PP_CHILDREN));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_PROCESSING_KZ))
			result.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_payment_cards_main_header, SectionsEnum.PP_PROCESSING_KZ));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_MSIGN))
			result.add(new PairSectionCode(R.drawable.icn_msign, R.string.title_msig_main_header, SectionsEnum.PP_MSIGN));

		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_ADMINISTRATIVE_PENALTY))
			result.add(new PairSectionCode(R.drawable.icn_administrative_penalties, R.string.title_administrative_penalties, SectionsEnum.PP_ADMINISTRATIVE_PENALTY));
		if (!Arrays.asList(hiddenSections).contains(SectionsEnum.PP_GOVERNMENT_EMPLOYEE))
			result.add(new PairSectionCode(R.drawable.icn_government_employee, R.string.title_government_employee, SectionsEnum.PP_GOVERNMENT_EMPLOYEE));
		return result;
	}

	/**
	 * Replaces the container content and adds the transaction to the back stack, so the back
	 * button returns to this dossier.
	 */
	private void changeFragment(Fragment frag) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.container, frag)
				.commit();
	}

	/**
	 * The list has a header, so getItemAtPosition on the ListView is used, which maps the raw
	 * position past the header to the adapter's section entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		final PairSectionCode section = (PairSectionCode) arg0.getItemAtPosition(position);
		openSection(section);
	}

	/**
	 * Shows the section name and error with an activation button; OK starts ActivationActivity
	 * with the section and flags, and its result comes back under ENTER_SECTION to reopen the
	 * section.
	 */
	private void goToLoginError(final PairSectionCode section, String error) {
		final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);

		dialog.setTitle(section.getName());

		dialog.setMessage(error);

		dialog.setOKButtonLabel(R.string.button_eds_activate);
		dialog.setCancelButtonLabel(R.string.button_cancel);

		dialog.setOnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(getActivity(), ActivationActivity.class);
				i.putExtra("typeSection", section);
				i.putExtra("close", true);
				i.putExtra("goToEds", true);
				startActivityForResult(i, ENTER_SECTION);
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// This dialog is the DialogInterface parameter, which shadows the outer
				// CustomDialog variable.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows a dialog with only a close button, titled with the section name resource.
	 */
	private void showError(int name, String error) {
		final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

		dialog.setTitle(name);

		dialog.setMessage(error);

		dialog.show();
	}

	/**
	 * The adapter's status for the section chooses the reaction; the messages join the
	 * section-specific text and the general text with a blank line between them, and any other
	 * status opens the section. mAdapter is set in GetUserSections, so a section can open only
	 * after the list has loaded.
	 */
	private void openSection(final PairSectionCode section) {
		switch (mAdapter.getStatus(section)) {
		case NO_PERMISSION:
			goToLoginError(section, String.format("%s\n\n%s", getNoPermissionErrorMessageToSection(section), getActivity().getString(R.string.no_permission)));
			break;
		case SECTION_OFF:
			showError(section.getName(), getActivity().getString(R.string.section_off));
			break;
		case SUBSCRIPTION_NOT_FOUND:
			showError(section.getName(), String.format("%s\n\n%s", getUnsubscribeErrorMessageToSection(section), getActivity().getString(R.string.no_subscrition_found)));
			break;
		default:
			goToSection(section);
			break;
		}
	}

	/**
	 * Every section fragment gets the profile and avatar; the children section also gets the
	 * kindergarten subscription flag. A code without a case does nothing.
	 */
	private void goToSection(PairSectionCode section) {
		switch (section.getSectionCode()) {
		case PP_ADDRESS:
			changeFragment(AddressSettingsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_CLINIC_ATTACHMENT:
			changeFragment(ClinicAttachmentsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_DEBTOR_REGISTER:
			changeFragment(DebtorRegistersFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_DOCUMENT:
			changeFragment(DocumentListSettingsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_DRIVER_LICENSE:
			changeFragment(DriverLicenceFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_INDIVIDUAL_ENTREPRENEUR:
			changeFragment(IndividualEntrepreneurFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_LEGAL_PARTICIPANT:
			changeFragment(LegalParticipantFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_LICENSE:
			changeFragment(LicenseFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_MARRIAGE:
			changeFragment(MaritalFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_PROCESSING_KZ:
			changeFragment(PaymentCardsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_REALTY:
			changeFragment(RealtyFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_SOCIAL_STATUS:
			changeFragment(SocialStatusFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_TRANSPORT:
			changeFragment(AutoFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_TRANSPORT_PENALTY:
			changeFragment(TransportPenaltiesFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_ACCOMMODATION_QUEUE:
			changeFragment(AccommodationQueueFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_CHILDREN:
			// The flag comes from getKindergardenQueueSectionState, run on the last sections
			// response.
			changeFragment(ChildrenInformationFragment.newInstance(getPersonProfile(), getPersonAvatar(), mKindergardenSubsectionIsSubscribed));
			break;
		case PP_ADMINISTRATIVE_PENALTY:
			changeFragment(AdministrativePenaltyFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_MSIGN:
			changeFragment(MsignInformationFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		case PP_GOVERNMENT_EMPLOYEE:
			changeFragment(GovernmentEmployeeFragment.newInstance(getPersonProfile(), getPersonAvatar()));
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the no-permission text for the section; a code without a case gives an empty
	 * string.
	 */
	private String getNoPermissionErrorMessageToSection(final PairSectionCode section) {
		String error = "";
		switch (section.getSectionCode()) {
		case PP_ADDRESS:
			error = getActivity().getString(R.string.no_permission_addresses);
			break;
		case PP_CLINIC_ATTACHMENT:
			error = getActivity().getString(R.string.no_permission_medical_organization);
			break;
		case PP_DEBTOR_REGISTER:
			error = getActivity().getString(R.string.no_permission_registor_debtors);
			break;
		case PP_DOCUMENT:
			error = getActivity().getString(R.string.no_permission_documents);
			break;
		case PP_DRIVER_LICENSE:
			error = getActivity().getString(R.string.no_permission_driver_license);
			break;
		case PP_INDIVIDUAL_ENTREPRENEUR:
			error = getActivity().getString(R.string.no_permission_individual_entrepreneur);
			break;
		case PP_LEGAL_PARTICIPANT:
			error = getActivity().getString(R.string.no_permission_legal_participant);
			break;
		case PP_LICENSE:
			error = getActivity().getString(R.string.no_permission_license_information);
			break;
		case PP_MARRIAGE:
			error = getActivity().getString(R.string.no_permission_merital_status);
			break;
		case PP_PROCESSING_KZ:
			error = getActivity().getString(R.string.no_permission_payment_cards);
			break;
		case PP_REALTY:
			error = getActivity().getString(R.string.no_permission_real_state);
			break;
		case PP_SOCIAL_STATUS:
			error = getActivity().getString(R.string.no_permission_social_status);
			break;
		case PP_TRANSPORT:
			error = getActivity().getString(R.string.no_permission_transport_information);
			break;
		case PP_TRANSPORT_PENALTY:
			error = getActivity().getString(R.string.no_permission_trafic_violations);
			break;
		case PP_ACCOMMODATION_QUEUE:
			error = getActivity().getString(R.string.no_permission_accommodation_queue);
			break;
		case PP_CHILDREN:
			error = getActivity().getString(R.string.no_permission_children_information);
			break;
		case PP_ADMINISTRATIVE_PENALTY:
			error = getActivity().getString(R.string.no_permission_administrative_penalties);
			break;
		case PP_MSIGN:
			error = getActivity().getString(R.string.no_permission_msign);
			break;
		case PP_GOVERNMENT_EMPLOYEE:
			error = getActivity().getString(R.string.no_permission_government_employee);
			break;
		default:
			break;
		}
		return error;
	}

	/**
	 * Looks up the missing-subscription text for the section; a code without a case gives an empty
	 * string.
	 */
	private String getUnsubscribeErrorMessageToSection(final PairSectionCode section) {
		String error = "";
		switch (section.getSectionCode()) {
		case PP_ADDRESS:
			error = getActivity().getString(R.string.no_subscription_found_addresses);
			break;
		case PP_CLINIC_ATTACHMENT:
			error = getActivity().getString(R.string.no_subscription_found_medical_organization);
			break;
		case PP_DEBTOR_REGISTER:
			error = getActivity().getString(R.string.no_subscription_found_registor_debtors);
			break;
		case PP_DOCUMENT:
			error = getActivity().getString(R.string.no_subscription_found_documents);
			break;
		case PP_DRIVER_LICENSE:
			error = getActivity().getString(R.string.no_subscription_found_driver_license);
			break;
		case PP_INDIVIDUAL_ENTREPRENEUR:
			error = getActivity().getString(R.string.no_subscription_found_individual_entrepreneur);
			break;
		case PP_LEGAL_PARTICIPANT:
			error = getActivity().getString(R.string.no_subscription_found_legal_participant);
			break;
		case PP_LICENSE:
			error = getActivity().getString(R.string.no_subscription_found_license_information);
			break;
		case PP_MARRIAGE:
			error = getActivity().getString(R.string.no_subscription_found_merital_status);
			break;
		case PP_PROCESSING_KZ:
			error = getActivity().getString(R.string.no_subscription_found_payment_cards);
			break;
		case PP_REALTY:
			error = getActivity().getString(R.string.no_subscription_found_real_state);
			break;
		case PP_SOCIAL_STATUS:
			error = getActivity().getString(R.string.no_subscription_found_social_status);
			break;
		case PP_TRANSPORT:
			error = getActivity().getString(R.string.no_subscription_found_transport_information);
			break;
		case PP_TRANSPORT_PENALTY:
			error = getActivity().getString(R.string.no_subscription_found_trafic_violations);
			break;
		case PP_ACCOMMODATION_QUEUE:
			error = getActivity().getString(R.string.no_subscription_found_accommodation_queue);
			break;
		case PP_CHILDREN:
			error = getActivity().getString(R.string.no_subscription_found_children_information);
			break;
		case PP_ADMINISTRATIVE_PENALTY:
			error = getActivity().getString(R.string.no_subscription_found_administrative_penalties);
			break;
		case PP_MSIGN:
			error = getActivity().getString(R.string.no_subscription_found_msign);
			break;
		case PP_GOVERNMENT_EMPLOYEE:
			error = getActivity().getString(R.string.no_subscription_found_government_employee);
			break;
		default:
			break;
		}
		return error;
	}

	/**
	 * Looks up the not-found text for the section; a code without a case gives an empty string.
	 */
	private String getNotFoundErrorMessageToSection(final PairSectionCode section) {
		String error = "";
		switch (section.getSectionCode()) {
		case PP_ADDRESS:
			error = getActivity().getString(R.string.not_found_addresses);
			break;
		case PP_CLINIC_ATTACHMENT:
			error = getActivity().getString(R.string.not_found_medical_organization);
			break;
		case PP_DEBTOR_REGISTER:
			error = getActivity().getString(R.string.not_found_registor_debtors);
			break;
		case PP_DOCUMENT:
			error = getActivity().getString(R.string.not_found_documents);
			break;
		case PP_DRIVER_LICENSE:
			error = getActivity().getString(R.string.not_found_driver_license);
			break;
		case PP_INDIVIDUAL_ENTREPRENEUR:
			error = getActivity().getString(R.string.not_found_individual_entrepreneur);
			break;
		case PP_LEGAL_PARTICIPANT:
			error = getActivity().getString(R.string.not_found_legal_participant);
			break;
		case PP_LICENSE:
			error = getActivity().getString(R.string.not_found_license_information);
			break;
		case PP_MARRIAGE:
			error = getActivity().getString(R.string.not_found_merital_status);
			break;
		case PP_PROCESSING_KZ:
			error = getActivity().getString(R.string.not_found_payment_cards);
			break;
		case PP_REALTY:
			error = getActivity().getString(R.string.not_found_real_state);
			break;
		case PP_SOCIAL_STATUS:
			error = getActivity().getString(R.string.not_found_social_status);
			break;
		case PP_TRANSPORT:
			error = getActivity().getString(R.string.not_found_transport_information);
			break;
		case PP_TRANSPORT_PENALTY:
			error = getActivity().getString(R.string.not_found_trafic_violations);
			break;
		case PP_ACCOMMODATION_QUEUE:
			error = getActivity().getString(R.string.not_found_accommodation_queue);
			break;
		case PP_CHILDREN:
			error = getActivity().getString(R.string.not_found_children_information);
			break;
		case PP_ADMINISTRATIVE_PENALTY:
			error = getActivity().getString(R.string.not_found_administrative_penalties);
			break;
		case PP_MSIGN:
			error = getActivity().getString(R.string.not_found_msign);
			break;
		case PP_GOVERNMENT_EMPLOYEE:
			error = getActivity().getString(R.string.not_found_government_employee);
			break;
		default:
			break;
		}
		return error;
	}

	private PersonProfile getPersonProfile() {
		return mPersonProfile;
	}

	private Bitmap getPersonAvatar() {
		return mAvatar;
	}

	/**
	 * Dispatches by request code; codes this fragment did not start fall through to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picturePath;
		switch (requestCode) {
		case ENTER_SECTION:
			if (resultCode == Activity.RESULT_OK) {
				// A successful activation returns the section in the "typeSection" extra, which is
				// then reopened after the sections reload.
				GetUserSections((PairSectionCode) data.getSerializableExtra("typeSection"));
			}
			break;
		case EMAIL_CHANGED:
			break;
		case RESULT_LOAD_IMAGE:
			if (resultCode == Activity.RESULT_OK) {

				Uri selectedImage = data.getData();
				// Asks the media provider for the file path column of the picked image.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				picturePath = null;
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// The path is read only when the cursor has a row and the column exists;
					// otherwise it stays null.
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
				// When the provider gives no DATA column value, the URI path is used as the
				// picture path.
				if (picturePath == null) {
					picturePath = selectedImage.getPath();
				}

				// Paths containing this host are downloaded first by
				// RemotePictureHandlerAsyncTask, which writes a local file before opening the
				// cropper; every other path goes to the cropper directly.
				if (picturePath.contains("googleusercontent.com")) {
					mRemotePictureHandlerAsyncTask = new RemotePictureHandlerAsyncTask();
					mRemotePictureHandlerAsyncTask.execute(picturePath);
				} else
					changeFragment(CropperImageFragment.newInstance(picturePath, String.valueOf(RESULT_LOAD_IMAGE), this));
			}
			break;
		case REQUEST_IMAGE_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Without a known file nothing happens after a successful capture.
				if (file != null) {
					changeFragment(CropperImageFragment.newInstance(file.getAbsolutePath(), String.valueOf(REQUEST_IMAGE_CAPTURE),
							this));
				}
			} else {
				// A cancelled or failed capture removes the destination file when it is empty;
				// length is 0 for a file that does not exist, in which case delete just returns
				// false.
				File fileToRemove = new File(outputFileUri.getPath());
				if (fileToRemove.length() <= 0)
					fileToRemove.delete();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_button_back);
	}

	/**
	 * Ignored when the view is gone, as network callbacks can arrive after the view is destroyed.
	 */
	private void setLayout(int layout) {
		if (getView() != null)
			mSwitcher.setDisplayedChild(mSwitcher.indexOfChild(getView().findViewById(layout)));
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		// The avatar image opens the picture options dialog.
		case R.id.imageView1:
			changeImagePopup();
			break;
		case R.id.change_phone_number_button:
			i = new Intent(getActivity(), ActivationActivity.class);
			// Starts ActivationActivity at its new phone number step; no result is awaited.
			i.putExtra(ExtrasUtils.EXTRA_STEP, ActivationActivity.SetNewPhoneNumberFragment);
			getActivity().startActivity(i);
			break;
		case R.id.change_email_button:
			Intent intent = new Intent(getActivity(), ChangeMailActivity.class);
			startActivityForResult(intent, EMAIL_CHANGED);
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the cropper with the picture path and the request code string; starts scaling and
	 * uploading.
	 */
	@Override
	public void sendPictureCallback(String picturePath, String requestCode) {
		mSendPictureAsyncTask = new SendPictureAsyncTask();
		mSendPictureAsyncTask.execute(picturePath, requestCode);
		mCurrentLocation.getText().toString();
	}

	/**
	 * Turns latitude and longitude into a one-line address in the background and, on success,
	 * shows it and arms the map button.
	 */
	private class GetAddressTask extends AsyncTask<Double, Void, String> {

		@Override
		protected String doInBackground(Double... params) {
			Double lat = params[0];
			Double lon = params[1];
			// Geocoder gets the activity context and the device's default locale for the address
			// text.
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
			String mAddress = "";
			List<Address> addresses = null;
			try {
				// Any exception, such as a missing geocoding service, is swallowed and leaves
				// addresses null, which yields an empty result.
				addresses = geocoder.getFromLocation(lat, lon, 1);
			} catch (Exception ex) {
			}

			if (addresses != null && addresses.size() > 0) {
				android.location.Address address = addresses.get(0);
				// Join all address lines, separated by spaces.
				int maxAddressLineIndex = address.getMaxAddressLineIndex();
				for (int i = 0; i <= maxAddressLineIndex; i++) {
					mAddress += address.getAddressLine(i) + " ";
				}
			}

			return mAddress;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result, from a failed or empty lookup, shows the not-available text and
			// leaves the map button disabled.
			if (result != null && !result.equals("")) {
				mCurrentLocation.setText(result);
				mShowMapButton.setVisibility(View.VISIBLE);
				mShowMapButton.setEnabled(true);
				mShowMapButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), NearbyActivity.class);
						// Opens the nearby screen without filters.
						intent.putExtra("noFilters", true);
						startActivity(intent);
					}
				});
			} else
				mCurrentLocation.setText(getActivity().getString(R.string.title_info_not_available));
		}
	}

	/**
	 * Decodes the cropped file scaled to fit 300 by 300 and builds the blurred backdrop on a
	 * worker thread, then uploads from onPostExecute; the requestCode argument is read but not
	 * used.
	 */
	private class SendPictureAsyncTask extends AsyncTask<String, Void, String> {

		private Bitmap blured;
		private Bitmap dstBmp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSpinnerLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... item) {
			String picturePath = item[0];
			String requestCode = item[1];
			Integer WIDTH = 300;
			dstBmp = GlobalUtils.decodeSampledBitmapFromResource(picturePath, WIDTH, WIDTH);
			if (dstBmp != null) {
				// Same blur radius of 10 and color filter as GetAvatar, so uploaded and loaded
				// avatars look alike.
				blured = GlobalUtils.applyColorFilter(GlobalUtils.fastblur(dstBmp, 10));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String httpErrorCode) {
			if (dstBmp != null) {
				UserData.setAvatar(getActivity(), dstBmp, new Listener<ResponseInfo>() {
					@Override
					public void onResponse(ResponseInfo response) {
						mSpinnerLoading.setVisibility(View.GONE);
						// Only response code 100 updates the views and the stored avatar; other
						// codes and errors just hide the spinner.
						if (response.code == 100) {
							mAvatarImageView.setImageBitmap(dstBmp);
							mAvatarImageViewBack.setImageBitmap(blured);
							SharedPreferencesUtils.setNewAvatar(getActivity(), Base64.encodeToString(bitmapToByteArray(dstBmp), Base64.DEFAULT));
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mSpinnerLoading.setVisibility(View.GONE);
					}
				});
			} else {
				// A file that could not be decoded ends with a retry message and no upload.
				mSpinnerLoading.setVisibility(View.GONE);
				GlobalUtils.showErrorDialog(getString(R.string.error_please_try_again), getActivity());
			}
		}
	}

	/**
	 * Downloads a remote picture, saves it under DCIM/GoogleCloud and opens the cropper on the
	 * saved copy, since the cropper takes a file path.
	 */
	private class RemotePictureHandlerAsyncTask extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String picturePath = params[0];
			HttpResponse httpResponse = null;
			Bitmap pictureBitmap = null;
			try {
				// A path that is not a valid URI throws here and leaves the bitmap null.
				URI repositoryUrl = new URI(picturePath);
				HttpGet httpRequest = new HttpGet(repositoryUrl);
				HttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpRequest);
				HttpEntity httpEntity = httpResponse.getEntity();
				// Buffering the entity lets decodeStream read the whole body from memory.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpEntity);
				InputStream is = bufferedHttpEntity.getContent();
				pictureBitmap = BitmapFactory.decodeStream(is);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return pictureBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			try {
				String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".png";
				File folder = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "GoogleCloud");
				if (!folder.exists() || !folder.isDirectory())
					folder.mkdir();
				file = new File(folder.getAbsolutePath(), name);
				file.createNewFile();
				FileOutputStream oStream = new FileOutputStream(file);
				boolean written = false;
				try {
					// With a null bitmap this throws, the finally block deletes the empty file and
					// the outer catch shows the retry dialog.
					bitmap.compress(Bitmap.CompressFormat.PNG, 85, oStream);
					oStream.flush();
					written = true;
				} finally {
					oStream.close();
					if (!written)
						file.delete();
				}
				// The cropper gets the gallery request code, so the result is handled like a
				// picked image.
				changeFragment(CropperImageFragment.newInstance(file.getAbsolutePath(), String.valueOf(RESULT_LOAD_IMAGE),
						UserDetailsFragmentV2.this));
				// The bitmap is recycled after the file is written, as the cropper reads the saved
				// file instead.
				if (bitmap != null)
					bitmap.recycle();
			} catch (IllegalArgumentException e) {
				e.getMessage();
				GlobalUtils.showErrorDialog(getString(R.string.error_please_try_again), getActivity());
			} catch (Exception e) {
				e.getMessage();
				GlobalUtils.showErrorDialog(getString(R.string.error_please_try_again), getActivity());
			}
		}
	}

	/**
	 * Copies a picture URI to a new file, in UserFotos on mounted external storage or in the cache
	 * directory otherwise, and returns its path, or null on failure.
	 */
	@SuppressWarnings("unused")
	private class GalleryAsyncTask extends AsyncTask<Uri, Void, String> {

		private Activity mActivity;

		public GalleryAsyncTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected String doInBackground(Uri... params) {
			String picturePath = null;
			Uri url = params[0];
			File destDir;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					destDir = new File(Environment.getExternalStorageDirectory(), "UserFotos");
				} else {
					// Without mounted external storage the app's cache directory is used.
					destDir = mActivity.getCacheDir();
				}

				if (!destDir.exists()) {
					destDir.mkdirs();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return picturePath;
			}

			// The SS field adds sub-second digits to the name, so copies made in the same second
			// get different names.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String now = sdfDate.format(new java.util.Date());
			String mOutputFileName = "gallery_" + now + ".jpg";

			File mOutputFile = new File(destDir, mOutputFileName);

			try {
				InputStream input = null;
				// Gallery content URIs are opened through the ContentResolver; any other URI is
				// opened as a URL stream.
				if (url.toString().startsWith("content://com.google.android.gallery3d")) {
					input = mActivity.getContentResolver().openInputStream(url);
				} else {
					input = new URL(url.toString()).openStream();
				}

				OutputStream output = new FileOutputStream(mOutputFile);
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				output.close();
				mOutputFile.length();
				BitmapFactory.decodeFile(mOutputFile.getAbsolutePath());
				picturePath = mOutputFile.getAbsolutePath();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return picturePath;
		}

		@Override
		protected void onPostExecute(String picturePath) {
			BitmapFactory.decodeFile(picturePath);
		}
	}
}
