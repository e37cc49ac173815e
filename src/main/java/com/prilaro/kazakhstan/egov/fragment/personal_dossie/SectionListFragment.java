/*
 * Shows a user's personal dossier as a list of sections and sends each tapped section either to
 * its detail screen or to an explanatory dialog. Once the view exists, a request loads the user's
 * subscription info while a ViewFlipper shows a loading child; the reply flips to the list or to
 * an error child. The list is a fixed catalogue of sections minus the ones hidden at creation, and
 * the adapter reports a status for each entry that decides what a tap does. A section given at
 * creation opens by itself once the list is ready. Detail screens replace this one in the
 * activity's container and receive the profile and avatar held here.
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ActivationActivity;
import com.prilaro.kazakhstan.egov.adapters.personal_dossie.PersonalDossieAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.AccommodationQueueFragment;
import com.prilaro.kazakhstan.egov.fragment.AddressSettingsFragment;
import com.prilaro.kazakhstan.egov.fragment.AutoFragment;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.fragment.ChildrenInformationFragment;
import com.prilaro.kazakhstan.egov.fragment.ClinicAttachmentsFragment;
import com.prilaro.kazakhstan.egov.fragment.DebtorRegistersFragment;
import com.prilaro.kazakhstan.egov.fragment.DocumentListSettingsFragment;
import com.prilaro.kazakhstan.egov.fragment.DriverLicenceFragment;
import com.prilaro.kazakhstan.egov.fragment.IndividualEntrepreneurFragment;
import com.prilaro.kazakhstan.egov.fragment.LegalParticipantFragment;
import com.prilaro.kazakhstan.egov.fragment.LicenseFragment;
import com.prilaro.kazakhstan.egov.fragment.MaritalFragment;
import com.prilaro.kazakhstan.egov.fragment.PaymentCardsFragment;
import com.prilaro.kazakhstan.egov.fragment.RealtyFragment;
import com.prilaro.kazakhstan.egov.fragment.SocialStatusFragment;
import com.prilaro.kazakhstan.egov.fragment.TransportPenaltiesFragment;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.UserData;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PairSectionCode;
import com.prilaro.kazakhstan.egov.model.personal_dossie.PersonProfileSections;
import com.prilaro.kazakhstan.egov.model.personal_dossie.SectionsEnum;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment is the click listener of its own section list, so every tap goes through
 * openSection.
 */
