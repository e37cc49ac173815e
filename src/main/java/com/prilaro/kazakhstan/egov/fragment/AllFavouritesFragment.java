/*
 * Shows the favourite services stored in the content provider through a CursorLoader and opens a
 * tapped service through its catalogue intent. Each id is resolved through ServiceListManager. If
 * the first row's id is unknown, the catalogue is loaded once and the loader is restarted.
 * mServicesReloaded keeps that to a single reload per fragment instance. An empty result shows the
 * error text instead of the list.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.HomeActivity;
import com.prilaro.kazakhstan.egov.adapters.FavouriteServicesAdapter;
import com.prilaro.kazakhstan.egov.exceptions.ServiceNotImplementedException;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;

public class AllFavouritesFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The loader id that onCreateLoader, onLoadFinished and onLoaderReset all switch on; any other
     * id gets a null loader and is ignored.
     */
    private static final int FAVOURITE_SERVICES_LOADER_TOKEN = 1;
    private FavouriteServicesAdapter mFavouriteServicesAdapter;
    private ListView mFavouriteServicesListView;
    private TextView mErrorTextView;
    /**
     * Set before the one catalogue reload. The restarted query then swaps its cursor in even if
     * the first id is still unresolved.
     */
    private boolean mServicesReloaded;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_favourites, container, false);
        mErrorTextView = (TextView) root.findViewById(R.id.textViewError);

        mFavouriteServicesAdapter = new FavouriteServicesAdapter(getActivity(), null, true);

        mFavouriteServicesListView = (ListView) root.findViewById(R.id.favourite_services_list);
        mFavouriteServicesListView.setAdapter(mFavouriteServicesAdapter);
        mFavouriteServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter hands back its cursor already moved to the tapped row, so the id is
                // read from that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String favouriteServiceId = cursor.getString(cursor
                        .getColumnIndex("favourite_service_id"));

                CatalogService catalogService = ServiceListManager.getInstance(getActivity()).getServiceById(favouriteServiceId);
                // Ids the catalogue cannot resolve are ignored. An unimplemented service only
                // prints a stack trace, so a tap on it does nothing visible.
                if (catalogService != null) {
                    try {
                        Intent intent = catalogService.getServiceIntent(getActivity());
                        intent.putExtra(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, catalogService.getName());
                        startActivity(intent);
                    } catch (ServiceNotImplementedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).setTitle(getActivity().getString(R.string.title_activity_all_favourites));
        getLoaderManager().initLoader(FAVOURITE_SERVICES_LOADER_TOKEN, null, this);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.allFavouritesFragmentActionBarTitle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case FAVOURITE_SERVICES_LOADER_TOKEN:
                // Null projection, selection and sort order request every column and row of the
                // favourites table in the provider's default order.
                cursorLoader = new CursorLoader(getActivity(), Contract.FavouriteService.CONTENT_URI, null, null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case FAVOURITE_SERVICES_LOADER_TOKEN:
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first row is checked. An unresolved id there triggers one catalogue
                    // load. After that load the list is shown even if the id is still unknown.
                    if (mServicesReloaded || ServiceListManager.getInstance(getActivity())
                            .getServiceById(cursor.getString(cursor
                                    .getColumnIndex("favourite_service_id"))) != null) {
                        mFavouriteServicesAdapter.swapCursor(cursor);
                        mErrorTextView.setVisibility(View.GONE);
                        break;
                    } else {
                        // Service catalogue not loaded yet: load it, then query again
                        mServicesReloaded = true;
                        // The loader closes the previous cursor, so the adapter lets go of it.
                        mFavouriteServicesAdapter.swapCursor(null);
                        parseServicesAndReload();
                    }
                } else {
                    // The empty cursor is still swapped in so that any previous rows disappear
                    // while the error text is shown.
                    mFavouriteServicesAdapter.swapCursor(cursor);
                    mErrorTextView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case FAVOURITE_SERVICES_LOADER_TOKEN:
                // The adapter lets go of the cursor here, before the loader closes it.
                mFavouriteServicesAdapter.swapCursor(null);
                break;
        }
    }

    private void parseServicesAndReload() {
        ServiceListManager.loadServices(getActivity(), new ServiceListManager.LoadServicesInterface() {
            @Override
            public void onResult() {
                // Runs after the catalogue loads. The query runs again, and onLoadFinished, now
                // with mServicesReloaded true, shows the rows whether or not the first id
                // resolved.
                getLoaderManager().restartLoader(FAVOURITE_SERVICES_LOADER_TOKEN, null, AllFavouritesFragment.this);
            }
        });
    }

}
