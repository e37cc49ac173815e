/*
 * Shows a person's debtor-register section: a profile header with avatar and names, a list that
 * joins the returned register entries with one catalog service, and a last-update status line.
 * requestData fetches the registers through AccountData. The response sets the status line through
 * setLastUpdateDate, then goes to addService, which makes sure the service catalog is loaded
 * before buildList fills the list and switches the ViewSwitcher from its loading child to the
 * list. Each status shows a colored label at once and then, through the single mHandler, a delayed
 * reset to a neutral label with the date. mPendingLabelReset keeps that reset so onStop can hold
 * it back and onStart can run it. The refresh menu item calls synchronize, and
 * onSynchronizationSuccess reloads with requestData.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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
import com.prilaro.kazakhstan.egov.adapters.CabinetServicesAdapter;
import com.prilaro.kazakhstan.egov.adapters.DebtorRegisterAdapter;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.DebtorRegister;
import com.prilaro.kazakhstan.egov.model.DebtorRegisterInfo;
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
 * The fragment is its own item-click listener, registered on the list in buildList, so that
 * service rows can open their service.
 */
public class DebtorRegistersFragment extends BasePPFragment implements AdapterView.OnItemClickListener
{
    /**
     * Preference key under which the last non-zero update time is saved; getLatestUpdateDate reads
     * it back.
     */
    private static final String PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE = "preferences_pp_debtor_registers_update_date";
    /**
     * Preference key of the flag that says whether a time was ever saved under the date key.
     */
    private static final  String PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG = "preferences_pp_debtor_registers_update_date_flag";
    private DebtorRegisterAdapter mAdapter;
    private ListView mListView;
    private TextView mErrorTextView;
    private ViewSwitcher mViewSwitcher;
    private TextView mLastUpdatedDate;
    private TextView mLastUpdatedDateLabel;
    private ImageView mLoadingImage;
    private android.os.Handler mHandler;
    /**
     * Holds the delayed label reset that has not run yet. setHandlerToChangeLabelsWithSucess sets
     * it, and it is cleared when it runs or when SKIPPED arrives. It is kept across onStop so
     * onStart can post it again.
     */
    private Runnable mPendingLabelReset;
    /**
     * Activity saved in onAttach; later callbacks use it for resources, preferences and adapters.
     */
    private Activity mContext;

