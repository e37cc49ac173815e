/*
 * Collects an SR.09 request (recipient, phone, email, address, text and attachments), signs it
 * with a certificate the user picks, submits it and then opens the payment-detail screen for the
 * returned request number. Each attachment takes two uploads. UploadFile posts the raw file and
 * gets back a hash XML and a document id. After the user picks a certificate and enters a
 * password, UploadHashedFile signs that XML, posts it and records the id pair in uploadedFiles.
 * Submission fetches an unsigned XML for getSignParameters, signs it in signServiceXml and resends
 * the parameters with signedXml filled in. The certificate path and password are shared fields, so
 * a value set for one signing step is reused by the other.
 */
package com.prilaro.kazakhstan.egov.fragment.sr09;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.CustomDialogAutoComplete;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.DefaultServicePayDetailFragment;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.fragment.ServiceInformationFragment;
import com.prilaro.kazakhstan.egov.logic.AccountData;
import com.prilaro.kazakhstan.egov.logic.CertificateData;
import com.prilaro.kazakhstan.egov.logic.CitizenData;
import com.prilaro.kazakhstan.egov.logic.DictionaryData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.ServiceRequestData;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.Address;
import com.prilaro.kazakhstan.egov.model.AddressSet;
import com.prilaro.kazakhstan.egov.model.CurrentUser;
import com.prilaro.kazakhstan.egov.model.EmailModel;
import com.prilaro.kazakhstan.egov.model.GovParticipant;
import com.prilaro.kazakhstan.egov.model.RequestNumber;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.XmlTimestamp;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFragment extends ServiceInformationFragment implements OnClickListener, TextWatcher {

    /**
     * Landline form: four digits in parentheses, then three two-digit groups, e.g. "(7172)
     * 12-34-56". The phone passes validation when it matches this pattern or the next one.
     */
    private final RegularExpression phoneNumberValidation = new RegularExpression("^\\([0-9]{4}\\) [0-9]{2}\\-[0-9]{2}\\-[0-9]{2}$");
    /**
     * Mobile form: three digits in parentheses, then groups of three, two and two, e.g. "(701)
     * 234-56-78". Both forms hold ten digits, which getSignParameters sends without punctuation.
     */
    private final RegularExpression phoneMobileNumberValidation = new RegularExpression("^\\([0-9]{3}\\) [0-9]{3}\\-[0-9]{2}\\-[0-9]{2}$");

    private ButtonWithLoader mContinueButton;
    private ButtonWithLoader mAddFileButton;
    private MGOVPicker mRecipientPicker;
    private CustomDialogAutoComplete mRecipientDialog;
    /**
     * Set from the chosen participant's member field. validateForm requires it to be non-empty,
     * and getSignParameters sends it as correspondentId.
     */
    private String mCorrespondentId;

    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText mAddressEditText;
    private EditText mContentsEditText;

    private TextView mFullName;
    private TextView emptyList;
    private ProgressBar mProgressBarGetName;
    private ProgressDialog mProgressDialog;

    /**
     * Attached files in display order. The list runs parallel to mRemoveButtonList and to the file
     * rows in mFilesLayout. addFile and changeViewState cap it at six.
     */
    private ArrayList<File> mFilesToSend;

    /**
     * Maps the document id returned by UploadFile to the id returned by UploadHashedFile for its
     * signed hash. getSignParameters sends each pair as one files entry.
     */
    private HashMap<String, String> uploadedFiles = new HashMap<>();
    /**
     * Hold the latest UploadFile reply and file name until the certificate chooser returns. The
     * password dialog then hands them to UploadHashedFile.
     */
    private String mLastUploadedFileName = "";
    private String mLastUploadedFileId = "";
    private String mLastUploadedFileXml = "";

    /**
     * unsignedXml comes from CertificateData.getXML. signedXml stays empty until signServiceXml
     * succeeds, and getSignParameters sends an explicit null while it is empty.
     */
    private String unsignedXml = "";
    private String signedXml = "";
    /**
     * Shared by request signing and attachment signing. When both are non-empty, Continue signs at
     * once without asking for a certificate. signServiceXml clears the password after a failure,
     * so the next Continue opens the chooser again.
     */
    private String mCertificatePassword = "";
    private String mCertificatePath = "";

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. They stand for:
     * picking an attachment, picking a certificate to sign an attachment's hash, and picking a
     * certificate to sign the request.
     */
    private static final int RESULT_CODE_FILE = 20;
    private static final int RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING = 30;
    private static final int RESULT_CERTIFICATE_PATH_FOR_SIGNING = 40;

    /**
     * One remove icon per attached file, kept so changeViewState can switch all of them on or off
     * together.
     */
    private ArrayList<ImageView> mRemoveButtonList = new ArrayList<>();
    private LinearLayout mFilesLayout;

    /**
     * mViewState is the last value passed to changeViewState and sets the initial state of new
     * remove icons. isContinueEnabled holds validateForm's last verdict, so changeViewState never
     * enables a Continue button the form check turned off.
     */
    private boolean mViewState = true;
    private boolean isContinueEnabled = false;

    /**
     * Kept so onDestroyView can cancel uploads still running when the view is torn down.
     */
    private UploadHashedFile mUploadHashedFileTask;
    private UploadFile mUploadFileTask;

    public static RequestFragment newInstance(Bundle arguments) {
        RequestFragment markFragment = new RequestFragment();
        markFragment.setArguments(arguments);
        return markFragment;
    }

    /**
     * Creates the recipient dialog and a loading dialog, inflates and wires the form, and
     * registers this fragment as the watcher for the contents, email and address fields. The phone
     * field gets its own watcher in onResume. The phone is prefilled from the stored MSISDN in the
     * masked format, then the user and address lookups start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecipientDialog = new CustomDialogAutoComplete(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        mRecipientDialog.setOnCloseListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecipientDialog.clearAutoComplete();
                mRecipientDialog.dismiss();
            }
        });
        // ProgressDialog.show displays the dialog right away. onViewCreated shows it again, and
        // the participant callbacks dismiss it.
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_popup));

        View rootView = inflater.inflate(R.layout.fragment_service_sr_09_request, container, false);
        mProgressBarGetName = (ProgressBar) rootView.findViewById(R.id.progressBarGetName);

        mFilesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutsFiles);
        emptyList = (TextView) rootView.findViewById(R.id.emptyList);

        mFullName = (TextView) rootView.findViewById(R.id.full_name);

        mAddressEditText = (EditText) rootView.findViewById(R.id.editTextAddress);
        mEmailEditText = (EditText) rootView.findViewById(R.id.editTextEmail);
        mPhoneEditText = (EditText) rootView.findViewById(R.id.editTextPhone);
        mContentsEditText = (EditText) rootView.findViewById(R.id.editTextContents);

        mAddFileButton = (ButtonWithLoader) rootView.findViewById(R.id.add_file);
        mAddFileButton.setOnClickListener(this);

        mContinueButton = (ButtonWithLoader) rootView.findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(this);

        mRecipientPicker = (MGOVPicker) rootView.findViewById(R.id.recipient_picker);
        mRecipientPicker.bindDialog(mRecipientDialog);

        mFilesToSend = new ArrayList<>();
        mContentsEditText.addTextChangedListener(this);
        mEmailEditText.addTextChangedListener(this);
        mAddressEditText.addTextChangedListener(this);
        // Runs once while the fields are still empty, so Continue starts disabled.
        validateForm();

        String phoneNumber = SharedPreferencesUtils.getMsisdn(getActivity());
        mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(phoneNumber));
        updateCurrentUser();
        return rootView;
    }

    /**
     * Shows a spinner in place of the full name while UserData loads it. On error the name falls
     * back to the first and last name from shared preferences. It also requests the account
     * addresses and puts the last one in the list into the address field. A null or empty list
     * leaves the field unchanged.
     */
    private void updateCurrentUser() {
        mProgressBarGetName.setVisibility(View.VISIBLE);
        mFullName.setVisibility(View.GONE);
        mFullName.setText("");
        UserData.getCurrentUser(getActivity(), getServicePrefix(), new Listener<CurrentUser>() {
            @Override
            public void onResponse(CurrentUser response) {
                mFullName.setText(response.fullName);
                mProgressBarGetName.setVisibility(View.GONE);
                mFullName.setVisibility(View.VISIBLE);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mFullName.setText(SharedPreferencesUtils.getFirstName(getActivity()) +
                        " " + SharedPreferencesUtils.getLastName(getActivity()));
                mProgressBarGetName.setVisibility(View.GONE);
                mFullName.setVisibility(View.VISIBLE);
            }
        });

        AccountData.requestAddresses(getActivity(), new Listener<AddressSet>() {
            @Override
            public void onResponse(AddressSet addressSet) {
                if (addressSet != null && addressSet.addressList != null && addressSet.addressList.length > 0) {
                    final Address address = addressSet.addressList[addressSet.addressList.length -1];
                    // Posted to the view's queue. Setting the text also re-runs validateForm
                    // through the address watcher.
                    mAddressEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            mAddressEditText.setText(address.getString(getActivity()));
                        }
                    });
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Prefills the email and loads the recipient list. The loading dialog stays up until the
     * participants call returns either way.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Loading email automatically
        CitizenData.getEmail(getActivity(), new Listener<EmailModel>() {
            @Override
            public void onResponse(EmailModel response) {
                // The email is set only when the response code is 100. Any other code leaves the
                // field for the user to fill in.
                if(response.responseInfo.code == 100)
                    mEmailEditText.setText(response.contact.value);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });

        //Loading recipients
        mProgressDialog.show();
        DictionaryData.getParticipants(getActivity(), getServicePrefix(), new Listener<GovParticipant[]>() {

            @Override
            public void onResponse(GovParticipant[] response) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // The picker is enabled once the dialog has participants to show.
                mRecipientPicker.setEnabled(true);
                mRecipientDialog.setItems(response, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> AdapterView, View view, int pos, long id) {
                        mRecipientDialog.clearAutoComplete();
                        GovParticipant participant = (GovParticipant) AdapterView.getItemAtPosition(pos);
                        mRecipientPicker.setText(participant.toString());
                        // member is what the server receives as correspondentId; the picker text
                        // is only for display. validateForm runs again because the recipient is
                        // one of its conditions.
                        mCorrespondentId = participant.member;
                        validateForm();

                        mRecipientDialog.dismiss();
                    }
                });
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Cancels Volley requests tagged with this service's prefix and any upload task still running.
     * Cancelling an AsyncTask with cancel(true) stops onPostExecute from running against views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        mContentsEditText.removeTextChangedListener(this);
        super.onDestroyView();
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(getServicePrefix());
        if(mUploadFileTask != null && !mUploadFileTask.isCancelled()) {
            mUploadFileTask.cancel(true);
        }
        if(mUploadHashedFileTask != null && !mUploadHashedFileTask.isCancelled()) {
            mUploadHashedFileTask.cancel(true);
        }
    }

    /**
     * Pairs with onResume, so the phone watcher is attached only while the fragment is resumed and
     * is never added twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPhoneEditText.removeTextChangedListener(mPhoneTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
    }

    @Override
    public String getServicePrefix() {
        return ServicePrefixEnum.SR_09.get();
    }

    /**
     * Add file locks the form and opens FileChooser for any file type; the result arrives as
     * RESULT_CODE_FILE. Continue rechecks the phone and address, then asks the server for the
     * unsigned request XML built from getSignParameters.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_file:
                changeViewState(false);
                mAddFileButton.toggleLoader(true);
                Intent intent = new Intent(getActivity(), FileChooser.class)
                        .putExtra(ExtrasUtils.EXTRA_ALL_FILES, true);
                startActivityForResult(intent, RESULT_CODE_FILE);
                break;
            case R.id.continue_button:
                // Fails when the phone matches neither pattern. Returning before changeViewState
                // leaves the form editable.
                if (!phoneNumberValidation.matches(mPhoneEditText.getText().toString()) &&
                        !phoneMobileNumberValidation.matches(mPhoneEditText.getText().toString())) {
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_contract_form_k1003), getActivity());
                    return;
                }
                if (TextUtils.isEmpty(mAddressEditText.getText().toString().trim())) {
                    GlobalUtils.showErrorDialog(getResources().getString(R.string.not_valid_address_form), getActivity());
                    return;
                }

                changeViewState(false);
                mContinueButton.toggleLoader(true);
                // While signedXml is empty the parameters carry signedXml as null. The xml in the
                // reply becomes unsignedXml, the input for signServiceXml.
                CertificateData.getXML(getActivity(), getSignParameters(), getServicePrefix(), new Listener<XmlTimestamp>() {

                    @Override
                    public void onResponse(XmlTimestamp response) {
                        unsignedXml = response.xml;
                        // Without a stored certificate path and password, the user picks a
                        // certificate first and signing continues in onActivityResult under
                        // RESULT_CERTIFICATE_PATH_FOR_SIGNING. Otherwise signing starts at once
                        // with the stored values.
                        if (mCertificatePath.equals("") || mCertificatePassword.equals("")) {
                            Intent intent = new Intent(getActivity(), FileChooser.class);
                            startActivityForResult(intent, RESULT_CERTIFICATE_PATH_FOR_SIGNING);
                            Toast.makeText(getActivity(), R.string.choose_certificate_to_sign, Toast.LENGTH_LONG).show();
                        } else {
                            signServiceXml();
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changeViewState(true);
                        mContinueButton.toggleLoader(false);
                        // A 404 is shown as the service being temporarily unavailable. Any other
                        // failure, including one with no network response, goes through the shared
                        // HTTP error handler.
                        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            GlobalUtils.showErrorDialog(getString(R.string.service_temporarily_unavailable), getActivity());
                        }
                        else {
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Locks or unlocks the email, phone, recipient and contents inputs, Add file, Continue and
     * every remove icon while a chooser or network step runs. The address field is not included.
     * Add file stays disabled at six files even when state is true: with five files it turns on,
     * with six it stays off.
     */
    private void changeViewState(boolean state) {
        mViewState = state;
        mEmailEditText.setEnabled(state);
        mPhoneEditText.setEnabled(state);
        mRecipientPicker.setEnabled(state);
        mContentsEditText.setEnabled(state);
        mAddFileButton.setEnabled(state && mFilesToSend.size() < 6);
        // НЕ ВКЛЮЧАТЬ КНОПКУ ПОДТВЕРЖДЕНИЯ, ЕСЛИ ОНА БЫЛА ВЫКЛЮЧЕНА РАНЕЕ
        if(isContinueEnabled)
            mContinueButton.setEnabled(state);
        for(ImageView child : mRemoveButtonList) {
            child.setEnabled(state);
        }
    }

    /**
     * Closes the stream if there is one and ignores any IOException. Used for cleanup on the
     * upload error paths.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the reply line by line and joins the lines with the line breaks dropped, then closes
     * the stream. On a read error it returns whatever was read up to that point.
     */
    private String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Removes a file by name from the three parallel lists: the files, the remove icons and the
     * row views. The first file with that name is removed, so of two equal names from different
     * folders the earlier one goes. Add file is re-enabled because the count is now below six.
     * With no files left, the empty text shows and Continue is disabled.
     */
    private void removeFile(String name) {
        int pos = 0;
        for (File f : mFilesToSend) {
            if (f.getName().equals(name)) {
                break;
            }
            pos++;
        }
        mFilesToSend.remove(pos);
        mRemoveButtonList.remove(pos);
        // List position pos maps to child pos + 1 of mFilesLayout, so the rows are offset by one
        // child.
        mFilesLayout.removeViewAt(pos + 1);
        mAddFileButton.setEnabled(true);
        if (mFilesToSend.size() == 0) {
            emptyList.setVisibility(TextView.VISIBLE);
            mContinueButton.setEnabled(false);
        }
    }

    /**
     * Compares absolute paths. The same file picked twice counts as a duplicate, while equal names
     * in different folders do not.
     */
    private boolean fileExists(File newFile) {
        boolean exists = false;
        for(File file : mFilesToSend) {
            if(file.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * For a duplicate, shows a toast and unlocks the form without adding anything. Otherwise it
     * builds a row with the file name and a remove icon and appends it to the layout and to both
     * lists in the order removeFile relies on. It then hides the empty text and disables Add file
     * once the sixth file is in.
     */
    private void addFile(File f) {
        if(fileExists(f)) {
            Toast.makeText(getActivity(), getString(R.string.file_already_exists), Toast.LENGTH_LONG).show();
            changeViewState(true);
            mAddFileButton.toggleLoader(false);
            validateForm();
        }
        else {
            final LinearLayout newLinearLayout = new LinearLayout(getActivity());

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            newLinearLayout.setLayoutParams(params);
            newLinearLayout.setPadding(10, 10, 10, 10);
            newLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

            final TextView fileName = new TextView(getActivity());
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f);
            fileName.setLayoutParams(layoutParams);

            fileName.setText(f.getName());

            final ImageView imgViewRemove = new ImageView(getActivity());
            // Takes mViewState, so an icon added while the form is locked starts disabled as well.
            imgViewRemove.setEnabled(mViewState);
            imgViewRemove.setImageResource(R.drawable.close);
            imgViewRemove.setPadding(10, 10, 10, 10);
            imgViewRemove.setVisibility(ImageView.GONE);

            final String fileNameStr = f.getName();

            // Captures the name rather than an index, because positions shift as other files are
            // removed.
            imgViewRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFile(fileNameStr);
                }
            });

            mRemoveButtonList.add(imgViewRemove);

            newLinearLayout.addView(fileName);
            newLinearLayout.addView(imgViewRemove);

            mFilesLayout.addView(newLinearLayout);

            mFilesToSend.add(f);
            emptyList.setVisibility(TextView.GONE);
            if(mFilesToSend.size() == 6) {
                mAddFileButton.setEnabled(false);
            }
        }
    }

    /**
     * Continues the flows started by the three choosers. RESULT_OK handles a picked attachment, or
     * a picked certificate followed by a password dialog for attachment or request signing.
     * RESULT_CANCELED unlocks the form, and for attachment signing it also drops the file just
     * added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_FILE:

                    File file = new File(data.getStringExtra("FilePath"));
                    // File.length is in bytes. Files of 5,000,000 bytes or more are refused before
                    // any upload; e.g. a 4,999,999-byte file passes.
                    if (file.length() < 5000000) {
                        // A duplicate is not uploaded again, but addFile is still called so it can
                        // show the duplicate toast and unlock the form.
                        if (!fileExists(file)) {
                            mUploadFileTask = new UploadFile(data.getStringExtra("FilePath"));
                            mUploadFileTask.execute();
                        }
                        addFile(new File(data.getStringExtra("FilePath")));
                    } else {
                        changeViewState(true);
                        mAddFileButton.toggleLoader(false);
                        GlobalUtils.showErrorDialog(getString(R.string.error_file_size), getActivity());
                    }

                    break;
                case RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING:
                    // The password dialog stores the password and starts UploadHashedFile with the
                    // last upload's hash XML, name and id. An empty password shows an error and
                    // leaves the dialog open.
                    mCertificatePath = data.getStringExtra("FilePath");
                    final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE,
                            R.layout.template_dialog_password_input);
                    dialog.setTitle(R.string.certificate_password_dialog_title);
                    dialog.setMessage(R.string.certificate_password);
                    dialog.setCloseButtonLabel(R.string.sign);
                    dialog.setOnCloseListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.toggleDataLoading(true);
                            mCertificatePassword = ((EditText) dialog.findViewById(R.id.etPassword)).getText().toString();
                            if (mCertificatePassword != null && !mCertificatePassword.equals("")) {
                                InputMethodManager keyboard = (InputMethodManager)
                                        getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                mUploadHashedFileTask = new UploadHashedFile(mLastUploadedFileXml, mLastUploadedFileName, mLastUploadedFileId);
                                mUploadHashedFileTask.execute();
                                dialog.dismiss();
                                dialog.toggleDataLoading(false);
                            } else {
                                dialog.toggleDataLoading(false);
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                            }
                        }
                    });

                    // Cancelling the password dialog only unlocks the form; the attached row stays
                    // in the list.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            changeViewState(true);
                            mAddFileButton.toggleLoader(false);
                        }
                    });
                    dialog.show();
                    break;
                case RESULT_CERTIFICATE_PATH_FOR_SIGNING:
                    // Same dialog as above, but a non-empty password goes straight to
                    // signServiceXml, which signs the unsignedXml fetched on Continue.
                    mCertificatePath = data.getStringExtra("FilePath");
                    final CustomDialog signDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE,
                            R.layout.template_dialog_password_input);
                    signDialog.setTitle(R.string.certificate_password_dialog_title);
                    signDialog.setMessage(R.string.certificate_password);
                    signDialog.setCloseButtonLabel(R.string.sign);
                    signDialog.setOnCloseListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            signDialog.toggleDataLoading(true);
                            mCertificatePassword = ((EditText) signDialog.findViewById(R.id.etPassword)).getText().toString();
                            if (mCertificatePassword != null && !mCertificatePassword.equals("")) {
                                InputMethodManager keyboard = (InputMethodManager)
                                        getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                signServiceXml();
                                signDialog.dismiss();
                                signDialog.toggleDataLoading(false);
                            } else {
                                signDialog.toggleDataLoading(false);
                                GlobalUtils.showErrorDialog(getActivity().getString(R.string.certificatePassError), getActivity());
                            }
                        }
                    });

                    // Cancelling here ends the Continue flow and takes the loader off the button.
                    signDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            changeViewState(true);
                            mContinueButton.toggleLoader(false);
                        }
                    });
                    signDialog.show();
                    break;
            }
        }
        else if(resultCode == FragmentActivity.RESULT_CANCELED) {
            // Backing out of the certificate chooser for the request ends the Continue flow and
            // unlocks the form.
            if(requestCode == RESULT_CERTIFICATE_PATH_FOR_SIGNING) {
                changeViewState(true);
                mContinueButton.toggleLoader(false);
            }
            else if(requestCode == RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING) {
                // Backing out of the certificate chooser for an attachment undoes that attachment.
                // The uploadedFiles entry for the last upload id is dropped, and the last row is
                // removed; addFile always appends at the end.
                uploadedFiles.remove(mLastUploadedFileId);
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                changeViewState(true);
                mAddFileButton.toggleLoader(false);
            }
            else if(requestCode == RESULT_CODE_FILE) {
                changeViewState(true);
                mAddFileButton.toggleLoader(false);
            }
        }
    }

    /**
     * Enables Continue only when the email, contents and address are non-blank, a recipient is
     * chosen and the phone matches one of the two patterns. The number of attachments is not
     * checked here. The result is copied to isContinueEnabled for changeViewState.
     */
    private void validateForm() {
        mContinueButton.setEnabled(false);
        boolean enabled = mEmailEditText.getText().toString().trim().length() > 0 &&
                !TextUtils.isEmpty(mContentsEditText.getText().toString().trim()) &&
                !TextUtils.isEmpty(mCorrespondentId) && !TextUtils.isEmpty(mAddressEditText.getText().toString().trim()) &&
                (phoneNumberValidation.matches(mPhoneEditText.getText().toString()) ||
                        phoneMobileNumberValidation.matches(mPhoneEditText.getText().toString()));
        mContinueButton.setEnabled(enabled);
        isContinueEnabled = mContinueButton.isEnabled();
    }

    private boolean isEmpty(TextView et) {
        return et.getText().toString().trim().equals("");
    }

    /**
     * Shared by the contents, email and address fields; any edit re-runs the whole check.
     */
    @Override
    public void afterTextChanged(Editable s) {
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no code to execute here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no code to execute here
    }

    /**
     * Signs primary request xml
     */
    private void signServiceXml() {
        // Signs unsignedXml with the stored certificate and password. Any exception is treated as
        // a wrong password: the password is cleared so the next Continue opens the certificate
        // chooser again, and the form is unlocked.
        try {
            signedXml = GlobalUtils.signXML(unsignedXml, mCertificatePath, mCertificatePassword);
        } catch (Exception e) {
            e.printStackTrace();
            mCertificatePassword = "";
            changeViewState(true);
            mContinueButton.toggleLoader(false);
            GlobalUtils.showErrorDialog(getString(R.string.certificatePassError), getActivity());
            return;
        }

        // Resends the request parameters, now with signedXml, and gets back a request number. It
        // then fetches that request's state and replaces this screen with the payment details.
        // Each failure unlocks the form and reports the error.
        CertificateData.sendSignedXML(getActivity(), getSignParameters(), getServicePrefix(), new Listener<RequestNumber>() {

            @Override
            public void onResponse(RequestNumber response) {
                final String requestNumber = response.requestNumber;
                // getting current state and pay dialog display

                ServiceRequestData.getState(getActivity(), getServicePrefix(), response.requestNumber, new Listener<RequestState>() {
                    @Override
                    public void onResponse(RequestState response) {
                        changeViewState(true);
                        DefaultServicePayDetailFragment fragment = DefaultServicePayDetailFragment.newInstance(response, requestNumber, getServicePrefix());

                        // addToBackStack(null) keeps this form reachable with Back.
                        // commitAllowingStateLoss lets the replacement go through even after the
                        // activity has saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changeViewState(true);
                        mContinueButton.toggleLoader(false);
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                changeViewState(true);
                mContinueButton.toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }

    /**
     * Creates JSON object for request params
     *
     * @return JSON
     */
    private JSONObject getSignParameters() {
        // Builds the body used both to fetch the unsigned XML and to send the signed one. A
        // JSONException is only logged, and the partly filled object is still returned.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("declarantUin", SharedPreferencesUtils.getIin(getActivity()));
            jObject.put("correspondentId", mCorrespondentId);
            jObject.put("documentType", 0);
            jObject.put("address", mAddressEditText.getText().toString().trim());
            jObject.put("email", mEmailEditText.getText().toString());
            // Keeps digits only, e.g. "(701) 234-56-78" becomes "7012345678".
            jObject.put("phone", mPhoneEditText.getText().toString().replaceAll("[^0-9]", ""));
            // In org.json, putting a Java null removes the key, so juridicalInternalNumber is left
            // out of the body. signedXml below uses JSONObject.NULL to send an explicit null
            // instead.
            jObject.put("juridicalInternalNumber", null);
            jObject.put("summary", mContentsEditText.getText().toString());
            if (signedXml.equals(""))
                jObject.put("signedXml", JSONObject.NULL);
            else
                jObject.put("signedXml", signedXml);

            JSONArray files = new JSONArray();

            // One entry per signed attachment, pairing the upload id with its signed-hash id.
            // HashMap iteration gives no fixed order for the array.
            for(String key : uploadedFiles.keySet()) {
                JSONObject file = new JSONObject();
                file.put("fileIdentifier", key);
                file.put("singFileIdentifier", uploadedFiles.get(key));
                files.put(file);
            }

            jObject.put("files", files);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Attached in onResume and detached in onPause.
     */
    private TextWatcher mPhoneTextWatcher = new PhoneTextWatcher();

    /**
     * Keeps the phone field in the masked format while the user types. beforeTextChanged records
     * the old length and how many characters are being inserted. afterTextChanged detaches this
     * watcher while it reformats, so its own rewrite is not treated as new input, then reattaches
     * it and revalidates.
     */
    private class PhoneTextWatcher implements TextWatcher{

        /**
         * len is the text length before the edit and feeds the incremental formatter.
         * mVerifChanges is the number of characters the edit inserts.
         */
        int len=0;
        private int mVerifChanges;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            validateForm();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            String str = mPhoneEditText.getText().toString();
            len = str.length();
            mVerifChanges = after;

        }

        @Override
        public void afterTextChanged(Editable s) {

            String str = mPhoneEditText.getText().toString();

            mPhoneEditText.removeTextChangedListener(mPhoneTextWatcher);

            // An edit inserting more than two characters at once, such as a paste, reformats the
            // whole string. One or two typed characters are formatted incrementally using the old
            // length. E.g. pasting ten digits gives after = 10 and takes the first branch.
            if (mVerifChanges == 10 || mVerifChanges > 2){
                mPhoneEditText.setText(GlobalUtils.phonePlainText2REGEX(str));
            }
            else {
                GlobalUtils.inputPhonePretty(str, s, len);
            }

            mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
            validateForm();
        }

    };

    /**
     * Alert shown by UploadHashedFile when signing or the signed-hash upload fails.
     */
    private void showErrorDialog(String message) {
        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);

        dialog.setTitle(R.string.title_alert);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Runs off the main thread. It signs an attachment's hash XML with the stored certificate and
     * posts it as multipart form data. On success, onPostExecute records the returned documentId
     * in uploadedFiles under the original upload's id.
     */
    class UploadHashedFile extends AsyncTask<Void, Void, String> {

        String xmlToSign;
        String fileName;
        private String fileId;

        public UploadHashedFile(String xmlToSign, String fileName, String fileId) {
            this.xmlToSign = xmlToSign;
            this.fileName = fileName;
            this.fileId = fileId;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // The session token serves as the multipart boundary and as the X-Egov-Mobile-Sso
            // header value.
            String boundary = SharedPreferencesUtils.getToken(getActivity());
            int maxBufferSize = 1024 * 1024;

            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            try {
                ByteArrayInputStream fileInputStream;
                // Signing happens on the background thread. A wrong password or any other signing
                // error throws into the catch below and yields an empty result.
                xmlToSign = GlobalUtils.signXML(xmlToSign, mCertificatePath, mCertificatePassword);
                fileInputStream = new ByteArrayInputStream(xmlToSign.getBytes());

                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/SR.09/rest/documents/upload-hashed-file");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + lineEnd);
                outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // Read file data and write it into form...
                bytesAvailable = fileInputStream.available();
                // For a ByteArrayInputStream, available() is the exact unread count, so data goes
                // out in chunks of at most 1,048,576 bytes. E.g. 2,500,000 bytes are written as
                // 1,048,576, 1,048,576 and 402,848; then available() is 0, read returns 0 and the
                // loop ends.
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes(lineEnd);

                // Upload POST Data
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The second part carries the document name as plain text. The closing boundary
                // below ends with two extra hyphens, which ends the multipart body.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(fileName);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // getInputStream sends the request and throws on an HTTP error status, which also
                // ends in the catch.
                InputStream inputStream = connection.getInputStream();
                result = convertStreamToString(inputStream);

                fileInputStream.close();
                inputStream.close();
                outputStream.flush();
                outputStream.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                // An empty string is the failure signal that onPostExecute checks for.
                result = "";
                closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty result is parsed as JSON for its documentId. An empty one means signing
            // or upload failed: the last attached row is removed and an alert is shown. In both
            // cases the form is unlocked.
            if(!result.equals("")) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jObject = jsonParser.parse(result).getAsJsonObject();
                // Keyed by the id from UploadFile, so getSignParameters can pair the document with
                // its signed hash.
                uploadedFiles.put(fileId, jObject.get("documentId").getAsString());
                Log.v("file upload result",  result);
            }
            else {
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                showErrorDialog(getString(R.string.certificatePassError));
                Log.e("error", "error occured while sending hashed xml");
            }

            changeViewState(true);
            mAddFileButton.toggleLoader(false);
        }
    }

    /**
     * Posts the picked file as multipart form data to the plain upload endpoint. The reply's
     * hashXml and documentId are kept, and the certificate chooser opens so the hash can be
     * signed.
     */
    class UploadFile extends AsyncTask<Void, Void, String> {

        private String filepath;
        private String fileName;

        public UploadFile(String filepath) {
            this.filepath = filepath;
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            int  bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = SharedPreferencesUtils.getToken(getActivity());
            int maxBufferSize = 1024 * 1024;

            FileInputStream fileInputStream = null;
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            try {
                File file = new File(filepath);
                // Stored on the task so onPostExecute can pass the same name on for the hashed
                // upload.
                fileName = file.getName();
                Log.v("upload file name", fileName);
                fileInputStream = new FileInputStream(file);

                URL url = new URL(UrlEnum.SERVICES_BASE_PATH.get() + "/SR.09/rest/documents/upload");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("code", SecurityUtils.encryptIin(getActivity()));
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(getActivity()));

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + lineEnd);
                outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                outputStream.writeBytes(lineEnd);

                // Read file data and write it into form...
                bytesAvailable = fileInputStream.available();
                // Same chunking as the hashed upload. For a file stream, available() is only an
                // estimate, and the loop ends when read returns 0 or -1.
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"document-name\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(fileName);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                InputStream inputStream = connection.getInputStream();
                result = convertStreamToString(inputStream);

                fileInputStream.close();
                inputStream.close();
                outputStream.flush();
                outputStream.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                result = "";
                // Closes both streams here because the error can strike before the normal close
                // calls run.
                closeQuietly(fileInputStream);
                closeQuietly(outputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null && !result.equals("")) {
                Log.v("file upload result", result);
                JsonParser parser = new JsonParser();
                JsonObject jObject = parser.parse(result).getAsJsonObject();
                mLastUploadedFileXml = jObject.get("hashXml").getAsString();
                mLastUploadedFileId = jObject.get("documentId").getAsString();
                mLastUploadedFileName = fileName;
                // The chooser result arrives as RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING and leads
                // to the password dialog in onActivityResult.
                startActivityForResult(new Intent(getActivity(), FileChooser.class), RESULT_CERTIFICATE_PATH_FOR_FILE_SIGNING);

                changeViewState(true);
                mAddFileButton.toggleLoader(false);
                validateForm();
            }
            else {
                Log.v("fail to upload file", "");
                // Removes the most recently appended row, which onActivityResult added through
                // addFile for this upload.
                removeFile(mFilesToSend.get(mFilesToSend.size() - 1).getName());
                changeViewState(true);
                mAddFileButton.toggleLoader(false);

                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
            }
        }
    }
}
