/*
 * Builds and checks a real-estate request form. The user picks an object type loaded from a server
 * dictionary, then identifies the object either by a cadastral number or by drilling down an
 * address dictionary and filling in house, housing, apartment, garage and cottage fields. The
 * chosen object type id and the dacha radio option decide which fields are shown
 * (updateAddressSwitcher, updateDachaTypes) and which must be filled (enableContinueButton). The
 * check runs again after every text change, dialog pick and radio change. The picked ids and codes
 * are kept in fields that the three getParams methods turn into the same JSON payload, and queued
 * network requests are cancelled when the fragment stops.
 */
package com.prilaro.kazakhstan.egov.fragment.s305;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.components.ButtonSignService;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.AddressDictionary;
import com.prilaro.kazakhstan.egov.model.RealtyObjectType;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the address-type radio group itself; the dacha options group uses the
 * separate dachaOptionsCheckedChangeListener field.
 */
public class RequestFragment extends ServiceInformationFragment implements RadioGroup.OnCheckedChangeListener, ButtonSignService.ButtonSignServiceInterface
{

	/**
	 * Object type ids compared against RealtyObjectType.getId() through myCurrentObjectType; any
	 * id without a constant here falls into the default branches of the switches below.
	 */
	private static final int PARCEL = 1;
	private static final int PRIMARY_OBJ = 3;
	private static final int SECONDARY_OBJ = 4;
	private static final int GARAGE = 7;
	private static final int DACHA = 16;
	private TextView mHouseLabel, mHousingLabel, mApartmentLabel, mGarageLabel, mCottageLabel;
	private MGOVPicker mObjectTypePicker, mAddressPicker, mDocumentTypePicker, mLanguagePicker;
	private ViewSwitcher mAddressTypeSwitcher;
	private EditText mHouse, mEditTextIIN, mHousing, mApartment, mGarage, mCottage, mCadastralNumber;
	private RadioGroup mRadioGroupAddressType, mRadioGroupDachaOptions;
	private CustomDialog mObjectTypeDialog, mLanguageDialog, mDocumentTypeDialog;
	/**
	 * Bound to the address picker; its show listener restarts the address drill-down from the top
	 * level every time it opens.
	 */
	CustomDialog mAddressDialog;
	private String[] mLanguage, mDocumentTypes;
	private ButtonSignService mContinueButton;
	/**
	 * Id of the chosen object type; stays 0 until a type is picked, and 0 is the case in
	 * updateAddressSwitcher that hides every address field.
	 */
	private int myCurrentObjectType;
	/**
	 * Code of the chosen document type; null until a document type is picked, in which case every
	 * payload sends "002".
	 */
	private String myCurrentDocumentType;
	/**
	 * Holds the joined address path once a leaf entry is reached; set to null when an address
	 * lookup fails.
	 */
	private String mAddressText;
	/**
	 * Dictionary id of the leaf address entry, sent as the address parameter; it stays 0 until a
	 * leaf is reached.
	 */
	private long mAddressId;

	/**
	 * Builds the fragment with the given arguments attached, so the arguments are kept when the
	 * fragment is recreated.
	 */
	public static RequestFragment newInstance(Bundle b)
	{
		RequestFragment frag = new RequestFragment();
		frag.setArguments(b);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_service_3_05_request, container, false);
		// Dialog positions index into these arrays, so the order of the document-type array must
		// match the position-to-code switch further down.
		mLanguage = getResources().getStringArray(R.array.service_3_05_languages);
		mDocumentTypes = getResources().getStringArray(R.array.service_3_05_document_types);

		mLanguageDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		mDocumentTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		mObjectTypeDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

		mCadastralNumber = (EditText)rootView.findViewById(R.id.cadastralNumber);
		mAddressPicker = (MGOVPicker)rootView.findViewById(R.id.address);
		mAddressDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		// Binding makes the picker open this dialog; the items are filled in lazily by
		// getAddresses when the dialog shows.
		mAddressPicker.bindDialog(mAddressDialog);
		mHouse = (EditText)rootView.findViewById(R.id.house);
		mApartment = (EditText)rootView.findViewById(R.id.apartment);
		mHousing = (EditText)rootView.findViewById(R.id.housing);
		mGarage = (EditText)rootView.findViewById(R.id.garage);
		mCottage = (EditText)rootView.findViewById(R.id.cottage);

