/*
 * Lets the user pick a full postal address and hands it back to the RequestFragment that opened
 * this screen. The visible address picker opens one dialog that walks a tree of area entries level
 * by level, starting from node 1, until a level has no children, and then lists the streets of
 * that last node. Choosing a street unlocks the house, housing, block and apartment fields.
 * Continue checks the chosen ids and the house number, then looks up a building id and, from it,
 * the building's address text. Extra parts are appended to that text, the result goes to the
 * target fragment, and the back stack is popped. cityGlobalId and streetGlobalId hold the chosen
 * ids across these callbacks and use -1 for "not chosen".
 */
package com.prilaro.kazakhstan.egov.fragment.s703;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.model.AreaForAddressChangingDictionary;
import com.prilaro.kazakhstan.egov.model.BuldingAddressDictionary;
import com.prilaro.kazakhstan.egov.model.BuldingDictionary;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the Continue button, so onClick below only has to
 * tell views apart by id.
 */
public class ChangeAddressFragment extends ServiceInformationFragment implements View.OnClickListener {
    private MGOVPicker mAdressPicker;
    private MGOVPicker mAreaPicker;
    private MGOVPicker mCityPicker;
    private MGOVPicker mStreetPicker;
    private ButtonWithLoader mContinueButton;
    private CustomDialog mAreaDialog;
    private CustomDialog mCityDialog;
    private CustomDialog mStreetDialog;
    private CustomDialog mAddressDialog;
    /**
     * Id of the area node that was picked last, or -1 before any pick. It is sent as the first key
     * of the building lookup.
     */
    private long cityGlobalId;
    /**
     * Id of the chosen street, or -1. Every new area pick resets it, and ValidateAddress refuses
     * to go on while either id is -1.
     */
    private long streetGlobalId;
    private EditText mHouseTextView;
    private EditText mHousingTextView;
    private EditText mBlockTextView;
    private EditText mApartmentTextView;
    /**
     * HTTP status that the building lookup error path treats as "no such address": the error
     * dialog only closes and the form stays open, while any other status ends the activity.
     */
    private static final int INVALID_ADDRESS_CODE = 204;

    @Override
    public String getServicePrefix() {
        // Sent with every DictionaryData request made on this screen.
        return ServicePrefixEnum.P7_03.get();
    }

