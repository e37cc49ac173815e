/*
 * Shows categorized places as clustered markers on a Google map and lets the user search, filter
 * and open them. setUpMapIfNeeded fetches the category list through NearbyData, and
 * InitializeDatabaseAsyncTask writes it to the places and place_types tables. startClustering then
 * either pins a single address or runs GetPlacesAsyncTask, which reads the categories back from
 * the content provider or from a bundled JSON resource. addNewPlacesToMap resolves icon and
 * balloon image URLs for each category and saves the downloaded images as private files;
 * clusterPlaces then puts the places on the map, and SavePlacesAsyncTask rewrites the tables.
 * mPlaceTypes and mSelectedCategories are shared by all of these steps, and the arguments bundle
 * picks the mode: an address pin, a single marker type, or plain browsing.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseActivity;
import com.prilaro.kazakhstan.egov.activity.NearbyItemActivity;
import com.prilaro.kazakhstan.egov.adapters.NearbyClusterRenderer;
import com.prilaro.kazakhstan.egov.adapters.NearbySearchAdapter;
import com.prilaro.kazakhstan.egov.adapters.PlaceInfoWindowAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.MgovRequest;
import com.prilaro.kazakhstan.egov.logic.NearbyData;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.Place;
import com.prilaro.kazakhstan.egov.model.PlaceType;
import com.prilaro.kazakhstan.egov.provider.Contract;
import com.prilaro.kazakhstan.egov.provider.Database;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.MapUtils;
import com.prilaro.kazakhstan.egov.utils.NetworkUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;

/**
 * Owns the map, the location client, and every background task and Volley request it starts;
 * onDestroyView cancels them so that no callback reaches a detached fragment.
 */
public class NearbyFragment extends BaseFragment
{
	/**
	 * Length of the coordinate arrays taken from the arguments: index 0 holds the latitude and
	 * index 1 the longitude, as read by every new LatLng(arr[0], arr[1]) below.
	 */
	private final static int MAX_NUMBER_OF_COORDINATES = 2;
	
	/**
	 * When mMarkerType equals this value and an address position is given, GetPlacesAsyncTask also
	 * fetches a route and draws it as a polyline.
	 */
	private static final String PHARMACY_MARKER_TYPE = "PHARMACY";
	
	/**
	 * Stays null until setUpMapIfNeeded gets a map from the child SupportMapFragment;
	 * setUpMapIfNeeded uses that null as its "not yet set up" test.
	 */
	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;
	private LocationClient mLocationClient;
	private LocationCallbacks mLocationCallbacks;
	/**
	 * Latest fix delivered to LocationCallbacks; null until the first update arrives.
	 */
	private Location mLocation;
	private String mAddress;
	/**
	 * Address position from the arguments; used both for the address pin and as the route
	 * destination.
	 */
	private double[] mAddressLatLng;
	/**
	 * Route origin passed to getNavigationInstructions; it is filled with fixed coordinates when
	 * the arguments carry none.
	 */
	private double[] mUserLatLng;
	/**
	 * When non-null, only this category's search key is loaded, searched and clustered, and
	 * tapping an info window returns the place to the calling activity instead of opening its
	 * details.
	 */
	private String mMarkerType;
	/**
	 * Full category list with its places. It is replaced by the network response, the database
	 * read or the bundled file, and its indexes are the keys of the SparseArrays below.
	 */
	private ArrayList<PlaceType> mPlaceTypes;
	private GetPlacesAsyncTask mGetPlacesAsyncTask;
	private SavePlacesAsyncTask mSavePlacesAsyncTask;
	private ClusterManager<Place> mClusterManager;
	/**
	 * Categories currently shown on the map and used to narrow search suggestions; the filter
	 * dialog toggles entries and applies them when it is dismissed.
	 */
	private ArrayList<PlaceType> mSelectedCategories;
	private NearbySearchAdapter mSearchAdapter;
	private SearchManager searchManager;
	private SearchView searchView;
	/**
	 * Set to true once getPlacesFromCursor has read at least one category from the provider.
	 */
	private boolean isPlacesinContentProvider;
	/**
	 * Switches onCreateOptionsMenu from its loading state (spinner shown, search and filter
	 * hidden) to the ready state with search configured.
	 */
	private boolean createSearchViewCreated;
	/**
	 * Ensures the camera jumps to the user's own position only for the first location fix.
	 */
	private boolean showCurrentLocation;
	private boolean noFilters;
	/**
	 * The three groups of SparseArrays below are keyed by category index. The request arrays hold
	 * only pending calls, so when one becomes empty, every call in that group has finished.
	 */
	private SparseArray<String> urlIconMarkers = new SparseArray<String>();
	private SparseArray<MgovRequest<String>> urlIconMarkersRequests = new SparseArray<MgovRequest<String>>();
	private SparseArray<ImageRequest> iconMarkersRequests = new SparseArray<ImageRequest>();
	private SparseArray<String> urlImageBallons = new SparseArray<String>();
	private SparseArray<MgovRequest<String>> urlImageBalloonsRequests = new SparseArray<MgovRequest<String>>();
	private SparseArray<ImageRequest> imageBalloonsRequests = new SparseArray<ImageRequest>();
	/**
	 * mIconCounter and mBaloonCounter count the finished URL lookups; when both equal
	 * mPlaceTypes.size(), the options menu is rebuilt.
	 */
	private int mIconCounter;
	private int mBaloonCounter;
	// Directions
	private AsyncTask<LatLng, Void, PolylineOptions> mDrawRouteAsyncTask = null;
	/**
	 * Route drawn by the DrawRoute tasks; it is kept so that the next route can remove it first.
	 */
	private Polyline mCurrentRoute = null;
	/**
	 * True whenever any arguments bundle was passed; it suppresses the weekly update prompt and
	 * the database rewrite in clusterPlaces.
	 */
	private boolean isFromService;
	private int counterRequest = 5;
	
	/**
	 * Any non-null bundle passed here makes the fragment run in service mode (see isFromService).
	 */
	public static NearbyFragment newInstance(Bundle extras)
	{
		NearbyFragment fragment = new NearbyFragment();
		fragment.setArguments(extras);
		return fragment;
	}
	