    /**
     * Packs the Serializable profile and the Parcelable avatar, which may be null, into the
     * arguments that onCreateView reads.
     */
    public static DebtorRegistersFragment newInstance(PersonProfile personProfile, Bitmap bitmap)
    {
        DebtorRegistersFragment fragment = new DebtorRegistersFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE, personProfile);
        extras.putParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR, bitmap);
        fragment.setArguments(extras);
        return fragment;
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
        View rootView = inflater.inflate(R.layout.fragment_debtor_registers, container, false);
        Bundle bundle = getArguments();

        // item.profileInfo is read without a null check, so the arguments must carry a profile
        // with profileInfo set.
        PersonProfile item = (PersonProfile) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_PROFILE);
        Bitmap avatarBitmap = bundle.getParcelable(ExtrasUtils.EXTRA_PERSON_PROFILE_AVATAR);

        ImageView avatarImageViewBack = (ImageView) rootView.findViewById(R.id.avatar_background_imageview);
        ImageView avatarImageView = (ImageView) rootView.findViewById(R.id.user_imageview);
        TextView firstNameTextView = (TextView) rootView.findViewById(R.id.firstname_textview);
        TextView lastNameTextView = (TextView) rootView.findViewById(R.id.lastname_textview);
        mLastUpdatedDate = (TextView) rootView.findViewById(R.id.last_update_date);
        mLastUpdatedDateLabel = (TextView) rootView.findViewById(R.id.last_update_label);
        loadAvatarImage(item.profileInfo.genderCode,avatarBitmap,avatarImageView,avatarImageViewBack);

        firstNameTextView.setText(item.profileInfo.firstname);
        lastNameTextView.setText(item.profileInfo.lastname);

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mListView = (ListView) rootView.findViewById(R.id.debtor_registers_listview);
        mLoadingImage = (ImageView) rootView.findViewById(R.id.loading_icon_id);
        // The spinner stays hidden until an IN_PROGRESS status shows it.
        mLoadingImage.setVisibility(View.GONE);

        // Handler() binds to the thread running onCreateView, the main thread, so its posted
        // resets may touch views. It is created before requestData so that any response finds it
        // set.
        mHandler = new android.os.Handler();
        requestData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without this call onCreateOptionsMenu is not called, and the refresh item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.refresh_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                synchronize();
                break;
        }

        // Returns true for every item, not only refresh, so each selection counts as handled here.
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Posts again the label update that onStop removed before it ran.
        if (mPendingLabelReset != null)
        {
            // This uses post, not postDelayed, so a reset held back by onStop runs as soon as the
            // fragment starts again instead of after another 5000 ms.
            mHandler.post(mPendingLabelReset);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels queued requests tagged "pc", holds back the pending delayed label update until
        // onStart and stops the spinner. This keeps callbacks from touching views after the
        // fragment stops.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("pc");
        mHandler.removeCallbacksAndMessages(null);
        mLoadingImage.clearAnimation();
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.title_debtor_registers);
    }

    private void requestData()
    {
        // Child 0 shows while the request runs; buildList switches to child 1 once the list is
        // ready.
        mViewSwitcher.setDisplayedChild(0);

        AccountData.requestDebtorRegisters(getActivity(), new Response.Listener<DebtorRegister>()
        {
            @Override
            public void onResponse(DebtorRegister response)
            {
                // A null response is ignored: no status, no list, and the switcher stays on child
                // 0.
                if(response != null)
                {
                    setLastUpdateDate(response);
                    // When entries come back, the list shows them with an empty message. Otherwise
                    // the status is set again from a new DebtorRegister, and an empty list is
                    // built with the not-found message.
                    if(response.debtorRegisters != null)
                        addService(response.debtorRegisters, ServicePrefixEnum.SR_14.get(),"");
                    else
                    {
                        setLastUpdateDate(new DebtorRegister());
                        addService(new ArrayList<DebtorRegisterInfo>(), ServicePrefixEnum.SR_14.get(), getString(R.string.not_found_registor_debtors));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                onError(error);
            }
        });
    }

    private void addService(final ArrayList<DebtorRegisterInfo> response, final String servicePrefix, final String errorMessage)
    {
        final ArrayList<CatalogService> serviceCatalog = new ArrayList<CatalogService>();

        // The service for the prefix may not be cached yet. In that case the catalog is loaded
        // first and the lookup is repeated in onResult; otherwise the list is built at once.
        // Either way, buildList gets a catalog with one element.
        if (ServiceListManager.getInstance(getActivity()).getServiceById(servicePrefix) == null)
        {
            ServiceListManager.loadServices(getActivity(), 13, new ServiceListManager.LoadServicesInterface()
            {
                @Override
                public void onResult()
                {
                    CatalogService service = ServiceListManager.getInstance(getActivity()).getServiceById(servicePrefix);
                    serviceCatalog.add(service);
                    buildList(response, serviceCatalog,errorMessage);
                }
            });
        }
        else
        {
            serviceCatalog.add(ServiceListManager.getInstance(getActivity()).getServiceById(servicePrefix));
            buildList(response, serviceCatalog,errorMessage);
        }
    }

    private void buildList(ArrayList<DebtorRegisterInfo> response, ArrayList<CatalogService> serviceCatalog,String errorMessage)
    {
        // Each call builds a new adapter. The register entries and the catalog, wrapped in its own
        // CabinetServicesAdapter, feed one list, and errorMessage is passed on as given.
        mAdapter = new DebtorRegisterAdapter(mContext, response,errorMessage, new CabinetServicesAdapter(mContext, serviceCatalog));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mViewSwitcher.setDisplayedChild(1);
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // Only rows the adapter marks as services react, and that row's service id builds the
        // intent through ServiceListManager. Other rows do nothing.
        if (((DebtorRegisterAdapter)mListView.getAdapter()).isService(arg2))
        {
            Intent i = ServiceListManager.getServiceIntentInternal(mContext, ((DebtorRegisterAdapter) mListView.getAdapter()).getService(arg2).getId());
            startActivity(i);
        }
    }

    private void loadAvatarImage(String genderCode,Bitmap bitmap,ImageView avatar ,ImageView avatarBackground)
    {
        // Without a bitmap, the avatar is chosen by gender code: "2" gives the woman icon and any
        // other code the default icon, and the background is left untouched. With a bitmap, the
        // background gets a copy passed through fastblur with 7 and then a color filter.
        if(bitmap == null)
        {
            avatar.setImageDrawable(genderCode.equals("2") ?
                    this.getResources().getDrawable(R.drawable.icn_woman_user): this.getResources().getDrawable(R.drawable.icn_mycabinet));
        }
        else
        {
            avatar.setImageBitmap(bitmap);
            Bitmap blured = GlobalUtils.fastblur(bitmap,7);
            avatarBackground.setImageBitmap(GlobalUtils.applyColorFilter(blured));
        }
    }

    /**
     * Pops the back stack, then commits a transaction that removes this fragment with the close
     * transition.
     */
    private void closeSectionFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.commit();
    }

    private void setLastUpdateDate(DebtorRegister response)
    {
        String updateDate;

        // A status is used only when updateInfo exists and its status is non-empty. Anything else
        // takes the else branch and shows an error with the saved date.
        if(response.updateInfo != null && response.updateInfo.status != null && !response.updateInfo.status.isEmpty())
        {
            // A zero time falls back to the saved date. A non-zero time is formatted and also
            // saved along with the flag, so later zero answers can still show it.
            if(response.updateInfo.lastUpdateDate == 0)
            {
                updateDate = getLatestUpdateDate("");
            }
            else
            {
                updateDate = GlobalUtils.GetDateAsString(response.updateInfo.lastUpdateDate);

                SharedPreferencesUtils.setPersonalDossierSectionUpdateDateFlag(mContext,true,PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG);
                SharedPreferencesUtils.setPersonalDossierSectionUpdateDate(mContext,response.updateInfo.lastUpdateDate,PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE);
            }

            // Upper-casing with Locale.ROOT lets "success" or "Success" match as well, and keeps
            // the match independent of the device locale.
            switch (response.updateInfo.status.toUpperCase(Locale.ROOT))
            {
                case "SUCCESS":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_last_successful), mContext.getResources().getColor(R.color.personal_dossier_green));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_green), R.drawable.icn_check_sucess);
                    setHandlerToChangeLabelsWithSucess("SUCCESS",updateDate);
                    break;

                // Example: status "in_progress" with time 0 and a saved time. updateDate becomes
                // the saved date, formatted; the spinner turns and a gray in-progress label shows.
                // 5000 ms later the reset hides the spinner and shows the neutral label with that
                // date.
                case "IN_PROGRESS":
                    Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.rotation);
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingImage.setAnimation(rotation);

                    changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_in_progress), mContext.getResources().getColor(R.color.personal_dossier_gray));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_gray), 0);
                    setHandlerToChangeLabelsWithSucess("IN_PROGRESS",updateDate);
                    break;

                case "ERROR":
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR",updateDate);
                    break;

                // SKIPPED shows the date at once and schedules no delayed change. A change still
                // pending from an earlier status is dropped, so it cannot overwrite this date.
                case "SKIPPED":
                    mHandler.removeCallbacksAndMessages(null);
                    mPendingLabelReset = null;
                    mLoadingImage.clearAnimation();
                    mLoadingImage.setVisibility(View.GONE);
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                    changeUpdateDateStatus(mLastUpdatedDate, updateDate, mContext.getResources().getColor(R.color.gray_light), 0);
                    break;

                // Any other status text is shown the same way as ERROR.
                default:
                    changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
                    changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
                    setHandlerToChangeLabelsWithSucess("ERROR",updateDate);
                    break;
            }
        }
        else
        {
            changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_error), mContext.getResources().getColor(R.color.personal_dossier_red));
            changeUpdateDateStatus(mLastUpdatedDate, "", mContext.getResources().getColor(R.color.personal_dossier_red), R.drawable.icn_check_error);
            setHandlerToChangeLabelsWithSucess("ERROR",getLatestUpdateDate(""));
        }
    }

    /**
     * A non-empty date comes back unchanged. An empty one becomes the saved date, formatted, if
     * the flag is set, and otherwise stays empty. For example, "" with no time ever saved returns
     * "".
     */
    private String getLatestUpdateDate(String date)
    {
         return date.isEmpty() ?
                 SharedPreferencesUtils.isPersonalDossierSectionDateUpdated(mContext,PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE_FLAG) ?
                 GlobalUtils.GetDateAsString(SharedPreferencesUtils.getPersonalDossierSectionUpdateDate(mContext,PREFERENCES_PP_DEBTOR_REGISTERS_UPDATE_DATE)) : date : date;
    }

    private void changeUpdateLabelStatus(TextView updateLabel, String newStatus, int newColor)
    {
        updateLabel.setText(newStatus);
        updateLabel.setTextColor(newColor);
    }

    /**
     * Drawable id 0 means no right-hand icon, so passing 0 clears a check or error icon left by an
     * earlier status.
     */
    private void changeUpdateDateStatus(TextView updateDate, String newStatus, int newColor, int drawable)
    {
        updateDate.setText(newStatus);
        updateDate.setTextColor(newColor);
        updateDate.setCompoundDrawablesWithIntrinsicBounds(0,0,drawable,0);
    }

    private void setHandlerToChangeLabelsWithSucess(final String status, final String newDate)
    {
        // Each call drops any earlier pending runnable on the single handler, so it cannot
        // overwrite the newer status, and onStop clears the pending one.
        mHandler.removeCallbacksAndMessages(null);
        mPendingLabelReset = new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared first so that onStart does not post a reset that has already run.
                mPendingLabelReset = null;
                // A dropped IN_PROGRESS reset can no longer stop the spinner, so every reset does.
                mLoadingImage.clearAnimation();
                mLoadingImage.setVisibility(View.GONE);

                changeUpdateLabelStatus(mLastUpdatedDateLabel,mContext.getResources().getString(R.string.title_update_info_successful), mContext.getResources().getColor(R.color.gray_light));
                changeUpdateDateStatus(mLastUpdatedDate, newDate, mContext.getResources().getColor(R.color.gray_light), 0);
            }
        };
        // The colored status stays visible for 5000 ms before the neutral label with newDate
        // replaces it.
        mHandler.postDelayed(mPendingLabelReset, 5000);
    }

    @Override
    protected SectionsEnum getSectionsEnum()
    {
        return SectionsEnum.PP_DEBTOR_REGISTER;
    }

    @Override
    protected void onSynchronizationSuccess()
    {
        // Reloads the section through the same path as the first load, starting from the loading
        // child.
        requestData();
    }

    @Override
    protected void onError(VolleyError volleyError)
    {
        // The status line is set from a fresh DebtorRegister before the HTTP error is shown. The
        // list is then built with no entries and the info-unavailable message, still through
        // addService so the catalog service is included.
        setLastUpdateDate(new DebtorRegister());
        GlobalUtils.handleHttpError(mContext, volleyError);
        addService(new ArrayList<DebtorRegisterInfo>(), ServicePrefixEnum.SR_14.get(), getString(R.string.infoUnavailable));
    }
}
