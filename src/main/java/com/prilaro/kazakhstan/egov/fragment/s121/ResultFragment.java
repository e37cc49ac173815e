/*
 * Displays the business data from a Transaction handed over by the request screen and lets the
 * user rate the request. onCreateView reads the Transaction from the arguments, fills the text
 * fields and hides one name pair depending on the system language. It also asks the assessment
 * service whether a vote is still possible. The ViewSwitcher shows child 0 until that answer or an
 * error arrives, then child 1 with the assessment button shown or hidden. The refresh menu item
 * repeats the check. The assessment button opens AssessmentFragment, and the new-request button
 * leaves this screen.
 */
package com.prilaro.kazakhstan.egov.fragment.s121;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.model.VoteStatus;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.Locale;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Text shown for any missing, zero-date or empty value.
     */
    private static final String NULLABLE_ICON = "-";

    private Transaction mTransaction;
    private ViewSwitcher mViewSwitcher;
    private RelativeLayout mAssessmentButton;

    public static ResultFragment newInstance(Transaction transaction) {
        ResultFragment fragment = new ResultFragment();
        Bundle data = new Bundle();
        data.putSerializable(ExtrasUtils.EXTRA_TRANSACTION, transaction);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_1_21_result, container, false);

        ((BaseServiceActivity)getActivity()).showHeader(true);

        // newInstance must have put the Transaction under EXTRA_TRANSACTION. Its requestNumber
        // keys both the vote check and the assessment screen.
        mTransaction = (Transaction) getArguments().getSerializable(ExtrasUtils.EXTRA_TRANSACTION);
        mAssessmentButton = (RelativeLayout) rootView.findViewById(R.id.assessment_button_layout);
        mAssessmentButton.setOnClickListener(this);
        getLikeStatus(mTransaction.requestNumber);

        rootView.findViewById(R.id.new_request_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSectionFragment();
            }
        });

        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        // Child 0 is shown until getLikeStatus answers.
        mViewSwitcher.setDisplayedChild(0);

        fillFormData(rootView);

        // For "ru" only the Russian name remains, and for "kk" only the Kazakh name; any other
        // language keeps both.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            rootView.findViewById(R.id.name_sp_kaz_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.name_sp_kaz_textview).setVisibility(View.GONE);
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("KK")) {
            rootView.findViewById(R.id.name_sp_ru_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.name_sp_ru_textview).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked and the refresh item never
        // appears.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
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
                mViewSwitcher.setDisplayedChild(0);
                getLikeStatus(mTransaction.requestNumber);
                break;
            default:
                break;
        }

        // Every selected item is reported as handled, including ones this fragment does not know.
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return ServiceListManager.getInstance(getActivity())
                .getServiceById(ServicePrefixEnum.P1_21.get()).getName().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the assessment button uses this listener; the new-request button has its own.
        Bundle data = new Bundle();
        data.putString(ExtrasUtils.EXTRA_SERVICE_ID, ServicePrefixEnum.P1_21.get());
        data.putString(ExtrasUtils.EXTRA_REQUEST_NUMBER, mTransaction.requestNumber);

        AssessmentFragment assessmentFragment = AssessmentFragment.newInstance(data);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, assessmentFragment)
                .addToBackStack(null).commit();
    }

    private void fillFormData(View root) {
        TextView fullName = (TextView) root.findViewById(R.id.full_name_textview);
        replaceNullValues(fullName, mTransaction.businessData.getCurrentLanguageName(getActivity()));

        TextView nameSpKaz = (TextView) root.findViewById(R.id.name_sp_kaz_textview);
        replaceNullValues(nameSpKaz, mTransaction.businessData.ieNameKaz);

        TextView nameSpRus = (TextView) root.findViewById(R.id.name_sp_ru_textview);
        replaceNullValues(nameSpRus, mTransaction.businessData.ieNameRus);

        TextView stateRegistrationDate = (TextView) root.findViewById(R.id.state_registration_date_textview);
        replaceNullValues(stateRegistrationDate, mTransaction.businessData.regDate);

        TextView deregistrationDate = (TextView) root.findViewById(R.id.deregistration_date_textview);
        replaceNullValues(deregistrationDate, mTransaction.businessData.unregDate);

        TextView deregistrationReason = (TextView) root.findViewById(R.id.deregistration_reason_textview);
        replaceNullValues(deregistrationReason, mTransaction.businessData.unregReason);

        TextView additionalInfo = (TextView) root.findViewById(R.id.additional_info_textview);
        replaceNullValues(additionalInfo, mTransaction.businessData.getCurrentLanguageComments(getActivity()));
    }

    /**
     * A null value, a zero date or an empty string all show the placeholder. The date fields must
     * hold a Long and all other fields a String, or the cast throws.
     */
    private void replaceNullValues(TextView field, Object value) {
        if (value == null) {
            field.setText(NULLABLE_ICON);
        } else {
            String formattedValue;

            switch (field.getId()) {
                case R.id.state_registration_date_textview:
                case R.id.deregistration_date_textview:
                    // For example, a regDate of 0 becomes "" and then "-", while any other value
                    // is formatted as dd.MM.yyyy.
                    formattedValue = (((Long) value) == 0) ? "" :
                            DateUtils.getFormattedDate((Long) value, "dd.MM.yyyy");
                    break;

                default:
                    formattedValue = (String) value;
                    break;
            }

            if (formattedValue.isEmpty())
                field.setText(NULLABLE_ICON);
            else
                field.setText(formattedValue);
        }
    }

    /**
     * Sends the IIN stored in preferences, which may be empty for a guest, together with this
     * service's id and the request number.
     */
    private void getLikeStatus(String requestNumber) {
        AssessmentData.getLikeStatus(getActivity(), ServicePrefixEnum.P1_21.get(), requestNumber,
                SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<VoteStatus>() {
                    @Override
                    public void onResponse(VoteStatus response) {
                        // A null status leaves child 0 on screen.
                        if (response != null) {
                            // Voting is offered only when the status is AVAILABLE; every other
                            // status hides the button.
                            if (response == VoteStatus.AVAILABLE)
                                mAssessmentButton.setVisibility(View.VISIBLE);
                            else
                                mAssessmentButton.setVisibility(View.GONE);

                            mViewSwitcher.setDisplayedChild(1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any failure the button is hidden, but the details are still revealed.
                        mAssessmentButton.setVisibility(View.GONE);
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });
    }

    /**
     * Pops the back stack, which returns to the request screen, and also removes this fragment in
     * its own transaction with a close transition.
     */
    private void closeSectionFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

        transaction.commit();
    }
}