	/**
	 * The location client is connected here and disconnected in onDestroyView; one
	 * LocationCallbacks instance serves as the connection, failure and location listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.title_nearby);
		
		createSearchViewCreated = false;
		showCurrentLocation = false;
		mLocationCallbacks = new LocationCallbacks();
		mLocationClient = new LocationClient(getActivity(), mLocationCallbacks, mLocationCallbacks);
		mLocationClient.connect();
		setHasOptionsMenu(true);
	}
	
	/**
	 * Only reads the arguments; the map itself is attached later by setUpMapIfNeeded, once the
	 * activity exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
		
		if (getArguments() != null)
		{
			mAddress = getArguments().getString(ExtrasUtils.EXTRA_MARKER_ADDRESS);
			mAddressLatLng = getArguments().getDoubleArray(ExtrasUtils.EXTRA_MARKER_LAT_LNG);
			mUserLatLng = getArguments().getDoubleArray(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG);
			// Fallback route origin for callers that pass an address but no user position.
			if (mUserLatLng == null)
			{
				mUserLatLng = new double[MAX_NUMBER_OF_COORDINATES];
				mUserLatLng[0] = 48.019573;
				mUserLatLng[1] = 66.923684;
			}
			mMarkerType = getArguments().getString(ExtrasUtils.EXTRA_MARKER_TYPE);
			isFromService = true;
			
			// A missing key counts as false, so filters stay available unless a caller explicitly
			// disables them.
			if (getArguments().containsKey("noFilters"))
			{
				noFilters = getArguments().getBoolean("noFilters");
			}
			else
			{
				noFilters = false;
			}
		}
		else
		{
			isFromService = false;
		}
		
		return rootView;
	}
	
	/**
	 * setUpMapIfNeeded runs both here and from onActivityCreated; its mMap null check turns every
	 * call after a successful setup into a no-op.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		setUpMapIfNeeded();
	}
	
	/**
	 * Puts the action bar logo back, then cancels everything still pending: running AsyncTasks,
	 * tracked Volley requests, requests tagged "nearby_markers", and location updates.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
		
		// Only tasks in the RUNNING state are cancelled; a finished or never-started task is left
		// alone.
		if (mGetPlacesAsyncTask != null && mGetPlacesAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mGetPlacesAsyncTask.cancel(true);
		}
		if (mSavePlacesAsyncTask != null && mSavePlacesAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mSavePlacesAsyncTask.cancel(true);
		}
		// Each loop walks by position with valueAt, because keys are category indexes and entries
		// for completed calls have already been deleted.
		for (int i = 0; i < urlIconMarkersRequests.size(); i++)
		{
			if (urlIconMarkersRequests.valueAt(i) != null)
			{
				urlIconMarkersRequests.valueAt(i).cancel();
			}
		}
		for (int i = 0; i < iconMarkersRequests.size(); i++)
		{
			if (iconMarkersRequests.valueAt(i) != null)
			{
				iconMarkersRequests.valueAt(i).cancel();
			}
		}
		for (int i = 0; i < urlImageBalloonsRequests.size(); i++)
		{
			if (urlImageBalloonsRequests.valueAt(i) != null)
			{
				urlImageBalloonsRequests.valueAt(i).cancel();
			}
		}
		for (int i = 0; i < imageBalloonsRequests.size(); i++)
		{
			if (imageBalloonsRequests.valueAt(i) != null)
			{
				imageBalloonsRequests.valueAt(i).cancel();
			}
		}
		if (mDrawRouteAsyncTask != null)
		{
			mDrawRouteAsyncTask.cancel(true);
		}
		Log.e("canceled", "canceled");
		// Tag-based cancellation also reaches requests queued with that tag that are not held in
		// the arrays above.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("nearby_markers");
		// The client is cleared only when it was connected, so onConnected's null check stops a
		// late connection from requesting updates.
		if (mLocationClient != null && mLocationClient.isConnected())
		{
			mLocationClient.disconnect();
			mLocationClient = null;
		}
		mMapFragment.onStop();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setUpMapIfNeeded();
	}
	
	/**
	 * After recreation, the child fragment manager may still hold the map fragment under the
	 * container id, so it is reused; otherwise a new one is added.
	 */
	private void setUpMapIfNeeded()
	{
		if (mMap == null)
		{
			FragmentManager fragmentManager = this.getChildFragmentManager();
			mMapFragment = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map_fragment_container));
			if (mMapFragment == null)
			{
				mMapFragment = SupportMapFragment.newInstance();
				fragmentManager.beginTransaction().add(R.id.map_fragment_container, mMapFragment).commit();
			}
			// When getMap returns null, nothing more happens, and the next onResume tries again.
			mMap = mMapFragment.getMap();
			
