package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import com.prilaro.kazakhstan.egov.fragment.BaseFragment;

/**
 * Base of the electronic storage screens. Each screen names its own title, which BaseFragment
 * puts in the action bar when the screen starts.
 */
public abstract class BaseElectronicStorageFragment extends BaseFragment {

    public abstract String getTitle();

    @Override
    public String getActionBarTitle() {
        return getTitle();
    }
}
