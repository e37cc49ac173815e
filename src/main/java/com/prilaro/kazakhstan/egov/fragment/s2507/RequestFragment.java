/*
 * Drives a vacancy search screen in which the user narrows a region, optionally a sub-region, then
 * up to three entities and up to three job positions, plus an education level or specialty, before
 * posting a simple or extended search as JSON. Each picker level is fed by its own dictionary GET
 * against BASE_URL, and choosing or clearing a higher level wipes and reloads everything below it
 * through initializeBelowSubRegions and initializeAfterGovEntities. The selected Item fields are
 * the shared state that the search body is later built from. Replies that arrive after the
 * selection has moved on are dropped, either by comparing a captured region reference or by a
 * per-round request counter. On view creation the user's age is checked (under 18 closes the
 * activity), and experience data pre-fills the extended form. Once vacancies are checked and the
 * adapter reports a single agency, an UploadFilesFragment replaces this one on the back stack.
 */
package com.prilaro.kazakhstan.egov.fragment.s2507;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linearlistview.LinearListView;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.VacanciesAdapter;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.CustomDialogClear;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.s2016.ExperienceResponse;
import com.prilaro.kazakhstan.egov.model.s2016.Item;
import com.prilaro.kazakhstan.egov.model.s2016.ItemsResponse;
import com.prilaro.kazakhstan.egov.model.s2016.PersonalData;
import com.prilaro.kazakhstan.egov.model.s2016.VacanciesResponse;
import com.prilaro.kazakhstan.egov.model.s2016.s2507PostExtendedSearchVacancyBody;
import com.prilaro.kazakhstan.egov.model.s2016.s2507PostSearchVacancyBody;
import com.prilaro.kazakhstan.egov.utils.DateUtils;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Registered as a click listener so that the add_file view can open the file chooser through
 * onClick below.
 */
public class RequestFragment extends ServiceInformationFragment implements View.OnClickListener{

    /**
     * Each picker is bound to the CustomDialogClear of the same suffix and stays disabled until
     * that dialog's list has been loaded.
     */
    private MGOVPicker mRegionPicker, mGovEntityPicker1, mGovEntityPicker2, mGovEntityPicker3,
        mJobPositionPicker1, mJobPositionPicker2, mJobPositionPicker3, mEducationLevelPicker, mSpecialtyPicker;
    /**
     * Each dialog has a clear button; its OnClearListener nulls the matching selection and, for
     * the upper levels, resets the levels below it.
     */
    private CustomDialogClear mRegionCustomDialog, mGovEntityCustomDialog1, mGovEntityCustomDialog2, mGovEntityCustomDialog3,
        mJobPositionCustomDialog1, mJobPositionCustomDialog2, mJobPositionCustomDialog3, mEducationLevelCustomDialog, mSpecialtyCustomDialog;
    /**
     * A null value means nothing is chosen at that level; requestSearchVacancies reads these
     * fields in slot order 1, 2, 3 and skips the nulls.
     */
    private Item mRegionSelected, mGovEntitySelected1, mGovEntitySelected2, mGovEntitySelected3,
        mJobPositionSelected1, mJobPositionSelected2, mJobPositionSelected3, mEducationLevelSelected, mSpecialtySelected;
    /**
     * Holds the merged job positions from every entity in the current request round; it is emptied
     * at the start of each requestJobPositions call.
     */
    private ArrayList<Item2507> mTempJobPositions;
    /**
     * Raised by one on each requestJobPositions call, and each reply compares it with the id it
     * captured; for example, a late reply from round 1 is ignored once round 2 has set this to 2.
     */
    private int mJobPositionsRequestId;
    private View layoutSimpleSearch, layoutExpandedSearch, layoutContinueButton;
    private ButtonWithLoader mApplyButton, mSearchVacancies;
    private EditText mWorkExperienceEditText;
    private LinearListView vacanciesListView;
    private VacanciesAdapter vacanciesAdapter;
    private TextView mRegionWarningTextView, mResultsNotFoundTextView;

    /**
     * When true, the simple layout is shown and requestSearchVacancies builds the simple body;
     * otherwise the extended body is built from the checkboxes and experience fields.
     */
    private boolean simpleSearch;
    private CheckBox educationHigher, educationPostSecondary, educationTechnicalSecondary, educationPriorityAbroad,
        educationAfterUniversity, educationScienceDegree;
    private EditText workExperiencePublic, workExperienceFunctional, workExperienceCategoryA3B3, workExperienceManager,
        workExperienceExecutive;
    /**
     * Set only when the experience reply carries processing code "0"; fillExperience reads it to
     * pre-fill the extended search fields.
     */
    private PersonalData personalData;

    /**
     * Built during field initialisation, so getServicePrefix is called on the new instance before
     * onCreateView; every request URL below is this prefix plus a path such as
     * "dictionary?dictionaryCode=kato".
     */
    private final String BASE_URL = UrlEnum.SERVICES_BASE_PATH.get() + "/" + getServicePrefix() + "/rest/app/";
    /**
     * Minimum age in whole years; requestCurrentUser compares the user's computed age against it.
     */
    public static final int AGE_MINIMUM = 18;


