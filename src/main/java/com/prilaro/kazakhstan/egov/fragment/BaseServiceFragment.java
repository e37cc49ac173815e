/*
 * Base fragment that requires subclasses to report their service prefix.
 */
package com.prilaro.kazakhstan.egov.fragment;

public abstract class BaseServiceFragment extends BaseFragment{
    public abstract String getServicePrefix();
}