    /**
     * The caller's RequestFragment is kept as the target fragment, which the fragment manager
     * restores after recreation, so the chosen address can be passed back to it.
     */
    public static ChangeAddressFragment newInstance(RequestFragment requestFragment) {
        ChangeAddressFragment fragment = new ChangeAddressFragment();
        fragment.setTargetFragment(requestFragment, 0);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The dialogs are built before the layout is inflated so the pickers found below can bind
        // to them at once.
        mAreaDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mCityDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mStreetDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        final View view = inflater.inflate(R.layout.fragment_service_7_03_change_address, container, false);
        // Reset each time the view is built, so Continue stays blocked until new picks are made in
        // this view.
        cityGlobalId = -1;
        streetGlobalId = -1;

        mHouseTextView = (EditText) view.findViewById(R.id.house_picker);
        mHouseTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only enables Continue and never disables it. Disabling is left to
                // ClearTextView, which empties the house field first and then turns the button
                // off.
                if(!mHouseTextView.getText().toString().equals("") ){
                    mContinueButton.setEnabled(true);
                }
            }
        });
        mHousingTextView = (EditText) view.findViewById(R.id.housing_picker);
        mBlockTextView = (EditText) view.findViewById(R.id.block_picker);
        mApartmentTextView = (EditText) view.findViewById(R.id.apartment_picker);

        mContinueButton = (ButtonWithLoader) view.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        // These three pickers are hidden and disabled here. The visible path uses only
        // mAdressPicker, while fillAreaBox, fillCityBox and fillStreetBox(long) fill their
        // dialogs.
        mAreaPicker = (MGOVPicker) view.findViewById(R.id.area_picker);
        mAreaPicker.bindDialog(mAreaDialog);
        mAreaPicker.setEnabled(false);
        mAreaPicker.setVisibility(View.GONE);
        mCityPicker = (MGOVPicker) view.findViewById(R.id.city_picker);
        mCityPicker.bindDialog(mCityDialog);
        mCityPicker.setEnabled(false);
        mCityPicker.setVisibility(View.GONE);
        mStreetPicker = (MGOVPicker) view.findViewById(R.id.street_picker);
        mStreetPicker.bindDialog(mStreetDialog);
        mStreetPicker.setEnabled(false);
        mStreetPicker.setVisibility(View.GONE);

        mAdressPicker = (MGOVPicker) view.findViewById(R.id.change_adress_picker);
        mAddressDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        mAdressPicker.bindDialog(mAddressDialog);
        mAdressPicker.setEnabled(true);
        // Each time the dialog is shown, the walk starts again from node 1 with an empty path. Ids
        // chosen earlier stay set until the next pick inside the dialog.
        mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getAddresses((CustomDialog) dialog, 1, "");
            }
        });
        return view;
    }

    /**
     * Loads the children of node id into the same dialog. name is the path picked so far, with
     * each level followed by ", "; for example, picking "A" and then "B" gives "A, B, ". A pick
     * recurses one level down, and a level with no children switches the dialog to that node's
     * streets.
     */
    private void getAddresses(final CustomDialog dialog, final long id, final String name) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(), String.valueOf(id),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                        dialog.toggleDataLoading(false);
                        // An empty list marks a leaf. The same id is then used to ask for streets
                        // instead of sub-areas.
                        if (response.size() == 0) {
                            StringBuilder b = new StringBuilder(name);
                            // Drops the trailing ", " appended at each level; "A, B, " becomes
                            // "A, B". An empty name would make the start index negative, so this
                            // branch expects at least one level already chosen.
                            String fullAdressName = b.delete(b.length() - 2, b.length()).toString();
                            // The separator is added back so the street name follows the path, as
                            // in "A, B, " plus "S" giving "A, B, S".
                            fillStreetBox(dialog, id, fullAdressName + ", ");
                        } else {
                            // The response is copied into a raw list to match setItems. The
                            // listener below still reads the typed response by position.
                            dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Remembers every picked level, so once the walk ends this
                                    // holds the deepest node, the one whose street list is shown.
                                    // A pick drops the street, text and house fields of an
                                    // earlier choice.
                                    cityGlobalId = response.get(position).id;
                                    streetGlobalId = -1;
                                    mAdressPicker.setText("");
                                    ClearTextView(false);
                                    // The same dialog is reused for the next level, so the user
                                    // never leaves it while drilling down.
                                    getAddresses(dialog,
                                            response.get(position).id,
                                            name + response.get(position).toString() + ", ");
                                }
                            }, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes and the error is shown, but the fragment
                        // stays open so the picker can be tried again.
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    /**
     * Last step of the dialog walk: lists the streets of the leaf node streetId, with name being
     * the path that ends in ", ". Picking a street sets streetGlobalId, writes the full path into
     * the picker and unlocks the house fields.
     */
    private void fillStreetBox(final CustomDialog dialog, final long streetId, final String name) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(streetId),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {

                        dialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                streetGlobalId = response.get(position).id;
                                mAdressPicker.setText(name + response.get(position).toString());
                                mHouseTextView.setEnabled(true);
                                dialog.dismiss();
                                // Leaves the four fields empty and enabled and turns Continue off
                                // until the house watcher sees text.
                                ClearTextView(true);
                            }
                        }, true);
                        // Set together with the items, so closing the dialog at this stage depends
                        // on whether the leaf had streets.
                        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                // With no streets to choose from, closing keeps the area path,
                                // trailing ", " included, and unlocks the house fields.
                                if (response.size() == 0) {
                                    mAdressPicker.setText(name);
                                    dialog.dismiss();
                                    ClearTextView(true);
                                } else {
                                    // Closing a non-empty street list without a pick clears the
                                    // picker and locks the fields again.
                                    mAdressPicker.setText("");
                                    dialog.dismiss();
                                    ClearTextView(false);
                                }
                            }
                        });
                        // The loader is hidden only after the items and the close listener are in
                        // place.
                        dialog.toggleDataLoading(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed street request ends the whole activity once the error dialog is
                        // closed.
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });

                    }
                });
    }


    /**
     * Fills the separate area dialog with the children of node 1. Picking an area empties and
     * disables the city and street pickers and the house fields before it loads the cities of that
     * area.
     */
    private void fillAreaBox() {
        DictionaryData.getAreaForAddressChanging(getActivity(),
                getServicePrefix(),
                String.valueOf(1),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                        mAreaDialog.toggleDataLoading(false);
                        mAreaPicker.setEnabled(true);
                        mAreaDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mCityPicker.setText("");
                                // An empty list with no listener removes entries left from the
                                // previous area, so a stale city cannot be picked.
                                mCityDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                                mCityPicker.setEnabled(false);
                                mStreetPicker.setText("");
                                mStreetDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                                mStreetPicker.setEnabled(false);
                                ClearTextView(false);
                                mAreaDialog.dismiss();
                                mAreaPicker.setText(response.get(position).toString());
                                fillCityBox(response.get(position).id);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                    }
                });
    }

    /**
     * Loads the children of areaId as cities. A city pick clears the street picker, stores
     * cityGlobalId and loads that city's streets through fillStreetBox(long).
     */
    private void fillCityBox(final long areaId) {
        DictionaryData.getAreaForAddressChanging(getActivity(), getServicePrefix(),
                String.valueOf(areaId),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                        mCityDialog.toggleDataLoading(false);
                        mCityPicker.setEnabled(true);
                        mCityDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mStreetPicker.setText("");
                                mStreetDialog.setItems(new ArrayList(), (AdapterView.OnItemClickListener) null);
                                mStreetPicker.setEnabled(false);
                                ClearTextView(false);
                                mCityDialog.dismiss();
                                mCityPicker.setText(response.get(position).toString());
                                cityGlobalId = response.get(position).id;
                                fillStreetBox(response.get(position).id);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                    }
                });
    }

    /**
     * Overload used by the separate street picker, not the dialog walk. A pick stores
     * streetGlobalId and unlocks the house fields through ClearTextView(true).
     */
    private void fillStreetBox(final long streetId) {
        DictionaryData.getStreetAddress(getActivity(), getServicePrefix(), String.valueOf(streetId),
                new Response.Listener<ArrayList<AreaForAddressChangingDictionary>>() {
                    @Override
                    public void onResponse(final ArrayList<AreaForAddressChangingDictionary> response) {
                        mStreetDialog.toggleDataLoading(false);
                        mStreetPicker.setEnabled(true);
                        mStreetDialog.setItems(new ArrayList(response), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mStreetDialog.dismiss();
                                mStreetPicker.setText(response.get(position).toString());
                                streetGlobalId = response.get(position).id;
                                ClearTextView(true);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });

                    }
                });
    }

    /**
     * Empties the four house fields, sets whether they can be edited, and always disables
     * Continue. Every change of area, city or street goes through here, so house data typed for an
     * earlier choice is never kept.
     */
    private void ClearTextView(boolean isEnabled) {
        mHouseTextView.setText("");
        mHousingTextView.setText("");
        mBlockTextView.setText("");
        mApartmentTextView.setText("");
        mHouseTextView.setEnabled(isEnabled);
        mHousingTextView.setEnabled(isEnabled);
        mBlockTextView.setEnabled(isEnabled);
        mApartmentTextView.setEnabled(isEnabled);
        mContinueButton.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button: {
                // The loader goes on before validation. Each failing path in ValidateAddress and
                // its callbacks turns it off, while the success path leaves the screen.
                mContinueButton.toggleLoader(true);
                ValidateAddress();
                break;
            }
        }
    }

    /**
     * Runs the checks in this order: both ids chosen, then a numeric house, then the building id
     * request, then GetAddress with the optional parts.
     */
    private void ValidateAddress() {
        final String house = mHouseTextView.getText().toString();
        final String housing = mHousingTextView.getText().toString();
        final String block = mBlockTextView.getText().toString();
        final String apartment = mApartmentTextView.getText().toString();
        // Only the parts that are not empty are added, each after ", ". Housing "2", block "" and
        // apartment "15" give ", 2, 15". The value is captured now, so edits made while the
        // requests run are ignored.
        final String optionalAddress = (housing.length() != 0 ? ", " + housing : "")
                + (block.length() != 0 ? ", " + block : "")
                + (apartment.length() != 0 ? ", " + apartment : "");

        // A pick at any level resets streetGlobalId to -1, so a street must be chosen after the
        // last area pick.
        if (streetGlobalId == -1 || cityGlobalId == -1) {
            GlobalUtils.showErrorDialog(getString(R.string.error_address), getActivity());
            mContinueButton.toggleLoader(false);
            return;
        }
        try {
            // Only checks that the house text parses as an int. Text such as "12a" or "", and
            // values beyond int range, are rejected, while a sign such as "-3" passes. The raw
            // text, not the parsed number, is sent.
            Integer.parseInt(house);
        } catch (NumberFormatException e) {
            GlobalUtils.showErrorDialog(getString(R.string.error_house_number), getActivity());
            mContinueButton.toggleLoader(false);
            return;
        }

        DictionaryData.requestBuldingId(
                getActivity(),
                getServicePrefix(),
                String.valueOf(cityGlobalId),
                String.valueOf(streetGlobalId),
                house,
                new Response.Listener<BuldingDictionary>() {
                    @Override
                    public void onResponse(BuldingDictionary response) {
                        // The response may arrive after the fragment has left its activity, and
                        // then nothing is done.
                        if (getActivity() != null) {
                            // A null body is treated as an unknown address: the loader stops and
                            // the user can correct the form.
                            if (response == null) {
                                mContinueButton.toggleLoader(false);
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.address_form_invalid_address), getActivity());
                            } else {
                                // The building's string form is passed on as the id of the second
                                // lookup. The loader stays on through that request.
                                GetAddress(response.toString(), optionalAddress);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        // Connection errors carry no network response
                        final int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                        CustomDialog.OnCloseClickListener actionListener = new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                mContinueButton.toggleLoader(false);
                                dialog.dismiss();
                                // Status 204 keeps the user on the form, and any other status,
                                // including 0 for no response, closes the activity.
                                if (statusCode != INVALID_ADDRESS_CODE) {
                                    getActivity().finish();
                                }
                            }
                        };
                        if (statusCode == INVALID_ADDRESS_CODE) {
                            GlobalUtils.showErrorDialog(getActivity().getString(R.string.address_form_invalid_address),
                                    getActivity(), actionListener);
                        } else {
                            GlobalUtils.handleHttpError(getActivity(), error, actionListener);
                        }
                    }
                }
        );
    }

    /**
     * Fetches the address text for building id, appends opAdd and passes the result on. For
     * example, address text "X" with opAdd ", 2, 15" gives "X, 2, 15". On success the loader is
     * not turned off, because the fragment is popped.
     */
    private void GetAddress(String id, final String opAdd) {
        DictionaryData.getBuldingAddress(getActivity(), getServicePrefix(), new Response.Listener<BuldingAddressDictionary>() {
                                             @Override
                                             public void onResponse(BuldingAddressDictionary response) {
                                                 if (getActivity() != null) {
                                                     String finalAddress = response.toString() + opAdd;
                                                     ChangeFragment(finalAddress);
                                                 }
                                             }
                                         },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detached-fragment guard as in ValidateAddress. Here every failure
                        // ends the activity once the dialog is closed.
                        if (getActivity() == null) return;
                        GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                mContinueButton.toggleLoader(false);
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                    }
                }, id);
    }

    /**
     * Requires the fragment to have been made by newInstance, since the target fragment is cast to
     * RequestFragment. Popping the back stack then returns to that fragment with its address text
     * already set.
     */
    private void ChangeFragment(String address) {
        ((RequestFragment) getTargetFragment()).setAddressText(address);
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