public class SectionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Stays null until the first non-empty reply arrives; openSection reads it, so no section can
     * open before the list has loaded.
     */
    private PersonalDossieAdapter mAdapter;
    private ListView mSections;
    private ViewFlipper mSwitcher;
    /**
     * These ids name direct children of the ViewFlipper, and setLayout turns an id into that
     * child's index. LAYOUT_USER is the list's own id, so showing the list flips to the ListView
     * itself.
     */
    private static final int LAYOUT_USER = R.id.listViewSections;
    private static final int LAYOUT_PROCESSING = R.id.loadingLayout;
    private static final int LAYOUT_ERROR = R.id.errorLayout;
    /**
     * Sections left out of the list. GetSections wraps this with Arrays.asList, so it must be a
     * non-null array; an empty array hides nothing.
     */
    private SectionsEnum[] hidenSections;
    /**
     * Section to open as soon as the list has loaded; null means the list is only shown.
     */
    private PairSectionCode mCode;
    private PersonProfile mPersonProfile;
    /**
     * Held in a static field rather than in the arguments Bundle, so every instance shares it and
     * each call to newInstance replaces it for all of them.
     */
    private static Bitmap mAvatar;

    /**
     * Writes three entries into the caller's Bundle rather than into a new one, so that Bundle
     * carries them afterwards; the avatar goes to the static field instead. Section, hidden array
     * and profile must be Serializable to be stored.
     */
    public static SectionListFragment newInstance(Bundle args, PairSectionCode section, SectionsEnum[] hidenSections, PersonProfile pProfile, Bitmap avatar) {
        SectionListFragment frag = new SectionListFragment();
        args.putSerializable(ExtrasUtils.PAIR_SECTION_CODE, section);
        args.putSerializable(ExtrasUtils.HIDEN_SECTIONS, hidenSections);
        args.putSerializable(ExtrasUtils.PERSONAL_PROFILE, pProfile);
        mAvatar = avatar;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments that newInstance sets; each cast matches the type stored under the
        // same key there.
        mCode = (PairSectionCode) getArguments().getSerializable(ExtrasUtils.PAIR_SECTION_CODE);
        hidenSections = (SectionsEnum[]) getArguments().getSerializable(ExtrasUtils.HIDEN_SECTIONS);
        mPersonProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.PERSONAL_PROFILE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_detail_sections, container, false);
        // viewFlipper1 is the parent of the loading, error and list children named by the LAYOUT_
        // constants.
        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        mSections = (ListView) rootView.findViewById(R.id.listViewSections);
        mSections.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts here rather than in onCreateView because setLayout reads getView(),
        // which is only set once onCreateView has returned; mCode is handed on so the chosen
        // section opens once the list is ready.
        GetUserSections(mCode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are PairSectionCode objects, so the cast holds for any row of this
        // list.
        PairSectionCode section = (PairSectionCode) parent.getItemAtPosition(position);
        openSection(section);
    }

    private void GetUserSections(final PairSectionCode section) {
        // The loading child is shown before the request goes out, so a slow reply never leaves an
        // old list or error on screen.
        setLayout(LAYOUT_PROCESSING);
        UserData.GetUserSections(getActivity(), new Response.Listener<PersonProfileSections>() {
            @Override
            public void onResponse(PersonProfileSections response) {
                // The reply can come after the view has been destroyed; without this return,
                // setLayout would call findViewById on a null view.
                if (getView() == null) return;
                // An empty subscription list shows the error child rather than an empty list, and
                // the section in mCode is then not opened.
                if (response.subscriptionInfoList.size() > 0) {
                    // The adapter gets both the filtered catalogue and the server's subscription
                    // list and is stored before openSection runs, since openSection asks it for
                    // the section's status.
                    mAdapter = new PersonalDossieAdapter(getActivity(), GetSections(), response.subscriptionInfoList);
                    mSections.setAdapter(mAdapter);
                    setLayout(LAYOUT_USER);
                    // Only a section passed at creation is opened here; taps on the list reach
                    // openSection through onItemClick.
                    if (section != null) {
                        openSection(section);
                    }
                } else {
                    setLayout(LAYOUT_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in onResponse: any request failure shows the error child, but only
                // while the view still exists.
                if (getView() == null) return;
                setLayout(LAYOUT_ERROR);
            }
        });
    }

    /**
     * Builds the list entries in a fixed order, each with an icon, a title resource and its code,
     * and skips every code found in hidenSections. For example, hiding PP_REALTY and PP_MSIGN
     * leaves 15 of the 17 entries in the same relative order, with PP_PROCESSING_KZ last.
     */
    private ArrayList<PairSectionCode> GetSections() {
        ArrayList<PairSectionCode> result = new ArrayList<>();
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ADDRESS))
            result.add(new PairSectionCode(R.drawable.icn_address, R.string.title_addresses, SectionsEnum.PP_ADDRESS));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DOCUMENT))
            result.add(new PairSectionCode(R.drawable.icn_identity_documents, R.string.title_Documents, SectionsEnum.PP_DOCUMENT));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT))
            result.add(new PairSectionCode(R.drawable.icn_participant_legal_entities, R.string.title_legal_participant, SectionsEnum.PP_LEGAL_PARTICIPANT));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MARRIAGE))
            result.add(new PairSectionCode(R.drawable.icn_marital_status, R.string.title_marital_status, SectionsEnum.PP_MARRIAGE));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_SOCIAL_STATUS))
            result.add(new PairSectionCode(R.drawable.icn_social_status, R.string.title_social_status, SectionsEnum.PP_SOCIAL_STATUS));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_REALTY))
            result.add(new PairSectionCode(R.drawable.icn_property, R.string.title_real_estate, SectionsEnum.PP_REALTY));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DRIVER_LICENSE))
            result.add(new PairSectionCode(R.drawable.icn_driver_license, R.string.title_drivers_licence, SectionsEnum.PP_DRIVER_LICENSE));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LICENSE))
            result.add(new PairSectionCode(R.drawable.icn_license_information, R.string.title_licence_info, SectionsEnum.PP_LICENSE));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_TRANSPORT))
            result.add(new PairSectionCode(R.drawable.icn_transport_information, R.string.title_transport_info, SectionsEnum.PP_TRANSPORT));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_TRANSPORT_PENALTY))
            result.add(new PairSectionCode(R.drawable.icn_transport_penalties_information, R.string.title_transport_penalties_info, SectionsEnum.PP_TRANSPORT_PENALTY));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER))
            result.add(new PairSectionCode(R.drawable.icn_debtor_registers, R.string.title_debtor_registers, SectionsEnum.PP_DEBTOR_REGISTER));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT))
            result.add(new PairSectionCode(R.drawable.icn_clinic_attachments, R.string.title_clinic_attachments, SectionsEnum.PP_CLINIC_ATTACHMENT));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR))
            result.add(new PairSectionCode(R.drawable.icn_individual_entrepreneur, R.string.title_individual_entrepreneur, SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE))
            result.add(new PairSectionCode(R.drawable.icn_queue_housing, R.string.title_accommodation_queue, SectionsEnum.PP_ACCOMMODATION_QUEUE));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PRESCHOOL_QUEUE))
            result.add(new PairSectionCode(R.drawable.icn_kindergarden, R.string.title_children_information, SectionsEnum.PP_PRESCHOOL_QUEUE));
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PROCESSING_KZ))
            result.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_payment_cards_main_header, SectionsEnum.PP_PROCESSING_KZ));
        // PP_MSIGN uses the same icon as PP_PROCESSING_KZ and differs only in its title.
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MSIGN))
            result.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_msig_main_header, SectionsEnum.PP_MSIGN));
        return result;
    }

    private void setLayout(int id) {
        // indexOfChild finds the position of the view with the given id inside the flipper, so the
        // flipper's child order can change without changing these calls.
        mSwitcher.setDisplayedChild(mSwitcher.indexOfChild(getView().findViewById(id)));
    }

    private void openSection(final PairSectionCode section) {
        // The adapter's status picks one of three dialogs or the detail screen; any status not
        // listed here, including the normal one, falls to default and navigates.
        switch (mAdapter.getStatus(section)) {
            case NO_PERMISSION:
                // The text joins the section-specific explanation and the general no-permission
                // notice with a blank line; for PP_ADDRESS it is no_permission_addresses, then a
                // blank line, then no_permission.
                goToLoginError(section, String.format("%s\n\n%s", getNoPermissionErrorMessageToSection(section), getActivity().getString(R.string.no_permission)));
                break;
            case SECTION_OFF:
                // A switched-off section gets only the general notice, with no section-specific
                // text before it.
                showError(section.getName(), getActivity().getString(R.string.section_off));
                break;
            case SUBSCRIPTION_NOT_FOUND:
                // Built like the no-permission text, but from the subscription strings, and shown
                // in a close-only dialog with no way to activate.
                showError(section.getName(), String.format("%s\n\n%s", getUnsubscribeErrorMessageToSection(section), getActivity().getString(R.string.no_subscrition_found)));
                break;
            default:
                // Only this branch leaves the list; the other three keep the user here behind a
                // dialog.
                goToSection(section);
                break;
        }
    }

    private void goToLoginError(final PairSectionCode section, String error) {
        // OK opens activation and Cancel only closes, so the user can back out without leaving the
        // list.
        final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_OKCANCEL);
        dialog.setTitle(section.getName());
        dialog.setMessage(error);
        dialog.setOKButtonLabel(R.string.button_eds_activate);
        dialog.setCancelButtonLabel(R.string.button_cancel);
        dialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The activity gets the section and two flags as extras; because the fragment
                // starts it for result with request code 10, Android sends the result back to this
                // fragment.
                Intent i = new Intent(getActivity(), ActivationActivity.class);
                i.putExtra("typeSection", section);
                i.putExtra("close", true);
                i.putExtra("goToEds", true);
                startActivityForResult(i, 10);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Here dialog is the DialogInterface parameter, which hides the outer CustomDialog
                // of the same name; both refer to the dialog being cancelled.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showError(int name, String error) {
        // name is a string resource id, the value that section.getName() returns elsewhere, and
        // the dialog offers only a close button.
        final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(name);
        dialog.setMessage(error);
        dialog.show();
    }

    /**
     * Maps each section code to its own no-permission text. The switch has no default, so a code
     * not listed returns the message it started with.
     */
    private String getNoPermissionErrorMessageToSection(PairSectionCode section) {
        String message = "";
        switch (section.getSectionCode()) {
            case PP_ADDRESS:
                message = getActivity().getString(R.string.no_permission_addresses);
                break;
            case PP_CLINIC_ATTACHMENT:
                message = getActivity().getString(R.string.no_permission_medical_organization);
                break;
            case PP_DEBTOR_REGISTER:
                message = getActivity().getString(R.string.no_permission_registor_debtors);
                break;
            case PP_DOCUMENT:
                message = getActivity().getString(R.string.no_permission_documents);
                break;
            case PP_DRIVER_LICENSE:
                message = getActivity().getString(R.string.no_permission_driver_license);
                break;
            case PP_LEGAL_PARTICIPANT:
                message = getActivity().getString(R.string.no_permission_legal_participant);
                break;
            case PP_LICENSE:
                message = getActivity().getString(R.string.no_permission_license_information);
                break;
            case PP_MARRIAGE:
                message = getActivity().getString(R.string.no_permission_merital_status);
                break;
            case PP_REALTY:
                message = getActivity().getString(R.string.no_permission_real_state);
                break;
            case PP_SOCIAL_STATUS:
                message = getActivity().getString(R.string.no_permission_social_status);
                break;
            case PP_TRANSPORT:
                message = getActivity().getString(R.string.no_permission_transport_information);
                break;
            case PP_TRANSPORT_PENALTY:
                message = getActivity().getString(R.string.no_permission_trafic_violations);
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                message = getActivity().getString(R.string.no_permission_individual_entrepreneur);
                break;
            case PP_ACCOMMODATION_QUEUE:
                message = getActivity().getString(R.string.no_permission_accommodation_queue);
                break;
            case PP_PRESCHOOL_QUEUE:
                message = getActivity().getString(R.string.no_permission_children_information);
                break;
            case PP_PROCESSING_KZ:
                message = getActivity().getString(R.string.no_permission_payment_cards);
                break;
            case PP_MSIGN:
                message = getActivity().getString(R.string.no_permission_msign);
                break;
        }
        return message;
    }

    /**
     * Same mapping as getNoPermissionErrorMessageToSection, but to the missing-subscription texts
     * that openSection shows for SUBSCRIPTION_NOT_FOUND.
     */
    private String getUnsubscribeErrorMessageToSection(PairSectionCode section) {
        String message = "";
        switch (section.getSectionCode()) {
            case PP_ADDRESS:
                message = getActivity().getString(R.string.no_subscription_found_addresses);
                break;
            case PP_CLINIC_ATTACHMENT:
                message = getActivity().getString(R.string.no_subscription_found_medical_organization);
                break;
            case PP_DEBTOR_REGISTER:
                message = getActivity().getString(R.string.no_subscription_found_registor_debtors);
                break;
            case PP_DOCUMENT:
                message = getActivity().getString(R.string.no_subscription_found_documents);
                break;
            case PP_DRIVER_LICENSE:
                message = getActivity().getString(R.string.no_subscription_found_driver_license);
                break;
            case PP_LEGAL_PARTICIPANT:
                message = getActivity().getString(R.string.no_subscription_found_legal_participant);
                break;
            case PP_LICENSE:
                message = getActivity().getString(R.string.no_subscription_found_license_information);
                break;
            case PP_MARRIAGE:
                message = getActivity().getString(R.string.no_subscription_found_merital_status);
                break;
            case PP_REALTY:
                message = getActivity().getString(R.string.no_subscription_found_real_state);
                break;
            case PP_SOCIAL_STATUS:
                message = getActivity().getString(R.string.no_subscription_found_social_status);
                break;
            case PP_TRANSPORT:
                message = getActivity().getString(R.string.no_subscription_found_transport_information);
                break;
            case PP_TRANSPORT_PENALTY:
                message = getActivity().getString(R.string.no_subscription_found_trafic_violations);
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                message = getActivity().getString(R.string.no_subscription_found_individual_entrepreneur);
                break;
            case PP_ACCOMMODATION_QUEUE:
                message = getActivity().getString(R.string.no_subscription_found_accommodation_queue);
                break;
            case PP_PRESCHOOL_QUEUE:
                message = getActivity().getString(R.string.no_subscription_found_children_information);
                break;
            case PP_PROCESSING_KZ:
                message = getActivity().getString(R.string.no_subscription_found_payment_cards);
                break;
            case PP_MSIGN:
                message = getActivity().getString(R.string.no_subscription_found_msign);
                break;
        }
        return message;
    }

    private String getNotFoundErrorMessageToSection(PairSectionCode section) {
        String message = "";
        switch (section.getSectionCode()) {
            case PP_ADDRESS:
                message = getActivity().getString(R.string.not_found_addresses);
                break;
            case PP_CLINIC_ATTACHMENT:
                message = getActivity().getString(R.string.not_found_medical_organization);
                break;
            case PP_DEBTOR_REGISTER:
                message = getActivity().getString(R.string.not_found_registor_debtors);
                break;
            case PP_DOCUMENT:
                message = getActivity().getString(R.string.not_found_documents);
                break;
            case PP_DRIVER_LICENSE:
                message = getActivity().getString(R.string.not_found_driver_license);
                break;
            case PP_LEGAL_PARTICIPANT:
                message = getActivity().getString(R.string.not_found_legal_participant);
                break;
            case PP_LICENSE:
                message = getActivity().getString(R.string.not_found_license_information);
                break;
            case PP_MARRIAGE:
                message = getActivity().getString(R.string.not_found_merital_status);
                break;
            case PP_REALTY:
                message = getActivity().getString(R.string.not_found_real_state);
                break;
            case PP_SOCIAL_STATUS:
                message = getActivity().getString(R.string.not_found_social_status);
                break;
            case PP_TRANSPORT:
                message = getActivity().getString(R.string.not_found_transport_information);
                break;
            case PP_TRANSPORT_PENALTY:
                message = getActivity().getString(R.string.not_found_trafic_violations);
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                message = getActivity().getString(R.string.not_found_individual_entrepreneur);
                break;
            case PP_ACCOMMODATION_QUEUE:
                message = getActivity().getString(R.string.not_found_accommodation_queue);
                break;
            case PP_PRESCHOOL_QUEUE:
                message = getActivity().getString(R.string.not_found_children_information);
                break;
            case PP_PROCESSING_KZ:
                message = getActivity().getString(R.string.not_found_payment_cards);
                break;
            case PP_MSIGN:
                message = getActivity().getString(R.string.not_found_msign);
                break;
        }
        return message;
    }

    private void goToSection(PairSectionCode section) {
        // Each code builds its own detail fragment from the profile and the shared static avatar,
        // then swaps it in through changeFragment; a code with no case here does nothing. Only the
        // PP_PRESCHOOL_QUEUE screen takes an extra argument.
        switch (section.getSectionCode()) {
            case PP_ADDRESS:
                changeFragment(AddressSettingsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_CLINIC_ATTACHMENT:
                changeFragment(ClinicAttachmentsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DEBTOR_REGISTER:
                changeFragment(DebtorRegistersFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DOCUMENT:
                changeFragment(DocumentListSettingsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DRIVER_LICENSE:
                changeFragment(DriverLicenceFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_LEGAL_PARTICIPANT:
                changeFragment(LegalParticipantFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_LICENSE:
                changeFragment(LicenseFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_MARRIAGE:
                changeFragment(MaritalFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_REALTY:
                changeFragment(RealtyFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_SOCIAL_STATUS:
                changeFragment(SocialStatusFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_TRANSPORT:
                changeFragment(AutoFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_TRANSPORT_PENALTY:
                changeFragment(TransportPenaltiesFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                changeFragment(IndividualEntrepreneurFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_ACCOMMODATION_QUEUE:
                changeFragment(AccommodationQueueFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_PRESCHOOL_QUEUE:
                // openSection has already stopped a section without a subscription.
                changeFragment(ChildrenInformationFragment.newInstance(mPersonProfile, mAvatar, true));
                break;
            case PP_PROCESSING_KZ:
                changeFragment(PaymentCardsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_MSIGN:
                changeFragment(MsignInformationFragment.newInstance(mPersonProfile, mAvatar));
                break;
        }
    }

    /**
     * Adding to the back stack makes Back return to this list, which then rebuilds its view and
     * fetches again. The commit is allowed after the activity has saved its state, so a late reply
     * does not throw.
     */
    private void changeFragment(Fragment frag) {
        // R.id.container must exist in the hosting activity's layout, since the new fragment
        // replaces whatever that container holds.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, frag)
                .commitAllowingStateLoss();
    }
}
