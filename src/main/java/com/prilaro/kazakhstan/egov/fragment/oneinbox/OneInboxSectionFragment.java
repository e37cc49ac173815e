/*
 * Shows one section of an inbox as a paged list of items of one kind (request history,
 * notifications or payment history), chosen by the type enum stored in the fragment arguments. The
 * factory methods pack the type, the first Messages page, an icon and a title into the argument
 * Bundle; onCreate reads the items back and onCreateView wraps them in the list adapter, after
 * which onViewCreated loads the section's filter choices and, when the arguments carry a GCM
 * notification id, opens that record at once. Reaching the end of the list fetches the next page
 * of 20, either as a plain listing or as a search, while the search box and the filter dialog
 * reload page 0 and replace the list. Opening an item fetches its detail record, marks it read on
 * the server, and only then replaces the container with a detail fragment; a modal progress dialog
 * covers that sequence and each failure path calls stopLoadingNotif.
 */
package com.prilaro.kazakhstan.egov.fragment.oneinbox;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.FiltersAdapter;
import com.prilaro.kazakhstan.egov.adapters.oneinbox.OneInboxListItemsAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.logic.oneinbox.OneInboxData;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.RecordInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Filter;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.GovAgencies;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.InboxItem;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.Messages;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.NotificationInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.PaymentHistoryInfo;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.SourceSystems;
import com.prilaro.kazakhstan.egov.model.oneinbox.v2.V2BaseInboxItem;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.util.ArrayList;

public class OneInboxSectionFragment<T extends V2BaseInboxItem> extends BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener 
{
    /**
     * Argument keys for the Bundle built by newInstance and read back in onCreate, onViewCreated,
     * buildFilters and getTypeNotif.
     */
    private static final String TITLE_ID = "TITLE_ID";
    private static final String DRAWABLE_ID = "DRAWABLE_ID";
    private static final String ONE_INBOX_SECTION_ITEMS = "ONE_INBOX_SECTION_ITEMS";
    private static final String ALERT_PUSH_TYPE = "ALERT_PUSH_TYPE";
    private static final String TYPE = "TYPE";
    /**
     * Response code that the detail handlers treat as "record not found", so they show an error
     * dialog instead of opening the detail.
     */
    private static final int NOTIFICATION_NOT_FOUND_CODE = 101;
    
    /**
     * First page passed in the arguments; the adapter is built over it, and later pages are set or
     * appended through the adapter rather than this field.
     */
    private Messages<T> mItems;
    private TextView mTextViewTitle;
    /**
     * Filter chosen in the dialog, or null for none; it is sent with every listing and search
     * request, so changing it needs a reload from page 0 through RefreshFilters.
     */
    private Filter mFilter;
    private OneInboxListItemsAdapter<T> mAdapter;
    /**
     * Filter choices delivered by buildFilters; null until the matching response arrives, and the
     * filter menu item stays hidden until then.
     */
    private ArrayList<?> mFilters;
    private CustomDialog mFiltersDialog;
    /**
     * Child 0 shows the list and child 1 a progress view; full reloads switch to 1 and back to 0
     * when the response or the error arrives.
     */
    private ViewSwitcher mViewSwitcher;
    private ListView mItemsListView;
    private View mFooterView;
    /**
     * True while a next-page request runs; it guards onScroll so that staying at the bottom does
     * not start a new request on every scroll callback.
     */
    private boolean mLoading;
    /**
     * Controls the visibility of the filter menu item in onCreateOptionsMenu; set to true only
     * after filter choices have loaded.
     */
    private boolean mShowFilter;
    /**
     * Focus of the search box, so that an emptied query reloads the plain list only when the box
     * has focus.
     */
    private boolean mSeachViewFocused;
    private ProgressDialog mLoadingDialog;
    /**
     * Flags checked by isLoading before the progress dialog is dismissed; entries are added only
     * through addToLoading, and the list is recreated in onCreateView.
     */
    private ArrayList<Boolean> mIsLoading;
    /**
     * Last non-empty search text, or null after the box is cleared while focused; paging and
     * RefreshFilters use it to choose a search over a plain listing.
     */
    private String mSearchQuery;
    