		mHouseLabel = (TextView)rootView.findViewById(R.id.house_label);
		mApartmentLabel = (TextView)rootView.findViewById(R.id.apartment_label);
		mHousingLabel = (TextView)rootView.findViewById(R.id.housing_label);
		mGarageLabel = (TextView)rootView.findViewById(R.id.garage_label);
		mCottageLabel = (TextView)rootView.findViewById(R.id.cottage_label);

		mContinueButton = (ButtonSignService)rootView.findViewById(R.id.continue_button);

		// Passes this fragment to the button as its callback, together with the service prefix and
		// the action bar title.
		mContinueButton.setCallback(this, getServicePrefix(), getActionBarTitle());

		mRadioGroupDachaOptions = (RadioGroup)rootView.findViewById(R.id.radioGroupDachaOptions);
		mAddressTypeSwitcher = (ViewSwitcher)rootView.findViewById(R.id.viewSwitcherAddressType);
		mEditTextIIN = (EditText)rootView.findViewById(R.id.iin);
		mLanguagePicker = (MGOVPicker)rootView.findViewById(R.id.language_type_picker);
		mDocumentTypePicker = (MGOVPicker)rootView.findViewById(R.id.document_type_picker);
		mObjectTypePicker = (MGOVPicker)rootView.findViewById(R.id.object_type_picker);
		mRadioGroupAddressType = (RadioGroup)rootView.findViewById(R.id.radioGroupAddressType);

		// Listeners are attached before the check calls below, so those calls run the same update
		// paths as a user click. Every view those paths touch must already be found above, or the
		// updates would hit null fields.
		mRadioGroupAddressType.setOnCheckedChangeListener(this);
		mRadioGroupDachaOptions.setOnCheckedChangeListener(dachaOptionsCheckedChangeListener);

		mRadioGroupDachaOptions.check(R.id.radioOption1);
		// Object type is still 0 here, so if this check fires onCheckedChanged,
		// updateAddressSwitcher hides every address field until a type is picked.
		mRadioGroupAddressType.check(R.id.radioAddress);

		// Every editable field shares one watcher, so any edit reruns the enable rules.
		mCadastralNumber.addTextChangedListener(onMyEditTextChanged);
		mAddressPicker.addTextChangedListener(onMyEditTextChanged);
		mHouse.addTextChangedListener(onMyEditTextChanged);
		mApartment.addTextChangedListener(onMyEditTextChanged);
		mHousing.addTextChangedListener(onMyEditTextChanged);
		mGarage.addTextChangedListener(onMyEditTextChanged);
		mCottage.addTextChangedListener(onMyEditTextChanged);

		mLanguagePicker.bindDialog(mLanguageDialog);
		mDocumentTypePicker.bindDialog(mDocumentTypeDialog);
		mObjectTypePicker.bindDialog(mObjectTypeDialog);

		// Prefills the IIN from shared preferences; this text becomes declarantUin in each
		// payload.
		mEditTextIIN.setText(SharedPreferencesUtils.getIin(getActivity()));

