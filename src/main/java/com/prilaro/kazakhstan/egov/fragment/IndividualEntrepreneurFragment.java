/*
 * Shows a person's individual entrepreneur record: a header with avatar and names taken from the
 * fragment arguments, then detail rows and an activity table filled from
 * AccountData.requestIndividualEntrepreneur. onCreateView binds every view and then starts
 * requestData. The response either fills the rows, hiding each row whose value is null, or shows
 * an error text. In both cases setLastUpdateDate colours the update label by status and, for most
 * statuses, posts a reset on mHandler that turns label and date gray after 5000 ms.
 * mPendingLabelReset keeps that reset so onStart can post it again after onStop dropped it, and
 * server dates are stored in shared preferences for later responses that carry no date.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.IndividualEntrepreneur;
import com.prilaro.kazakhstan.egov.model.IndividualEntrepreneurActivity;
import com.prilaro.kazakhstan.egov.model.IndividualEntrepreneurInfo;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;

import java.util.Locale;

public class IndividualEntrepreneurFragment extends BasePPFragment {

    // ------------------------------------------------------------------------
    // PRIVATE STATIC FINAL
    // ------------------------------------------------------------------------

	private static final String PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE = "preferences_pp_individual_entrepreneur_update_date";
	/**
	 * Shared-preference keys: the _FLAG key records that a server date was stored under the other
	 * key, and getLatestUpdateDate reads the stored date only when that flag is set.
	 */
	private static final String PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG = "preferences_pp_individual_entrepreneur_update_date_flag";

	// ------------------------------------------------------------------------
    // PRIVATE
    // ------------------------------------------------------------------------

    private TextView mErrorTextView;
    /**
     * Label above the date; setLastUpdateDate sets its text and colour from the update status, and
     * the delayed reset turns it gray.
     */
    private TextView mLastUpdatedDateLabel;
    /**
     * Holds the update date; it is emptied while a status icon shows, then filled by the delayed
     * reset, or set at once for SKIPPED.
     */
    private TextView mLastUpdatedDate;
    /**
     * Spinner image: hidden in onCreateView, rotated only for IN_PROGRESS, and hidden again by the
     * reset, by a later status or by onStop's clearAnimation stopping it.
     */
    private ImageView mLoadingImage;
    /**
     * Child 0 is shown when a request starts and child 1 once its response or error has been
     * handled.
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Holds one inflated TableRow per activity; it is emptied before each refill.
     */
    private TableLayout mActivityTypeListLayout;

    /**
     * Root view kept so the response callback can look up scrollViewValidData.
     */
    private View mView;
    /**
     * Host activity from onAttach, used for resources, inflation and shared preferences, including
     * inside the request callbacks and the delayed reset.
     */
    private Activity mContext;
    /**
     * Every delayed label reset is posted on this one handler, so a single
     * removeCallbacksAndMessages(null) drops them all.
     */
    private Handler mHandler;
    /**
     * Latest scheduled reset; it clears itself when it runs, SKIPPED clears it, and it survives
     * onStop so onStart can post it again.
     */
    private Runnable mPendingLabelReset;

    /**
     * Value views of the common rows; index i here, in the label ids and in the line ids must name
     * the same row, since onCreateView fills all three arrays in one loop over this array's
     * length.
     */
    private final static int[] INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS = {
		    R.id.individual_entrepreneur_name_textview,
		    R.id.certificate_textview,
            R.id.certificate_issue_date_textview,
		    R.id.registration_account_statement_date_textview,
            R.id.address_textview,
            R.id.activities_suspension_date_textview,
		    R.id.inactive_recognition_date_textview,
            R.id.pseudo_recognition_date_textview
    };

    /**
     * Label views, in the same order as the value ids.
     */
    private final static int[] INDIVIDUAL_ENTREPRENEUR_LABEL_IDS = {
		    R.id.individual_entrepreneur_name_label_textview,
		    R.id.certificate_label_textview,
            R.id.certificate_issue_date_label_textview,
		    R.id.registration_account_statement_date_label_textview,
            R.id.address_label_textview,
            R.id.activities_suspension_date_label_textview,
		    R.id.inactive_recognition_date_label_textview,
            R.id.pseudo_recognition_date_label_textview
    };

    /**
     * Separator lines, in the same order as the value ids; hideNullValues hides a row's label,
     * value and line together.
     */
    private final static int[] INDIVIDUAL_ENTREPRENEUR_LINE_IDS = {
		    R.id.individual_entrepreneur_name_line,
		    R.id.certificate_line,
            R.id.certificate_issue_date_line,
		    R.id.registration_account_statement_date_line,
            R.id.address_line,
            R.id.activities_suspension_date_line,
		    R.id.inactive_recognition_date_line,
            R.id.pseudo_recognition_date_line
    };

    /**
     * Header and separator of the activity table, hidden with it when the list is null or empty.
     */
    private TextView mActivityTypeLabel;
    private View mActivityTypeLine;
    /**
     * Filled in onCreateView from the id arrays above and walked by index in
     * setIndividualCommonFields.
     */
    private TextView[] mIndividualCommonTextViews;
    private TextView[] mIndividualCommonTextLabels;
    private View[] mIndividualCommonTextLines;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------

    public IndividualEntrepreneurFragment() {}

    /**
     * Factory which creates a new instance of {@link IndividualEntrepreneurFragment}.
     */
    public static IndividualEntrepreneurFragment newInstance(PersonProfile profile, Bitmap avatar) {
    	// The profile is stored as Serializable and the avatar as Parcelable; onCreateView reads
    	// both back. A null avatar is handled by loadAvatarImage, but the profile and its
    	// profileInfo are dereferenced and must be set.
    	IndividualEntrepreneurFragment instance = new IndividualEntrepreneurFragment();

    	Bundle args = new Bundle();
		args.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, profile);
		args.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, avatar);
		instance.setArguments(args);

        return instance;
    }

    // ------------------------------------------------------------------------
    // LIFE CYCLE
    // ------------------------------------------------------------------------

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Stored here so view setup, the request callbacks and the delayed reset can reach
    	// resources and preferences.
    	mContext = activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get view.
        View view = inflater.inflate(R.layout.fragment_individual_entrepreneur, container, false);
        final Bundle bundle = this.getArguments();

        // profile and profileInfo must be non-null, because genderCode and both names are read
        // from them below.
        PersonProfile profile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatar = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView avatarImageViewBack = (ImageView) view.findViewById(R.id.avatar_background_imageview);
	    ImageView avatarImageView = (ImageView) view.findViewById(R.id.user_imageview);
        TextView firstNameTextView = (TextView) view.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView) view.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) view.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) view.findViewById(R.id.last_update_label);
        mErrorTextView = (TextView) view.findViewById(R.id.textViewError);
        mActivityTypeLine = view.findViewById(R.id.activity_type_line);
        mActivityTypeLabel = (TextView) view.findViewById(R.id.activity_type_label_textview);

	    mIndividualCommonTextLines = new View[INDIVIDUAL_ENTREPRENEUR_LINE_IDS.length];
	    mIndividualCommonTextLabels = new TextView[INDIVIDUAL_ENTREPRENEUR_LABEL_IDS.length];
	    mIndividualCommonTextViews = new TextView[INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS.length];

        // Each pass fills one row in all three arrays, so the label and line id arrays must be at
        // least as long as the value id array.
        for (int i = 0; i < INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS.length; i++) {
	        mIndividualCommonTextLines[i] = view.findViewById(INDIVIDUAL_ENTREPRENEUR_LINE_IDS[i]);
	        mIndividualCommonTextLabels[i] = (TextView) view.findViewById(INDIVIDUAL_ENTREPRENEUR_LABEL_IDS[i]);
	        mIndividualCommonTextViews[i] = (TextView) view.findViewById(INDIVIDUAL_ENTREPRENEUR_TEXTVIEW_IDS[i]);
        }

	    // When the avatar is null, genderCode chooses the placeholder and must be non-null.
	    loadAvatarImage(profile.profileInfo.genderCode, avatar, avatarImageView, avatarImageViewBack);

	    firstNameTextView.setText(profile.profileInfo.firstname);
	    lastNameTextView.setText(profile.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        mActivityTypeListLayout = (TableLayout) view.findViewById(R.id.individual_entrepreneur_listview);
        mLoadingImage = (ImageView) view.findViewById(R.id.loading_icon_id);
        mLoadingImage.setVisibility(View.GONE);
        // A new Handler per created view; onStart, onStop and the reset scheduler all use this
        // instance.
        mHandler = new Handler();

        mView = view;

        // The callbacks touch every field bound above, so the request starts only after all of
        // them are set.
        requestData();

        return view;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Lets onCreateOptionsMenu add the refresh item to the action bar.
		setHasOptionsMenu(true);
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
				synchronize();
				break;

            default:
                break;
		}
		// Returns true only for the refresh item, so other handlers still see the remaining selections.
		return item.getItemId() == R.id.action_refresh || super.onOptionsItemSelected(item);
	}

    @Override
    public void onStart() {
        super.onStart();
        // Reposts a label update that onStop dropped before it ran.
        if (mPendingLabelReset != null) {
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels every request on the shared queue tagged "pc", not only this fragment's.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
	    // Drops any pending reset but leaves mPendingLabelReset set, so onStart posts it again and
	    // it then runs at once instead of after the rest of its 5000 ms.
	    mHandler.removeCallbacksAndMessages(null);
	    // Stops the spinner rotation; its visibility is left unchanged.
	    mLoadingImage.clearAnimation();
    }

    // ------------------------------------------------------------------------
    // PUBLIC
    // ------------------------------------------------------------------------
    
    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_individual_entrepreneur);
    }

    // ------------------------------------------------------------------------
    // PRIVATE
    // ------------------------------------------------------------------------

    private void requestData() {
        // Child 0 while waiting; each path through the callbacks below ends by showing child 1.
        mViewSwitcher.setDisplayedChild(0);

	    AccountData.requestIndividualEntrepreneur(getActivity(), new Response.Listener<IndividualEntrepreneur>() {
		    @Override
		    public void onResponse(IndividualEntrepreneur personProfileSection) {
                // A null body takes the else branch with the unavailable message instead of the
                // not-found one.
                if (personProfileSection != null) {
                    // Runs before the branch so the update label follows the status whether or not
                    // entrepreneur data came back.
                    setLastUpdateDate(personProfileSection);

                    if (personProfileSection != null && personProfileSection.individualEntrepreneur != null) {
                        mErrorTextView.setVisibility(View.GONE);
                        mView.findViewById(R.id.scrollViewValidData).setVisibility(View.VISIBLE);

                        // A null activity list hides header, line and table here; an empty array
                        // is hidden inside fillActivityTypeList.
                        if (personProfileSection.individualEntrepreneur.individualEntrepreneurActivityList != null) {
                            fillActivityTypeList(personProfileSection.individualEntrepreneur.individualEntrepreneurActivityList);
                        } else {
                            mActivityTypeLine.setVisibility(View.GONE);
                            mActivityTypeLabel.setVisibility(View.GONE);
                            mActivityTypeListLayout.setVisibility(View.GONE);
                        }

                        setIndividualCommonFields(personProfileSection.individualEntrepreneur);
                    } else {
                        mErrorTextView.setText(getString(R.string.not_found_individual_entrepreneur));
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);

                        // Replaces the date text just set by setLastUpdateDate with the server
                        // date in gray and no icon; e.g. an ERROR status first puts an empty red
                        // date with the error icon, and this line shows the date instead. Any
                        // pending reset still runs later.
                        if (personProfileSection != null && personProfileSection.updateInfo != null &&
                                personProfileSection.updateInfo.lastUpdateDate != 0) {
                            String date = GlobalUtils.GetDateAsString(personProfileSection.updateInfo.lastUpdateDate);

                            changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                        }
                    }
                } else {
                    // An empty IndividualEntrepreneur is passed so setLastUpdateDate still sets
                    // the label, from whatever a new instance holds.
                    setLastUpdateDate(new IndividualEntrepreneur());
                    mErrorTextView.setText(getString(R.string.infoUnavailable));
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.scrollViewValidData).setVisibility(View.GONE);
                }

			    mViewSwitcher.setDisplayedChild(1);
		    }
	    }, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
			    // Errors go through onError, which also ends on child 1.
			    onError(error);
		    }
	    });
    }

    /**
     * Without an avatar only the foreground gets a placeholder and the background is left as
     * inflated; with one, the background gets a copy from fastblur with 7, then applyColorFilter.
     */
    private void loadAvatarImage(String genderCode, Bitmap avatar, ImageView image, ImageView background) {
        if (avatar == null) {
            // genderCode "2" selects the woman icon; any other code selects the cabinet icon.
            image.setImageDrawable(getResources()
                            .getDrawable(genderCode.equals("2") ? R.drawable.icn_woman_user : R.drawable.icn_mycabinet));
        } else {
            image.setImageBitmap(avatar);
            Bitmap blurBitmap = GlobalUtils.fastblur(avatar, 7);
            background.setImageBitmap(GlobalUtils.applyColorFilter(blurBitmap));
        }
    }

    /**
     * Each value view is matched by its id, not its index, so a row's value does not depend on its
     * array position; only its label and line must share that position.
     */
    private void setIndividualCommonFields(IndividualEntrepreneurInfo individualEntrepreneur) {
        for (int i = 0 ; i < mIndividualCommonTextViews.length; i++) {
            switch (mIndividualCommonTextViews[i].getId()) {
                // deliveryDate, like registrationDate below, goes straight to GetDateAsString, so
                // these rows hide only if that call returns null.
                case R.id.certificate_issue_date_textview:
                    hideNullValues(GlobalUtils.GetDateAsString(individualEntrepreneur.deliveryDate),
                            mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i], mIndividualCommonTextLines[i]);
                    break;

	            case R.id.certificate_textview:
		            // createCertificateInfo returns null when neither part is usable, which hides
		            // the certificate row.
		            String certificateInfo = createCertificateInfo(individualEntrepreneur.blankNumber, individualEntrepreneur.blankSeries);

		            hideNullValues(certificateInfo, mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i],
				            mIndividualCommonTextLines[i]);
		            break;

                case R.id.individual_entrepreneur_name_textview:
                    // name must be non-null; a null name for the current language hides the row.
                    String individualEntrepreneurName = individualEntrepreneur.name.getCurrentLanguageName(mContext);

                    hideNullValues(individualEntrepreneurName, mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i],
		                    mIndividualCommonTextLines[i]);
		            break;

                case R.id.registration_account_statement_date_textview:
                    hideNullValues(GlobalUtils.GetDateAsString(individualEntrepreneur.registrationDate),
                            mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i], mIndividualCommonTextLines[i]);
                    break;

                case R.id.address_textview:
                    hideNullValues(individualEntrepreneur.address, mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i],
		                    mIndividualCommonTextLines[i]);
		            break;

	            case R.id.activities_suspension_date_textview:
		            // The three end dates are null-checked first, so a missing date gives null and
		            // hides its row.
		            String activitySuspentionDate = individualEntrepreneur.suspendEndDate != null
				            ? GlobalUtils.GetDateAsString(individualEntrepreneur.suspendEndDate)
				            : null;

		            hideNullValues(activitySuspentionDate, mIndividualCommonTextLabels[i], mIndividualCommonTextViews[i],
				            mIndividualCommonTextLines[i]);
		            break;

	            case R.id.inactive_recognition_date_textview:
		            String inactiveRecognitionDate = individualEntrepreneur.inactivityEndDate != null
				            ? GlobalUtils.GetDateAsString(individualEntrepreneur.inactivityEndDate)
				            : null;

		            hideNullValues(inactiveRecognitionDate, mIndividualCommonTextLabels[i],
				            mIndividualCommonTextViews[i], mIndividualCommonTextLines[i]);
		            break;

	            case R.id.pseudo_recognition_date_textview:
		            String pseudoRecognitionDate = individualEntrepreneur.pseudoCompanyEndDate != null
				            ? GlobalUtils.GetDateAsString(individualEntrepreneur.pseudoCompanyEndDate)
				            : null;

		            hideNullValues(pseudoRecognitionDate, mIndividualCommonTextLabels[i],
				            mIndividualCommonTextViews[i], mIndividualCommonTextLines[i]);
		            break;

                default:
                    break;
            }
        }
    }

    /**
     * Refills the activity table from the array and sets header, line and table to one shared
     * visibility.
     */
    private void fillActivityTypeList(IndividualEntrepreneurActivity[] individualEntrepreneurActivities) {
    	int style =  View.VISIBLE;

    	// An empty array hides header, line and table; rows from an earlier fill stay in the
    	// hidden table.
    	if (individualEntrepreneurActivities.length == 0) {
            style = View.GONE;
        } else {
            // Removes rows of an earlier response so a refresh does not append duplicates.
            if (mActivityTypeListLayout.getChildCount() != 0) {
                mActivityTypeListLayout.removeAllViews();
            }

            for (int i = 0; i < individualEntrepreneurActivities.length; i++) {
                // Inflated with no parent; addView below attaches each row.
                TableRow adtv = (TableRow) LayoutInflater.from(mContext)
                        .inflate(R.layout.row_individual_entrepreneur_list_activities, null);

                TextView indexCode = (TextView) adtv.findViewById(R.id.activity_index_textview);
                TextView description = (TextView) adtv.findViewById(R.id.activity_name_textview);
                String activityName = individualEntrepreneurActivities[i].activityName.getCurrentLanguageName(mContext);

                // A missing localized name falls back to ruText only when the app's language
                // string is "EN"; in other languages the name view is then hidden.
                if (activityName == null && mContext.getString(R.string.language).equalsIgnoreCase("EN")) {
                    activityName = individualEntrepreneurActivities[i].activityName.ruText;
                }

                // Code and name are hidden separately when null or empty, so a row may show only
                // one of them.
                setActivityTypeTextView(activityName, description);
                setActivityTypeTextView(individualEntrepreneurActivities[i].activityCode, indexCode);

                mActivityTypeListLayout.addView(adtv);
            }
        }

        mActivityTypeLabel.setVisibility(style);
        mActivityTypeLine.setVisibility(style);
        mActivityTypeListLayout.setVisibility(style);
    }

	private void setActivityTypeTextView(String text, TextView textView) {
		int visible = View.VISIBLE;

		// Null and empty both hide the view and leave its previous text in place.
		if (text == null || text.isEmpty()) {
			visible = View.GONE;
		} else {
			textView.setText(text);
		}

		textView.setVisibility(visible);
	}

	/**
	 * Only null hides a row; an empty string is still shown with its label and line.
	 */
	private void hideNullValues(String value, TextView label, TextView data, View line) {
		int visibility = value == null ? View.GONE : View.VISIBLE;

		if (visibility == View.VISIBLE) {
			data.setText(value);
		}

		label.setVisibility(visibility);
		data.setVisibility(visibility);
		line.setVisibility(visibility);
	}

	/**
	 * Builds the certificate text from series and number; e.g. series "AB" and number "123" give
	 * series title + " AB " + number title + " 123". Series alone keeps a trailing space, and
	 * number alone starts with the number title.
	 */
	private String createCertificateInfo(String blankNumber, String blankSeries) {
		String certificateInfo = "";

		// Concatenation turns null into "null", so when exactly one part is null this test is
		// false and the else branch runs; there a null series with an empty number returns the
		// starting "", which hideNullValues still shows.
		if ((blankNumber == null && blankSeries == null) || (blankNumber + blankSeries).isEmpty()) {
			certificateInfo = null;
		} else {

			if (blankSeries != null && !blankSeries.isEmpty()) {
				// Plain assignment works here because certificateInfo is still "" at this point.
				certificateInfo = getString(R.string.title_blank_series) + " " + blankSeries +  " ";
			}

			if (blankNumber != null && !blankNumber.isEmpty()) {
				certificateInfo += getString(R.string.title_blank_number) + " " + blankNumber;
			}
		}

		return certificateInfo;
	}

	/**
	 * Sets label and date from updateInfo: a non-zero server date is formatted and stored, a zero
	 * date falls back to the stored one, and the status selects colour and icon; every status but
	 * SKIPPED then schedules the 5000 ms gray reset.
	 */
	private void setLastUpdateDate(IndividualEntrepreneur entrepreneurSection) {
		if (entrepreneurSection.updateInfo != null && entrepreneurSection.updateInfo.status != null &&
				!entrepreneurSection.updateInfo.status.isEmpty()) {

			String date;
			// Zero means the server sent no date; the stored date is used, or "" if the flag was
			// never set.
			if (entrepreneurSection.updateInfo.lastUpdateDate == 0) {
				date = getLatestUpdateDate("");
			} else {
				date = GlobalUtils.GetDateAsString(entrepreneurSection.updateInfo.lastUpdateDate);
				// The flag is set together with the date so getLatestUpdateDate can trust the
				// stored value.
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext, true,
						PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG);
				SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext,
						entrepreneurSection.updateInfo.lastUpdateDate, PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE);
			}

			// Locale.ROOT upper-casing makes the match ignore case, so "success" and "SUCCESS"
			// take the same branch; an unknown value falls to default and looks like ERROR.
			switch (entrepreneurSection.updateInfo.status.toUpperCase(Locale.ROOT)) {
				// The spinner keeps rotating until the reset runs, since
				// setHandlerToChangeLabelsWithSucess leaves it alone for IN_PROGRESS.
				case "IN_PROGRESS":
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
					mLoadingImage.setVisibility(View.VISIBLE);
					mLoadingImage.setAnimation(animation);

					changeUpdateLabelStatus(mLastUpdatedDateLabel,
							mContext.getResources().getString(R.string.title_update_info_in_progress),
							mContext.getResources().getColor(R.color.personal_dossier_gray));

					// The date stays empty while in progress; the reset fills it in 5000 ms later.
					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
					setHandlerToChangeLabelsWithSucess("IN_PROGRESS", date);
					break;

				case "SUCCESS":
					changeUpdateLabelStatus(mLastUpdatedDateLabel,
							mContext.getResources().getString(R.string.title_update_info_last_successful),
							mContext.getResources().getColor(R.color.personal_dossier_green));

					changeUpdateDateStatus(mLastUpdatedDate, "",
							mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);

					setHandlerToChangeLabelsWithSucess("SUCCESS", date);
					break;

				case "ERROR":
					changeUpdateLabelStatus(mLastUpdatedDateLabel,
							mContext.getResources().getString(R.string.title_update_info_error),
							mContext.getResources().getColor(R.color.personal_dossier_red));

					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red),
							R.drawable.icn_check_error);

					setHandlerToChangeLabelsWithSucess("ERROR", date);
					break;

                case "SKIPPED":
                    // Drops a reset still pending from an earlier status, so it cannot overwrite
                    // this date.
                    mHandler.removeCallbacksAndMessages(null);
                    // Forgets the dropped reset too, so onStart cannot post it again.
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,
                            mContext.getResources().getString(R.string.title_update_info_successful),
                            mContext.getResources().getColor(R.color.gray_light));

                    // The date appears at once in gray and no reset is scheduled.
                    changeUpdateDateStatus(mLastUpdatedDate, date, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;

				default:
					changeUpdateLabelStatus(mLastUpdatedDateLabel,
							mContext.getResources().getString(R.string.title_update_info_error),
							mContext.getResources().getColor(R.color.personal_dossier_red));

					changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red),
							R.drawable.icn_check_error);

					setHandlerToChangeLabelsWithSucess("ERROR", date);
					break;
			}
		} else {
			// No status at all is shown like ERROR, and the reset later shows the stored date or
			// "".
			changeUpdateLabelStatus(mLastUpdatedDateLabel,
					mContext.getResources().getString(R.string.title_update_info_error),
					mContext.getResources().getColor(R.color.personal_dossier_red));

			changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red),
					R.drawable.icn_check_error);

			setHandlerToChangeLabelsWithSucess("ERROR", getLatestUpdateDate(""));
		}
	}

	/**
	 * Returns date unchanged unless it is empty and the flag says a date was stored; each caller
	 * passes "", so the result is the stored date or "".
	 */
	private String getLatestUpdateDate(String date) {
		if (date.isEmpty() && SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext,
				PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE_FLAG)) {
			date = GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext,
					PREFERENCES_PP_INDIVIDUAL_ENTREPRENEUR_UPDATE_DATE));
		}

		return date;
	}

	private void changeUpdateLabelStatus(TextView labelView, String newDateInfo, int color) {
		labelView.setText(newDateInfo);
		labelView.setTextColor(color);
	}

	/**
	 * Sets text and colour; drawableId 0 removes the right-hand icon, and any other id puts that
	 * drawable after the text.
	 */
	private void changeUpdateDateStatus(TextView labelView, String newDateInfo, int color, int drawableId) {
		labelView.setText(newDateInfo);
		labelView.setTextColor(color);
		// Only the right slot gets a drawable, so left, top and bottom are cleared on every call.
		labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId , 0);
	}

	/**
	 * Whatever the status, after 5000 ms the label becomes the gray "successful" title and the
	 * date field shows newDate with its icon cleared. mHandler is reused here, so onStop removes
	 * every pending callback.
	 */
	private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate) {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// A newer status replaces the pending reset of an older one.
		mHandler.removeCallbacksAndMessages(null);
		// For statuses other than IN_PROGRESS the spinner stops now; for IN_PROGRESS it keeps
		// turning until the reset runs.
		if (!status.equals("IN_PROGRESS")) {
			mLoadingImage.clearAnimation();
			mLoadingImage.setVisibility(View.GONE);
		}
		mPendingLabelReset = new Runnable() {
			@Override
			public void run() {
				// The field is cleared only if no newer reset replaced this one, so a newer reset
				// stays available to onStart.
				if (mPendingLabelReset == this) {
					mPendingLabelReset = null;
				}

				if (status.equals("IN_PROGRESS")) {
					mLoadingImage.clearAnimation();
					mLoadingImage.setVisibility(View.GONE);
				}

				changeUpdateLabelStatus(mLastUpdatedDateLabel,
						mContext.getResources().getString(R.string.title_update_info_successful),
						mContext.getResources().getColor(R.color.gray_light));

				changeUpdateDateStatus(mLastUpdatedDate, newDate,
						mContext.getResources().getColor(R.color.gray_light), 0);
			}
		};
		// Example: a SUCCESS response shows a green label and check icon; 5000 ms later both turn
		// gray and the date appears. A new status within that time removes this reset and
		// schedules its own.
		mHandler.postDelayed(mPendingLabelReset, 5000);
	}

	@Override
	protected SectionsEnum getSectionsEnum() {
		return SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR;
	}

	@Override
	protected void onSynchronizationSuccess() {
		// requestData switches back to child 0 and refills every view from a fresh response.
		requestData();
	}

	@Override
	protected void onError(VolleyError error) {
		// Uses the same empty-object label path and unavailable message as a null response body.
		setLastUpdateDate(new IndividualEntrepreneur());
		mErrorTextView.setText(getString(R.string.infoUnavailable));
		mErrorTextView.setVisibility(View.VISIBLE);
		// The raw VolleyError is handed to GlobalUtils.handleHttpError along with the host
		// activity.
		GlobalUtils.handleHttpError(mContext, error);
		mViewSwitcher.setDisplayedChild(1);
	}
}