    /**
     * Only finds views, creates the dialogs and attaches listeners; every picker starts disabled,
     * and the first loads are started later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_service_25_07_request, container, false);

        layoutSimpleSearch = rootView.findViewById(R.id.layout_search_simple);
        layoutExpandedSearch = rootView.findViewById(R.id.layout_search_expanded);
        layoutContinueButton = rootView.findViewById(R.id.layout_continue_button);
        mRegionWarningTextView = (TextView) rootView.findViewById(R.id.warning_region);
        mWorkExperienceEditText = (EditText) rootView.findViewById(R.id.work_experience);
        vacanciesListView = (LinearListView) rootView.findViewById(R.id.listview_vacancies);
        mApplyButton = (ButtonWithLoader) rootView.findViewById(R.id.continue_application);
        mResultsNotFoundTextView = (TextView) rootView.findViewById(R.id.textview_vacancies_not_found);

        final View buttonHolder = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        // Each dialog gets a freshly inflated clear-button holder instead of sharing one.
        mRegionCustomDialog = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolder);
        mRegionPicker = (MGOVPicker) rootView.findViewById(R.id.region_picker);
        mRegionPicker.bindDialog(mRegionCustomDialog);
        // Enabled again only when requestRegions receives a non-empty list.
        mRegionPicker.setEnabled(false);
        // Clearing the region also reloads the top-level list, because requestCounty may have
        // replaced the dialog's items with sub-regions; it then resets every level below the
        // region.
        mRegionCustomDialog.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mRegionSelected = null;
                mRegionPicker.setText(null);
                requestRegions();
                initializeBelowRegions();
                mRegionCustomDialog.dismiss();
            }
        });
        // Closing the dialog restores the top-level region list, so the next opening starts at
        // regions rather than at the sub-region list last shown.
        mRegionCustomDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                requestRegions();
                if (mRegionCustomDialog.isShowing()) mRegionCustomDialog.dismiss();
            }
        });

        final View buttonHolderGovEntity1 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mGovEntityCustomDialog1 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderGovEntity1);
        mGovEntityPicker1 = (MGOVPicker) rootView.findViewById(R.id.government_entity_picker_1);
        mGovEntityPicker1.bindDialog(mGovEntityCustomDialog1);
        mGovEntityPicker1.setEnabled(false);

        // Closing clears the dialog's auto-complete input so a stale filter is not shown the next
        // time it opens.
        mGovEntityCustomDialog1.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGovEntityCustomDialog1.clearAutoComplete();
                mGovEntityCustomDialog1.dismiss();
            }
        });
        // Clearing entity 1 leaves entities 2 and 3 selected; initializeAfterGovEntities then
        // rebuilds the job positions from the entities that remain.
        mGovEntityCustomDialog1.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mGovEntityPicker1.setText("");
                mGovEntitySelected1 = null;
                if (mGovEntityCustomDialog1.isShowing()) mGovEntityCustomDialog1.dismiss();
                initializeAfterGovEntities();
            }
        });

        final View buttonHolderGovEntity2 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mGovEntityCustomDialog2 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderGovEntity2);
        mGovEntityPicker2 = (MGOVPicker) rootView.findViewById(R.id.government_entity_picker_2);
        mGovEntityPicker2.bindDialog(mGovEntityCustomDialog2);
        mGovEntityPicker2.setEnabled(false);

        // Same close behaviour as the first entity dialog: the auto-complete input is cleared and
        // the dialog dismissed.
        mGovEntityCustomDialog2.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGovEntityCustomDialog2.clearAutoComplete();
                mGovEntityCustomDialog2.dismiss();
                if (mGovEntityCustomDialog2.isShowing()) mGovEntityCustomDialog2.dismiss();
            }
        });
        // Clearing entity 2 rebuilds the job positions from whichever of entities 1 and 3 are
        // still set.
        mGovEntityCustomDialog2.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mGovEntityPicker2.setText("");
                mGovEntitySelected2 = null;
                if (mGovEntityCustomDialog2.isShowing()) mGovEntityCustomDialog2.dismiss();
                initializeAfterGovEntities();
            }
        });

        final View buttonHolderGovEntity3 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mGovEntityCustomDialog3 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderGovEntity3);
        mGovEntityPicker3 = (MGOVPicker) rootView.findViewById(R.id.government_entity_picker_3);
        mGovEntityPicker3.bindDialog(mGovEntityCustomDialog3);
        mGovEntityPicker3.setEnabled(false);

        // Same close behaviour as the other entity dialogs.
        mGovEntityCustomDialog3.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGovEntityCustomDialog3.clearAutoComplete();
                mGovEntityCustomDialog3.dismiss();
                if (mGovEntityCustomDialog3.isShowing()) mGovEntityCustomDialog3.dismiss();
            }
        });
        // Clearing entity 3 rebuilds the job positions from whichever of entities 1 and 2 are
        // still set.
        mGovEntityCustomDialog3.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mGovEntityPicker3.setText("");
                mGovEntitySelected3 = null;
                if (mGovEntityCustomDialog3.isShowing()) mGovEntityCustomDialog3.dismiss();
                initializeAfterGovEntities();
            }
        });

        final View buttonHolderJobPosition1 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mJobPositionCustomDialog1 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderJobPosition1);
        mJobPositionPicker1 = (MGOVPicker) rootView.findViewById(R.id.job_position_picker_1);
        mJobPositionPicker1.bindDialog(mJobPositionCustomDialog1);
        mJobPositionPicker1.setEnabled(false);
        // Clearing a job position drops only that slot's selection; the other slots and the result
        // list are left as they are.
        mJobPositionCustomDialog1.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mJobPositionSelected1 = null;
                mJobPositionPicker1.setText("");
                if (mJobPositionCustomDialog1.isShowing()) mJobPositionCustomDialog1.dismiss();
            }
        });

        final View buttonHolderJobPosition2 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mJobPositionCustomDialog2 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderJobPosition2);
        mJobPositionPicker2 = (MGOVPicker) rootView.findViewById(R.id.job_position_picker_2);
        mJobPositionPicker2.bindDialog(mJobPositionCustomDialog2);
        mJobPositionPicker2.setEnabled(false);
        mJobPositionCustomDialog2.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mJobPositionSelected2 = null;
                mJobPositionPicker2.setText("");
                if (mJobPositionCustomDialog2.isShowing()) mJobPositionCustomDialog2.dismiss();
            }
        });

        final View buttonHolderJobPosition3 = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mJobPositionCustomDialog3 = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonHolderJobPosition3);
        mJobPositionPicker3 = (MGOVPicker) rootView.findViewById(R.id.job_position_picker_3);
        mJobPositionPicker3.bindDialog(mJobPositionCustomDialog3);
        mJobPositionPicker3.setEnabled(false);
        mJobPositionCustomDialog3.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mJobPositionSelected3 = null;
                mJobPositionPicker3.setText("");
                if (mJobPositionCustomDialog3.isShowing()) mJobPositionCustomDialog3.dismiss();
            }
        });

        final View buttonEducationClearHolder = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mEducationLevelCustomDialog = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttonEducationClearHolder);
        mEducationLevelPicker = (MGOVPicker) rootView.findViewById(R.id.education_level_picker);
        mEducationLevelPicker.bindDialog(mEducationLevelCustomDialog);
        mEducationLevelPicker.setEnabled(false);
        // The education list does not depend on the region, so clearing just reloads the same list
        // and re-enables the picker.
        mEducationLevelCustomDialog.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mEducationLevelSelected = null;
                mEducationLevelPicker.setText(null);
                requestEducationLevels();
                mEducationLevelCustomDialog.dismiss();
            }
        });

        final View buttoSpecialtyClearHolder = inflater.inflate(R.layout.template_custom_dialog_clear_button, null, false);
        mSpecialtyCustomDialog = new CustomDialogClear(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE, buttoSpecialtyClearHolder);
        mSpecialtyPicker = (MGOVPicker) rootView.findViewById(R.id.speciality_picker);
        mSpecialtyPicker.bindDialog(mSpecialtyCustomDialog);
        mSpecialtyPicker.setEnabled(false);
        // Clearing reloads the specialties for whatever mRegionSelected holds at that moment.
        mSpecialtyCustomDialog.setOnClearListener(new CustomDialogClear.OnClearListener() {
            @Override
            public void onClear() {
                mSpecialtySelected = null;
                mSpecialtyPicker.setText(null);
                requestSpecialities();
                mSpecialtyCustomDialog.dismiss();
            }
        });

        // These checkboxes and fields belong to the extended search; fillExperience pre-fills them
        // and requestSearchVacancies reads them only when simpleSearch is false.
        educationHigher = (CheckBox) rootView.findViewById(R.id.search_education_high);
        educationPostSecondary = (CheckBox) rootView.findViewById(R.id.search_education_post_secondary);
        educationTechnicalSecondary = (CheckBox) rootView.findViewById(R.id.search_education_technical_secondary);
        educationPriorityAbroad = (CheckBox) rootView.findViewById(R.id.search_education_priority_abroad);
        educationAfterUniversity = (CheckBox) rootView.findViewById(R.id.search_education_after_university);
        educationScienceDegree = (CheckBox) rootView.findViewById(R.id.search_education_science_degree);
        workExperiencePublic = (EditText) rootView.findViewById(R.id.work_experience_public);
        workExperienceCategoryA3B3 = (EditText) rootView.findViewById(R.id.work_experience_category_a3_b3);
        workExperienceManager = (EditText) rootView.findViewById(R.id.work_experience_manager);
        workExperienceFunctional = (EditText) rootView.findViewById(R.id.work_experience_functional);
        workExperienceExecutive = (EditText) rootView.findViewById(R.id.work_experience_executive);

        // Switching mode only flips simpleSearch and which layout is visible; picker selections
        // stay in place and are reused by either body.
        RadioGroup rd = (RadioGroup) rootView.findViewById(R.id.radiogroup_search);
        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.search_simple:
                        simpleSearch = true;
                        toggleSearchLayout(simpleSearch);
                        break;
                    case R.id.search_expanded:
                        simpleSearch = false;
                        toggleSearchLayout(simpleSearch);
                        break;
                }
            }
        });

        // Created here, before onViewCreated starts any request, because requestJobPositions
        // clears this list on every call.
        mTempJobPositions = new ArrayList<>();
        // The adapter is given a subscription URL built from the same BASE_URL as every request in
        // this class.
        vacanciesAdapter = new VacanciesAdapter(getActivity(), BASE_URL + "subscription");
        vacanciesListView.setAdapter(vacanciesAdapter);

        mSearchVacancies = (ButtonWithLoader) rootView.findViewById(R.id.search_vacancies);
        mSearchVacancies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSearchVacancies();
            }
        });

        // Continuing requires the adapter's isVacanciesInOneAgency check to pass; otherwise an
        // error dialog is shown and the screen stays as it is.
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVacanciesInOneAgency()) {
                    continueWithApplication();
                } else {
                    GlobalUtils.showErrorDialog(getString(R.string.service_25_07_message_one_agency_requirement), getActivity());
                }
            }
        });

        // The continue button follows the adapter's selection count: 1 or more shows it, 0 hides
        // it.
        vacanciesAdapter.setVacancySelectionUpdated(new VacanciesAdapter.VacancySelectionUpdated() {
            @Override
            public void onVacancySelectionUpdated(int numberOfSelectedVacancies) {
                if (numberOfSelectedVacancies > 0) {
                    layoutContinueButton.setVisibility(View.VISIBLE);
                } else {
                    layoutContinueButton.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    /**
     * Delegates the single-agency rule entirely to the adapter, which owns the checked vacancies.
     */
    private boolean isVacanciesInOneAgency() {
        boolean result = this.vacanciesAdapter.isVacanciesInOneAgency();
        return result;
    }