		// The same focus handler is repeated for each text field: it hides the soft keyboard when
		// the field loses focus, using that field's window token.
		mAddressPicker.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});
		
		mCadastralNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mHouse.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mApartment.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mHousing.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mGarage.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mCottage.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, boolean hasFocus)
			{
				if (!hasFocus)
					hideKeyboard(v);
			}
		});

		mLanguageDialog.setItems(mLanguage, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// The chosen language is only shown in the picker; none of the payload methods
				// below read it.
				mLanguagePicker.setText(mLanguage[pos]);
				mLanguageDialog.dismiss();
				enableContinueButton();
			}
		});

		mDocumentTypeDialog.setItems(mDocumentTypes, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				enableContinueButton();
				mDocumentTypePicker.setText(mDocumentTypes[pos]);
				// Maps the list position to a document code in the order of the array, except that
				// position 4 yields "015". A position above 6 leaves the previous code in place.
				switch (pos)
				{
					case 0:
						myCurrentDocumentType = "001";
						break;
					case 1:
						myCurrentDocumentType = "002";
						break;
					case 2:
						myCurrentDocumentType = "003";
						break;
					case 3:
						myCurrentDocumentType = "004";
						break;
					case 4:
						myCurrentDocumentType = "015";
						break;
					case 5:
						myCurrentDocumentType = "006";
						break;
					case 6:
						myCurrentDocumentType = "007";
						break;
				}
				mDocumentTypeDialog.dismiss();
				enableContinueButton();
			}
		});

		// get object types here
		DictionaryData.getObjectTypes(getActivity(), getServicePrefix(), new Response.Listener<ArrayList<RealtyObjectType>>()
		{
			@Override
			public void onResponse(ArrayList<RealtyObjectType> response)
			{
				// The object type picker is enabled only once the dictionary response arrives.
				mObjectTypePicker.setEnabled(true);
				// The dialog gets its own copy of the response list.
				mObjectTypeDialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
					{
						// The item is read back from the adapter: its toString text is shown, and
						// its id drives both visibility and the payload objectTypeId.
						RealtyObjectType child = (RealtyObjectType)parent.getItemAtPosition(position);
						mObjectTypePicker.setText(child.toString());
						myCurrentObjectType = child.getId();
						// Visibility is updated before the enable check so the check sees the new
						// object type.
						updateAddressSwitcher();
						enableContinueButton();
						mObjectTypeDialog.dismiss();
					}
				});
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On failure the error is shown with errorDialogCloseListener, so closing that
				// dialog finishes the whole activity, because the form cannot work without object
				// types.
				GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
			}
		});

		mAddressDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// Starts from no parent entry and an empty path, so any earlier partial drill-down
				// is discarded on each show.
				getAddresses((CustomDialog)dialog, null, "");
			}
		});

		enableContinueButton();

		return rootView;
	}

	/**
	 * Walks the address dictionary one level per pick. Each pick fetches the children of the
	 * picked entry and passes along the path with that entry's name plus ", " appended. For
	 * example, picking "A" and then "B" calls it with path "A, B, "; if B has no children, the
	 * picker shows "A, B" and mAddressId becomes B's id.
	 */
	private void getAddresses(final CustomDialog dialog, final AddressDictionary address, final String name)
	{
		dialog.clearContentView();
		dialog.toggleDataLoading(true);
		// A parent id of 0L asks for the top level of the dictionary.
		DictionaryData.getAddress(getActivity(), address != null ? address.getId() : 0L,
			getServicePrefix(), new Response.Listener<ArrayList<AddressDictionary>>()
			{
				@Override
				public void onResponse(ArrayList<AddressDictionary> response)
				{
					// An empty child list marks the previously picked entry as the leaf, so that
					// entry becomes the selected address.
					if (response.size() == 0)
					{
						StringBuilder b = new StringBuilder(name);
						// The name always ends with ", " because of the recursion below. This
						// removes both the comma and the space: "A, B, " becomes "A, B".
						b.delete(b.length() - 2, b.length());
						mAddressText = b.toString();
						mAddressId = address.getId();
						mAddressPicker.setText(mAddressText);
						dialog.dismiss();
						enableContinueButton();
					} else
					{
						// A non-empty list replaces the dialog items, and a pick recurses with the
						// clicked entry as the new parent.
						dialog.setItems(new ArrayList<>(response), new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
							{
								AddressDictionary d = (AddressDictionary)arg0.getItemAtPosition(arg2);
								getAddresses(dialog, d, name + d.toString() + ", ");
							}
						}, true);
					}

					// The loading indicator is turned off in both branches once the response is
					// handled.
					dialog.toggleDataLoading(false);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A failed lookup clears mAddressText and closes the dialog. The error is
					// shown without a close listener, unlike the object-type failure, so this path
					// does not call finish on the activity.
					mAddressText = null;
					enableContinueButton();
					dialog.toggleDataLoading(false);
					dialog.dismiss();
					GlobalUtils.handleHttpError(getActivity(), error);
				}
			});
	}

	/**
	 * Dismisses the error dialog and finishes the host activity; it is used only when loading
	 * object types fails.
	 */
	private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener()
	{
		@Override
		public void onClick(CustomDialog dialog)
		{
			dialog.dismiss();
			getActivity().finish();
		}
	};

	/**
	 * Only afterTextChanged acts, rerunning the enable rules once the edit has been applied.
	 */
	private TextWatcher onMyEditTextChanged = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			enableContinueButton();
		}
	};

	/**
	 * Enables the continue button only when the required fields for the current mode and object
	 * type are filled. Each failing rule disables the button and returns at once; the button is
	 * enabled only when no rule fails.
	 */
	private void enableContinueButton()
	{
		// With no object type picked, the button stays disabled whatever else is filled.
		if (mObjectTypePicker.getText().toString().equals(""))
		{
			mContinueButton.setEnabled(false);
		} else
		{
			// In cadastral mode only the cadastral number is required; the address fields are not
			// checked at all.
			if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber)
			{
				if (mCadastralNumber.getText().toString().equals(""))
				{
					mContinueButton.setEnabled(false);
					return;
				}
			} else
			{
				// In address mode a picked address is required before any per-type field is
				// checked.
				if (mAddressPicker.getText().toString().equals(""))
				{
					mContinueButton.setEnabled(false);
					return;
				} else
				{
					// Example: with type 7, an address picked and the garage field empty, the
					// GARAGE case returns with the button disabled; once a garage number is typed,
					// the watcher reruns this and it falls through to enable.
					switch (myCurrentObjectType)
					{
						// Types 1, 3 and 4 need a house number. Object types without a case here need only
						// the address.
						case PARCEL:
						case PRIMARY_OBJ:
						case SECONDARY_OBJ:
							if (mHouse.getText().toString().equals(""))
							{
								mContinueButton.setEnabled(false);
								return;
							}
							break;
						// The garage type shows house and housing fields as well, but only the
						// garage number is required.
						case GARAGE:
							if (mGarage.getText().toString().equals(""))
							{
								mContinueButton.setEnabled(false);
								return;
							}
							break;
						case DACHA:
							// The requirement follows the visible fields: option 1 needs house and
							// cottage, option 2 only house, option 3 only cottage. If no option is
							// checked, no extra field is required.
							switch (mRadioGroupDachaOptions.getCheckedRadioButtonId())
							{
								case R.id.radioOption1:
									if (mHouse.getText().toString().equals("") || mCottage.getText().toString()
										.equals(""))
									{
										mContinueButton.setEnabled(false);
										return;
									}
									break;
								case R.id.radioOption2:
									if (mHouse.getText().toString().equals(""))
									{
										mContinueButton.setEnabled(false);
										return;
									}
									break;
								case R.id.radioOption3:
									if (mCottage.getText().toString().equals(""))
									{
										mContinueButton.setEnabled(false);
										return;
									}
									break;
							}
							break;
					}
				}
			}
			// Reached only when none of the rules above returned early.
			mContinueButton.setEnabled(true);
		}
	}

	/**
	 * Acts only while the dacha options are visible, so changing the option under another object
	 * type touches no fields.
	 */
	private RadioGroup.OnCheckedChangeListener dachaOptionsCheckedChangeListener = new RadioGroup
		.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// A change made while the group is hidden is applied later, because the DACHA branch
			// of updateAddressSwitcher calls updateDachaTypes.
			if (group.getVisibility() == View.VISIBLE)
			{
				updateDachaTypes();
				enableContinueButton();
			}
		}
	};

	/**
	 * Shows the house field, the cottage field or both according to the dacha option. If no option
	 * is checked, the current visibility is left as it is.
	 */
	private void updateDachaTypes()
	{
		switch (mRadioGroupDachaOptions.getCheckedRadioButtonId())
		{
			case R.id.radioOption1:
				mHouse.setVisibility(View.VISIBLE);
				mHouseLabel.setVisibility(View.VISIBLE);
				mCottage.setVisibility(View.VISIBLE);
				mCottageLabel.setVisibility(View.VISIBLE);
				break;
			case R.id.radioOption2:
				mHouse.setVisibility(View.VISIBLE);
				mHouseLabel.setVisibility(View.VISIBLE);
				mCottage.setVisibility(View.GONE);
				mCottageLabel.setVisibility(View.GONE);
				break;
			case R.id.radioOption3:
				mHouse.setVisibility(View.GONE);
				mHouseLabel.setVisibility(View.GONE);
				mCottage.setVisibility(View.VISIBLE);
				mCottageLabel.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sets field visibility from the object type, but only in address mode. In cadastral mode
	 * nothing changes until onCheckedChanged switches back to address mode and calls this again.
	 */
	private void updateAddressSwitcher()
	{
		if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioAddress)
		{
			switch (myCurrentObjectType)
			{
				// No type picked yet, so even the address picker is hidden.
				case 0:
					mAddressPicker.setVisibility(View.GONE);
					mRadioGroupDachaOptions.setVisibility(View.GONE);
					mHouse.setVisibility(View.GONE);
					mHouseLabel.setVisibility(View.GONE);
					mApartment.setVisibility(View.GONE);
					mApartmentLabel.setVisibility(View.GONE);
					mHousing.setVisibility(View.GONE);
					mHousingLabel.setVisibility(View.GONE);
					mGarage.setVisibility(View.GONE);
					mGarageLabel.setVisibility(View.GONE);
					mCottage.setVisibility(View.GONE);
					mCottageLabel.setVisibility(View.GONE);
					break;
				// The garage type shows house, housing and garage, and hides apartment and
				// cottage.
				case GARAGE:
					mAddressPicker.setVisibility(View.VISIBLE);
					mRadioGroupDachaOptions.setVisibility(View.GONE);
					mHouse.setVisibility(View.VISIBLE);
					mHouseLabel.setVisibility(View.VISIBLE);
					mApartment.setVisibility(View.GONE);
					mApartmentLabel.setVisibility(View.GONE);
					mHousing.setVisibility(View.VISIBLE);
					mHousingLabel.setVisibility(View.VISIBLE);
					mGarage.setVisibility(View.VISIBLE);
					mGarageLabel.setVisibility(View.VISIBLE);
					mCottage.setVisibility(View.GONE);
					mCottageLabel.setVisibility(View.GONE);
					break;
				// Hides every detail field first and then lets updateDachaTypes show house and/or
				// cottage. This order is needed, or fields from the previous type would stay
				// visible.
				case DACHA:
					mAddressPicker.setVisibility(View.VISIBLE);
					mRadioGroupDachaOptions.setVisibility(View.VISIBLE);
					mHouse.setVisibility(View.GONE);
					mHouseLabel.setVisibility(View.GONE);
					mApartment.setVisibility(View.GONE);
					mApartmentLabel.setVisibility(View.GONE);
					mHousing.setVisibility(View.GONE);
					mHousingLabel.setVisibility(View.GONE);
					mGarage.setVisibility(View.GONE);
					mGarageLabel.setVisibility(View.GONE);
					mCottage.setVisibility(View.GONE);
					mCottageLabel.setVisibility(View.GONE);
					updateDachaTypes();
					break;
				// Covers PARCEL, PRIMARY_OBJ, SECONDARY_OBJ and any other id: house, apartment and
				// housing are shown.
				default:
					mAddressPicker.setVisibility(View.VISIBLE);
					mRadioGroupDachaOptions.setVisibility(View.GONE);
					mHouse.setVisibility(View.VISIBLE);
					mHouseLabel.setVisibility(View.VISIBLE);
					mApartment.setVisibility(View.VISIBLE);
					mApartmentLabel.setVisibility(View.VISIBLE);
					mHousing.setVisibility(View.VISIBLE);
					mHousingLabel.setVisibility(View.VISIBLE);
					mGarage.setVisibility(View.GONE);
					mGarageLabel.setVisibility(View.GONE);
					mCottage.setVisibility(View.GONE);
					mCottageLabel.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// ViewSwitcher child 0 holds the address fields and child 1 holds the cadastral number.
		// Only the address branch refreshes field visibility, because the cadastral view does not
		// depend on the object type.
		switch (checkedId)
		{
			case R.id.radioAddress:
				mAddressTypeSwitcher.setDisplayedChild(0);
				updateAddressSwitcher();
				enableContinueButton();
				break;
			case R.id.radioCadastralNumber:
				mAddressTypeSwitcher.setDisplayedChild(1);
				enableContinueButton();
				break;
		}
	}

	/**
	 * Hides the soft keyboard attached to the window of the given view; it needs the fragment to
	 * be attached, because it goes through getActivity.
	 */
	public void hideKeyboard(View view)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity
																		   .INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public String getServicePrefix()
	{
		// This prefix is also passed to every dictionary request and to the continue button.
		return ServicePrefixEnum.P3_05.get();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		((BaseServiceActivity)getActivity()).showHeader(true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Cancels the queued requests tagged with this service prefix. The dictionary calls above
		// receive the same prefix, and their callbacks touch views and getActivity.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
	}

	/**
	 * Builds the request payload from the current form state: the IIN, the object type id and the
	 * document code, then either the cadastral number or the address fields. Returns null if any
	 * put throws JSONException.
	 */
	@Override
	public JSONObject getParamsForEDS()
	{
		JSONObject postObj = new JSONObject();
		try
		{
			postObj.put("declarantUin", mEditTextIIN.getText().toString());
			postObj.put("objectTypeId", Integer.toString(myCurrentObjectType));
			// Sends "002" when no document type has been picked.
			postObj.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
			// Follows the radio mode, not the visible view. In address mode every address field is
			// sent, including fields hidden for the current object type.
			if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber)
			{
				postObj.put("cadastralNumber", mCadastralNumber.getText().toString());
			} else
			{
				// Sends 0 when no leaf address has been reached.
				postObj.put("address", Long.toString(mAddressId));
				postObj.put("house", mHouse.getText().toString());
				postObj.put("housing", mHousing.getText().toString());
				postObj.put("apartment", mApartment.getText().toString());
				postObj.put("garage", mGarage.getText().toString());
				postObj.put("countryHouse", mCottage.getText().toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			postObj = null;
		}
		return postObj;
	}

	@Override
	public String getIIN()
	{
		// Trims surrounding whitespace; the declarantUin values in the payloads use the untrimmed
		// text.
		return mEditTextIIN.getText().toString().trim();
	}

	/**
	 * Builds the same keys and values as getParamsForEDS, with the same "002" default and the same
	 * null on JSONException.
	 */
	@Override
	public JSONObject getParamsForMSign()
	{
		JSONObject postObj = new JSONObject();
		try
		{
			postObj.put("declarantUin", mEditTextIIN.getText().toString());
			postObj.put("objectTypeId", Integer.toString(myCurrentObjectType));
			postObj.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
			if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber)
			{
				postObj.put("cadastralNumber", mCadastralNumber.getText().toString());
			} else
			{
				postObj.put("address", Long.toString(mAddressId));
				postObj.put("house", mHouse.getText().toString());
				postObj.put("housing", mHousing.getText().toString());
				postObj.put("apartment", mApartment.getText().toString());
				postObj.put("garage", mGarage.getText().toString());
				postObj.put("countryHouse", mCottage.getText().toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			postObj = null;
		}
		return postObj;
	}

	/**
	 * Builds the same payload as getParamsForEDS; the three methods must be kept in step when a
	 * field is added or renamed.
	 */
	@Override
	public JSONObject getParamsForOTP()
	{
		JSONObject postObj = new JSONObject();
		try
		{
			postObj.put("declarantUin", mEditTextIIN.getText().toString());
			postObj.put("objectTypeId", Integer.toString(myCurrentObjectType));
			postObj.put("documentTypeId", myCurrentDocumentType == null ? "002" : myCurrentDocumentType);
			if (mRadioGroupAddressType.getCheckedRadioButtonId() == R.id.radioCadastralNumber)
			{
				postObj.put("cadastralNumber", mCadastralNumber.getText().toString());
			} else
			{
				postObj.put("address", Long.toString(mAddressId));
				postObj.put("house", mHouse.getText().toString());
				postObj.put("housing", mHousing.getText().toString());
				postObj.put("apartment", mApartment.getText().toString());
				postObj.put("garage", mGarage.getText().toString());
				postObj.put("countryHouse", mCottage.getText().toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			postObj = null;
		}
		return postObj;
	}
}
