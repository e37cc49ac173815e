/*
 * Shows the outcome of an SR_02 request: the applicant's IIN or a child's full name, a queue
 * description, an age group and a position, all passed in as fragment arguments. newInstance packs
 * the values into a Bundle, onCreate unpacks them into fields, and onCreateView binds them to the
 * layout and wires two buttons. While getLikeStatus asks AssessmentData whether the request can be
 * rated, the ViewSwitcher shows its loading child. The callback then decides whether the
 * assessment button is visible and flips to the content child. The refresh menu item repeats that
 * check, and onDestroy cancels pending requests tagged with the service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment.sr02;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.fragment.AssessmentFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.AssessmentData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Name;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

public class ResultFragment extends BaseFragment {

    private TextView mIinTextView;
    private TextView mFirstNameView,mMiddleNameView,mLastNameView;
    private ViewSwitcher mViewSwitcher;

    /**
     * These values are unpacked from the arguments in onCreate. mChildName stays null when no name
     * was passed, and that selects the IIN row instead of the full-name row.
     */
    private String mIin;
    private Name mChildName;
    private String mServicePrefix;
    private String mRequestNumber;
    private TextView queueAgeGroup,queuePosition,queueName;
    private View layoutIin,layoutFullName;
    /**
     * Holds the queue description, read from the "description" argument and shown in the
     * description view.
     */
    private String mName;
    private int mPosition;
    private String mAgeGroup;
    private RelativeLayout mAssessmentButton;

    /**
     * The keys used here must match the ones onCreate reads back. Position, description and
     * ageGroup use literal keys, while the rest use ExtrasUtils constants. A null name is allowed
     * and makes the screen show the IIN row.
     */
    public static ResultFragment newInstance(String iin,int position,String description,String ageGroup,String servicePrefix, String requestNumber,
                                             Name name) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ExtrasUtils.EXTRA_IIN, iin);
        bundle.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        bundle.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, requestNumber);
        bundle.putSerializable(ExtrasUtils.EXTRA_PERSON_NAME, name);
        bundle.putInt("position",position);
        bundle.putString("description",description);
        bundle.putString("ageGroup",ageGroup);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless setArguments was called, so this fragment must be
        // built through newInstance.
        mIin = getArguments().getString(ExtrasUtils.EXTRA_IIN);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        mRequestNumber = getArguments().getString(ExtrasUtils.EXTRA_REQUEST_NUMBER);
        mChildName = (Name) getArguments().getSerializable(ExtrasUtils.EXTRA_PERSON_NAME);
        mName  = getArguments().getString("description");
        // getInt returns 0 when the key is missing, so in that case the queue position would show
        // as 0.
        mPosition = getArguments().getInt("position");
        mAgeGroup = getArguments().getString("ageGroup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_sr_02_result, container, false);
        ((BaseServiceActivity)getActivity()).showHeader(true);

        // get Widgets
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        layoutIin = view.findViewById(R.id.layout_iin);
        layoutFullName = view.findViewById(R.id.layout_full_name);
        mIinTextView = (TextView) view.findViewById(R.id.iin_textview);
        // The IIN is bound even when the name layout is chosen and its row is hidden.
        mIinTextView.setText(mIin);
        mLastNameView = (TextView) view.findViewById(R.id.last_name_textview);
        mFirstNameView = (TextView) view.findViewById(R.id.first_name_textview);
        mMiddleNameView = (TextView) view.findViewById(R.id.middle_name_textview);
        // Exactly one of the two identity rows is visible: the IIN row for a null name, otherwise
        // the last, first and middle name row.
        if(mChildName == null) {
            layoutIin.setVisibility(View.VISIBLE);
            layoutFullName.setVisibility(View.GONE);
        }
        else {
            layoutIin.setVisibility(View.GONE);
            layoutFullName.setVisibility(View.VISIBLE);
            mLastNameView.setText(mChildName.lastName);
            mFirstNameView.setText(mChildName.firstName);
            mMiddleNameView.setText(mChildName.middleName);
        }
        queueName = (TextView) view.findViewById(R.id.description_textview);
        queueName.setText(mName);
        queueAgeGroup = (TextView) view.findViewById(R.id.age_group_textview);
        queueAgeGroup.setText(mAgeGroup);
        queuePosition = (TextView) view.findViewById(R.id.title_queue_textview);
        // The position is an int, so it is converted to text; for example, 7 is shown as "7".
        queuePosition.setText(String.valueOf(mPosition));

        // This button's visibility is decided later by the getLikeStatus callback, not here.
        mAssessmentButton = (RelativeLayout) view.findViewById(R.id.assessment_button);
        mAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The service prefix is handed to AssessmentFragment under the service-id key,
                // together with the request number to be rated.
                b.putString(ExtrasUtils.EXTRA_SERVICE_ID, mServicePrefix);
                b.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mRequestNumber);

                AssessmentFragment fragment = AssessmentFragment.newInstance(b);
                // Replaces the current screen in R.id.container and adds the transaction to the
                // back stack, so Back returns to this result.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        view.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is read before finish() and then used to start the activity
                // again, so a new request begins in a fresh activity instance.
                Intent i = getActivity().getIntent();
                getActivity().finish();
                startActivity(i);
            }
        });

        // Child 0 is the loading state; child 1 is shown once getLikeStatus gets either a response
        // or an error.
        mViewSwitcher.setDisplayedChild(0);
        getLikeStatus();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked and the refresh item never
        // appears.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Volley's cancelAll drops every queued request whose tag equals mServicePrefix, so their
        // listeners are not delivered after the fragment is gone.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    @Override
    public String getActionBarTitle() {
        // The title comes from the SR_02 entry of the service list, whatever mServicePrefix holds.
        return ServiceListManager.getInstance(getActivity()).getServiceById(ServicePrefixEnum.SR_02.get()).getName().toString();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh returns to the loading child and repeats the vote-status request. Every item,
        // matched or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                mViewSwitcher.setDisplayedChild(0);
                getLikeStatus();
                break;
        }
        return true;
    }

    private void getLikeStatus() {
        // Sends the user's own IIN from preferences, together with the service prefix and the
        // request number.
        AssessmentData.getLikeStatus(getActivity(), mServicePrefix, mRequestNumber,
                SharedPreferencesUtils.getIin(getActivity()), new Response.Listener<VoteStatus>() {
            @Override
            public void onResponse(VoteStatus response) {
                // A null status leaves the button's visibility as it was. AVAILABLE shows the
                // button and any other status hides it. In all cases the content child is shown
                // afterwards.
                if (response != null) {
                    if (response == VoteStatus.AVAILABLE)
                        mAssessmentButton.setVisibility(View.VISIBLE);
                    else
                        mAssessmentButton.setVisibility(View.GONE);
                }

                mViewSwitcher.setDisplayedChild(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, rating is not offered but the result is still shown, so the screen
                // does not stay on the loader.
                mAssessmentButton.setVisibility(View.GONE);
                mViewSwitcher.setDisplayedChild(1);
            }
        });
    }

}
