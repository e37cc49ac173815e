/*
 * Lets the user pick a local file and a document type from a server-supplied type tree, then
 * uploads the file Base64-encoded to the electronic storage passed in the arguments. That storage
 * supplies the size limit, which is both shown on screen and checked when a file is picked. Type
 * selection walks the tree inside one dialog: picking a node with children fetches that node's
 * children, and only picking a leaf fills the picker. Dismissing the dialog without a leaf
 * restarts from the root code. The save button checks the file, the name and a leaf type before
 * posting, and a successful post leaves the screen through back navigation.
 */
package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.components.MGOVPicker;
import com.prilaro.kazakhstan.egov.fragment.FileChooser;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.ElectronicStorageData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicDocumentTypeInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorage;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorageDocumentType;
import com.prilaro.kazakhstan.egov.model.electronic_storage.UploadFileInfo;
import com.prilaro.kazakhstan.egov.utils.Base64;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class ElectronicStorageDocumentUploadFragment extends BaseElectronicStorageFragment implements View.OnClickListener {
    private static final String TAG = "ElectronicStorage";
    /**
     * Type code requested when nothing is selected, so load() fetches the top level of the type
     * tree.
     */
    private final String DOCUMENT_TYPE_ROOT = "core";
    private Button mButtonFileChoose;
    private ButtonLoginWithLoader mButtonSave;
    private TextView mFileTypeWarning;
    private TextView mFileWarning;
    private TextView mFileSizeWarning;
    private TextView mFileValidityWarning;
    private TextView mFileSizeMax;

    private MGOVPicker mFileTypePicker;
    private CustomDialog mFileTypeCustomDialog;

    private EditText mFileNameEditText;
    /**
     * Set only when a picked file passes the size check; the extension is stored separately and
     * re-appended when uploading.
     */
    private String mFilePath;
    private String mFileExtension;

    /**
     * Request code that matches the file chooser launch in openFileChooser() to its result in
     * onActivityResult().
     */
    private static final int RESULT_CODE_FILE = 20;

    /**
     * Currently chosen node of the type tree, or null for the root. While the user is still
     * navigating it can hold a node with children, so callers test hasChildren to know whether a
     * leaf was chosen.
     */
    private ElectronicStorageDocumentType mUploadDocumentType;

    private ElectronicStorage mElectronicStorage;

    /**
     * True from the start of load() until either of its callbacks runs; setDialogItems() reads it
     * to ignore clicks during a fetch.
     */
    private boolean loading;

    /**
     * onCreate() casts this argument without a check, so the fragment must be created through this
     * method, which also lets the storage survive fragment recreation.
     */
    public static ElectronicStorageDocumentUploadFragment newInstance(ElectronicStorage electronicStorage) {
        ElectronicStorageDocumentUploadFragment fragment = new ElectronicStorageDocumentUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("electronicStorage", electronicStorage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android re-creates fragments through this no-argument constructor and restores the arguments
     * bundle itself.
     */
    public ElectronicStorageDocumentUploadFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mElectronicStorage = (ElectronicStorage) getArguments().getSerializable("electronicStorage");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_electronic_storage_document_upload, container, false);

        mButtonFileChoose = (Button) rootView.findViewById(R.id.file_choose);
        mButtonSave = (ButtonLoginWithLoader) rootView.findViewById(R.id.file_saved);
        mFileTypePicker = (MGOVPicker) rootView.findViewById(R.id.file_type_picker);
        mFileNameEditText = (EditText) rootView.findViewById(R.id.file_name);
        mFileWarning = (TextView) rootView.findViewById(R.id.file_name_warning);
        mFileSizeWarning = (TextView) rootView.findViewById(R.id.file_size_warning);
        mFileValidityWarning = (TextView) rootView.findViewById(R.id.file_name_validity_warning);
        mFileTypeWarning = (TextView) rootView.findViewById(R.id.file_type_warning);
        mFileSizeMax = (TextView) rootView.findViewById(R.id.file_size_max);

        // Shows the same maxDocumentSize that onActivityResult() enforces, converted to kilobyte
        // text by GlobalUtils.
        String maxFileSize = String.format(getString(R.string.format_max_file_size), GlobalUtils.GetSizeInKilobytes(getActivity(), mElectronicStorage.maxDocumentSize));

        mFileSizeMax.setText(maxFileSize);

        mFileTypeCustomDialog = new CustomDialog(getActivity(),
                CustomDialog.DIALOG_TYPE_CLOSE,
                R.layout.message_pop_up_electronic_document_upload_document_type,
                null);

        mButtonFileChoose.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);

        mFileTypePicker.bindDialog(mFileTypeCustomDialog);

        mFileTypeCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog without picking a leaf type resets the selection to the root list
                boolean wasSelected = mUploadDocumentType != null && !mUploadDocumentType.hasChildren;
                // A leaf pick dismisses the dialog too (see onItemClick in load()), so this check
                // keeps that dismissal from wiping a valid choice.
                if (!wasSelected) {
                    mFileTypeWarning.setVisibility(View.VISIBLE);
                    mUploadDocumentType = null;
                    load();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView(), because load() needs the dialog and picker created there.
        load();
    }

    /**
     * Example: with nothing selected this returns "core"; after the user picks a node with
     * children, it returns that node's code, so the next load() fetches its children.
     */
    private String getSelectedDocumentType() {
        return mUploadDocumentType == null ? DOCUMENT_TYPE_ROOT : mUploadDocumentType.code;
    }

    /**
     * Shows a loader on the dialog's close button and disables the picker until the response
     * arrives. On success the dialog's items are replaced with the returned list. On error the
     * picker is not re-enabled, and closing the error dialog finishes the activity.
     */
    private void load() {
        loading = true;

        mFileTypeCustomDialog.getCloseButton().toggleLoader(true);
        mFileTypePicker.setEnabled(false);

        ElectronicStorageData.GetElectronicStorageUploadDocumentType(getActivity(), getSelectedDocumentType(), new Response.Listener<ElectronicDocumentTypeInfo>() {
            @Override
            public void onResponse(ElectronicDocumentTypeInfo uploadDocumentTypeInfo) {
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                mFileTypePicker.setEnabled(true);
                mFileTypeCustomDialog.setItems(uploadDocumentTypeInfo.documentTypeList.toArray(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ElectronicStorageDocumentType documentType = (ElectronicStorageDocumentType) parent.getItemAtPosition(position);
                        // Stored before branching: a node with children becomes the code for the
                        // next load(), and a leaf becomes the upload type.
                        mUploadDocumentType = documentType;

                        // Example: picking a parent keeps the dialog open and refills it with that
                        // parent's children. Picking a leaf dismisses it, and onDismiss then sees
                        // a leaf and keeps it.
                        if (documentType.hasChildren) {
                            load();
                        } else {
                            mFileTypeCustomDialog.dismiss();
                            mFileTypePicker.setText(documentType.name.getCurrentLanguageName(getActivity()));
                            mFileTypeWarning.setVisibility(View.GONE);
                        }
                    }
                });
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), volleyError, errorDialogCloseListener);
                loading = false;
            }
        });
    }

    private void openFileChooser() {
        // Asks the chooser to list every file type; the path comes back under the "FilePath" extra
        // with this request code.
        startActivityForResult(new Intent(getActivity(), FileChooser.class).putExtra(ExtrasUtils.EXTRA_ALL_FILES, true), RESULT_CODE_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser returns here, so any previously accepted file stays selected.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RESULT_CODE_FILE:
                String filePathTmp = data.getStringExtra("FilePath");
                File file = new File(filePathTmp);
                // File.length() returns 0 for a missing file, so both missing and empty files fail
                // the check below.
                long fileLength = file.length();

                // Example: with a limit of 1048576 bytes, a file of exactly 1048576 bytes passes
                // and 1048577 fails. A rejected pick keeps any earlier accepted mFilePath.
                boolean isCorrectSize = fileLength > 0 && fileLength <= mElectronicStorage.maxDocumentSize;

                if (isCorrectSize) {
                    mFilePath = data.getStringExtra("FilePath");

                    // For "/sdcard/scan.pdf" the name field gets "scan" and the extension stays
                    // "pdf", so the user can rename the file without changing its extension.
                    String mFileName = FilenameUtils.getBaseName(mFilePath);
                    mFileExtension = FilenameUtils.getExtension(mFilePath);
                    mFileNameEditText.setText(mFileName);
                    mFileSizeWarning.setVisibility(View.GONE);
                } else {
                    mFileSizeWarning.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.electronic_storage_document_upload);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mButtonFileChoose.getId()) {
            openFileChooser();
        } else if (v.getId() == mButtonSave.getId()) {
            validateAndUpload();
        }
    }

    private String getFileName() {
        return mFileNameEditText.getText().toString();
    }

    /**
     * All warnings are hidden first, and then each failed check shows its own warning, so the user
     * sees every problem in one pass.
     */
    private void validateAndUpload() {
        mFileWarning.setVisibility(View.GONE);
        mFileValidityWarning.setVisibility(View.GONE);
        mFileTypeWarning.setVisibility(View.GONE);

        boolean hasFile = !TextUtils.isEmpty(mFilePath);
        boolean hasFileName = !TextUtils.isEmpty(getFileName());
        // A selected node that still has children does not count as a document type.
        boolean hasFileTypeSelected = mUploadDocumentType != null && !mUploadDocumentType.hasChildren;

        if (hasFile == false) {
            mFileWarning.setVisibility(View.VISIBLE);
        }

        // The name warning is shown only once a file exists, because the name field is pre-filled
        // from the chosen file.
        if (hasFile && hasFileName == false) {
            mFileValidityWarning.setVisibility(View.VISIBLE);
        }

        if (hasFileTypeSelected == false) {
            mFileTypeWarning.setVisibility(View.VISIBLE);
        }

        if (hasFile && hasFileName && hasFileTypeSelected) {
            uploadFile();
        }
    }

    private void uploadFile() {
        mButtonSave.toggleLoader(true);

        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        // Example: the name "contract" and the stored extension "pdf" give "contract.pdf".
        uploadFileInfo.documentName = getFileName() + "." + mFileExtension;
        uploadFileInfo.documentType = mUploadDocumentType.code;
        // The whole file content is encoded into a single string held in the request object.
        uploadFileInfo.content = Base64.convertFileToString(mFilePath);

        ElectronicStorageData.PostElectronicStorageDocument(getActivity(), uploadFileInfo, new Response.Listener<ResponseInfo>() {
            @Override
            public void onResponse(ResponseInfo responseInfo) {
                mButtonSave.toggleLoader(false);
                // The user may have left the screen while the upload ran.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.document_saved), Toast.LENGTH_LONG).show();
                // Leaves via the activity's back handling, returning to the previous screen.
                close();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mButtonSave.toggleLoader(false);
                if (!isAdded()) return;
                // Unlike the error path in load(), no close listener is passed, so the user stays
                // on the form and can retry.
                GlobalUtils.handleHttpError(getActivity(), volleyError);
            }
        });
    }

    private void close() {
        getActivity().onBackPressed();
    }

    /**
     * Unlike the listener installed in load(), this one only shows and logs the clicked item's
     * name. It leaves mUploadDocumentType and the tree navigation unchanged, and it ignores clicks
     * while loading is true.
     */
    private void setDialogItems(ArrayList<ElectronicStorageDocumentType> documentTypeList) {
        mFileTypeCustomDialog.setItems(documentTypeList.toArray(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!loading) {
                    ElectronicStorageDocumentType item = (ElectronicStorageDocumentType) parent.getAdapter().getItem(position);
                    mFileTypePicker.setText(item.name.getCurrentLanguageName(getActivity()));
                    Log.d(TAG, item.toString());
                }
            }
        });
    }

    /**
     * Used by load()'s error path: it dismisses the error dialog and finishes the host activity,
     * since the form needs the type list to work.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            getActivity().finish();
        }
    };
}
