/*
 * Shows the preschool queue entries for one child and lets the user add a queue entry by picking a
 * region. When the view is created, requestData fetches the account's full preschool list, keeps
 * the entries whose childIin matches the IIN passed in the arguments, and fills the list. The
 * ViewSwitcher shows child 0 while a request is pending and child 1 when it ends. The add button
 * opens a region dialog, and getRegionList walks down region levels until a leaf fills mRegionCode
 * and mRegionName and enables Accept. Accept runs addPreschoolQueue; on success an AsyncTask asks
 * the server to refresh the section and then reloads the list, and every list response updates the
 * last-update label through setLastUpdateDate and a delayed Handler reset.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.KindergardenQueueAdapter;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.LanguageName;
import com.prilaro.kazakhstan.egov.model.PreschoolInfo;
import com.prilaro.kazakhstan.egov.model.PreschoolListBuilder;
import com.prilaro.kazakhstan.egov.model.RegionBuilder;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.AccountUtils;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.ServerInfoUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The fragment is its own click listener, and onClick tells the views apart by id: the add button
 * in the layout and the accept and cancel buttons inside the region dialog.
 */
public class KindergardenQueueFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * Argument keys written by newInstance and read back in onCreateView, both as Serializable
	 * values.
	 */
	private final static String EXTRA_MAIN_FRAGMENT_CHILD_IIN = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE.CHILDREN_IIN";
	private final static String EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME = MGovApplication.PACKAGE_NAME + ".extra.PERSON_PROFILE.CHILDREN_FULL_NAME";

	/**
	 * Preference keys: the flag records that a non-zero server date has been stored, and the date
	 * key holds that date so it can be shown when the server sends none.
	 */
	private final static String PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG = "preferences_pp_kindergarden_queue_update_date_flag";
	private final static String PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE = "preferences_pp_kindergarden_queue_update_date";

	private TextView mLastUpdatedDate;
	private TextView mLastUpdatedDateLabel;
	private ImageView mLoadingImage;
	private ListView mListView;
	private KindergardenQueueAdapter mAdapter;
	private TextView mFullNameTextView;
	private Button mAddKindergardenQueueButton;
	private ViewSwitcher mViewSwitcher;
	private TextView mErrorTextView;
	private String mChildIin;
	private Dialog mRegionSelectorDialog;
	private MGOVPicker mRegionPicker;
	private ButtonWithLoader mCancelRegionButton;
	private ButtonWithLoader mAcceptRegionButton;
	/**
	 * Set only when the user picks a leaf region, and read by addPreschoolQueue; Accept stays
	 * disabled until that pick, because initializeRegionDialog disables it every time the dialog
	 * opens.
	 */
	private String mRegionCode;
	/**
	 * Created on first use and shared by all delayed label resets, so
	 * removeCallbacksAndMessages(null) on it drops any reset still pending.
	 */
	private Handler mHandler;
	private CustomDialog mRegionSetCustomDialog;
	private LanguageName mRegionName;

	/**
	 * The Activity stored in onAttach; the network callbacks use it for resources, preferences and
	 * error dialogs.
	 */
	private Activity mContext;

	/**
	 * Holds the most recent sync task so onStop and onDestroy can cancel it.
	 */
	private SynchronizePreschoolQueueAsyncTask mSynchronizePreschoolQueueAsyncTask;

	/**
	 * The IIN and full name travel in the arguments Bundle, which the system keeps when it
	 * recreates the fragment; create instances through this method.
	 */
	public static KindergardenQueueFragment newInstance(final String childIin, final String fullName)
	{
		KindergardenQueueFragment f = new KindergardenQueueFragment();
		Bundle extras = new Bundle();
		extras.putSerializable(EXTRA_MAIN_FRAGMENT_CHILD_IIN, childIin);
		extras.putSerializable(EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME, fullName);
		f.setArguments(extras);

		return f;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_kindergarden_queue, container, false);

		// The arguments must have been set by newInstance; a fragment created any other way gets a
		// null bundle here, and the next line fails.
		Bundle bundle = getArguments();

		mChildIin = (String) bundle.getSerializable(EXTRA_MAIN_FRAGMENT_CHILD_IIN);
		String fullName = (String) bundle.getSerializable(EXTRA_MAIN_FRAGMENT_CHILD_FULL_NAME);

		//Set update date
		mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
		mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);

		//Loading Image
		mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
		mLoadingImage.setVisibility(View.GONE);

		mFullNameTextView = (TextView) rootView.findViewById(R.id.children_full_name_textview);
		mFullNameTextView.setText(fullName);

		//Button to add kindergarden queue
		mAddKindergardenQueueButton = (Button) rootView.findViewById(R.id.add_kindergarden_queue_button);
		mAddKindergardenQueueButton.setOnClickListener(this);

		mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);

		mErrorTextView = (TextView) rootView.findViewById(R.id.textViewError);

		mListView = (ListView) rootView.findViewById(R.id.kindergarden_queue_listview);
		// While the adapter has no rows, the list shows mErrorTextView in its place, so the text
		// set before each setAdapter call becomes the empty message.
		mListView.setEmptyView(mErrorTextView);

		// The region dialog is built once per view and reused; its buttons and picker are looked
		// up inside the dialog's content, not in rootView.
		mRegionSelectorDialog = createCustomMessageDialog(R.layout.message_pop_up_personal_dossier_region);

		//Accept region button
		mAcceptRegionButton = (ButtonWithLoader) mRegionSelectorDialog.findViewById(R.id.accept_region_button);
		mAcceptRegionButton.setOnClickListener(this);

		//Cancel region button
		mCancelRegionButton = (ButtonWithLoader) mRegionSelectorDialog.findViewById(R.id.cancel_region_button);
		mCancelRegionButton.setOnClickListener(this);

		//region set custom dialog
		mRegionSetCustomDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

		//Region picker
		mRegionPicker = (MGOVPicker) mRegionSelectorDialog.findViewById(R.id.region_picker);
		mRegionPicker.bindDialog(mRegionSetCustomDialog);

		//Request Data
		requestData();

		//Return rootView
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked and the refresh
		// item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Cancels the Volley requests in the queue that carry the "pc" tag.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");

		if (mSynchronizePreschoolQueueAsyncTask != null && mSynchronizePreschoolQueueAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mSynchronizePreschoolQueueAsyncTask.cancel(true);
		}
	}

	@Override
	public void onDestroy()
	{
		// Cancels the task whatever its state; with true, a running doInBackground may be
		// interrupted.
		if (mSynchronizePreschoolQueueAsyncTask != null)
		{
			mSynchronizePreschoolQueueAsyncTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_refresh:
				requestData();
				break;
			default:
				break;
		}
		// Only refresh is reported as handled, so other handlers still see the other items.
		return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
	}

	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.title_kindergarden_queue);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_kindergarden_queue_button:
				// Opens the dialog with a cleared picker and Accept disabled, then loads the
				// top-level regions with an empty parent code.
				initializeRegionDialog();
				getRegionList(mAcceptRegionButton, "", mRegionSetCustomDialog, mRegionPicker);
				break;
			case R.id.cancel_region_button:
				mRegionSelectorDialog.dismiss();
				break;
			case R.id.accept_region_button:
				addPreschoolQueue();
				break;
			default:
				break;
		}
	}

	private void initializeRegionDialog()
	{
		mRegionPicker.setText("");
		mAcceptRegionButton.setEnabled(false);
		mRegionSelectorDialog.show();
	}

	private Dialog createCustomMessageDialog(int resourceId)
	{
		Dialog dialogMessage = new Dialog(getActivity());
		dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMessage.setContentView(resourceId);
		return dialogMessage;
	}

	/**
	 * false means a request is pending: Accept shows its loader, and Cancel and the picker are
	 * disabled. true undoes all three; every outcome of addPreschoolQueue and of the sync task
	 * passes true again.
	 */
	private void setPendingRegionMessageComponents(boolean state)
	{
		mAcceptRegionButton.toggleLoader(!state);
		mCancelRegionButton.setEnabled(state);
		mRegionPicker.setEnabled(state);
	}

	/**
	 * Loads the children of regionCode into the custom dialog, with an empty code for the top
	 * level. The close button's loader and the cleared content mark the load, and each deeper
	 * level replaces the list above it.
	 */
	private void getRegionList(final ButtonWithLoader acceptButton, String regionCode, final CustomDialog regionSetCustomDialog, final MGOVPicker regionPicker)
	{
		regionSetCustomDialog.getCloseButton().toggleLoader(true);
		regionSetCustomDialog.clearContentView();

		AccountData.requestAccommodationQueueRegionList(
				getActivity(),
				ServicePrefixEnum.S001.get(),
				regionCode,
				new Response.Listener<RegionBuilder>()
				{
					@Override
					public void onResponse(RegionBuilder response)
					{
						// The loader is stopped before either branch, so a response of any shape
						// ends the loading state.
						regionSetCustomDialog.getCloseButton().toggleLoader(false);
						if (response != null && response.regionCodeResponse != null && response.regionCodeResponse.regionCodeRestList != null && response.regionCodeResponse.regionCodeRestList.length != 0)
						{
							regionSetCustomDialog.setItems(response.regionCodeResponse.regionCodeRestList, new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									RegionBuilder.RegionCodeRestList item = (RegionBuilder.RegionCodeRestList) parent.getAdapter().getItem(position);

									// A region with children starts another load of the same
									// dialog for its sub-regions, so the user keeps drilling down;
									// only a leaf ends the selection, closes the dialog and
									// enables Accept.
									if (item.haveChildrens)
									{
										getRegionList(acceptButton, item.code, regionSetCustomDialog, regionPicker);
									} else
									{
										regionPicker.setText(item.toString());
										mRegionCode = item.code;
										mRegionName = item.name;
										regionSetCustomDialog.dismiss();
										acceptButton.setEnabled(true);
									}

								}
							});

						} else
						{
							regionSetCustomDialog.dismiss();
							GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
						}

					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						regionSetCustomDialog.getCloseButton().toggleLoader(false);
						regionSetCustomDialog.dismiss();
						GlobalUtils.handleHttpError(mContext, error);
					}
				}
		);
	}

	/**
	 * Locks the dialog and sends the chosen region code, the region name in both of its languages
	 * and the child's IIN. A null response or a non-success code unlocks the dialog and shows an
	 * error. On success the dialog stays locked until the sync task finishes. mRegionName is
	 * non-null here because Accept is enabled only after a leaf pick.
	 */
	private void addPreschoolQueue()
	{
		setPendingRegionMessageComponents(false);

		AccountData.addPreschoolToList(
				getActivity(),
				mRegionCode,
				mRegionName.kkText,
				mRegionName.ruText,
				mChildIin,
				new Response.Listener<ResponseInfo>()
				{
					@Override
					public void onResponse(ResponseInfo response)
					{
						if (response == null)
						{
							setPendingRegionMessageComponents(true);
							GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), mContext);
						} else if (response.code != Constants.PROFILE_SUCCESS_SECTION_CODE)
						{
							setPendingRegionMessageComponents(true);

							// region already added for this child
							if (response.code == Constants.PROFILE_DUPLICATED_LINE)
								GlobalUtils.showErrorDialog(getString(R.string.duplicated_region_error_message), mContext);
							else
								ServerInfoUtils.displayErrorMessages(mContext, response);
						} else
						{
							// The field is replaced by the new task, so the lifecycle methods can
							// cancel only the latest one.
							mSynchronizePreschoolQueueAsyncTask = new SynchronizePreschoolQueueAsyncTask();
							mSynchronizePreschoolQueueAsyncTask.execute();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						setPendingRegionMessageComponents(true);
						GlobalUtils.handleHttpError(mContext, error);
					}
				}
		);
	}

	/**
	 * The result string encodes the outcome: "" for success, "0" when no network is available,
	 * otherwise the message of the exception thrown by the refresh call.
	 */
	private class SynchronizePreschoolQueueAsyncTask extends AsyncTask<String, Void, String>
	{
		private final String SYNCHRONIZATION_KEY = "PP_PRESCHOOL_QUEUE";

		private SynchronizePreschoolQueueAsyncTask()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{

			String httpErrorCode = "";

			// The stored token is read here and passed to the refresh call with the section key.
			String token = SharedPreferencesUtils.getToken(getActivity());

			if (!NetworkUtils.isNetworkAvailable(getActivity()))
			{
				// "0" is kept for "no network", and onPostExecute maps it to the
				// network-unavailable message.
				httpErrorCode = "0";
			} else
			{

				//request personal dossier update
				try
				{
					AccountUtils.requestRefreshSectionData(mContext, SYNCHRONIZATION_KEY, token);
				} catch (Exception e)
				{
					// A numeric message takes the status-code branches in onPostExecute; any other
					// text, null included, ends in the generic server-fault dialog.
					httpErrorCode = e.getMessage();
				}

			}
			return httpErrorCode;
		}

		@Override
		protected void onPostExecute(String httpErrorCode)
		{
			// An empty string is the only success value from doInBackground. On success the
			// dialog's controls are re-enabled, the dialog is dismissed and the list is reloaded.
			// Every error branch below re-enables the dialog's controls and leaves it open.
			if (httpErrorCode != null && httpErrorCode.equals(""))
			{
				setPendingRegionMessageComponents(true);
				mRegionSelectorDialog.dismiss();
				requestData();
			} else if (httpErrorCode != null && httpErrorCode.matches("-?\\d+(\\.\\d+)?"))
			{
				setPendingRegionMessageComponents(true);
				if (Integer.parseInt(httpErrorCode) == 0)
				{
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.network_not_available), getActivity());
				} else if (Integer.parseInt(httpErrorCode) == Constants.BAD_REQUEST)
				{
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.could_not_make_request), getActivity());
				} else if (Integer.parseInt(httpErrorCode) == Constants.UNAUTHORIZED)
				{
					GlobalUtils.forbiddenError(getActivity());
				} else if (Integer.parseInt(httpErrorCode) == Constants.PAYMENT_REQUIRED)
				{
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.gov_db_unavailable_402), getActivity());
				} else if (Integer.parseInt(httpErrorCode) == Constants.CONNECTION_TIMED_OUT_CODE || Integer.parseInt(httpErrorCode) == Constants.SOCKET_TIMED_OUT_CODE)
				{
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.connection_timeout), getActivity());
				} else
				{
					GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
				}
			} else
			{
				setPendingRegionMessageComponents(true);
				GlobalUtils.showErrorDialog(getActivity().getString(R.string.server_fault), getActivity());
			}
		}
	}

	/**
	 * Always shows the loading child first and child 1 at the end, on success and on error, so the
	 * spinner never stays visible after a response. Each response also refreshes the update-date
	 * label.
	 */
	private void requestData()
	{
		mViewSwitcher.setDisplayedChild(0);

		//Get data
		AccountData.getPreschoolList(
				getActivity(),
				new Response.Listener<PreschoolListBuilder>()
				{
					@Override
					public void onResponse(PreschoolListBuilder response)
					{
						//Set last update date
						setLastUpdateDate(response != null ? response : new PreschoolListBuilder());

						if (response != null && response.preschoolQueues != null && response.preschoolQueues.preschoolQueueList != null && response.preschoolQueues.preschoolQueueList.length != 0)
						{
							PreschoolInfo[] preschoolInfoList = searchChildKindergardenQueue(mChildIin, response.preschoolQueues.preschoolQueueList);
							// When the account has queues but none for this child, the empty array
							// leaves the list empty, and the empty view shows the not-found text.
							if (preschoolInfoList.length == 0)
								mErrorTextView.setText(getString(R.string.not_found_accommodation_queue));

							mAdapter = new KindergardenQueueAdapter(getActivity(), preschoolInfoList);
							mListView.setAdapter(mAdapter);
						} else
						{
							mErrorTextView.setText(getString(R.string.not_found_accommodation_queue));
							mListView.setAdapter(new KindergardenQueueAdapter(mContext, null));
						}

						mViewSwitcher.setDisplayedChild(1);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{

						//Set update empty
						setLastUpdateDate(new PreschoolListBuilder());

						// A failed request shows "info unavailable" instead of "not found", so the
						// user can tell a network failure from an empty queue.
						mErrorTextView.setText(getString(R.string.infoUnavailable));
						mListView.setAdapter(new KindergardenQueueAdapter(mContext, null));

						GlobalUtils.handleHttpError(getActivity(), error);
						mViewSwitcher.setDisplayedChild(1);
					}
				}
		);

	}

	/**
	 * Keeps the entries whose childIin equals the given IIN, in their original order, and returns
	 * an empty array when none match. equals is called on each entry's childIin, so every entry
	 * must have one.
	 */
	private PreschoolInfo[] searchChildKindergardenQueue(String childIin, PreschoolInfo[] preschoolQueueInfo)
	{
		LinkedList<PreschoolInfo> preschoolQueueInfoLinkedList = new LinkedList<PreschoolInfo>();

		for (int index = 0; index < preschoolQueueInfo.length; index++)
		{
			if (preschoolQueueInfo[index].childIin.equals(childIin))
			{
				preschoolQueueInfoLinkedList.add(preschoolQueueInfo[index]);
			}
		}

		return preschoolQueueInfoLinkedList.toArray(new PreschoolInfo[preschoolQueueInfoLinkedList.size()]);
	}

	/**
	 * Sets the label and date colours from updateInfo.status, and the delayed handler then
	 * switches them to the neutral state. A missing or empty status is shown as an error, and the
	 * date to restore comes from preferences.
	 */
	private void setLastUpdateDate(PreschoolListBuilder response)
	{
		if (response.updateInfo == null || response.updateInfo.status == null || response.updateInfo.status.isEmpty())
		{
			changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
			changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
			setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
		} else
		{
			String updateDate;

			// 0 means the server sent no date, so the last stored date is used; a non-zero date is
			// shown and stored for later responses.
			if (response.updateInfo.lastUpdateDate == 0)
			{
				updateDate = getLatestUpdateDate("");
			} else
			{
				updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG);
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext, response.updateInfo.lastUpdateDate, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE);
			}

			// Matching ignores case through ROOT-locale upper-casing, so "success" takes the
			// SUCCESS branch; any status not listed is handled as an error.
			switch (response.updateInfo.status.toUpperCase(Locale.ROOT))
			{
				case "SUCCESS":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
					setHandlerToChangeLabelsWithSucess("SUCCESS", updateDate);
					break;
				case "IN_PROGRESS":
					// The rotating icon stays visible until the delayed reset for IN_PROGRESS
					// removes it.
					Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);

					mLoadingImage.setVisibility(View.VISIBLE);
					mLoadingImage.setAnimation(rotation);

					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
					setHandlerToChangeLabelsWithSucess("IN_PROGRESS", updateDate);
					break;
				case "ERROR":
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
					setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
					break;
				case "SKIPPED":
					// Drops a reset still pending from an earlier status, so it cannot overwrite
					// this date.
					if (mHandler != null)
					{
						mHandler.removeCallbacksAndMessages(null);
					}
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
					changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
					break;
				default:
					changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
					setHandlerToChangeLabelsWithSucess("ERROR", updateDate);
					break;
			}
		}
	}

	/**
	 * Returns the stored date only when the argument is empty and the flag is set; otherwise it
	 * returns the argument unchanged. For example, "" with the flag unset gives "", so the date
	 * text stays blank.
	 */
	private String getLatestUpdateDate(String date)
	{
		if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE_FLAG))
		{
			return GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext, PREFERENCES_PP_KINDERGARDEN_QUEUE_UPDATE_DATE));
		} else
		{
			return date;
		}
	}

	private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor)
	{
		updateLabel.setText(newStatus);
		updateLabel.setTextColor(newColor);
	}

	/**
	 * A drawable id of 0 removes the right-hand icon; the other three sides are always cleared.
	 */
	private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable)
	{
		updateDate.setText(newStatus);
		updateDate.setTextColor(newColor);
		updateDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}

	/**
	 * After 5000 ms the coloured status is replaced by the neutral "successful" label and the
	 * given date. For IN_PROGRESS it also stops the rotating icon. Each call replaces the change
	 * an earlier call left pending.
	 */
	private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate)
	{
		if (mHandler == null)
		{
			// new Handler() binds to the looper of the calling thread, and the Volley callbacks
			// that lead here run on the main thread, so the delayed reset can update views.
			mHandler = new Handler();
		}
		mHandler.removeCallbacksAndMessages(null);
		// For any other status the icon stops at once; IN_PROGRESS keeps spinning until the
		// delayed run stops it.
		if (!status.equals("IN_PROGRESS"))
		{
			mLoadingImage.clearAnimation();
			mLoadingImage.setVisibility(View.GONE);
		}
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (status.equals("IN_PROGRESS"))
				{
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
				}
				changeUpdateLabelStatus(mLastUpdatedDateLabel, mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
				changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
			}
		}, 5000);
	}

}
