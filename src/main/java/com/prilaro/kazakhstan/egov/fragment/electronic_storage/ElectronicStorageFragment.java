/*
 * Shows the electronic storage as a paged document list, with a header row that opens the storage
 * details and a button that opens the upload screen. onActivityCreated calls requestInitial, which
 * sends the storage-info request and the first documents request together. Each response stores
 * its data and calls display(), which leaves the progress view only once both have arrived.
 * Further pages load through onLoadMore into requestDocuments, which keeps the page counters on
 * the adapter. The current DocumentFilter goes with every documents request, and
 * filter(DocumentFilter) replaces it, clears the rows and loads again.
 */
package com.prilaro.kazakhstan.egov.fragment.electronic_storage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.ElectronicStorageActivity;
import com.prilaro.kazakhstan.egov.adapters.ElectronicDocumentsAdapter;
import com.prilaro.kazakhstan.egov.components.FloatingActionButton;
import com.prilaro.kazakhstan.egov.components.ListViewLoadMore;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.ElectronicStorageData;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFile;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentFilter;
import com.prilaro.kazakhstan.egov.model.electronic_storage.DocumentsListInfo;
import com.prilaro.kazakhstan.egov.model.electronic_storage.ElectronicStorageInfo;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class ElectronicStorageFragment extends BaseElectronicStorageFragment implements ListViewLoadMore.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ElectronicStorage";
    private ElectronicStorageInfo mElectronicStorageInfo;
    private ListViewLoadMore mListView;
    private View mHeaderView;
    private ViewFlipper mSwitcher;
    private TextView mEmptyView;
    private FloatingActionButton mAddFileButton;

    /**
     * Child indexes in the ViewFlipper: the progress view is child 1 and the list is child 0.
     */
    private int VIEW_PROGRESS = 1;
    private int VIEW_DATA = 0;
    /**
     * Set after the first successful documents page and never reset. Together with
     * mElectronicStorageInfo being non-null, it gates display().
     */
    private boolean initialDocumentsReceived;
    private ElectronicDocumentsAdapter documentsAdapter;
    private DocumentFilter documentFilter;

    public static ElectronicStorageFragment newInstance() {
        ElectronicStorageFragment fragment = new ElectronicStorageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is a field of the fragment, so it is created once here, while onCreateView
        // clears it each time a view is built.
        documentsAdapter = new ElectronicDocumentsAdapter(getActivity());
        setHasOptionsMenu(true);
        documentFilter = new DocumentFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_electronic_storage, container, false);
        mSwitcher = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);
        // The header is inflated without a parent. It is added below as non-selectable, so the
        // list does not treat it as an item, and it gets its own click listener instead.
        mHeaderView = inflater.inflate(R.layout.header_electronic_storage, null);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_text_view);
        mListView = (ListViewLoadMore) rootView.findViewById(R.id.listViewFiles);
        // Drops rows from an earlier view, so the reload that onActivityCreated starts does not
        // append onto them.
        documentsAdapter.clear();
        mListView.setAdapter(documentsAdapter);
        mAddFileButton = (FloatingActionButton) rootView.findViewById(R.id.add_file);
        mListView.addHeaderView(mHeaderView, null, false);

        // Passes the storage part of the info stored by requestInitial's response to the host
        // activity. The cast requires the host to be an ElectronicStorageActivity.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ElectronicStorageActivity) getActivity()).openElectronicStorageInformationFragment(mElectronicStorageInfo.storage);
            }
        });

        mAddFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ElectronicStorageActivity) getActivity()).openElectronicStorageDocumentUpload(mElectronicStorageInfo.storage);
            }
        });

        mListView.setOnLoadMoreListener(this);
        mListView.setOnItemClickListener(this);

        // Starts on the progress child. Only display() switches to the list.
        mSwitcher.setDisplayedChild(VIEW_PROGRESS);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.electronic_storage_documents_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                // Only the filter item is handled here, and super is called for every item.
                filter();
        }
        return super.onOptionsItemSelected(item);
    }

    private void filter() {
        // Removes any fragment already tagged "dialog" in the same transaction, so only one filter
        // dialog exists. Adding the transaction to the back stack lets Back close the dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ElectronicStorageFilterDialogFragment.newInstance(documentFilter).show(ft, "dialog");
    }

    private void requestInitial() {

        // The two requests are sent without waiting on each other and may answer in either order,
        // which is why display() checks for both results.
        ElectronicStorageData.GetElectronicStorageInfo(getActivity(),
                new Response.Listener<ElectronicStorageInfo>() {
                    @Override
                    public void onResponse(ElectronicStorageInfo electronicStorageInfo) {
                        mElectronicStorageInfo = electronicStorageInfo;
                        display();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                    }
                }
        );
        requestDocuments();
    }

    private void requestDocuments() {
        // An empty adapter always requests. A non-empty one stops once its page equals maxPage;
        // for example, page 3 with maxPage 3 only ends the load-more state and sends nothing.
        if (!documentsAdapter.isEmpty() && (documentsAdapter.getPage() == documentsAdapter.getMaxPage())) {
            mListView.onLoadMoreComplete();
        } else {

            // Asks for the page after the one the adapter holds; for example, adapter page 2
            // requests page 3.
            int pageToRequest = documentsAdapter.getPage() + 1;

            ElectronicStorageData.GetDocumentsListV2(getActivity(), pageToRequest,
                    documentFilter.startCalendar, documentFilter.endCalendar,
                    documentFilter.generated,
                    documentFilter.uploaded,
                    documentFilter.documentType == null ? null : documentFilter.documentType.code,
                    new Response.Listener<DocumentsListInfo>() {
                        @Override
                        public void onResponse(DocumentsListInfo documentsListInfo) {
                            // On the success code, rows are appended and the adapter's page
                            // becomes the response page plus one. For example, a response page of
                            // 2 stores 3, so the next request asks for 4.
                            if (documentsListInfo.responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                                documentsAdapter.add(documentsListInfo.myDocuments.documentRecordList);
                                documentsAdapter.setPage(documentsListInfo.myDocuments.page + 1);
                                documentsAdapter.setMaxPage(documentsListInfo.myDocuments.maxPage);
                                initialDocumentsReceived = true;
                                display();

                            } else if (documentsListInfo.responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {
                                // On the unavailable-data code, the rows are cleared and the empty
                                // text shown. display() is not called, so the flipper is not
                                // switched here. Any other code changes nothing.
                                documentsAdapter.clear();
                                documentsAdapter.notifyDataSetChanged();
                                mEmptyView.setVisibility(View.VISIBLE);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    GlobalUtils.handleHttpError(getActivity(), volleyError);
                }
            }
            );
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after the activity exists, so getActivity() is available to the
        // requests.
        requestInitial();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_electronic_storage);
    }

    private void display() {
        // Both results must be present; the first response to arrive does nothing here.
        if (initialDocumentsReceived && mElectronicStorageInfo != null) {

            if (!documentsAdapter.isEmpty()) {
                mSwitcher.setDisplayedChild(VIEW_DATA);
                mEmptyView.setVisibility(View.GONE);
            } else {
                // With no rows, only the empty text is shown, and the flipper stays on whatever
                // child it was showing.
                mEmptyView.setVisibility(View.VISIBLE);
            }

            documentsAdapter.notifyDataSetChanged();
            // Ends the load-more state so ListViewLoadMore can ask for the next page again.
            mListView.onLoadMoreComplete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore() {
        requestDocuments();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter is the one the list wraps around the header, so the position
        // already accounts for the header row.
        DocumentFile documentFile = (DocumentFile) parent.getAdapter().getItem(position);
        ((ElectronicStorageActivity)getActivity()).openElectronicStorageDocumentPreviewFragment(documentFile);
    }

    /**
     * Replaces the filter and empties the rows before requesting, so results under the old filter
     * are not mixed with the new ones.
     */
    public void filter(DocumentFilter documentFilter) {
        this.documentFilter = documentFilter;
        documentsAdapter.clear();
        documentsAdapter.notifyDataSetChanged();
        requestDocuments();
    }
}
