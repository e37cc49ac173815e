/*
 * Lists the sections of one service group under a header that shows the group's description, name
 * and large icon, and opens the service list for a tapped section. onCreate reads the group id,
 * onCreateView looks the group up in the ServiceListManager singleton and builds the header and
 * adapter, and onActivityCreated attaches the click listener. Tapping an enabled section finds the
 * group's index and the section's index, asks ServiceListManager to parse that section's services,
 * and then replaces the fragment container with ServicesFragment. A disabled section shows an
 * unavailable dialog instead. mIconWasPressed ignores further taps after a navigation until the
 * view is built again.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.ServiceGroupSectionsAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

import java.io.IOException;

public class ServiceGroupSectionsFragment extends BaseFragment {

    private int mServiceGroupId;
    private ServiceGroupSectionsAdapter mAdapter;
    private ListView mServiceList;
    private boolean mIconWasPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // The id stays 0 when there are no arguments or the key is missing.
            mServiceGroupId = bundle.getInt(ExtrasUtils.EXTRA_SERVICE_GROUP_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        CatalogCategory mServiceGroup = ServiceListManager.getInstance(getActivity()).getServiceGroupById(mServiceGroupId);
        final View view = inflater.inflate(R.layout.services_group_sections, container, false);
        mServiceList = (ListView) view.findViewById(R.id.lvServiceList);
        mServiceList.setTextFilterEnabled(true);
        // Inflated with the list as parent only for layout params, not attached to it. It becomes
        // row 0 once addHeaderView is called.
        View mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.group_sections_header, mServiceList, false);

        TextView mDescriptionTextView = (TextView) mHeader.findViewById(R.id.description_textview);
        // The group's description is a string resource id resolved here.
        mDescriptionTextView.setText(getString(mServiceGroup.getDescription()));

        TextView mServiceGroupNale = (TextView) mHeader.findViewById(R.id.tvServiceName);
        mServiceGroupNale.setText(mServiceGroup.getName().toString());
        ImageView mServiceGroupIcon = (ImageView) mHeader.findViewById(R.id.ivServiceGroupIcon);
        mServiceGroupIcon.setImageResource(mServiceGroup.getLargeIcon(getActivity()));
        mServiceList.addHeaderView(mHeader);
        mAdapter = new ServiceGroupSectionsAdapter(getActivity(), mServiceGroup);
        mServiceList.setAdapter(mAdapter);
        // Cleared on each view build, so returning from ServicesFragment enables taps again.
        mIconWasPressed = false;
        return view;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // A tap on the header gets null here, since the header was added without data, and
                // is ignored.
                CatalogSubCategory mServiceSection = (CatalogSubCategory) parent.getItemAtPosition(position);
                if(mServiceSection != null && !mIconWasPressed) {
                    if(mServiceSection.isEnabled()) {
                        // Stays -1 if no group in the manager has mServiceGroupId.
                        int categoryCatalog = -1;
                        for(int i=0; i < ServiceListManager.getInstance(getActivity()).getServiceGroups().size(); i++) {
                            if(ServiceListManager.getInstance(getActivity()).getServiceGroups().get(i).getId() == mServiceGroupId) {
                                categoryCatalog = i;
                                break;
                            }
                        }
                        // Replaces the list position, which counts the header, with the section's
                        // index in the group. For example, with a header and sections of ids 10,
                        // 11 and 12, a tap on id 12 arrives as position 3 and leaves as 2. If no
                        // id matches, position is unchanged.
                        int index = 0;
                        for (CatalogSubCategory element :ServiceListManager.getInstance(getActivity()).getServiceGroupById(mServiceGroupId).getSections() ) {
                            if (element.getId() == id) {
                                position = index;
                                break;
                            }
                            index++;
                        }

                        // An IOException is printed, and navigation to ServicesFragment does not
                        // happen.
                        try {
                            ServiceListManager.getInstance(getActivity()).parseServices(getActivity(), categoryCatalog, position);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Passes the group id and the tapped section's id to the next screen.
                        ServicesFragment fragment = ServicesFragment.newInstance(mServiceGroupId, mServiceSection.getId());
                        // Added to the back stack with animations, so pressing back returns to
                        // this list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                                .replace(R.id.fragment_container, fragment)
                                .addToBackStack(null)
                                .commit();
                        // Set after navigating, so later taps are ignored until onCreateView runs
                        // again.
                        mIconWasPressed = true;
                    } else {
                        CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
                        dialog.setTitle(R.string.service_unavailable);
                        dialog.setMessage(R.string.service_unavailable_message);
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.serviceGroupSectionsFragmentActionBarTitle);
    }

}