    /**
     * Section kind; OpenHistoryOfAppeals, OpenAlert and OpenPaymentNotification also turn an
     * item's inboxType string into this enum with valueOf.
     */
    public enum OneInboxSectionFragmentType
    {
        REQUEST_HISTORY, NOTIFICATION, PAYMENT_HISTORY;
    }
    
    /**
     * Alert category stored under ALERT_PUSH_TYPE by the five-argument newInstance.
     */
    public enum OneInboxAlertSectionPushType
    {
        NOTIFICATION_ALERTS, BROADCAST_ALERTS, DEFAULT;
    }
    
    /**
     * The framework recreates fragments through this empty constructor, so all state must come
     * from the arguments set by newInstance.
     */
    public OneInboxSectionFragment()
    {
    }
    
    /**
     * Creates the fragment with every argument it reads; items travel in the Bundle as a
     * Serializable, and drawableID and titleID are resource ids applied in onViewCreated.
     */
    public static OneInboxSectionFragment<?> newInstance(
            OneInboxSectionFragmentType type, OneInboxAlertSectionPushType optionalParam, Messages<?> items,
            int drawableID, int titleID)
    {
        OneInboxSectionFragment<?> frag = new OneInboxSectionFragment<>();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        args.putSerializable(ALERT_PUSH_TYPE, optionalParam);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, items);
        args.putInt(DRAWABLE_ID, drawableID);
        args.putInt(TITLE_ID, titleID);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, items);
        frag.setArguments(args);
        return frag;
    }
    
    /**
     * Same as the other factory, but without the alert push type, so ALERT_PUSH_TYPE is absent
     * from the arguments.
     */
    public static OneInboxSectionFragment<?> newInstance(OneInboxSectionFragmentType type,
            Messages<?> items, int drawableID, int titleID)
    {
        OneInboxSectionFragment<?> frag = new OneInboxSectionFragment<>();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, items);
        args.putInt(DRAWABLE_ID, drawableID);
        args.putInt(TITLE_ID, titleID);
        args.putSerializable(ONE_INBOX_SECTION_ITEMS, items);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The cast is unchecked because the Bundle keeps only the serialized Messages object, not its
     * element type T.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mItems = (Messages<T>) getArguments().getSerializable(ONE_INBOX_SECTION_ITEMS);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // The footer is inflated without a parent so that start/stopLoadingMoreNotifs can add it
        // to the list and remove it again.
        View rootView = inflater.inflate(R.layout.one_inbox_section, container, false);
        mFooterView = inflater.inflate(R.layout.footer_processing, null);
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        mTextViewTitle = (TextView) rootView.findViewById(R.id.title_text_view);
        mItemsListView = (ListView) rootView.findViewById(R.id.listViewItems);
        mItemsListView.setEmptyView(rootView.findViewById(R.id.empty_text_view));
        // Adding a footer before setAdapter makes the ListView wrap the adapter so footers can be
        // added and removed later, which older Android versions allow only in this order; the
        // footer is removed right after so it shows only while a page loads.
        mItemsListView.addFooterView(mFooterView, null, false);
        // The adapter is kept when it already exists, so a view rebuilt on return from the back
        // stack keeps the pages already loaded instead of falling back to the first argument page.
        if (mAdapter == null)
        {
            mAdapter = new OneInboxListItemsAdapter<T>(getActivity(), mItems);
        }
        mItemsListView.setAdapter(mAdapter);
        mItemsListView.removeFooterView(mFooterView);
        mItemsListView.setOnScrollListener(this);
        mItemsListView.setOnItemClickListener(this);
        // Paging, filter-menu and search-focus state are reset for each new view, and the loading
        // flags list is replaced.
        mLoading = false;
        mShowFilter = false;
        // Needed for onCreateOptionsMenu to run and add the filter and search items.
        setHasOptionsMenu(true);
        mIsLoading = new ArrayList<>();
        mSeachViewFocused = false;
        mFiltersDialog = new CustomDialog(this.getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTextViewTitle.setText(getArguments().getInt(TITLE_ID));
        mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(
                getArguments().getInt(DRAWABLE_ID), 0, 0, 0);
        // Filter loading is asynchronous; the menu is refreshed when its response arrives.
        buildFilters();
        // The GCM id and type are removed after reading, so when the view is rebuilt on return
        // from the opened record, hasGCMNotification is false and the record is not opened a
        // second time.
        if (hasGCMNotification())
        {
            String gcmNotificationType = getArguments().getString(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            int gcmNotificationID = getArguments().getInt(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID);
            getArguments().remove(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE);
            // Only a positive id opens a record; the position -1 tells MarkAsRead there is no list
            // row to update.
            if (gcmNotificationID > 0)
            {
                startLoadingNotif();
                // Types are matched against the enum names; any other value goes to the payment
                // path, and each call passes this section's own type from getTypeNotif.
                if (gcmNotificationType.equals("REQUEST_HISTORY"))
                {
                    OpenHistoryOfAppeals(-1, gcmNotificationID, this.getTypeNotif());
                } 
                else if (gcmNotificationType.equals("NOTIFICATION"))
                {
                    OpenAlert(-1, gcmNotificationID, this.getTypeNotif());
                }
                else
                {
                    OpenPaymentNotification(-1, gcmNotificationID, this.getTypeNotif());
                }
            }
        }
    }
    
    private void buildFilters()
    {
        // Only request history and notification sections get filter choices; any other type hides
        // the filter item at once.
        switch ((OneInboxSectionFragmentType) getArguments().getSerializable(TYPE))
        {
        case REQUEST_HISTORY:
            OneInboxData.V2GetSourceSystemsFilter(getActivity(), new Response.Listener<SourceSystems>() {
                @Override
                public void onResponse(SourceSystems response)
                {
                    mFilters = response.sourceSystemList;
                    mShowFilter = true;
                    // Rebuilds the options menu so onCreateOptionsMenu sees mShowFilter as true
                    // and shows the filter item.
                    getActivity().invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
            break;
        case NOTIFICATION:
            OneInboxData.V2GetCategoriesFilter(getActivity(), new Response.Listener<GovAgencies>() {
                @Override
                public void onResponse(GovAgencies response)
                {
                    mFilters = response.categoryList;
                    mShowFilter = true;
                    getActivity().invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    GlobalUtils.handleHttpError(getActivity(), error);
                }
            });
            break;
        default:
            mShowFilter = false;
            getActivity().invalidateOptionsMenu();
            break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels Volley requests tagged "oneinbox", so their listeners are not run after the
        // fragment is destroyed.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
    }
    
    /**
     * True only while the arguments still hold the GCM id key; onViewCreated removes it once it
     * has been handled.
     */
    public boolean hasGCMNotification()
    {
        return (getArguments() != null && getArguments().containsKey(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID));
    }
    
    private OneInboxSectionFragmentType getTypeNotif()
    {
        return (OneInboxSectionFragmentType) getArguments().getSerializable(TYPE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Runs again after each invalidateOptionsMenu, so the filter item follows the current
        // mShowFilter.
        inflater.inflate(R.menu.one_inbox_filter, menu);
        menu.findItem(R.id.filter).setVisible(mShowFilter);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the search view to the searchable configuration of the hosting activity.
        mSearchView.setSearchableInfo(
                ((SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(
                        getActivity().getComponentName()));
        mSearchView.setQueryHint(getResources().getString(R.string.search_button));
        // The close button is replaced so it focuses the text and clears it; onQueryTextChange
        // then sees an empty query while focused and reloads the plain list.
        mSearchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                EditText editText = (EditText) mSearchView.findViewById(R.id.search_src_text);
                editText.requestFocus();
                editText.setText("");
            }
        });
        
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                mSeachViewFocused = hasFocus;
            }
        });
        
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to the SearchView's default handling; searching
                // already happens on each text change.
                return false;
            }
            
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Each non-empty change cancels requests tagged "oneinbox" and starts a page-0
                // search with no end callback, which replaces the list. For example, typing three
                // letters starts three page-0 searches in turn, each remembered in mSearchQuery.
                if (!query.equals("")){
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox");
                    mSearchQuery = query;
                    searchQuery(query, 0, null);
                }
                else if (mSeachViewFocused){
                    RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("oneinbox_search");
                    mSearchQuery = null;
                    mViewSwitcher.setDisplayedChild(1);
                    GetMessages(0, new OnRequesEnd() {
                        @Override
                        public void onRequestFinished()
                        {
                            mViewSwitcher.setDisplayedChild(0);
                        }
                    }, true);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the filter item is handled; any other id returns false so other handlers can take
        // it.
        boolean handled;
        switch (item.getItemId())
        {
        case R.id.filter:
            onFilterClick(item);
            handled = true;
            break;
        default:
            handled = false;
        }
        return handled;
    }
    
    private void onOpenConfirmationApproval()
    {
        startFragment(OneInboxNotificationRecord.newInstance(null));
    }
    
    /**
     * Called once a paging or reload request ends, on success or error, so the caller can end its
     * loading state.
     */
    private interface OnRequesEnd
    {
        void onRequestFinished();
    }
    
    /**
     * With a null onEnd this is a fresh search: it shows the progress child and replaces the list.
     * With onEnd it fetches a further page: it records the response's current page, appends the
     * items and calls onEnd. Pages hold 20 items and use the current filter.
     */
    public void searchQuery(String query, int page, final OnRequesEnd onEnd)
    {
        if (onEnd == null)
        {
            mViewSwitcher.setDisplayedChild(1);
        }
        OneInboxData.V2GetMessagesByQuery(getActivity(), mFilter, 20, page, getTypeNotif(), query,
                new Response.Listener<Messages<T>>() {
                    @Override
                    public void onResponse(Messages<T> response)
                    {
                        if (onEnd == null)
                        {
                            mAdapter.setItems(response);
                            mViewSwitcher.setDisplayedChild(0);
                        }
                        else
                        {
                            mAdapter.setCurrentPage(response.inboxContainer.currentPage);
                            mAdapter.addItems(response);
                            onEnd.onRequestFinished();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Errors always return to the list child and still call onEnd, so the
                        // paging footer and mLoading are cleared.
                        mViewSwitcher.setDisplayedChild(0);
                        if (onEnd != null)
                        {
                            onEnd.onRequestFinished();
                        }
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }
    
    /**
     * Reloads from page 0 after the filter changes, keeping an active search so the new filter
     * applies to the same query.
     */
    private void RefreshFilters()
    {
        mViewSwitcher.setDisplayedChild(1);
        if(mSearchQuery != null && !mSearchQuery.equals(""))
        {
            searchQuery(mSearchQuery, 0, null);
        }
        else
        {
            OneInboxData.V2GetMessages(getActivity(), mFilter, 20, 0, getTypeNotif(),
                    new Response.Listener<Messages<T>>() {
                        @Override
                        public void onResponse(Messages<T> response)
                        {
                            mAdapter.setItems(response);
                            mViewSwitcher.setDisplayedChild(0);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            mViewSwitcher.setDisplayedChild(0);
                            GlobalUtils.handleHttpError(getActivity(), error);
                        }
                    });
        }
    }
    
    /**
     * The dialog is set up only when not already showing; each opening rebuilds the adapter from
     * the current mFilters and mFilter.
     */
    private void onFilterClick(MenuItem item)
    {
        if (!mFiltersDialog.isShowing())
        {
            mFiltersDialog.setTitle(R.string.title_filter_by);
            mFiltersDialog.setCloseButtonLabel(R.string.remove_filter);
            mFiltersDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener(){
                @Override
                public void onClick(CustomDialog dialog)
                {
                    // The close button removes the filter and reloads only if a filter was set;
                    // with none set it just closes.
                    if (mFilter != null)
                    {
                        mFilter = null;
                        RefreshFilters();                        
                    }
                    mFiltersDialog.dismiss();
                }
            });
            mFiltersDialog.setItems(new FiltersAdapter(getActivity(),mFilters , mFilter),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
                        {
                            // Filters are compared by code, so choosing the active filter again
                            // only closes the dialog. For example, with active code X, tapping the
                            // item with code X skips the reload.
                            if (mFilter == null || !mFilter.getCode().equals(((Filter)parent.getItemAtPosition(position)).getCode()))
                            {
                                mFilter = (Filter) parent.getItemAtPosition(position);
                                RefreshFilters();
                            }
                            mFiltersDialog.dismiss();
                        }
                    });
            mFiltersDialog.show();
        }
    }
    
    /**
     * Fetches a page of 20 plain items with the current filter; replaceAll true replaces the list
     * (after a search is cleared), false appends a page (paging). onEnd is called directly on both
     * paths, so it must not be null.
     */
    private void GetMessages(int page, final OnRequesEnd onEnd, final boolean replaceAll)
    {
        OneInboxData.V2GetMessages(getActivity(), mFilter, 20, page,
                (OneInboxSectionFragmentType) getArguments().getSerializable(TYPE),
                new Response.Listener<Messages<T>>() {
                    @Override
                    public void onResponse(Messages<T> response)
                    {
                        mAdapter.setCurrentPage(response.inboxContainer.currentPage);
                        if (replaceAll)
                            mAdapter.setItems(response);
                        else
                            mAdapter.addItems(response);
                        onEnd.onRequestFinished();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        onEnd.onRequestFinished();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        // Loads more only when no page is loading, the last row is visible and the adapter holds
        // fewer items than the total. For example, with 20 of 45 loaded and rows 12 to 19 shown,
        // 12 + 8 == 20, so page currentPage + 1 is fetched; once 45 are loaded, nothing more is
        // requested.
        if (!mLoading &&  (firstVisibleItem + visibleItemCount == totalItemCount)
                && (mAdapter.getCount() < mAdapter.getTotalCount()))
        {
            // A stored search text makes paging continue the search instead of the plain listing.
            if (mSearchQuery != null && !mSearchQuery.equals(""))
            {
                startLoadingMoreNotifs();
                searchQuery(mSearchQuery, mAdapter.getCurrentPage() + 1, new OnRequesEnd() {
                    @Override
                    public void onRequestFinished()
                    {
                        stopLoadingMoreNotifs();
                    }
                });
            }
            else
            {
                startLoadingMoreNotifs();
                GetMessages(mAdapter.getCurrentPage() + 1, new OnRequesEnd() {
                    @Override
                    public void onRequestFinished()
                    {
                        stopLoadingMoreNotifs();
                    }
                }, false);
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Do nothing
    }
    
    private void startLoadingMoreNotifs()
    {
        // The flag is set before the footer is added, so the footer's extra row cannot start
        // another request from onScroll.
        mLoading = true;
        mItemsListView.addFooterView(mFooterView, null, false);
    }
    
    private void stopLoadingMoreNotifs()
    {
        mLoading = false;
        mItemsListView.removeFooterView(mFooterView);
    }

    /**
     * Each known section shows the progress dialog and opens the tapped item; the row position is
     * passed along so MarkAsRead can update that row.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        InboxItem<T> notif = (InboxItem<T>) parent.getItemAtPosition(pos);
        switch (getTypeNotif())
        {
        case REQUEST_HISTORY:
            startLoadingNotif();
            OpenHistoryOfAppeals(pos, notif);
            break;
        case NOTIFICATION:
            startLoadingNotif();
            OpenAlert(pos, notif);
            break;
        case PAYMENT_HISTORY:
            startLoadingNotif();
            OpenPaymentNotification(pos, notif);
            break;
        default:
            break;
        }
    }
    
    /**
     * Takes the record id from the item content and its type from inboxType; valueOf throws
     * IllegalArgumentException for a string that is not an enum name.
     */
    private void OpenHistoryOfAppeals(final int pos, InboxItem<T> notif)
    {
        OpenHistoryOfAppeals(pos, notif.content.getID(), 
                OneInboxSectionFragmentType.valueOf(notif.inboxType));
    }
    
    /**
     * The detail fragment is created when the record arrives but shown only after MarkAsRead
     * succeeds; a missing record, missing history or code 101 stops the progress and shows the
     * not-found dialog.
     */
    private void OpenHistoryOfAppeals(final int pos, final long id, final OneInboxSectionFragmentType type)
    {
        OneInboxData.V2GetHistoryDetailRecord(getActivity(), id,
                new Response.Listener<RecordInfo>() {
                    @Override
                    public void onResponse(RecordInfo record)
                    {
                        if (record != null && record.requestHistory != null && record.responseInfo.code != NOTIFICATION_NOT_FOUND_CODE)
                        {
                            MarkAsRead(pos, id, type,
                                    OneInboxItemDetails.newInstance(getTypeNotif(), record));
                        }
                        else
                        {
                            stopLoadingNotif();
                            GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        stopLoadingNotif();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }
    
    /**
     * Same unwrapping as for request history, for payment items.
     */
    private void OpenPaymentNotification(final int pos, InboxItem<T> notif)
    {
        OpenPaymentNotification(pos, notif.content.getID(), 
                OneInboxSectionFragmentType.valueOf(notif.inboxType));
    }
    
    /**
     * Opens the payment detail only when the response and its payment history are present and the
     * code is not 101.
     */
    private void OpenPaymentNotification(final int pos, final long id, final OneInboxSectionFragmentType type)
    {
        OneInboxData.V2GetPaymentRecord(getActivity(), id, new Response.Listener<PaymentHistoryInfo>() {
            @Override
            public void onResponse(PaymentHistoryInfo response)
            {
                if (response != null && response.paymentHistory != null && response.responseInfo.code != NOTIFICATION_NOT_FOUND_CODE)
                {
                    MarkAsRead(pos, id, type, OneInboxItemDetails.newInstance(getTypeNotif(), response));
                }
                else
                {
                    stopLoadingNotif();
                    GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }
    
    /**
     * Same unwrapping as for request history, for notification items.
     */
    private void OpenAlert(final int pos, InboxItem<T> notif)
    {
        OpenAlert(pos, notif.content.getID(), 
                OneInboxSectionFragmentType.valueOf(notif.inboxType));
    }
    
    /**
     * Notifications open in a web view fragment built from the record, again only after the read
     * mark succeeds.
     */
    private void OpenAlert(final int pos, final long id, final OneInboxSectionFragmentType type)
    {
        OneInboxData.V2GetNotificationRecord(getActivity(), id, new Response.Listener<NotificationInfo>() {
            @Override
            public void onResponse(NotificationInfo record)
            {
                if (record != null && record.notification != null && record.responseInfo.code != NOTIFICATION_NOT_FOUND_CODE)
                {
                    MarkAsRead(pos, id, type, OneInboxWebViewFragment.newInstance(getActivity(), record));
                }
                else
                {
                    stopLoadingNotif();
                    GlobalUtils.showErrorDialog(getString(R.string.oneinbox_notification_not_found), getActivity());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                stopLoadingNotif();
                GlobalUtils.handleHttpError(getActivity(), error);
            }
        });
    }
    
    /**
     * Marks the record read on the server before any detail opens; on error the detail is not
     * shown. On success the row at pos, when not -1, gets the flag response.code == 100, and then
     * frag replaces this fragment.
     */
    private void MarkAsRead(final int pos, long recordID, OneInboxSectionFragmentType type, final Fragment frag)
    {
        OneInboxData.V2MarkNotifAsRead(getActivity(), type, recordID, true,
                new Response.Listener<ResponseInfo>() {
                    @Override
                    public void onResponse(ResponseInfo response)
                    {
                        stopLoadingNotif();
                        if (pos != -1)
                        {
                            mAdapter.markAsRead(pos, response.code == 100);
                        }
                        startFragment(frag);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        stopLoadingNotif();
                        GlobalUtils.handleHttpError(getActivity(), error);
                    }
                });
    }
    
    /**
     * Adding to the back stack lets Back return here, which rebuilds this fragment's view and
     * reuses the kept adapter.
     */
    private void startFragment(Fragment frag)
    {
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, frag).commit();
    }
    
    private void startLoadingNotif()
    {
        // ProgressDialog.show already displays the dialog; the field keeps it so stopLoadingNotif
        // can dismiss it.
        mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_popup));
        mLoadingDialog.show();
    }
    
    /**
     * Returns the index of the newly added flag in mIsLoading.
     */
    private int addToLoading(boolean isLoading)
    {
        mIsLoading.add(isLoading);
        return mIsLoading.size() -1;
    }
    
    /**
     * Dismisses the progress dialog unless a flag in mIsLoading is true; with an empty list it
     * always dismisses.
     */
    private void stopLoadingNotif()
    {
        if (!isLoading())
        {
            mLoadingDialog.dismiss();
        }
    }
    
    /**
     * True when any flag in mIsLoading is true; false for an empty list.
     */
    private boolean isLoading()
    {
        for(Boolean loading: mIsLoading)
        {
            if (loading)
            {
                return true;
            }
        }
        return false;
    }

}
