/*
 * Runs the signing of a service request from a single button. A click can first pass a form check
 * and a one-time pre-click listener. Then, when application details are enabled, they are fetched
 * first. A payable application walks through a cost confirmation, a tax-structure tree and a KNP
 * tree before the signing-type chooser opens. Otherwise the chooser opens at once. The chosen type
 * leads to the OTP route (generate, enter code, send, fetch state), the EDS route (fetch XML, open
 * the certificate fragment) or the M_EDS route (phone, certificate, send). Every route ends by
 * replacing the fragment in R.id.container. The app details, tax node, KNP and cost picked along
 * the way are kept in fields and handed to the post builder and the certificate fragment.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.SignatureAdapter;
import com.prilaro.kazakhstan.egov.fragment.DefaultCertificateFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayDetailFragment;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.MSignData;
import com.prilaro.kazakhstan.egov.logic.ServiceOTPData;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.model.AppDetails;
import com.prilaro.kazakhstan.egov.model.GenOTPResponse;
import com.prilaro.kazakhstan.egov.model.Knp;
import com.prilaro.kazakhstan.egov.model.OTPResponse;
import com.prilaro.kazakhstan.egov.model.Phone;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.TaxStructure;
import com.prilaro.kazakhstan.egov.model.UserPhones;
import com.prilaro.kazakhstan.egov.model.VerificationTypes;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation casts getContext() to ActionBarActivity and replaces R.id.container, so the button
 * must live in such an activity and that container must exist. The button is its own
 * SignatureAdapter listener for info clicks.
 */