    /**
     * The loads start here rather than in onCreateView because their callbacks touch the fields
     * assigned there; simple mode is forced on so the first screen shows the simple layout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestCurrentUser();
        requestRegions();
        requestEducationLevels();
        requestExperience();
        simpleSearch = true;
        toggleSearchLayout(simpleSearch);
    }

    /**
     * Fetches the current user and checks the age; an age below AGE_MINIMUM, or a server error,
     * shows a dialog whose close button finishes the activity. The getActivity checks skip all UI
     * work when the fragment is no longer attached.
     */
    private void requestCurrentUser() {
        UserData.getCurrentUser(getActivity(), getServicePrefix(),
                new Response.Listener<CurrentUser>() {
                    @Override
                    public void onResponse(CurrentUser response) {
                        if (response != null && getActivity() != null) {
                            // The age is computed from dateOfBirth up to today; for example, 17 is
                            // below 18 and blocks the service, while 18 passes.
                            if (DateUtils.calculateAgeToday(new Date(response.dateOfBirth)) < AGE_MINIMUM) {
                                GlobalUtils.showErrorDialog(getString(R.string.minimum_age_for_service_18), getActivity(), new CustomDialog.OnCloseClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (getActivity() != null)
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity(), new CustomDialog.OnCloseClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    getActivity().finish();
                                }
                            });
                    }
                });
    }

