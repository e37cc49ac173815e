/*
 * Lets the user search organizations in one of four modes: by organization name and form, by
 * head's name, by founder's personal name, or by founder BIN and organization name. Exactly one
 * input layout is visible at a time, chosen by mSelectedLayout; onClick sets it, handleViewChange
 * shows the matching layout and getParams reads only that layout's inputs. Dictionary requests
 * started in onViewCreated fill the two picker dialogs and set the form ids that getParams later
 * sends. A successful search replaces this screen with the result fragment; pending requests under
 * the service prefix are cancelled when the view is destroyed.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.IncorportationForm;
import com.prilaro.kazakhstan.egov.model.OrganizationForm;
import com.prilaro.kazakhstan.egov.model.SearchedOrganization;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

public class AdvancedOrganizationSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Containers for the four search modes; handleViewChange keeps exactly one of them visible for
     * a mode value from 0 to 3.
     */
    private View mSearchLayout1,mSearchLayout2,mSearchLayout3,mSearchLayout4;
    private EditText mOrganizationNameEditText;
    private MGOVPicker mOrganizationFormPicker;
    private CustomDialog mOrganizationFormDialog;
    private MGOVPicker mIncorporationFormPicker;
    private CustomDialog mIncorporationFormDialog;
    private EditText mHeadFirstNameEditText;
    private EditText mHeadSurnameEditText;
    private EditText mHeadMiddleNameEditText;
    private EditText mFounderFirstNameEditText;
    private EditText mFounderSurnameEditText;
    private EditText mFounderMiddleNameEditText;
    private ButtonWithLoader mFindButton;
    private EditText mFounderBin;
    private EditText mFounderNameOrganization;
    /**
     * Mode index from 0 to 3 that drives both handleViewChange and getParams; it starts at 0, so
     * the name search shows first, and it outlives view recreation because it is a field rather
     * than view state.
     */
    private int mSelectedLayout = 0;
    private String mServicePrefix;
    /**
     * Stays 0 until the incorporation dictionary answers, so a search run before then sends "0"; a
     * non-zero value picked earlier is kept when the dictionary reloads, as long as the new list
     * still contains it.
     */
    private int mIncorporationFormId = 0;
    private int mOrganizationFormId = 0;
    private boolean mHasAdvancedSearch;

    /**
     * Both values go into the arguments Bundle so they survive fragment recreation; onCreate reads
     * them back, so the fragment must be built through this method or getArguments() is null
     * there.
     */
    public static AdvancedOrganizationSearchFragment newIntance(String service, boolean hasAdvancedSearch) {
        AdvancedOrganizationSearchFragment advancedOrganizationSearchFragment = new AdvancedOrganizationSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvancedSearch);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, service);
        advancedOrganizationSearchFragment.setArguments(args);
        return advancedOrganizationSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // Not used on this screen; it is only passed on to the result fragment.
        mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialogs are created again for each view, bound to the pickers below, filled by the
        // dictionary callbacks and dismissed in onDestroyView.
        mOrganizationFormDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mIncorporationFormDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        View root = inflater.inflate(R.layout.fragment_advanced_organization_search, container, false);

        // Labels come from bin_search_types in the order 0, 1, 3, 2. Button 3 therefore shows
        // entry 3 but selects mode 2 (founder name), and button 4 shows entry 2 but selects mode 3
        // (BIN).
        TextView searchButton1 = (TextView) root.findViewById(R.id.search_1_button);
        searchButton1.setText(getResources().getStringArray(R.array.bin_search_types)[0]);
        searchButton1.setOnClickListener(this);
        TextView searchButton2 = (TextView) root.findViewById(R.id.search_2_button);
        searchButton2.setText(getResources().getStringArray(R.array.bin_search_types)[1]);
        searchButton2.setOnClickListener(this);
        TextView searchButton3 = (TextView) root.findViewById(R.id.search_3_button);
        searchButton3.setText(getResources().getStringArray(R.array.bin_search_types)[3]);
        searchButton3.setOnClickListener(this);
        TextView searchButton4 = (TextView) root.findViewById(R.id.search_4_button);
        searchButton4.setText(getResources().getStringArray(R.array.bin_search_types)[2]);
        searchButton4.setOnClickListener(this);

        mSearchLayout1 = root.findViewById(R.id.search_1_layout);
        mSearchLayout2 = root.findViewById(R.id.search_2_layout);
        mSearchLayout3 = root.findViewById(R.id.search_3_layout);
        mSearchLayout4 = root.findViewById(R.id.search_4_layout);
        // Applies the saved mode to the new layouts, so returning from the back stack shows the
        // same mode the user left.
        handleViewChange();


        mOrganizationNameEditText = (EditText) root.findViewById(R.id.organization_name_edittext);
        mOrganizationFormPicker = (MGOVPicker) root.findViewById(R.id.organization_form_btn);
        mOrganizationFormPicker.bindDialog(mOrganizationFormDialog);
        mIncorporationFormPicker = (MGOVPicker) root.findViewById(R.id.incorporation_form_btn);
        mIncorporationFormPicker.bindDialog(mIncorporationFormDialog);
        mHeadFirstNameEditText = (EditText) root.findViewById(R.id.head_first_name_edittext);
        mHeadSurnameEditText = (EditText) root.findViewById(R.id.head_surname_edittext);
        mHeadMiddleNameEditText = (EditText) root.findViewById(R.id.head_middle_name_edittext);
        mFounderFirstNameEditText = (EditText) root.findViewById(R.id.founder_first_name_edittext);
        mFounderSurnameEditText = (EditText) root.findViewById(R.id.founder_surname_edittext);
        mFounderMiddleNameEditText = (EditText) root.findViewById(R.id.founder_middle_name_edittext);
        mFindButton = (ButtonWithLoader) root.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);

        // The pickers stay disabled until their dictionary response arrives; the error listeners
        // are empty, so after a failed load they remain disabled.
        mOrganizationFormPicker.setEnabled(false);
        mIncorporationFormPicker.setEnabled(false);

        mFounderNameOrganization = (EditText) root.findViewById(R.id.name_organization_edittext);
        mFounderBin = (EditText) root.findViewById(R.id.bin_edittext);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On response the form whose id equals mOrganizationFormId is selected, otherwise the
        // first one. Example: ids [5, 7, 9] with stored id 7 keep 7, while stored id 0 matches
        // nothing and yields 5. With duplicate ids the last match wins. An empty array enables the
        // picker but leaves its text and the id unchanged.
        DictionaryData.getOrganizationForms(getActivity(), mServicePrefix, new Response.Listener<OrganizationForm[]>() {
            @Override
            public void onResponse(OrganizationForm[] response) {
                mOrganizationFormPicker.setEnabled(true);
                if (response.length > 0) {
                    OrganizationForm selected = response[0];
                    for (OrganizationForm form : response) {
                        if (form.id == mOrganizationFormId) {
                            selected = form;
                        }
                    }
                    mOrganizationFormId = selected.id;
                    mOrganizationFormPicker.setText(selected.toString());
                }
                // Picking a row updates both the shown text and the id that getParams sends, then
                // closes the dialog.
                mOrganizationFormDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        OrganizationForm organizationForm = (OrganizationForm) adapterView.getItemAtPosition(i);
                        mOrganizationFormPicker.setText(organizationForm.toString());
                        mOrganizationFormId = organizationForm.id;
                        mOrganizationFormDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });


        // Same selection rule as the organization forms: keep the stored id if it is present, else
        // take the first entry; an empty response only enables the picker.
        DictionaryData.getIncorporationForms(getActivity(), mServicePrefix, new Response.Listener<IncorportationForm[]>() {
            @Override
            public void onResponse(IncorportationForm[] response) {
                mIncorporationFormPicker.setEnabled(true);
                if (response.length > 0) {
                    IncorportationForm selected = response[0];
                    for (IncorportationForm form : response) {
                        if (form.id == mIncorporationFormId) {
                            selected = form;
                        }
                    }
                    mIncorporationFormId = selected.id;
                    mIncorporationFormPicker.setText(selected.toString());
                }
                mIncorporationFormDialog.setItems(response, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        IncorportationForm incorporationForm = (IncorportationForm) adapterView.getItemAtPosition(i);
                        mIncorporationFormPicker.setText(incorporationForm.toString());
                        mIncorporationFormId = incorporationForm.id;
                        mIncorporationFormDialog.dismiss();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }

    @Override
    public String getActionBarTitle() {
        // The title is the name of the catalogue entry whose id equals the service prefix.
        CatalogService catalogService = ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix);
        return catalogService.getName().toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels Volley requests tagged with the service prefix, so their listeners are not
        // delivered to views that no longer exist.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
        // The picker dialogs belong to this view; a showing one would leak its window.
        mOrganizationFormDialog.dismiss();
        mIncorporationFormDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_1_button:
                mSelectedLayout = 0;
                handleViewChange();
                break;
            case R.id.search_2_button:
                mSelectedLayout = 1;
                handleViewChange();
                break;
            case R.id.search_3_button:
                mSelectedLayout = 2;
                handleViewChange();
                break;
            case R.id.search_4_button:
                mSelectedLayout = 3;
                handleViewChange();
                break;
            case R.id.find_button:
                // Inputs and the loader are locked for the request's duration; both listeners
                // unlock them first, so neither outcome leaves the form disabled.
                mFindButton.toggleLoader(true);
                changeViewState(false);
                AccountData.findOrganizations(getActivity(), mServicePrefix, getParams(), new Response.Listener<SearchedOrganization[]>() {
                    @Override
                    public void onResponse(SearchedOrganization[] response) {
                        changeViewState(true);
                        mFindButton.toggleLoader(false);
                        // The results go to the new fragment, which replaces R.id.container. The
                        // back stack entry makes Back return here, and commitAllowingStateLoss
                        // lets the commit run even if the response arrives after state was saved.
                        OrganizationsSearchResultFragment organizationsSearchResultFragment = OrganizationsSearchResultFragment.newInstance(mServicePrefix, mHasAdvancedSearch, response);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, organizationsSearchResultFragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mFindButton.toggleLoader(false);
                        changeViewState(true);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
                break;
        }
    }

    /**
     * Builds the eleven positional parameters, filling only the slots of the current mode and
     * sending "" for the rest. Mode 0 fills slots 1–3 with the name and the two form ids as
     * decimal strings (id 5 becomes "5"). Mode 1 fills slots 4–6 and mode 2 fills slots 7–9, each
     * as first, middle, surname. Mode 3 fills slot 10 with the BIN and slot 11 with the
     * organization name.
     */
    private AccountData.SearchOrganizationParameters getParams() {
        switch (mSelectedLayout) {
            case 0:
                return new AccountData.SearchOrganizationParameters(mOrganizationNameEditText.getText().toString(),
                        Integer.toString(mOrganizationFormId), Integer.toString(mIncorporationFormId), "", "", "", "", "", "", "", "");
            case 1:
                return new AccountData.SearchOrganizationParameters("", "", "", mHeadFirstNameEditText.getText().toString(),
                        mHeadMiddleNameEditText.getText().toString(), mHeadSurnameEditText.getText().toString(), "", "", "", "", "");
            case 2:
                return new AccountData.SearchOrganizationParameters("", "", "", "", "", "", mFounderFirstNameEditText.getText().toString(),
                        mFounderMiddleNameEditText.getText().toString(), mFounderSurnameEditText.getText().toString(), "", "");
            case 3:
                return new AccountData.SearchOrganizationParameters("", "", "", "", "", "", "", "",
                        "", mFounderBin.getText().toString(), mFounderNameOrganization.getText().toString());
        }
        // Reached only for a mode outside 0–3, which onClick never sets.
        return null;
    }

    /**
     * Covers the name fields and both pickers; the BIN and founder organization name fields are
     * not toggled. Passing true enables the pickers whether or not their dictionaries have loaded.
     */
    private void changeViewState(boolean state) {
        mOrganizationNameEditText.setEnabled(state);
        mOrganizationFormPicker.setEnabled(state);
        mIncorporationFormPicker.setEnabled(state);
        mHeadFirstNameEditText.setEnabled(state);
        mHeadSurnameEditText.setEnabled(state);
        mHeadMiddleNameEditText.setEnabled(state);
        mFounderFirstNameEditText.setEnabled(state);
        mFounderSurnameEditText.setEnabled(state);
        mFounderMiddleNameEditText.setEnabled(state);
    }

    /**
     * GONE, unlike INVISIBLE, frees the hidden layouts' space. A value outside 0–3 leaves every
     * visibility as it was.
     */
    private void handleViewChange() {
        switch (mSelectedLayout) {
            case 0:
                mSearchLayout1.setVisibility(View.VISIBLE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.GONE);
                break;
            case 1:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.VISIBLE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.GONE);
                break;
            case 2:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.VISIBLE);
                mSearchLayout4.setVisibility(View.GONE);
                break;
            case 3:
                mSearchLayout1.setVisibility(View.GONE);
                mSearchLayout2.setVisibility(View.GONE);
                mSearchLayout3.setVisibility(View.GONE);
                mSearchLayout4.setVisibility(View.VISIBLE);
                break;
        }
    }

}