public class ButtonSignService extends ButtonWithLoader implements View.OnClickListener,
        SignatureAdapter.SignatureAdapterInterface {


    /**
     * The three type keys are matched with equals against chooser adapter items, against
     * VerificationTypes.getItemAt(0) and against the typeInfo passed to onInfoClick.
     */
    public final static String M_EDS = "M_EDS";
    public final static String EDS = "EDS";
    public final static String OTP = "OTP";

    private final static String NO_VERIFICATION = "NO_VERIFICATION";

    /**
     * Request types dialog
     */
    private CustomDialog requestTypes;

    /**
     * An OK/Cancel dialog used instead of requestTypes when the server offers at most one
     * verification type. Both dialogs are rebuilt on every openDialog call.
     */
    private CustomDialog new_requestTypes;

    private VerificationTypes mVerificationTypes;

    /**
     * Supplies the JSON body for each signing route and the IIN. Each getter is read again at the
     * moment its request is sent, not cached.
     */
    private ButtonSignServiceInterface mCallback;

    /**
     * Consulted on click only while mFormValidationRequired is true. That holds only after the
     * overload that takes a FormValidationInterface.
     */
    private FormValidationInterface mFormValidationInterface;

    private boolean mFormValidationRequired;

    /**
     * Passed as the service identifier to every data call here and to the fragments that are
     * opened. It is also returned by getServiceID.
     */
    private String mServicePrefix;
    private String mServiceName;

    private ButtonNoVerificationInterface mSendEdsCallback;
    /**
     * Selects the branch in startProcess. Constructors set it to false, and only
     * hasAppDetails(boolean) changes it.
     */
    private boolean hasAppDetails;
    private AppDetailsInterface mPostBuilder;
    /**
     * mAppDetails, mTaxStructure, mKnp and mCost are filled during the details and payment steps.
     * They are passed as they stand to the post builder and the certificate fragment, so they hold
     * whatever the latest run selected.
     */
    private AppDetails mAppDetails;
    private TaxStructure mTaxStructure;
    private Knp mKnp;
    private float mCost;

    /**
     * Registers itself as the click listener. A later setOnClickListener call from outside would
     * replace it and bypass this whole flow.
     */
    public ButtonSignService(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        hasAppDetails = false;
        setText(R.string.sign);
    }

    /**
     * Same setup as the two-argument constructor, with a style attribute.
     */
    public ButtonSignService(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        hasAppDetails = false;
        setText(R.string.sign);
    }

    /**
     * Clears form validation after delegating. A click then skips the validity check entirely.
     */
    public void setCallback(ButtonSignServiceInterface callback, String prefix, String serviceName) {
        setCallback(callback, prefix, serviceName, null);
        mFormValidationInterface = null;
        mFormValidationRequired = false;
    }

    /**
     * Resets the pre-click flag so a newly given listener runs once on the next click. The
     * validation fields are left as they were.
     */
    public void setCallback(ButtonSignServiceInterface callback, String prefix, String serviceName, OnClickListener preOnClickListener) {
        mCallback = callback;
        mServicePrefix = prefix;
        mServiceName = serviceName;
        mPreOnClickListener = preOnClickListener;
        mPreClickActionExecuted = false;
    }

    /**
     * The validation interface must be non-null, because onClick calls isFormValid on it whenever
     * validation is required.
     */
    public void setCallback(ButtonSignServiceInterface callback, FormValidationInterface formValidationInterface, String prefix, String serviceName) {
        setCallback(callback, prefix, serviceName, null);
        mFormValidationInterface = formValidationInterface;
        mFormValidationRequired = true;
    }

    private boolean mPreClickActionExecuted;
    private OnClickListener mPreOnClickListener;

    /**
     * Lets the pre-click listener run again on the next click, for example after it showed
     * something the user dismissed.
     */
    public void resetPreClickState() {
        mPreClickActionExecuted = false;
    }

    /**
     * With details enabled, the chooser opens only after the details request decides the
     * application is neither blocked nor payable.
     */
    public void startProcess() {
        if (hasAppDetails) {
            requestForServiceDetails();
        } else {
            openDialog();
        }
    }

    @Override
    public void onClick(View v) {

        // With a pre-click listener set, the first valid click only runs that listener. The second
        // valid click starts the process, until resetPreClickState or setCallback clears the flag.
        if (!mFormValidationRequired || mFormValidationInterface.isFormValid()) {
            if (mPreOnClickListener == null || mPreClickActionExecuted) {
                startProcess();
            } else {
                // The flag is set before the listener runs, so a click fired from inside the
                // listener already goes to startProcess.
                mPreClickActionExecuted = true;
                mPreOnClickListener.onClick(v);
            }
        }
    }

    /**
     * Fetches application details using the EDS parameters and stores them in mAppDetails. The
     * response then decides among three outcomes: a blocking alert, the payment path, or the
     * signing chooser.
     */
    private void requestForServiceDetails() {
        toggleLoader(true);

        CertificateData.getAppDetails(getContext(), mCallback.getParamsForEDS(), mServicePrefix
                , new Response.Listener<AppDetails>() {
            @Override
            public void onResponse(AppDetails response) {
                mAppDetails = response;
                toggleLoader(false);
                // More than one birth record stops the flow with an alert; the loader is already
                // off, so the button is usable again.
                if (response.birthRecords > 1) {
                    CustomDialog alertDialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
                    alertDialog.setTitle(getContext().getString(R.string.title_alert));
                    alertDialog.setMessage(getContext().getString(R.string.error_birth_records));
                    alertDialog.show();
                } else if (response.appType.equals("PAYABLE")) {
                    //Request additional data
                    DictionaryData.getStaticCost(getContext(), mServicePrefix
                            , new Response.Listener<Float>() {
                        @Override
                        public void onResponse(final Float response) {
                            // The cost is stored before the user confirms, so it stays in mCost
                            // even if the confirmation dialog is closed another way.
                            mCost = response;
                            final CustomDialog dialogConfirmePayment = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
                            dialogConfirmePayment.setTitle(getContext().getString(R.string.amount));
                            // The Float response fills the placeholder in the total_cost format
                            // string.
                            dialogConfirmePayment.setMessage(String.format(getContext().getString(R.string.total_cost), response));
                            dialogConfirmePayment.setCloseButtonLabel(R.string.title_continue);
                            dialogConfirmePayment.setOnCloseListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The payment selection dialog is created and shown before
                                    // this confirmation dialog is dismissed.
                                    startToPay();
                                    dialogConfirmePayment.dismiss();
                                }
                            });
                            dialogConfirmePayment.show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The button loader was turned off when the details arrived, so only
                            // the error is reported here.
                            GlobalUtils.handleHttpError(getContext(), error);
                        }
                    });


                } else {
                    openDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * One dialog is reused for every level of both the tax-structure and KNP trees. Each step
     * clears it and fills it again.
     */
    private void startToPay() {

        final CustomDialog dialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
        dialog.setTitle(getContext().getString(R.string.title_tax_type));
        dialog.show();
        // Both trees are entered at parent 0 with depth index 0.
        loadTaxStructure(0, 0, dialog);
    }

    /**
     * Drills down the KNP tree one level per pick. A pick stores the item in mKnp and loads its
     * children with index + 1. An empty level ends the walk, closes the dialog and opens the
     * signing chooser. Example: picking the root item with id 7 calls loadKNP(7, 1, dialog); if
     * that level is empty, mKnp keeps item 7 and signing starts.
     */
    private void loadKNP(final int parent, final int index, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getKnpList(getContext(), mServicePrefix, parent, index
                , new Response.Listener<KNPView.KnpResponse>() {

            @Override
            public void onResponse(final KNPView.KnpResponse response) {
                dialog.toggleDataLoading(false);
                if (response.getResponse().size() == 0) {
                    dialog.dismiss();
                    openDialog();
                    return;
                }

                // The list is copied for the dialog, but click positions index the original
                // response list, which has the same order.
                dialog.setItems(new ArrayList<Knp>(response.getResponse())
                        , new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        mKnp = response.getResponse().get(position);
                        loadKNP(mKnp.id, index + 1, dialog);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Works like loadKNP over the tax-structure tree, storing each pick in mTaxStructure. An empty
     * level switches the same dialog to the KNP title and starts the KNP tree at its root. If the
     * very first level is empty, mTaxStructure keeps its earlier value.
     */
    private void loadTaxStructure(final int parent, final int index, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.toggleDataLoading(true);

        DictionaryData.getTaxAuthorityList(getContext(), mServicePrefix, parent, index
                , new Response.Listener<TaxEntityView.TaxStructureResponse>() {
            @Override
            public void onResponse(final TaxEntityView.TaxStructureResponse response) {
                dialog.toggleDataLoading(false);
                if (response.getResponse().size() == 0) {
                    dialog.setTitle(getContext().getString(R.string.knp));
                    loadKNP(0, 0, dialog);
                    return;
                }

                dialog.setItems(new ArrayList<TaxStructure>(response.getResponse())
                        , new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        mTaxStructure = response.getResponse().get(position);
                        loadTaxStructure(mTaxStructure.getId(), index + 1, dialog);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.toggleDataLoading(false);
                dialog.dismiss();
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * The builder reshapes the M_EDS post body and is also passed on to the certificate fragment
     * for the EDS route.
     */
    public void setPostBuilder(AppDetailsInterface builder) {
        mPostBuilder = builder;
    }

    /**
     * Reflects only the main chooser dialog, not the OK/Cancel variant.
     */
    public boolean isShowing() {
        return requestTypes != null && requestTypes.isShowing();
    }

    /**
     * Opens nothing when there is no callback or all three parameter getters return null.
     * Otherwise it builds both dialogs and shows requestTypes. Its show listener loads the
     * verification types for the IIN, and createList then decides which dialog carries the
     * choices.
     */
    public void openDialog() {


        if (mCallback != null && (mCallback.getParamsForOTP() != null || (mCallback.getParamsForEDS() != null
                || mCallback.getParamsForMSign() != null))) {
            new_requestTypes = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_OKCANCEL);
        new_requestTypes.setTitle(getContext().getString(R.string.title_choose_signing));
        new_requestTypes.setOKButtonLabel(R.string.sign);
        new_requestTypes.setCancelButtonLabel(R.string.cancel);

            requestTypes = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE);
            requestTypes.setTitle(getContext().getString(R.string.title_choose_signing));
            requestTypes.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // The types request starts from the show listener, so it runs only once the
                    // dialog is on screen and can show its loading state.
                    requestTypes.toggleDataLoading(true);

                    CertificateData.getVerificationTypes(getContext(), mServicePrefix
                            , mCallback.getIIN(), new Response.Listener<VerificationTypes>() {
                        @Override
                        public void onResponse(final VerificationTypes response) {
                            requestTypes.toggleDataLoading(false);
                            createList(response);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestTypes.toggleDataLoading(false);
                            // On failure the chooser closes before the error is reported, leaving
                            // no empty dialog behind.
                            requestTypes.dismiss();
                            GlobalUtils.handleHttpError(getContext(), error);
                        }
                    });
                }
            });
            requestTypes.show();
        }
    }

    /**
     * Closes the given dialog and sends the no-verification body. It then fetches the request
     * state for the returned number and opens the pay detail screen. Either failure turns the
     * loader off and reports the error.
     */
    private void startSendEdsEsc(final CustomDialog dialog) {
        dialog.dismiss();

        toggleLoader(true);

        CertificateData.sendEdsEsc(getContext(), mSendEdsCallback.getParamsForNoValidation(), mServicePrefix
                , new Response.Listener<RequestNumber>() {
            @Override
            public void onResponse(final RequestNumber response) {
                ServiceRequestData.getState(getContext(), mServicePrefix, response.requestNumber
                        , new Response.Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState requestState) {
                        toggleLoader(false);
                        changeToPayDetail(requestState, response.requestNumber);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toggleLoader(false);
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * With at most one type, the list goes into the OK/Cancel dialog, and OK acts on item 0. With
     * more types, the list fills requestTypes directly, which stays open.
     */
    private void createList(final VerificationTypes response) {

        if(response.getCount() <= 1) {
            new_requestTypes.setItems(new SignatureAdapter(getContext(), this, response)
                    , new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    new_requestTypes.dismiss();
                    // OTP keeps requestTypes because signByOTP shows its loader there. M_EDS
                    // reuses it for the phone list. EDS closes it, since the certificate fragment
                    // takes over.
                    if (adapterView.getItemAtPosition(position).equals(OTP))
                        signByOTP();
                    else if (adapterView.getItemAtPosition(position).equals(EDS)) {
                        signByCertificate();
                        requestTypes.dismiss();
                        new_requestTypes.dismiss();
                    } else if (adapterView.getItemAtPosition(position).equals(M_EDS))
                        getPhoneNumbers();
                }

            });
            new_requestTypes.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new_requestTypes.dismiss();
                    // A count of 0 leaves nothing to sign, so OK just closes both dialogs.
                    if (response.getCount() == 0) {
                        requestTypes.dismiss();
                        return;
                    }
                    // Item 0 is the only offered type here and is routed exactly as a list click
                    // would be.
                    if(response.getItemAt(0).equals(OTP))
                        signByOTP();
                    else if(response.getItemAt(0).equals(EDS)) {
                        signByCertificate();
                        requestTypes.dismiss();
                        new_requestTypes.dismiss();
                    }
                    else if(response.getItemAt(0).equals(M_EDS))
                        getPhoneNumbers();
                }
            });
            // Cancelling also closes requestTypes, which is still open behind this dialog.
            new_requestTypes.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    requestTypes.dismiss();
                    new_requestTypes.dismiss();
                }
            });
            new_requestTypes.show();
        } else {
            requestTypes.setItems(new SignatureAdapter(getContext(), this, response)
                    , new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Unlike the single-type branch, the dialog is not dismissed first, because
                    // the OTP and M_EDS routes reuse it.
                    if (adapterView.getItemAtPosition(position).equals(OTP))
                        signByOTP();
                    else if (adapterView.getItemAtPosition(position).equals(EDS)) {
                        signByCertificate();
                        requestTypes.dismiss();
                    } else if (adapterView.getItemAtPosition(position).equals(M_EDS))
                        getPhoneNumbers();
                }

            });
        }
    }

    /**
     * Reuses requestTypes to list the user's phones. A pick moves the same dialog on to that
     * phone's certificates.
     */
    private void getPhoneNumbers() {
        requestTypes.clearContentView();
        requestTypes.toggleDataLoading(true);
        MSignData.getPhoneNumbers(getContext(), mServicePrefix, new Response.Listener<UserPhones>() {
            @Override
            public void onResponse(final UserPhones response) {
                requestTypes.setTitle(getContext().getString(R.string.choose_phone_number_title));
                requestTypes.toggleDataLoading(false);
                requestTypes.setItems(response.phones, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        chooseCertificate(response.phones[position], requestTypes);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestTypes.toggleDataLoading(false);
                requestTypes.dismiss();
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }

    /**
     * Requires requestTypes to exist, which openDialog creates. The chooser shows a loader while
     * the code is generated, and either success path continues to the code entry dialog.
     */
    public void signByOTP() {

        requestTypes.toggleDataLoading(true);
        requestTypes.clearContentView();
        ServiceOTPData.genOTP(getContext(), mCallback.getParamsForOTP(), mServicePrefix, new Response.Listener<GenOTPResponse>() {
            @Override
            public void onResponse(GenOTPResponse response) {
                inputScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An empty (204) reply still means the code was sent
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    inputScreen();
                } else {
                    requestTypes.toggleDataLoading(false);
                    requestTypes.dismiss();
                    GlobalUtils.handleHttpError(getContext(), error);
                }
            }
        });
    }

    /**
     * Closes the chooser before the code entry dialog opens, so only one dialog is on screen.
     */
    private void inputScreen() {

        requestTypes.toggleDataLoading(false);
        requestTypes.dismiss();
        inputSMSCodeScreen();
    }

    /**
     * The dialog stays open with its loader while the code is sent and the request state fetched.
     * On success it closes and the pay detail screen opens. Any error closes it and reports the
     * error.
     */
    private void inputSMSCodeScreen() {
        final CustomDialog dialog = new CustomDialog(getContext(), CustomDialog.DIALOG_TYPE_CLOSE, R.layout.template_dialog_password_input);
        dialog.setTitle(R.string.otp_service_code_dialog_title);
        dialog.setMessage(R.string.service_otp_code);
        dialog.setCloseButtonLabel(R.string.title_continue);
        dialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(final CustomDialog dialog) {
                dialog.toggleDataLoading(true);
                // The code is read from the etPassword field of the password-input layout and sent
                // as typed, even when empty.
                String otpCode = ((EditText) dialog.findViewById(R.id.etPassword)).getText().toString();
                ServiceOTPData.sendOTP(getContext(), otpCode, mCallback.getParamsForOTP(), mServicePrefix
                        , new Response.Listener<OTPResponse>() {
                    @Override
                    public void onResponse(final OTPResponse response) {
                        final String requestNumber = response.requestNumber;
                        ServiceRequestData.getState(getContext(), mServicePrefix
                                , response.requestNumber, new Response.Listener<RequestState>() {
                            @Override
                            public void onResponse(RequestState requestState
                            ) {
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                                changeToPayDetail(requestState, requestNumber);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.toggleDataLoading(false);
                                dialog.dismiss();
                                GlobalUtils.handleHttpError(getContext(), error);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.toggleDataLoading(false);
                        dialog.dismiss();
                        GlobalUtils.handleHttpError(getContext(), error);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Builds a names array parallel to phone.certificates, so a click position indexes the same
     * certificate. A certificate without an alias shows "-".
     */
    private void chooseCertificate(final Phone phone, final CustomDialog dialog) {
        dialog.clearContentView();
        dialog.setTitle(getContext().getString(R.string.choose_certificate_alt));
        String[] names = new String[phone.certificates.length];
        for (int i = 0; i < phone.certificates.length; i++) {
            names[i] = phone.certificates[i].alias != null ? phone.certificates[i].alias : "-";
        }
        dialog.setItems(names, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The serial number is passed as a BigDecimal and turned into a plain string when
                // sent.
                signByMSign(phone.phone_number, phone.certificates[position].subject.certificateSerialNumber);
            }
        });
    }

    /**
     * Sends the M_EDS body for the chosen phone and certificate serial. A post builder, when set,
     * merges in the app details, tax node, KNP and cost first. A payable application opens the
     * payment gateway fragment with the returned transaction; any other goes on to fetch the
     * request state.
     */
    private void signByMSign(String phone_number, BigDecimal serialNumber) {

        boolean isPayable = false;

        toggleLoader(true);

        try {

            JSONObject postData = mCallback.getParamsForMSign();

            // Only a details response with appType PAYABLE counts as payable; null details mean
            // non-payable.
            isPayable = mAppDetails != null && mAppDetails.appType.equals("PAYABLE");
            if (mPostBuilder != null) {
                postData = mPostBuilder.getFullJsonPost(postData, mAppDetails, mTaxStructure, mKnp, mCost);
            }

            // An effectively final copy, so the anonymous listener can capture it.
            final boolean finalIsPayable = isPayable;
            MSignData.sendMSign(getContext(), postData, phone_number, serialNumber.toPlainString(), mServicePrefix
                    , new Response.Listener<RequestNumber>() {
                @Override
                public void onResponse(final RequestNumber response) {
                    if (finalIsPayable) {
                        DefaultServiceGatewayFragment fragment = DefaultServiceGatewayFragment.newInstance(response.transaction, mServicePrefix);
                        ((ActionBarActivity) getContext())
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
                    } else
                        getRequestState(response.requestNumber);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    toggleLoader(false);
                    GlobalUtils.handleHttpError(getContext(), error);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            toggleLoader(false);
        }
    }

    /**
     * Even when the state request fails, it navigates to pay detail with a null state, because the
     * request number already exists.
     */
    public void getRequestState(final String requestNumber) {
        ServiceRequestData.getState(getContext(), mServicePrefix, requestNumber
                , new Response.Listener<RequestState>() {
            @Override
            public void onResponse(final RequestState requestState) {
                toggleLoader(false);
                changeToPayDetail(requestState, requestNumber);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                changeToPayDetail(null, requestNumber);
            }
        });
    }

    /**
     * Replaces the container and adds to the back stack, so Back returns to the form.
     * commitAllowingStateLoss lets the commit run even after the activity saved its state, with
     * that commit possibly lost on restore.
     */
    private void changeToPayDetail(RequestState reqState, String reqNumber) {
        DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(reqState, reqNumber, mServicePrefix);
        ((ActionBarActivity) getContext())
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Fetches the XML to sign from the EDS parameters. It then opens the certificate fragment with
     * it and all the state gathered so far, including the payment selections.
     */
    public void signByCertificate() {
        toggleLoader(true);
        CertificateData.getXML(getContext(), mCallback.getParamsForEDS(), mServicePrefix, new Response.Listener<XmlTimestamp>() {
            @Override
            public void onResponse(XmlTimestamp xmlTimestamp) {
                toggleLoader(false);
                DefaultCertificateFragment fragment = DefaultCertificateFragment.newInstance(xmlTimestamp, mServicePrefix, mServiceName, mCallback.getIIN(), mAppDetails, mPostBuilder, mTaxStructure, mKnp, mCost);
                ((ActionBarActivity) getContext())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }


    /**
     * Must be set before a click for the details and payment path to run.
     */
    public void hasAppDetails(boolean flag) {
        this.hasAppDetails = flag;
    }

    /**
     * Called from SignatureAdapter when a type's info is tapped. It closes the OK/Cancel variant
     * and turns requestTypes into a help page. Back dismisses it and calls startProcess, which
     * runs the whole flow again, including any details request.
     */
    @Override
    public void onInfoClick(String typeInfo) {

        new_requestTypes.dismiss();

            requestTypes.clearContentView();
            requestTypes.setTitle(R.string.title_eds_instruction);
            // Only M_EDS has its own help text; OTP, EDS and any other value share
            // signatures_help.
            if (typeInfo.equals(OTP))
                requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help)));
            else if (typeInfo.equals(EDS))
                requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help)));
            else if (typeInfo.equals(M_EDS))
                requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help_msign)));
            else
                requestTypes.setMessage(Html.fromHtml(getContext().getString(R.string.signatures_help)));
            requestTypes.setCloseButtonLabel(R.string.title_button_back);
            requestTypes.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    startProcess();
                }
            });
    }

    /**
     * Exposes the service prefix to subclasses.
     */
    protected String getServiceID() {
        return mServicePrefix;
    }

    protected ButtonSignServiceInterface getCallback() {
        return mCallback;
    }

    /**
     * Anything other than OTP or EDS maps to the m_sign help string.
     */
    private int getSygnatureInfo(String type) {
        return type.equals(OTP) ? R.string.otp_help : type.equals(EDS) ? R.string.eds_help : R.string.m_sign_help;
    }

    /**
     * openDialog opens nothing when all three parameter getters return null. getParamsForEDS must
     * be non-null when app details are requested.
     */
    public interface ButtonSignServiceInterface {
        public JSONObject getParamsForOTP();

        public JSONObject getParamsForEDS();

        public JSONObject getParamsForMSign();

        public String getIIN();
    }

    /**
     * Provides the body sent by startSendEdsEsc.
     */
    public interface ButtonNoVerificationInterface {
        public JSONObject getParamsForNoValidation();
    }

    /**
     * Returns the body actually sent by the M_EDS route; a JSONException aborts that send.
     */
    public interface AppDetailsInterface {
        public JSONObject getFullJsonPost(JSONObject postData, AppDetails appDetails, TaxStructure taxStructure, Knp knp, float cost) throws JSONException;
    }

    /**
     * Gates each click while validation is enabled; a false result leaves the button doing
     * nothing.
     */
    public interface FormValidationInterface {
        public boolean isFormValid();
    }
}
