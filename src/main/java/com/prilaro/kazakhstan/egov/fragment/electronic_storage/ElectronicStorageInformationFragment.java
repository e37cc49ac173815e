/*
 * Shows the total, free and used size of one electronic storage. The storage is passed into
 * newInstance and kept as a serializable argument. onCreate reads it back, onCreateView looks up
 * the three text views, and onViewCreated fills them. No request is made, so the figures are those
 * of the object given to newInstance.
 */
package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorage;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class ElectronicStorageInformationFragment extends BaseElectronicStorageFragment {
    private static final String TAG = "ElectronicStorage";
    private ElectronicStorage mElectronicStorage;
    private ViewFlipper mSwitcher;
    private TextView electronicStorageSizeTotal;
    private TextView electronicStorageSpaceFree;
    private TextView electronicStorageSpaceUnavailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() is null here.
        mElectronicStorage = (ElectronicStorage) getArguments().getSerializable("electronicStorage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_electronic_storage_information, container, false);
        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        electronicStorageSizeTotal = (TextView) rootView.findViewById(R.id.electronic_storage_size_total);
        electronicStorageSpaceFree = (TextView) rootView.findViewById(R.id.electronic_storage_space_free);
        electronicStorageSpaceUnavailable = (TextView) rootView.findViewById(R.id.electronic_storage_space_unavailable);
        // Child 0 is shown first, and setInfo switches straight to child 1 once the view exists.
        mSwitcher.setDisplayedChild(0);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setInfo(mElectronicStorage);
    }

    private void setInfo(ElectronicStorage electronicStorage) {
        mSwitcher.setDisplayedChild(1);

        // The total is computed rather than read from the object. For example, free 300 and used
        // 700 give 1000, and each value is formatted by GetSizeInKilobytes.
        electronicStorageSizeTotal.setText(GlobalUtils.GetSizeInKilobytes(getActivity(), electronicStorage.free + electronicStorage.used));
        electronicStorageSpaceFree.setText(GlobalUtils.GetSizeInKilobytes(getActivity(), electronicStorage.free));
        electronicStorageSpaceUnavailable.setText(GlobalUtils.GetSizeInKilobytes(getActivity(), electronicStorage.used));
    }

    public static ElectronicStorageInformationFragment newInstance(ElectronicStorage electronicStorage) {
        ElectronicStorageInformationFragment fragment = new ElectronicStorageInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("electronicStorage", electronicStorage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_electronic_storage);
    }
}