			if (mMap != null)
			{
				// On success, the category list is stored and then persisted before clustering
				// starts. On failure, an offline device gets an error dialog that leaves the
				// screen, while an online one goes straight to clustering.
				NearbyData.getMarkers(getActivity(), new Response.Listener<ArrayList<PlaceType>>()
				{
					@Override
					public void onResponse(ArrayList<PlaceType> response)
					{
						mPlaceTypes = response;
						
						InitializeDatabaseAsyncTask initializeDatabaseAsynTask = new InitializeDatabaseAsyncTask();
						initializeDatabaseAsynTask.execute();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("", "error getting markers" + ": " + error);
						if (!NetworkUtils.isNetworkAvailable(getActivity()))
						{
							GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener()
							{
								@Override
								public void onClick(CustomDialog dialog)
								{
									dialog.dismiss();
									getActivity().onBackPressed();
								}
							});
						}
						else
						{
							startClustering();
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * Routes the map's marker, info-window and camera callbacks through a ClusterManager, then
	 * decides between a single address pin and loading all places.
	 */
	private void startClustering()
	{
		mClusterManager = new ClusterManager<Place>(getActivity(), mMap);
		
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(mClusterManager);
		mMap.setOnInfoWindowClickListener(mClusterManager);
		// The marker manager dispatches to per-collection adapters, such as the one set on the
		// marker collection below. Address mode replaces it with a PlaceInfoWindowAdapter of its own.
		mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
		mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<Place>()
		{
			@Override
			public void onClusterItemInfoWindowClick(Place item)
			{
				// Marker-type mode looks the tapped item up by code in mPlaceTypes, returns it as
				// the activity result and finishes; if no code matches, a null place is returned.
				if (mMarkerType != null)
				{
					Place selectedPlace = null;
					
					// The labelled break leaves both loops at the first place whose code matches.
					search:
					for (PlaceType lPlaceType : mPlaceTypes)
					{
						for (Place lPlace : lPlaceType.getPlaces())
						{
							if (lPlace.getCode().equals(item.getCode()))
							{
								selectedPlace = lPlace;
								break search;
							}
						}
					}
					
					Intent intent = new Intent();
					intent.putExtra(ExtrasUtils.EXTRA_SELECTED_PLACE_TYPE, selectedPlace);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					return;
				}
				// Browse mode opens the place's detail screen with the tapped item.
				Intent intent = new Intent(getActivity(), NearbyItemActivity.class);
				intent.putExtra(ExtrasUtils.EXTRA_PLACE, item);
				startActivity(intent);
			}
		});
		mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new PlaceInfoWindowAdapter(getActivity().getLayoutInflater(), getActivity()));
		// A cluster tap centres on the cluster and zooms in two levels; returning true suppresses
		// the default marker handling.
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Place>()
		{
			@Override
			public boolean onClusterClick(Cluster<Place> cluster)
			{
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), mMap.getCameraPosition().zoom + 2));
				return true;
			}
		});
		// Any route still being built is cancelled when a single place is tapped; returning false
		// leaves the map's default marker behaviour in place.
		mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Place>()
		{
			@Override
			public boolean onClusterItemClick(Place item)
			{
				if (mLocation != null)
				{
					if (mDrawRouteAsyncTask != null)
					{
						mDrawRouteAsyncTask.cancel(true);
						mDrawRouteAsyncTask = null;
					}
					LatLng myLocation = new LatLng(51.166667, 71.433333);
				}
				return false;
			}
		});
		mClusterManager.setRenderer(new NearbyClusterRenderer(getActivity(), mMap, mClusterManager));
		// Camera changes go to the ClusterManager so that it re-clusters at each new zoom level.
		mMap.setOnCameraChangeListener(mClusterManager);
		// Address mode applies only with both an address and its position and no marker type; it
		// shows one default pin at zoom 15 and loads no places.
		if (mAddress != null && mAddressLatLng != null && mMarkerType == null)
		{
			mMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter(getActivity().getLayoutInflater(), getActivity()));
			mMap.addMarker(new MarkerOptions().position(new LatLng(mAddressLatLng[0], mAddressLatLng[1])).title(mAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_pin_map_default)));
			LatLng latlng = new LatLng(mAddressLatLng[0], mAddressLatLng[1]);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		}
		else
		{
			mGetPlacesAsyncTask = new GetPlacesAsyncTask();
			mGetPlacesAsyncTask.execute(getActivity());
		}
	}
	
	/**
	 * Compares elapsed milliseconds to one week: 7*24*60*60*1000 = 604,800,000, which fits in an
	 * int. For example, a stamp eight days old gives 691,200,000, so the method returns true.
	 */
	private boolean needsToUpdate()
	{
		long lastUpdate = SharedPreferencesUtils.getLastMapUpdateDate(getActivity());
		long currentDate = new Date().getTime();
		// One Week
		return (currentDate - lastUpdate) > (7 * 24 * 60 * 60 * 1000);
	}
	
	/**
	 * Closing the dialog starts the refresh. The tables and map are cleared first, then
	 * addNewPlacesToMap refetches images, which ends in clusterPlaces and a database rewrite
	 * outside service mode. Stamping the date keeps needsToUpdate false for a week.
	 */
	private void notifyUser()
	{
		Log.e("Gettings new pointss", "Getting new points...");
		Log.e("", "Got New Markers. Getting images...");
		final CustomDialog dialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		dialog.setTitle(R.string.title_alert);
		dialog.setMessage(R.string.new_points_available);
		dialog.setCloseButtonLabel(R.string.close);
		dialog.setOnCloseListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				createSearchViewCreated = false;
				updatePlacesDB();
				addNewPlacesToMap();
				SharedPreferencesUtils.setLastMapUpdateDate(getActivity(), new Date().getTime());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Empties both tables through the content provider and removes every marker at once;
	 * mPlaceTypes in memory is kept so that later steps can show and save it again.
	 */
	private void updatePlacesDB()
	{
		getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
		getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);
		mClusterManager.clearItems();
		mClusterManager.cluster();
	}
	
	/**
	 * Runs again on each invalidateOptionsMenu call, after all URL lookups and after the first
	 * save, and moves the action bar between its loading and ready states.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		
		menuInflater.inflate(R.menu.nearby_actions, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		MenuItem filterItem = menu.findItem(R.id.action_filter);
		final MenuItem favoritesMenuItem = menu.findItem(R.id.action_favorites);
		// The favourites action from the shared menu resource is always hidden on this screen.
		favoritesMenuItem.setVisible(false);
		
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (noFilters)
		{
			filterItem.setVisible(false);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
			((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
		}
		else
		{
			// Ready state: the search suggestions are wired up and search is shown, while the
			// filter is hidden in marker-type mode because there only one category is shown.
			if (createSearchViewCreated)
			{
				createSearchViewPlaces();
				searchItem.setVisible(true);
				if (mMarkerType != null)
				{
					filterItem.setVisible(false);
				}
				else
				{
					filterItem.setVisible(true);
				}
				((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);
				((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.GONE);
			}
			else
			{
				// Still loading: both actions are hidden and the spinner replaces the logo until a
				// later menu rebuild.
				if (mAddress != null)
				{
					searchItem.setVisible(false);
					filterItem.setVisible(false);
					((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
					((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.VISIBLE);
				}
				else
				{
					searchItem.setVisible(false);
					filterItem.setVisible(false);
					((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.imageViewLogo).setVisibility(View.GONE);
					((BaseActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.loadingIcon).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Expects the cursor to be on its first row already (the caller calls moveToFirst). For each
	 * place-type row, the method joins that type's places and builds PlaceType objects with their
	 * places; it fills mSelectedCategories and then a separate mPlaceTypes list that holds the
	 * same objects.
	 */
	private void getPlacesFromCursor(Cursor cursorPlaceType)
	{
		Log.e("From database", "From database...");
		mSelectedCategories = new ArrayList<PlaceType>();
		boolean displayInKZ = false;
		// The language string resource decides whether places get the Kz or the Ru display name of
		// their category.
		if (getActivity() != null && getActivity().getString(R.string.language).equalsIgnoreCase("KZ"))
		{
			displayInKZ = true;
		}
		
		// An empty cursor skips the loop, which leaves both lists empty and
		// isPlacesinContentProvider unchanged; otherwise the loop ends when moveToNext finds no
		// further row.
		while (cursorPlaceType != null && cursorPlaceType.getCount() != 0)
		{
			PlaceType lPlaceType = new PlaceType();
			lPlaceType.setStatusId(cursorPlaceType.getInt(cursorPlaceType.getColumnIndex("place_type_status_id")));
			lPlaceType.setPlaceTypeId(cursorPlaceType.getInt(cursorPlaceType.getColumnIndex("place_type_place_type_id")));
			lPlaceType.setName(cursorPlaceType.getString(cursorPlaceType.getColumnIndex("place_type_name")));
			lPlaceType.setDisplayNameKz(cursorPlaceType.getString(cursorPlaceType.getColumnIndex("place_type_display_name_kz")));
			lPlaceType.setDisplayNameRu(cursorPlaceType.getString(cursorPlaceType.getColumnIndex("place_type_display_name_ru")));
			lPlaceType.setSearchKey(cursorPlaceType.getString(cursorPlaceType.getColumnIndex("place_type_search_key")));
			
			// A separate Database helper is opened and closed for each category row, just to run
			// joinTables for that category's id.
			Database db = new Database(getActivity());
			db.getReadableDatabase();
			Cursor cursorPlace = db.joinTables(lPlaceType.getPlaceTypeId());
			if (cursorPlace != null && cursorPlace.getCount() > 0)
			{
				cursorPlace.moveToFirst();
				ArrayList<Place> places = new ArrayList<Place>();
				do
				{
					Place lPlace = new Place(cursorPlace.getDouble(cursorPlace.getColumnIndex("place_latitude")), cursorPlace.getDouble(cursorPlace.getColumnIndex("place_longitude")));
					lPlace.setId(cursorPlace.getInt(cursorPlace.getColumnIndex("place_id")));
					lPlace.setStatusId(cursorPlace.getInt(cursorPlace.getColumnIndex("place_status_id")));
					lPlace.setPlaceTypeId(cursorPlace.getInt(cursorPlace.getColumnIndex("place_place_type_id")));
					lPlace.setSearchKey(cursorPlace.getString(cursorPlace.getColumnIndex("place_search_key")));
					lPlace.setDescription(cursorPlace.getString(cursorPlace.getColumnIndex("place_description")));
					lPlace.setDetails(cursorPlace.getString(cursorPlace.getColumnIndex("place_details")));
					lPlace.setCode(cursorPlace.getString(cursorPlace.getColumnIndex("place_code")));
					lPlace.setCity(cursorPlace.getString(cursorPlace.getColumnIndex("place_city")));
					lPlace.setName(cursorPlace.getString(cursorPlace.getColumnIndex("place_name")));
					lPlace.setPhone(cursorPlace.getString(cursorPlace.getColumnIndex("place_phone")));
					lPlace.setFax(cursorPlace.getString(cursorPlace.getColumnIndex("place_fax")));
					lPlace.setExternalId(cursorPlace.getString(cursorPlace.getColumnIndex("place_external_id")));
					lPlace.setLatitude(cursorPlace.getDouble(cursorPlace.getColumnIndex("place_latitude")));
					lPlace.setLongitude(cursorPlace.getDouble(cursorPlace.getColumnIndex("place_longitude")));
					lPlace.setImagePath(cursorPlace.getString(cursorPlace.getColumnIndex("place_imagepath")));
					lPlace.setDisplayName(cursorPlace.getString(cursorPlace.getColumnIndex("place_display_name")));
					lPlace.setDisplayAddress(cursorPlace.getString(cursorPlace.getColumnIndex("place_display_address")));
					// Every place takes its category's search key, overwriting the value read from
					// its own row.
					lPlace.setSearchKey(lPlaceType.getSearchKey());
					if (displayInKZ)
					{
						lPlace.setPlaceTypeName(lPlaceType.getDisplayNameKz());
					}
					else
					{
						lPlace.setPlaceTypeName(lPlaceType.getDisplayNameRu());
					}
					
					// Places with status id 2 are left out here, and clusterPlaces skips them as
					// well.
					if (lPlace.getStatusId() != 2L)
					{
						places.add(lPlace);
					}
				}
				while (cursorPlace.moveToNext());
				lPlaceType.setPlaces(places);
			}
			else
			{
				lPlaceType.setPlaces(new ArrayList<Place>());
			}
			cursorPlace.close();
			db.close();
			mSelectedCategories.add(lPlaceType);
			if (!cursorPlaceType.moveToNext())
			{
				break;
			}
		}
		// A new list makes later filter toggles in mSelectedCategories leave mPlaceTypes, and with
		// it the filter dialog's rows, unchanged.
		mPlaceTypes = new ArrayList<PlaceType>();
		mPlaceTypes.addAll(mSelectedCategories);
		if (mSelectedCategories.size() > 0)
		{
			isPlacesinContentProvider = true;
		}
		Log.e("End from database", "End from database...");
	}
	
	/**
	 * Fallback source of categories: the bundled raw JSON resource is read in 2048-char chunks
	 * into a string and parsed by Gson into PlaceType objects, all of them selected. Encoding,
	 * missing-resource and IO errors are only printed, and mPlaceTypes keeps its previous value.
	 */
	private void getPlacesFromFile()
	{
		Log.e("From file", "From file...");
		try
		{
			InputStreamReader stream = new InputStreamReader(getActivity().getResources().openRawResource(R.raw.nearby), "UTF-8");
			StringWriter writer = new StringWriter();
			BufferedWriter bufWriter = new BufferedWriter(writer);
			try
			{
				Reader reader = new BufferedReader(stream);
				char[] buffer = new char[2048];
				int n;
				while ((n = reader.read(buffer)) != -1)
				{
					bufWriter.write(buffer, 0, n);
				}
			}
			catch (OutOfMemoryError e)
			{
				Log.e("error", e.toString());
			}
			finally
			{
				// The finally block flushes the BufferedWriter before writer.toString() runs;
				// otherwise up to a buffer's worth of text would still sit in the writer.
				stream.close();
				bufWriter.flush();
				bufWriter.close();
			}
			String jsonString = writer.toString();
			
			mPlaceTypes = new Gson().fromJson(jsonString,
					new TypeToken<ArrayList<PlaceType>>()
					{
					}.getType());
			
			mSelectedCategories = new ArrayList<PlaceType>();
			mSelectedCategories.addAll(mPlaceTypes);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		Log.e("End from file", "End from file...");
	}
	
	/**
	 * Needs searchView, which onCreateOptionsMenu sets just before calling this method.
	 * Suggestions come from the places table through the content provider, narrowed to the
	 * selected categories and, in marker-type mode, to that marker's search key.
	 */
	private void createSearchViewPlaces()
	{
		searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setQueryHint(getResources().getString(R.string.search_places));
		mSearchAdapter = new NearbySearchAdapter(getActivity(), null, true);
		mSearchAdapter.setFilterQueryProvider(new FilterQueryProvider()
		{
			@Override
			public Cursor runQuery(CharSequence constraint)
			{
				// A null constraint or an empty selection yields a null cursor, and so no
				// suggestions.
				Cursor placeTypesAndPlacesCursor = null;
				if (constraint != null)
				{
					mSearchAdapter.setBoldText(constraint);
					ContentResolver resolver = getActivity().getContentResolver();
					// Matches the upper-cased display name column, with single quotes doubled. For
					// example, "ab'c" with categories 3 and 7 gives: place_display_name_upper LIKE
					// '%AB''C%' AND ((place_place_type_id=3) OR (place_place_type_id=7)).
					String selection = "place_display_name_upper" + " LIKE '%" + constraint.toString().toUpperCase().replace("'", "''") + "%'";
					
					if (mSelectedCategories.size() > 0)
					{
						selection += " AND (";
						boolean isFirst = true;
						for (PlaceType placeType : mSelectedCategories)
						{
							selection += (!isFirst ? " OR " : "") + "(" + "place_place_type_id" + "=" + placeType.getPlaceTypeId() + ")";
							isFirst = false;
						}
						selection += ")";
						if (mMarkerType != null)
						{
							selection += " AND " + "place_search_key" + " = '" + mMarkerType.replace("'", "''") + "'";
						}
						
						placeTypesAndPlacesCursor = resolver.query(Contract.Place.CONTENT_URI, null, selection, null, null);
					}
				}
				return placeTypesAndPlacesCursor;
			}
		});
		searchView.setSuggestionsAdapter(mSearchAdapter);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Returning false leaves submission to SearchView's default handling.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Every keystroke re-runs the FilterQueryProvider above through the adapter's
				// filter.
				mSearchAdapter.getFilter().filter(newText);
				return true;
			}
		});
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onSuggestionSelect(int position)
			{
				return false;
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onSuggestionClick(int position)
			{
				// Focus is cleared to close the keyboard, and then the camera moves to the chosen
				// row's coordinates at zoom 15 and any route being built is cancelled.
				searchView.clearFocus();
				Cursor cursor = (Cursor) mSearchAdapter.getItem(position);
				LatLng target = new LatLng(cursor.getDouble(cursor.getColumnIndex("place_latitude")), cursor.getDouble(cursor.getColumnIndex("place_longitude")));
				String selectedPlaceId = cursor.getString(cursor.getColumnIndex("place_id"));
				
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
				
				if (mDrawRouteAsyncTask != null)
				{
					mDrawRouteAsyncTask.cancel(true);
					mDrawRouteAsyncTask = null;
				}
				if (mLocation != null)
				{
					LatLng myLocation = new LatLng(51.166667, 71.433333);
				}
				return true;
			}
		});
	}
	
	/**
	 * Resets the counters and URL maps, selects every category, and asks for the icon URL and the
	 * balloon URL of each category index at this screen's density. The last lookup to finish
	 * starts the image downloads; "" marks a category without a URL, so its download is skipped.
	 * Offline, "" is stored at once.
	 */
	private void addNewPlacesToMap()
	{
		mIconCounter = 0;
		mBaloonCounter = 0;
		if (mPlaceTypes != null && mPlaceTypes.size() > 0)
		{
			mSelectedCategories = new ArrayList<PlaceType>();
			urlIconMarkers = new SparseArray<String>();
			urlIconMarkersRequests = new SparseArray<MgovRequest<String>>();
			urlImageBallons = new SparseArray<String>();
			urlImageBalloonsRequests = new SparseArray<MgovRequest<String>>();
			// The density bucket name is sent with each URL lookup so the server can return an
			// image of matching size.
			final String dpi = getDensityName(getActivity());
			for (int i = 0; i < mPlaceTypes.size(); i++)
			{
				mSelectedCategories.add(mPlaceTypes.get(i));
				final int index = i;
				if (NetworkUtils.isNetworkAvailable(getActivity()))
				{
					MgovRequest<String> urlRequest = NearbyData.getPlaceIconUrl(getActivity(), mPlaceTypes.get(i).getSearchKey(), dpi, new Response.Listener<String>()
					{
						@Override
						public void onResponse(String url)
						{
							
							// Volley delivers responses on the main thread, where this loop also
							// runs, so the pending array cannot become empty until every request
							// has been added.
							urlIconMarkers.append(index, url);
							urlIconMarkersRequests.delete(index);
							if (urlIconMarkersRequests.size() == 0)
							{
								getIconMarkers(urlIconMarkers);
							}
							mIconCounter++;
							if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
							{
								getActivity().invalidateOptionsMenu();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							urlIconMarkers.append(index, "");
							urlIconMarkersRequests.delete(index);
							if (urlIconMarkersRequests.size() == 0)
							{
								getIconMarkers(urlIconMarkers);
							}
							mIconCounter++;
							if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
							{
								getActivity().invalidateOptionsMenu();
							}
						}
					});
					// The pending request is recorded under its category index; its callback
					// deletes it again.
					urlIconMarkersRequests.append(index, urlRequest);
					
				}
				else
				{
					urlIconMarkers.append(index, "");
					// Offline, the download step starts after the last index, once one entry
					// exists for each category.
					if (i == mPlaceTypes.size() - 1 && urlIconMarkers.size() == mPlaceTypes.size())
					{
						getIconMarkers(urlIconMarkers);
					}
					mIconCounter++;
					
					if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
					{
						getActivity().invalidateOptionsMenu();
					}
					
				}
				
				if (NetworkUtils.isNetworkAvailable(getActivity()))
				{
					MgovRequest<String> urlImageBalloonsRequest = NearbyData.getPlaceIconBalloonUrl(getActivity(), mPlaceTypes.get(i).getSearchKey(), dpi,
							new Response.Listener<String>()
							{
								@Override
								public void onResponse(String imageBalloonUrl)
								{
									
									urlImageBallons.append(index, imageBalloonUrl);
									urlImageBalloonsRequests.delete(index);
									if (urlImageBalloonsRequests.size() == 0)
									{
										getImageBalloons(urlImageBallons);
									}
									mBaloonCounter++;
									if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
									{
										getActivity().invalidateOptionsMenu();
									}
								}
							}, new Response.ErrorListener()
							{
								
								@Override
								public void onErrorResponse(VolleyError arg0)
								{
									
									urlImageBallons.append(index, "");
									urlImageBalloonsRequests.delete(index);
									if (urlImageBalloonsRequests.size() == 0)
									{
										getImageBalloons(urlImageBallons);
									}
									mBaloonCounter++;
									if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
									{
										getActivity().invalidateOptionsMenu();
									}
								}
							});
					urlImageBalloonsRequests.append(index, urlImageBalloonsRequest);
				}
				else
				{
					urlImageBallons.append(index, "");
					if (i == mPlaceTypes.size() - 1 && urlImageBallons.size() == mPlaceTypes.size())
					{
						getImageBalloons(urlImageBallons);
					}
					mBaloonCounter++;
					if ((mIconCounter == mPlaceTypes.size()) && (mBaloonCounter == mPlaceTypes.size()))
					{
						getActivity().invalidateOptionsMenu();
					}
				}
			}
		}
	}
	
	/**
	 * Downloads each category icon, scales it to 40dp tall, and saves it as the lowercased search
	 * key plus ".png" in private storage. When the last pending download finishes or fails,
	 * clusterPlaces runs; an empty map clusters at once.
	 */
	private void getIconMarkers(SparseArray<String> urlBitmaps)
	{
		if (urlBitmaps.size() > 0)
		{
			iconMarkersRequests = new SparseArray<ImageRequest>();
			for (int i = 0; i < urlBitmaps.size(); i++)
			{
				final int index = i;
				// Positions equal keys here, since keys run from 0 to n-1, so index i also selects
				// the matching category in mPlaceTypes.
				final String fileName = mPlaceTypes.get(index).getSearchKey().toLowerCase() + ".png";
				
				if (NetworkUtils.isNetworkAvailable(getActivity()) && !"".equals(urlBitmaps.get(i)))
				{
					
					ImageRequest imageRequest = new ImageRequest(urlBitmaps.get(i), new Response.Listener<Bitmap>()
					{
						@Override
						public void onResponse(Bitmap bitmap)
						{
							try
							{
								if (bitmap != null)
								{
									FileOutputStream output = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
									int width;
									int height;
									int newHeight;
									int newWidth;
									width = bitmap.getWidth();
									height = bitmap.getHeight();
									// Width keeps the aspect ratio with integer division. For
									// example, at density 2.0 the height is 80px, so a 120x60
									// image becomes 80*120/60 = 160 by 80.
									newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
									newWidth = (newHeight * width) / height;
									
									bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
									output.flush();
									output.close();
								}
							}
							catch (Exception e)
							{
							}
							iconMarkersRequests.delete(index);
							if (iconMarkersRequests.size() == 0)
							{
								clusterPlaces();
							}
						}
					}, 0, 0, null, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							iconMarkersRequests.delete(index);
							if (iconMarkersRequests.size() == 0)
							{
								clusterPlaces();
							}
						}
					});
					// Caching is turned off because each image is stored as a file right after
					// download.
					imageRequest.setShouldCache(false);
					RequestManager.getInstance(getActivity()).addToRequestQueue(imageRequest);
					iconMarkersRequests.append(index, imageRequest);
				}
				else
				{
					// If the last category needs no download, clustering starts directly.
					if (i == urlBitmaps.size() - 1)
					{
						clusterPlaces();
					}
				}
			}
		}
		else
		{
			clusterPlaces();
		}
	}
	
	/**
	 * Same as getIconMarkers, but the images are 30dp tall and saved as "_balloon.png" files,
	 * which FilterListAdapter shows; finishing these downloads does not start clustering.
	 */
	private void getImageBalloons(SparseArray<String> urlBitmaps)
	{
		if (urlBitmaps.size() > 0)
		{
			imageBalloonsRequests = new SparseArray<ImageRequest>();
			for (int i = 0; i < urlBitmaps.size(); i++)
			{
				final int index = i;
				if (NetworkUtils.isNetworkAvailable(getActivity()) && !"".equals(urlBitmaps.get(i)))
				{
					
					ImageRequest imageRequest = new ImageRequest(urlBitmaps.get(i), new Response.Listener<Bitmap>()
					{
						@Override
						public void onResponse(Bitmap bitmap)
						{
							try
							{
								String fileName = mPlaceTypes.get(index).getSearchKey().toLowerCase() + "_balloon.png";
								// The file is opened before the null check, so a null bitmap
								// leaves an empty file. It does not decode, and FilterListAdapter
								// falls back to the default balloon.
								FileOutputStream output = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
								
								if (bitmap != null)
								{
									int width;
									int height;
									int newHeight;
									int newWidth;
									width = bitmap.getWidth();
									height = bitmap.getHeight();
									newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
									newWidth = (newHeight * width) / height;
									bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
								}
								output.flush();
								output.close();
							}
							catch (Exception e)
							{
							}
							imageBalloonsRequests.delete(index);
							
						}
					}, 0, 0, null, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							imageBalloonsRequests.delete(index);
							
						}
					});
					imageRequest.setShouldCache(false);
					RequestManager.getInstance(getActivity()).addToRequestQueue(imageRequest);
					imageBalloonsRequests.append(index, imageRequest);
					
				}
			}
		}
	}
	
	/**
	 * Rebuilds every marker from mPlaceTypes: only categories with a non-empty search key, only
	 * the marker type's category when one is set, and no places with status 2. Outside service
	 * mode the places are then saved.
	 */
	private void clusterPlaces()
	{
		mClusterManager.clearItems();
		for (PlaceType placeType : mPlaceTypes)
		{
			if (placeType.getSearchKey() != null && !placeType.getSearchKey().equals(""))
			{
				if ((mMarkerType != null && placeType.getSearchKey().equals(mMarkerType)) || mMarkerType == null)
				{
					for (Place place : placeType.getPlaces())
					{
						if (place.getStatusId() != 2L)
						{
							// The category's search key is copied onto each place before it is
							// added to the map.
							place.setSearchKey(placeType.getSearchKey());
							mClusterManager.addItem(place);
						}
					}
				}
			}
		}
		mClusterManager.cluster();
		Log.e("", "Added New Places to Map");
		if (!isFromService)
		{
			mSavePlacesAsyncTask = new SavePlacesAsyncTask();
			mSavePlacesAsyncTask.execute();
		}
	}
	
	/**
	 * The filter item is disabled while its dialog is open, so a second tap cannot open another
	 * dialog; it is enabled again on dismiss. Every item, including unhandled ones, is reported as
	 * consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_filter:
				item.setEnabled(false);
				
				showFiltersDialog(item);
				break;
		}
		return true;
	}
	
	/**
	 * Replaces all markers with the places of the given categories and re-clusters; unlike
	 * clusterPlaces, status and search key are not checked here.
	 */
	private void addItemsToCluster(ArrayList<PlaceType> selectedCategories)
	{
		mClusterManager.clearItems();
		for (PlaceType placeType : selectedCategories)
		{
			mClusterManager.addItems(placeType.getPlaces());
		}
		mClusterManager.cluster();
	}
	
	/**
	 * Each row tap flips its checkbox and toggles the category in mSelectedCategories, using
	 * PlaceType equality. The map changes only when the dialog is dismissed.
	 */
	private void showFiltersDialog(final MenuItem item)
	{
		CustomDialog filtersDialog = new CustomDialog(getActivity(), CustomDialog.DIALOG_TYPE_CLOSE);
		filtersDialog.setTitle(R.string.title_nearby_filter);
		
		filtersDialog.setItems(new FilterListAdapter(getActivity(), mPlaceTypes), new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId)
			{
				CheckBox cb = (CheckBox) pView.findViewById(R.id.cbActive);
				cb.setChecked(!cb.isChecked());
				
				// Dialog rows come from mPlaceTypes itself, so the clicked position indexes that
				// same list.
				PlaceType selectedPlaceType = mPlaceTypes.get(pPosition);
				
				if (mSelectedCategories.contains(selectedPlaceType))
				{
					mSelectedCategories.remove(selectedPlaceType);
				}
				else
				{
					mSelectedCategories.add(selectedPlaceType);
				}
			}
		});
		
		filtersDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				addItemsToCluster(mSelectedCategories);
				item.setEnabled(true);
			}
		});
		
		filtersDialog.show();
	}
	
	/**
	 * Loads the categories off the main thread (plus the pharmacy route, when needed) and shows
	 * them in onPostExecute. The Boolean result tells whether the network was available during
	 * loading.
	 */
	private class GetPlacesAsyncTask extends AsyncTask<Context, Void, Boolean>
	{
		/**
		 * mContext holds the Context passed to execute; mRouteTrace holds route points from
		 * doInBackground for onPostExecute.
		 */
		private Context mContext;
		private ArrayList<LatLng> mRouteTrace;
		
		@Override
		protected Boolean doInBackground(Context... pParams)
		{
			mContext = pParams[0];
			boolean networkIsAvailable = getPlaceTypes();
			return networkIsAvailable;
		}
		
		@Override
		protected void onPostExecute(Boolean pResult)
		{
			// Offline, stored places are shown as they are and icons fall back to their defaults.
			// Online, the one-week check may ask the user to refresh first, except in service
			// mode.
			if (!pResult)
			{
				if (mSelectedCategories != null && mSelectedCategories.size() > 0)
				{
					addItemsToCluster(mSelectedCategories);
					Log.e("", "Added Old Places to Map");
					// The first successful display of places moves the menu to its ready state.
					if (!createSearchViewCreated)
						createSearchViewCreated = true;
				}
				addNewPlacesToMap();
			}
			else
			{
				if (!isFromService && needsToUpdate())
				{
					notifyUser();
				}
				else
				{
					if (mSelectedCategories != null && mSelectedCategories.size() > 0)
					{
						addItemsToCluster(mSelectedCategories);
						Log.e("", "Added Old Places to Map");
						if (!createSearchViewCreated)
							createSearchViewCreated = true;
					}
					addNewPlacesToMap();
				}
			}
			// In marker-type mode with an address, all markers are replaced by one place at that
			// address at zoom 15; without an address, the camera moves to a fixed point at zoom 3.
			if (mMarkerType != null)
			{
				if (mAddress != null & mAddressLatLng != null)
				{
					LatLng latlng = new LatLng(mAddressLatLng[0], mAddressLatLng[1]);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
					
					Place place = new Place(mAddressLatLng[0], mAddressLatLng[1]);
					place.setDisplayName(mAddress);
					place.setSearchKey(mMarkerType);
					mClusterManager.clearItems();
					mClusterManager.addItem(place);
					mClusterManager.cluster();
				}
				else
				{
					LatLng latLng = new LatLng(48.019573, 66.923684);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 3f));
				}
				// A route that was fetched in doInBackground is drawn here, on the main thread.
				if (mMarkerType.equals(PHARMACY_MARKER_TYPE) && mRouteTrace != null)
				{
					handleGetDirectionsResult(mRouteTrace);
				}
			}
		}
		
		/**
		 * Get PlaceType markers
		 */
		private boolean getPlaceTypes()
		{
			// Runs on the background thread. Single quotes in the marker type are doubled for the
			// SQL selection, and the pharmacy route request is synchronous here.
			String whereClause = null;
			if (mMarkerType != null)
			{
				whereClause = "place_type_search_key" + " = '" + mMarkerType.replace("'", "''") + "'";
				if (mMarkerType.equals(PHARMACY_MARKER_TYPE) && mAddressLatLng != null)
				{
					Document doc = getNavigationInstructions(mAddressLatLng, mUserLatLng);
					mRouteTrace = MapUtils.getDirection(doc);
				}
			}
			Cursor cursorPlaceType = getActivity().getContentResolver().query(Contract.PlaceType.CONTENT_URI, null, whereClause, null, null);
			boolean networkIsAvailable = NetworkUtils.isNetworkAvailable(getActivity());
			
			// The provider cursor is used when it has rows or the device is online, so online with
			// empty tables still gives empty categories. Only offline with no rows, or a null
			// cursor, falls back to the bundled file.
			if (cursorPlaceType != null && (cursorPlaceType.getCount() != 0 || networkIsAvailable))
			{
				cursorPlaceType.moveToFirst();
				getPlacesFromCursor(cursorPlaceType);
			}
			else
			{
				getPlacesFromFile();
			}
			if (cursorPlaceType != null)
			{
				cursorPlaceType.close();
			}
			return networkIsAvailable;
		}
		
		/**
		 * Get google map routes
		 * 
		 * @param firstPlace
		 * @param secondPlace
		 * @return result
		 */
		private Document getNavigationInstructions(double[] firstPlace, double[] secondPlace)
		{
			// Origin is the second array and destination the first. For example, firstPlace {1.5,
			// 2.5} and secondPlace {3.5, 4.5} give
			// "?origin=3.5,4.5&destination=1.5,2.5&sensor=false&units=metric".
			String endPoint = String.format("?origin=%s,%s&destination=%s,%s&sensor=false&units=metric", Double.toString(secondPlace[0]),
					Double.toString(secondPlace[1]), Double.toString(firstPlace[0]), Double.toString(firstPlace[1]));
			
			String urlLink = (UrlEnum.GOOGLE_PATH_GEO_LOCATION_API.get()) + endPoint;
			String data = "";
			
			HttpURLConnection urlConnection = null;
			
			try
			{
				URL url = new URL(urlLink);
				
				urlConnection = (HttpURLConnection) url.openConnection();
				
				urlConnection.connect();
				
				InputStream dataStream = urlConnection.getInputStream();
				
				BufferedReader bufferReaderObject = new BufferedReader(new InputStreamReader(dataStream));
				
				StringBuffer stringBufferObject = new StringBuffer();
				
				String dataFromServer;
				
				// Lines are joined without separators; on an IOException, data stays "" and that
				// empty string is what gets converted.
				while ((dataFromServer = bufferReaderObject.readLine()) != null)
				{
					stringBufferObject.append(dataFromServer);
				}
				
				data = stringBufferObject.toString();
				
				bufferReaderObject.close();
				
				dataStream.close();
				
			}
			catch (IOException exceptionObj)
			{
				Log.d("Exception:", exceptionObj.toString());
			}
			finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
			
			return MapUtils.convertStringToDocument(data);
		}
		
		/**
		 * The route is drawn 4px wide in the primary colour. It is not stored in mCurrentRoute, so
		 * the DrawRoute tasks never remove it.
		 */
		private void handleGetDirectionsResult(ArrayList directionPoints)
		{
			PolylineOptions rectLine = new PolylineOptions().width(4).color(mContext.getResources().getColor(R.color.primary));
			
			for (int i = 0; i < directionPoints.size(); i++)
			{
				LatLng pointInPath = (LatLng) directionPoints.get(i);
				rectLine.add(pointInPath);
			}
			mMap.addPolyline(rectLine);
		}
	}
	
	/**
	 * Replaces the stored places with the freshly fetched mPlaceTypes, then starts clustering. The
	 * provider deletes run first, and all inserts share one transaction on the writable database.
	 */
	private class InitializeDatabaseAsyncTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			Database db = new Database(getActivity());
			SQLiteDatabase sampleDB = db.getWritableDatabase();
			getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
			getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);
			// All inserts commit together; if an exception skips setTransactionSuccessful,
			// endTransaction rolls them back.
			sampleDB.beginTransaction();
			try
			{
			for (PlaceType placeType : mPlaceTypes)
			{
				// Categories with a null or empty search key are not stored, matching the check in
				// clusterPlaces.
				if (placeType.getSearchKey() != null && !placeType.getSearchKey().equals(""))
				{
					ContentValues placeTypeValues = new ContentValues();
					placeTypeValues.put("place_type_status_id", placeType.getStatusId());
					placeTypeValues.put("place_type_place_type_id", placeType.getPlaceTypeId());
					placeTypeValues.put("place_type_name", placeType.getName());
					placeTypeValues.put("place_type_display_name_kz", placeType.getDisplayNameKz());
					placeTypeValues.put("place_type_display_name_ru", placeType.getDisplayNameRu());
					placeTypeValues.put("place_type_search_key", placeType.getSearchKey());
					sampleDB.insert("place_types", null, placeTypeValues);
					Log.e("", "Saved New Place Type: " + placeType.getSearchKey());
					for (Place place : placeType.getPlaces())
					{
						ContentValues values = new ContentValues();
						// Skip places whose coordinates are out of range
						if (place.getLatitude() > 90.0 || place.getLatitude() < -90.0 || place.getLongitude() > 180.0 || place.getLongitude() < -180.0)
							continue;
						values.put("place_latitude", place.getLatitude());
						values.put("place_longitude", place.getLongitude());
						values.put("place_place_type_id", place.getPlaceTypeId());
						values.put("place_search_key", placeType.getSearchKey());
						values.put("place_imagepath", place.getImagePath());
						values.put("place_display_address", place.getDisplayAddress());
						values.put("place_id", place.getId());
						values.put("place_status_id", place.getStatusId());
						values.put("place_description", place.getDescription());
						values.put("place_name", place.getName());
						values.put("place_phone", place.getPhone());
						values.put("place_fax", place.getFax());
						values.put("place_external_id", place.getExternalId());
						values.put("place_details", place.getDetails());
						values.put("place_code", place.getCode());
						values.put("place_city", place.getCity());
						values.put("place_display_name", place.getDisplayName());
						// An upper-cased copy of the display name backs the LIKE match in the
						// search FilterQueryProvider; a null name is stored as "".
						values.put("place_display_name_upper", place.getDisplayName() != null ? place.getDisplayName().toUpperCase() : "");
						sampleDB.insert("places", null, values);
						
					}
					// The logged count is the size of the whole list, including places skipped for
					// bad coordinates.
					Log.e("", "Saved " + placeType.getPlaces().size() + " New Places for " + placeType.getSearchKey());
				}
			}
			sampleDB.setTransactionSuccessful();
			}
			finally
			{
				sampleDB.endTransaction();
				db.close();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			startClustering();
		}
	}
	
	/**
	 * Save new nearby place to database
	 */
	private class SavePlacesAsyncTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Same delete, skip and insert sequence as InitializeDatabaseAsyncTask, applied to the
		 * places currently in mPlaceTypes.
		 */
		@Override
		protected String doInBackground(Void... params)
		{
			Database db = new Database(getActivity());
			SQLiteDatabase sampleDB = db.getWritableDatabase();
			getActivity().getContentResolver().delete(Contract.Place.CONTENT_URI, null, null);
			getActivity().getContentResolver().delete(Contract.PlaceType.CONTENT_URI, null, null);
			sampleDB.beginTransaction();
			try
			{
			for (PlaceType placeType : mPlaceTypes)
			{
				if (placeType.getSearchKey() != null && !placeType.getSearchKey().equals(""))
				{
					ContentValues placeTypeValues = new ContentValues();
					placeTypeValues.put("place_type_status_id", placeType.getStatusId());
					placeTypeValues.put("place_type_place_type_id", placeType.getPlaceTypeId());
					placeTypeValues.put("place_type_name", placeType.getName());
					placeTypeValues.put("place_type_display_name_kz", placeType.getDisplayNameKz());
					placeTypeValues.put("place_type_display_name_ru", placeType.getDisplayNameRu());
					placeTypeValues.put("place_type_search_key", placeType.getSearchKey());
					sampleDB.insert("place_types", null, placeTypeValues);
					Log.e("", "Saved New Place Type: " + placeType.getSearchKey());
					for (Place place : placeType.getPlaces())
					{
						ContentValues values = new ContentValues();
						// Skip places whose coordinates are out of range
						if (place.getLatitude() > 90.0 || place.getLatitude() < -90.0 || place.getLongitude() > 180.0 || place.getLongitude() < -180.0)
							continue;
						values.put("place_latitude", place.getLatitude());
						values.put("place_longitude", place.getLongitude());
						values.put("place_place_type_id", place.getPlaceTypeId());
						values.put("place_search_key", placeType.getSearchKey());
						values.put("place_imagepath", place.getImagePath());
						values.put("place_display_address", place.getDisplayAddress());
						values.put("place_id", place.getId());
						values.put("place_status_id", place.getStatusId());
						values.put("place_description", place.getDescription());
						values.put("place_name", place.getName());
						values.put("place_phone", place.getPhone());
						values.put("place_fax", place.getFax());
						values.put("place_external_id", place.getExternalId());
						values.put("place_details", place.getDetails());
						values.put("place_code", place.getCode());
						values.put("place_city", place.getCity());
						values.put("place_display_name", place.getDisplayName());
						values.put("place_display_name_upper", place.getDisplayName() != null ? place.getDisplayName().toUpperCase() : "");
						sampleDB.insert("places", null, values);
						
					}
					Log.e("", "Saved " + placeType.getPlaces().size() + " New Places for " + placeType.getSearchKey());
				}
			}
			sampleDB.setTransactionSuccessful();
			}
			finally
			{
				sampleDB.endTransaction();
				db.close();
			}
			return null;
		}
		
		/**
		 * Records that places were saved and, the first time only, rebuilds the menu so that
		 * search appears.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			Log.e("", "Saved New Places");
			SharedPreferencesUtils.setRequestedPlacesToMap(getActivity(), true);
			if (!createSearchViewCreated)
			{
				createSearchViewCreated = true;
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Backs the filter dialog with mPlaceTypes itself; each row shows the category name, its
	 * checked state from mSelectedCategories, and its saved balloon image.
	 */
	private class FilterListAdapter extends BaseAdapter
	{
		private ArrayList<PlaceType> listItems;
		private Context context;
		/**
		 * One holder field is reused across getView calls; each call points it at the holder of
		 * the row being bound.
		 */
		private ViewHolder viewHolder;
		
		public FilterListAdapter(Context pContext, ArrayList<PlaceType> pPlaceTypes)
		{
			context = pContext;
			listItems = pPlaceTypes;
		}
		
		@Override
		public int getCount()
		{
			return (listItems != null) ? listItems.size() : 0;
		}
		
		@Override
		public PlaceType getItem(int position)
		{
			return listItems.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.nearby_filter_list_item, parent, false);
				viewHolder.serviceName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.cbActive);
				viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			PlaceType placeType = getItem(position);
			if (placeType != null)
			{
				viewHolder.serviceName.setText(placeType.getName(context));
				// Checked state is read from mSelectedCategories on every bind, so recycled rows
				// show the current selection.
				viewHolder.checkbox.setChecked(mSelectedCategories.contains(placeType));
				String filename = placeType.getSearchKey().toLowerCase() + "_balloon.png";
				Bitmap bitmap = null;
				File dir = getActivity().getFilesDir();
				File file = new File(dir, filename);
				if (file.exists())
				{
					bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + filename);
				}
				// Falls back to the bundled default balloon when no file was saved or the file
				// does not decode.
				if (!file.exists() || bitmap == null)
				{
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icn_balloon_map_default);
				}
				viewHolder.ivIcon.setImageBitmap(bitmap);
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			TextView serviceName;
			ImageView ivIcon;
			CheckBox checkbox;
		}
	}
	
	@Override
	public String getActionBarTitle()
	{
		return getString(R.string.nearbyFragmentActionBarTitle);
	}
	
	/**
	 * Handles the location client's callbacks: on connect it requests updates, and each fix is
	 * stored in mLocation.
	 */
	private class LocationCallbacks implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			mLocation = location;
			LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			// The camera follows the user only in browse mode (no address and no marker type), and
			// only for the first fix.
			if (mMap != null && !showCurrentLocation && mAddress == null && mMarkerType == null)
			{
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13));
				showCurrentLocation = true;
			}
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
		}
		
		@Override
		public void onConnected(Bundle bundle)
		{
			// Updates are requested for movements of at least 50 metres and expire after 300000
			// ms, that is 5 minutes.
			LocationRequest locationRequest = new LocationRequest();
			locationRequest.setSmallestDisplacement(50.0F);
			locationRequest.setExpirationDuration(300000L);
			if (mLocationClient != null)
			{
				mLocationClient.requestLocationUpdates(locationRequest, this);
			}
		}
		
		@Override
		public void onDisconnected()
		{
		}
	}
	
	/**
	 * Maps screen density to a bucket name. For example, 2.625 gives "xhdpi" and 1.5 gives "hdpi";
	 * densities below 1.0 also get "xxhdpi".
	 */
	private static String getDensityName(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 3.0)
		{
			return "xxhdpi";
		}
		if (density >= 2.0)
		{
			return "xhdpi";
		}
		if (density >= 1.5)
		{
			return "hdpi";
		}
		if (density >= 1.0)
		{
			return "mdpi";
		}
		else
		{
			return "xxhdpi";
		}
	}
	
	/**
	 * AsyncTask that builds a route polyline between two points from the decoded points of all the route steps.
	 */
	private class DrawRouteStepsAsyncTask extends AsyncTask<LatLng, Void, PolylineOptions>
	{
		/**
		 * Fetches the route's steps for start latLngs[0] and end latLngs[1] and decodes each
		 * step's encoded polyline in order; a JSON error keeps the points decoded so far.
		 * Cancellation is checked before the request, after it, and for every point.
		 */
		@Override
		protected PolylineOptions doInBackground(LatLng... latLngs)
		{
			if (isCancelled())
			{
				return null;
			}
			
			JSONArray steps = MapUtils.getMapRouteSteps(latLngs[0], latLngs[1]);
			ArrayList<LatLng> directions = new ArrayList<LatLng>();
			try
			{
				for (int i = 0; i < steps.length(); i++)
				{
					ArrayList<LatLng> stepPoints = MapUtils.decodePoly(steps.getJSONObject(i).getJSONObject("polyline").getString("points"));
					directions.addAll(stepPoints);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			if (isCancelled() || directions == null)
			{
				return null;
			}
			
			PolylineOptions rectLine = new PolylineOptions().width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).color(getResources().getColor(R.color.map_layer_color));
			
			for (LatLng direction : directions)
			{
				if (isCancelled())
				{
					return null;
				}
				
				rectLine.add(direction);
			}
			return rectLine;
		}
		
		/**
		 * Any previous route is removed even when the result is null, so a failed or cancelled
		 * task clears the old line.
		 */
		@Override
		protected void onPostExecute(PolylineOptions result)
		{
			if (mCurrentRoute != null)
			{
				mCurrentRoute.remove();
			}
			if (result != null)
			{
				mCurrentRoute = mMap.addPolyline(result);
			}
		}
	}
	
	/**
	 * AsyncTask that builds the route polyline between two points.
	 */
	private class DrawRouteAsyncTask extends AsyncTask<LatLng, Void, PolylineOptions>
	{
		/**
		 * Gets the whole route for start latLngs[0] and end latLngs[1] from MapUtils.getMapRoute;
		 * a null point list returns null.
		 */
		@Override
		protected PolylineOptions doInBackground(LatLng... latLngs)
		{
			if (isCancelled())
			{
				return null;
			}
			
			ArrayList<LatLng> directions = MapUtils.getMapRoute(latLngs[0], latLngs[1]);
			
			if (isCancelled() || directions == null)
			{
				return null;
			}
			
			// The width of 5dp is converted to pixels for the current display before the polyline
			// is built.
			PolylineOptions rectLine = new PolylineOptions().width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())).color(getResources().getColor(R.color.map_layer_color));
			
			for (LatLng direction : directions)
			{
				if (isCancelled())
				{
					return null;
				}
				
				rectLine.add(direction);
			}
			return rectLine;
		}
		
		/**
		 * As in DrawRouteStepsAsyncTask, the old route is removed before the new one is added and
		 * stored in mCurrentRoute.
		 */
		@Override
		protected void onPostExecute(PolylineOptions result)
		{
			if (mCurrentRoute != null)
			{
				mCurrentRoute.remove();
			}
			if (result != null)
			{
				mCurrentRoute = mMap.addPolyline(result);
			}
		}
	}
	
}