    /**
     * Request code for the file chooser; onActivityResult matches on it.
     */
    private final static int RESULT_CODE_FILE = 20;

    /**
     * Only the add_file id is handled; it opens FileChooser with the all-files extra under
     * RESULT_CODE_FILE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_file:
                startActivityForResult(new Intent(getActivity(), FileChooser.class)
                        .putExtra(ExtrasUtils.EXTRA_ALL_FILES, true),RESULT_CODE_FILE);
                break;
        }
    }

    /**
     * Acts only on RESULT_OK for RESULT_CODE_FILE, reading the chosen path from the "FilePath"
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_FILE:
                    File file = new File(data.getStringExtra("FilePath"));
                    // The limit is inclusive: a 4,999,999-byte file passes silently, and a
                    // 5,000,000-byte file shows the file-size error.
                    if (file.length() >= 5000000) {
                        GlobalUtils.showErrorDialog(getString(R.string.error_file_size), getActivity());
                    }
                    break;
            }
        }
    }

    /**
     * Exactly one of the two search layouts is visible at a time.
     */
    private void toggleSearchLayout(boolean simpleSearch) {
        if (simpleSearch) {
            layoutSimpleSearch.setVisibility(View.VISIBLE);
            layoutExpandedSearch.setVisibility(View.GONE);
        } else {
            layoutSimpleSearch.setVisibility(View.GONE);
            layoutExpandedSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the user's stored education and experience; a null reply or a null processingResult is
     * treated as a server fault.
     */
    private void requestExperience() {
        postRequestExperience(new Response.Listener<ExperienceResponse>() {
                                  @Override
                                  public void onResponse(ExperienceResponse response) {
                                      if (getActivity() != null) {
                                          if (response == null || response.processingResult == null) {
                                              GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                                              return;
                                          }
                                          // The processing code is compared as a string; only "0"
                                          // copies personalData and fills the extended form.
                                          if (response.processingResult.code.equals("0")) {
                                              personalData = response.personalData;
                                              fillExperience();
                                          } else if (response.processingResult.code.equals("1")) {

                                          }
                                      }
                                  }
                              },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() != null)
                            GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    }
                });
    }

    /**
     * Copies the boolean education flags into the checkboxes and the experience counts into the
     * text fields.
     */
    private void fillExperience() {
        educationHigher.setChecked(personalData.highEdu);
        educationPostSecondary.setChecked(personalData.postSecondaryEdu);
        educationTechnicalSecondary.setChecked(personalData.technicalSecondaryEdu);
        educationPriorityAbroad.setChecked(personalData.prioritetSpecVUZabroad);
        educationAfterUniversity.setChecked(personalData.poslevuzAGU);
        educationScienceDegree.setChecked(personalData.haveScienceDegree);
        // A null count is shown as an empty field instead of the text "null" that "" + null would
        // produce; a count of 3 becomes "3".
        workExperiencePublic.setText(personalData.workExperience.workExperienceInState == null ? "" : "" + personalData.workExperience.workExperienceInState);
        workExperienceCategoryA3B3.setText(personalData.workExperience.workExperienceinCategoryA3_B3 == null ? "" : "" + personalData.workExperience.workExperienceinCategoryA3_B3);
        workExperienceManager.setText(personalData.workExperience.workExperienceRukInyeDolj == null ? "" : "" + personalData.workExperience.workExperienceRukInyeDolj);
        workExperienceFunctional.setText(personalData.workExperience.workExperienceFunk == null ? "" : "" + personalData.workExperience.workExperienceFunk);
        workExperienceExecutive.setText(personalData.workExperience.workExperienceRukOrg == null ? "" : "" + personalData.workExperience.workExperienceRukOrg);
    }

    /**
     * Shows the dialog's loader, then on reply enables the picker and fills the dialog with the
     * sorted regions; the loader is turned off whatever the reply holds.
     */
    private void requestRegions() {
        mRegionCustomDialog.toggleDataLoading(true);
        getRegions(new Response.Listener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                // A null or empty region list leaves the picker disabled.
                if (response != null && ! response.value.isEmpty()) {
                    mRegionPicker.setEnabled(true);
                    mRegionCustomDialog.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Item item = (Item) parent.getItemAtPosition(position);
                            mRegionSelected = item;
                            mRegionPicker.setText(item.toString());
                            mRegionWarningTextView.setVisibility(View.GONE);
                            // Loads the sub-regions into this same dialog without dismissing it,
                            // so the user goes on picking a sub-region inside it; the lower levels
                            // are reset and then reloaded for the region just chosen.
                            requestCounty(item);
                            initializeBelowRegions();
                            requestGovEntities();
                            requestSpecialities();
                        }
                    });
                }
                mRegionCustomDialog.toggleDataLoading(false);
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {
                    mRegionCustomDialog.toggleDataLoading(false);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
            }
        });
    }

    /**
     * Kept as a separate entry point; it currently does exactly what the sub-region reset does.
     */
    private void initializeBelowRegions() {
        initializeBelowSubRegions();
    }

    /**
     * The specialty picker stays disabled until requestSpecialities refills it.
     */
    private void clearSpecialty() {
        mSpecialtySelected = null;
        mSpecialtyPicker.setText("");
        mSpecialtyPicker.setEnabled(false);
        mSpecialtyCustomDialog.clearContentView();
    }

    /**
     * Resets everything that depends on the region: the specialty, the continue button, the three
     * entities and, through initializeAfterGovEntities, the job positions and the results.
     */
    private void initializeBelowSubRegions() {
        // Specialties
        clearSpecialty();

        layoutContinueButton.setVisibility(View.GONE);

        // All three entities are nulled before initializeAfterGovEntities runs, so its
        // requestJobPositions finds no entity, sends no request and leaves the position pickers
        // and the search button disabled.
        mGovEntitySelected3 = mGovEntitySelected2 = mGovEntitySelected1 = null;
        mGovEntityPicker1.setText("");
        mGovEntityPicker1.setEnabled(false);
        mGovEntityCustomDialog1.clearContentView();
        mGovEntityPicker2.setText("");
        mGovEntityPicker2.setEnabled(false);
        mGovEntityCustomDialog2.clearContentView();
        mGovEntityPicker3.setText("");
        mGovEntityPicker3.setEnabled(false);
        mGovEntityCustomDialog3.clearContentView();

        initializeAfterGovEntities();
        updateGovEntities();
    }

    /**
     * Clears the job position pickers and the result list, then lets requestJobPositions reload
     * positions for whichever entities are still chosen; for example, with entities 1 and 3 set,
     * two requests go out.
     */
    private void initializeAfterGovEntities() {
        mJobPositionPicker1.setText("");
        mJobPositionPicker1.setEnabled(false);
        mJobPositionCustomDialog1.clearContentView();

        mJobPositionPicker2.setText("");
        mJobPositionPicker2.setEnabled(false);
        mJobPositionCustomDialog2.clearContentView();

        mJobPositionPicker3.setText("");
        mJobPositionPicker3.setEnabled(false);
        mJobPositionCustomDialog3.clearContentView();

        vacanciesAdapter.clear();
        // Results found for the previous entity set are removed, since they no longer match the
        // selection.
        vacanciesAdapter.notifyDataSetChanged();

        requestJobPositions();
    }

    /**
     * Requests the sub-regions of the chosen region, passing its code as the argument, and puts
     * them into the region dialog.
     */
    private void requestCounty(Item item) {
        mRegionCustomDialog.toggleDataLoading(true);
        getCitiesCounties(item, new Response.Listener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                if (response != null && response.value != null) {
                    mRegionCustomDialog.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Item item = (Item) parent.getItemAtPosition(position);
                            // mRegionSelected is overwritten with the sub-region, so the entity
                            // and specialty lookups and the search's codeOfKATO all use the
                            // sub-region's code from here on.
                            mRegionSelected = item;
                            mRegionPicker.setText(item.toString());
                            mRegionCustomDialog.dismiss();
                            initializeBelowSubRegions();
                            requestGovEntities();
                            requestSpecialities();
                        }
                    });
                    mRegionCustomDialog.toggleDataLoading(false);
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    mRegionCustomDialog.toggleDataLoading(false);
                    // After a failed sub-region load the region picker is left enabled, so the
                    // user can pick again.
                    mRegionPicker.setEnabled(true);
                }
            }
        });
    }

    /**
     * Disables the three entity pickers while their list loads for the current mRegionSelected.
     */
    private void requestGovEntities() {
        mGovEntityPicker1.setEnabled(false);
        mGovEntityPicker2.setEnabled(false);
        mGovEntityPicker3.setEnabled(false);
        // Captured so the reply can tell whether the selection changed while the request was in
        // flight.
        final Item location = mRegionSelected;
        getGovEntities(location, new Response.Listener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                // A reference comparison: if the user picked another region or sub-region in the
                // meantime, this reply is dropped, even if it carries the same code.
                if (location != mRegionSelected) return;
                if (response != null && response.value != null) {
                    mGovEntityPicker1.setEnabled(true);
                    mGovEntityPicker2.setEnabled(true);
                    mGovEntityPicker3.setEnabled(true);
                    // The adapter is told the location code behind this entity list.
                    vacanciesAdapter.setCodeKato(location.code);

                    // All three entity dialogs receive their own sorted copy of the same list, so
                    // any entity may be chosen in any slot.
                    mGovEntityCustomDialog1.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mGovEntityCustomDialog1.clearAutoComplete();
                            final Item tempItem = (Item) parent.getItemAtPosition(position);
                            // Picking the entity already held in this slot, matched by code, does
                            // nothing; the dialog stays open and the loaded positions are kept.
                            if (mGovEntitySelected1 == null || ! mGovEntitySelected1.code.equals(tempItem.code)) {
                                mGovEntityPicker1.setText(tempItem.toString());
                                mGovEntitySelected1 = tempItem;
                                // Runs after the new entity is stored, so the reloaded positions
                                // include it.
                                requestJobPositions();
                                updateGovEntities();
                                mGovEntityCustomDialog1.dismiss();
                                vacanciesAdapter.clear();
                                vacanciesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Slot 2 behaves the same as slot 1, with its own selection field and dialog.
                    mGovEntityCustomDialog2.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mGovEntityCustomDialog2.clearAutoComplete();
                            final Item tempItem = (Item) parent.getItemAtPosition(position);
                            if (mGovEntitySelected2 == null || ! mGovEntitySelected2.code.equals(tempItem.code)) {
                                mGovEntityPicker2.setText(tempItem.toString());
                                mGovEntitySelected2 = tempItem;
                                requestJobPositions();
                                updateGovEntities();
                                mGovEntityCustomDialog2.dismiss();
                                vacanciesAdapter.clear();
                                vacanciesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Slot 3 behaves the same as slot 1, with its own selection field and dialog.
                    mGovEntityCustomDialog3.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mGovEntityCustomDialog3.clearAutoComplete();
                            final Item tempItem = (Item) parent.getItemAtPosition(position);
                            if (mGovEntitySelected3 == null || ! mGovEntitySelected3.code.equals(tempItem.code)) {
                                mGovEntityPicker3.setText(tempItem.toString());
                                mGovEntitySelected3 = tempItem;
                                requestJobPositions();
                                updateGovEntities();
                                mGovEntityCustomDialog3.dismiss();
                                vacanciesAdapter.clear();
                                vacanciesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    mGovEntityPicker1.setEnabled(true);
                    mGovEntityPicker2.setEnabled(true);
                    mGovEntityPicker3.setEnabled(true);
                }
            }
        });
    }

    /**
     * Wraps a job position with the label of the entity it came from, so positions merged from
     * several entities can be told apart.
     */
    private class Item2507 extends Item {
        public String govAgencyName;

        /**
         * Copies code, both names, parent and both extend fields from the source item, then stores
         * the entity label.
         */
        public Item2507(Item item, String govAgencyName) {
            super();
            this.code = item.code;
            this.nameRu = item.nameRu;
            this.nameKz = item.nameKz;
            this.parent = item.parent;
            this.extend = item.extend;
            this.extend2 = item.extend2;
            this.govAgencyName = govAgencyName;
        }

        /**
         * Shows the position text followed by " - " and the entity label; for example, position
         * "P" from entity "E" shows as "P - E".
         */
        @Override
        public String toString() {
            return super.toString() + " - " + govAgencyName;
        }
    }

    /**
     * Starts a new round: it resets the three position slots, sends one request per chosen entity,
     * and fills the dialogs once every reply of this round has arrived.
     */
    private void requestJobPositions() {
        // Pre-incremented, so the first round has id 1; each callback keeps its own copy to
        // compare against the field.
        final int requestId = ++mJobPositionsRequestId;
        // A one-element array serves as a counter the anonymous listeners can change, since
        // captured locals must be effectively final; each round gets its own counter.
        final int[] received = {0};
        mTempJobPositions.clear();
        mJobPositionPicker1.setText(null);
        mJobPositionPicker1.setEnabled(false);
        mJobPositionPicker2.setText(null);
        mJobPositionPicker2.setEnabled(false);
        mJobPositionPicker3.setText(null);
        mJobPositionPicker3.setEnabled(false);
        mJobPositionSelected1 = mJobPositionSelected2 = mJobPositionSelected3 = null;
        // The search button stays disabled until a first reply of this round arrives; with no
        // entity chosen it stays disabled.
        mSearchVacancies.setEnabled(false);

        mJobPositionCustomDialog1.clearContentView();
        mJobPositionCustomDialog2.clearContentView();
        mJobPositionCustomDialog3.clearContentView();

        // Collected in slot order, skipping empty slots, so groupIndex is the position in this
        // list, not the slot number; with only slots 2 and 3 set, slot 2 gets groupIndex 0.
        ArrayList<Item> govEntitiesToRequest = new ArrayList<>();
        if (mGovEntitySelected1 != null) govEntitiesToRequest.add(mGovEntitySelected1);
        if (mGovEntitySelected2 != null) govEntitiesToRequest.add(mGovEntitySelected2);
        if (mGovEntitySelected3 != null) govEntitiesToRequest.add(mGovEntitySelected3);

        for (int i = 0; i < govEntitiesToRequest.size(); i++) {
            final Item item = govEntitiesToRequest.get(i);
            final int groupIndex = i;
            getJobPositions(item, new Response.Listener<ItemsResponse>() {
                @Override
                public void onResponse(ItemsResponse response) {
                    // Drops replies from earlier rounds, so positions of entities no longer chosen
                    // never reach mTempJobPositions.
                    if (requestId != mJobPositionsRequestId) return;
                    if (response != null) {
                        ArrayList<Item2507> tmpItems = new ArrayList<>(response.value.size());
                        for (Item x : response.value) {
                            // Each position is labelled with its entity's text, which
                            // Item2507.toString appends.
                            tmpItems.add(new Item2507(x, item.toString()));
                        }

                        mTempJobPositions.addAll(tmpItems);
                        // Search becomes possible as soon as any reply lands, even before the
                        // dialogs are filled.
                        mSearchVacancies.setEnabled(true);

                        // The three dialogs are filled only once every agency's positions have
                        // arrived, whatever order the replies come in.
                        if (++received[0] == govEntitiesToRequest.size()) { // last one
                            mJobPositionPicker1.setEnabled(true);
                            mJobPositionPicker2.setEnabled(true);
                            mJobPositionPicker3.setEnabled(true);
                            // Sorted once, then copied into a separate ArrayList for each dialog.
                            Collection<Item2507> sorted = GlobalUtils.sort(mTempJobPositions);
                            mJobPositionCustomDialog1.setItems(new ArrayList<Item>(sorted), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mJobPositionSelected1 = (Item) parent.getItemAtPosition(position);
                                    mJobPositionPicker1.setText(mJobPositionSelected1.toString());
                                    mJobPositionCustomDialog1.dismiss();
                                }
                            });
                            mJobPositionCustomDialog2.setItems(new ArrayList<Item>(sorted), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mJobPositionSelected2 = (Item) parent.getItemAtPosition(position);
                                    mJobPositionPicker2.setText(mJobPositionSelected2.toString());
                                    mJobPositionCustomDialog2.dismiss();
                                }
                            });
                            mJobPositionCustomDialog3.setItems(new ArrayList<Item>(sorted), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mJobPositionSelected3 = (Item) parent.getItemAtPosition(position);
                                    mJobPositionPicker3.setText(mJobPositionSelected3.toString());
                                    mJobPositionCustomDialog3.dismiss();
                                }
                            });
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed reply never raises received, so the count cannot reach the total in
                    // that round and the dialogs stay unfilled until the next call; errors from
                    // entities after the first are silent.
                    if (getActivity() != null && groupIndex == 0) { // will not show two errors
                        volleyError.printStackTrace();
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                        mJobPositionPicker1.setEnabled(false);
                        mJobPositionPicker2.setEnabled(false);
                        mJobPositionPicker3.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Needs at least one entity; it builds the simple or extended body, posts it and shows the
     * results, keeping the search button's loader on until a reply or an error arrives.
     */
    private void requestSearchVacancies() {
        if (mGovEntitySelected1 == null && mGovEntitySelected2 == null && mGovEntitySelected3 == null) {
            GlobalUtils.showErrorDialog(getString(R.string.select_government_agency), getActivity());
            return;
        }

        String json;
        // Lets both branches add entity codes in slot order while skipping empty slots.
        final Item[] govEntitiesSelected = {mGovEntitySelected1, mGovEntitySelected2, mGovEntitySelected3};

        if (simpleSearch) {
            s2507PostSearchVacancyBody body = new s2507PostSearchVacancyBody();
            body.iin = SharedPreferencesUtils.getIin(getActivity());
            // Takes the code of whatever mRegionSelected holds, which is the sub-region once one
            // has been picked.
            body.codeOfKATO = mRegionSelected.code;

            body.codeOfOrg = new ArrayList<>();
            for (Item item : govEntitiesSelected) if (item != null) body.codeOfOrg.add(item.code);

            body.codeOfPozition = new ArrayList<>();
            // Position codes follow slot order 1 to 3; unset slots add nothing, so the list can be
            // empty.
            if (mJobPositionSelected1 != null) body.codeOfPozition.add(mJobPositionSelected1.code);
            if (mJobPositionSelected2 != null) body.codeOfPozition.add(mJobPositionSelected2.code);
            if (mJobPositionSelected3 != null) body.codeOfPozition.add(mJobPositionSelected3.code);

            if (mEducationLevelSelected != null) body.codeOfEducation = mEducationLevelSelected.code;
            if (mSpecialtySelected != null) body.codeOfSpeciality = mSpecialtySelected.code;

            // Left unset when the field is empty; otherwise parsed as a whole number, for example
            // "5" gives 5.
            String workExperience = mWorkExperienceEditText.getText().toString();
            if (! workExperience.isEmpty()) {
                int workExperienceInt = Integer.parseInt(workExperience);
                body.workExperienceGeneral = workExperienceInt;
            }

            // Serialized with the declared body class, producing the string sent as the POST body.
            json = new Gson().toJson(body, s2507PostSearchVacancyBody.class).toString();
        } else {
            s2507PostExtendedSearchVacancyBody body = new s2507PostExtendedSearchVacancyBody();

            body.iin = SharedPreferencesUtils.getIin(getActivity());
            body.codeOfKATO = mRegionSelected.code;

            body.codeOfOrg = new ArrayList<>();
            for (Item item : govEntitiesSelected) if (item != null) body.codeOfOrg.add(item.code);

            body.codeOfPozition = new ArrayList<>();
            if (mJobPositionSelected1 != null) body.codeOfPozition.add(mJobPositionSelected1.code);
            if (mJobPositionSelected2 != null) body.codeOfPozition.add(mJobPositionSelected2.code);
            if (mJobPositionSelected3 != null) body.codeOfPozition.add(mJobPositionSelected3.code);

            // The six education flags are sent as the checkbox states, pre-filled or changed by
            // the user.
            body.highEdu = educationHigher.isChecked();
            body.postSecondaryEdu = educationPostSecondary.isChecked();
            body.technicalSecondaryEdu = educationTechnicalSecondary.isChecked();
            body.poslevuzAGU = educationAfterUniversity.isChecked();
            body.prioritetSpecVUZabroad = educationPriorityAbroad.isChecked();
            body.haveScienceDegree = educationScienceDegree.isChecked();

            // Each experience count is parsed on its own; empty or non-numeric text throws
            // NumberFormatException, which is caught so that field keeps the body's default, for
            // example "" is skipped and "7" gives 7.
            try {
                body.workExperience.workExperienceInState = Integer.parseInt(workExperiencePublic.getText().toString());
            } catch (NumberFormatException e) { }

            try {
                body.workExperience.workExperienceFunk = Integer.parseInt(workExperienceFunctional.getText().toString());
            } catch (NumberFormatException e) { }

            try {
                body.workExperience.workExperienceinCategoryA3_B3 = Integer.parseInt(workExperienceCategoryA3B3.getText().toString());
            } catch (NumberFormatException e) { }

            try {
                body.workExperience.workExperienceRukInyeDolj = Integer.parseInt(workExperienceManager.getText().toString());
            } catch (NumberFormatException e) { }

            try {
                body.workExperience.workExperienceRukOrg = Integer.parseInt(workExperienceExecutive.getText().toString());
            } catch (NumberFormatException e) { }

            json = new Gson().toJson(body, s2507PostExtendedSearchVacancyBody.class).toString();
        }

        // Both the success and the error path turn this loader off again.
        mSearchVacancies.toggleLoader(true);
        postSearchVacancies(json, new Response.Listener<VacanciesResponse>() {
            @Override
            public void onResponse(VacanciesResponse response) {
                if (getActivity() != null) {
                    mSearchVacancies.toggleLoader(false);
                    if (response == null) {
                        GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                    } else {
                        // The adapter's data is replaced by the new results before the empty check
                        // decides what to show.
                        vacanciesAdapter.setData(response.vacancyData);
                        vacanciesAdapter.notifyDataSetChanged();
                        // With no results, the not-found text is shown and the continue button
                        // hidden, since nothing can be selected.
                        if (response.vacancyData.isEmpty()) {
                            mResultsNotFoundTextView.setVisibility(View.VISIBLE);
                            layoutContinueButton.setVisibility(View.GONE);
                        } else {
                            mResultsNotFoundTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },
        new Response.ErrorListener() {
            // On failure the old results are removed and both the not-found text and the continue
            // button are hidden before the error dialog appears.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {
                    vacanciesAdapter.clear();
                    vacanciesAdapter.notifyDataSetChanged();
                    mResultsNotFoundTextView.setVisibility(View.GONE);
                    layoutContinueButton.setVisibility(View.GONE);
                    mSearchVacancies.toggleLoader(false);
                    GlobalUtils.showErrorDialog(getString(R.string.server_fault_error), getActivity());
                }
            }
        });
    }

    /**
     * Loads the education levels, which do not depend on the region; this runs from onViewCreated
     * and again when the selection is cleared.
     */
    private void requestEducationLevels() {
        getEducationLevels(new Response.Listener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                if (response != null) {
                    mEducationLevelPicker.setEnabled(true);
                    // Turns the search button's loader off when this list arrives.
                    mSearchVacancies.toggleLoader(false);
                    mEducationLevelCustomDialog.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Item item = (Item) parent.getItemAtPosition(position);
                            mEducationLevelSelected = item;
                            mEducationLevelPicker.setText(item.toString());
                            mEducationLevelCustomDialog.dismiss();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {

                }
            }
        });
    }

    /**
     * Loads the specialties for the region or sub-region held when the call is made, sending its
     * code as the argument.
     */
    private void requestSpecialities() {
        final Item location = mRegionSelected;
        getSpecialties(location, new Response.Listener<ItemsResponse>() {
            @Override
            public void onResponse(ItemsResponse response) {
                if (response != null) {
                    mSpecialtyPicker.setEnabled(true);
                    mSpecialtyCustomDialog.setItems(new ArrayList<>(GlobalUtils.sort(response.value)), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Item item = (Item) parent.getItemAtPosition(position);
                            mSpecialtySelected = item;
                            mSpecialtyPicker.setText(item.toString());
                            mSpecialtyCustomDialog.dismiss();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() != null) {
                    // On failure the specialty picker is disabled.
                    mSpecialtyPicker.setEnabled(false);
                }
            }
        });
    }

    /**
     * Hands the adapter's checked vacancies to the next fragment; addToBackStack lets the back
     * button return to this search with its state.
     */
    private void continueWithApplication() {
        // open fragment for application
        UploadFilesFragment fragment = UploadFilesFragment.newInstance(this.vacanciesAdapter.getChecked());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();

    }

    private void updateGovEntities() {

    }

    /**
     * ********************************************
     * SERVER REQUESTS
     * *********************************************
     */

    private MgovRequest<ExperienceResponse> postRequestExperience(Response.Listener<ExperienceResponse> listener, Response.ErrorListener errorListener) {
        // GET with no body; like every request here it is tagged with the service prefix and
        // queued on the shared RequestManager.
        final String url = BASE_URL + "experience";
        final MgovRequest<ExperienceResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ExperienceResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getRegions(Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // Top-level regions: the kato dictionary with no argument.
        final String url = BASE_URL + "dictionary?dictionaryCode=kato";
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getCitiesCounties(Item region, Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // The same kato dictionary, narrowed by the parent region's code as the argument.
        final String url = BASE_URL + "dictionary?dictionaryCode=kato" + "&argument=" + region.code;
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getGovEntities(Item city, Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // The entity list is keyed by the location code the caller passes in.
        final String url = BASE_URL + "dictionary?dictionaryCode=organization&argument=" + city.code;
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getJobPositions(Item govEntity, Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // Positions are requested per entity; requestJobPositions calls this once for each chosen
        // slot.
        final String url = BASE_URL + "dictionary?dictionaryCode=jobPosition" + "&argument=" + govEntity.code;
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<VacanciesResponse> postSearchVacancies(String body, Response.Listener<VacanciesResponse> listener, Response.ErrorListener errorListener) {
        // The only POST here; the JSON string becomes the body, and the non-generic
        // VacanciesResponse class is passed instead of a TypeToken.
        final String url = String.format(BASE_URL + "search_vacancy");
        final MgovRequest<VacanciesResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.POST,
                VacanciesResponse.class,
                url, body, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getEducationLevels(Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // The education dictionary takes no argument.
        final String url = BASE_URL + "dictionary?dictionaryCode=educationType";
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    private MgovRequest<ItemsResponse> getSpecialties(Item location, Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        // Specialties are keyed by the location code passed in, here placed before dictionaryCode
        // in the query.
        final String url = BASE_URL + "dictionary?argument=" + location.code + "&dictionaryCode=specialityCommon";
        final MgovRequest<ItemsResponse> request = new MgovRequest<>(
                getActivity(),
                Request.Method.GET,
                new TypeToken<ItemsResponse>() {}.getType(),
                url, null, listener, errorListener);
        request.setTag(getServicePrefix());

        // Add the request to the RequestQueue
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
        return request;
    }

    /**
     * Also used to build BASE_URL, to tag each request and for the user lookup.
     */
    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.P25_07.get();
    }

    /**
     * Attaches the given bundle as the fragment's arguments, which Android keeps when it recreates
     * the fragment.
     */
    public static RequestFragment newInstance(Bundle b) {
        final RequestFragment fragment = new RequestFragment();
        fragment.setArguments(b);
        return fragment;
    }
}
