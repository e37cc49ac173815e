/*
 * Drives the nearby-places map, and the screens that reuse it, under Robolectric. Tests log in
 * through home(), then open the map from the drawer or launch NearbyActivity with marker extras.
 * They wait with Host.until on the GoogleMap's markers, camera, polylines and the latest dialog.
 * Marker titles are compared as sorted TreeSet strings of two parts joined by "@". Other tests
 * cover UserLocationService writing a location fix to shared preferences, and the QR reader
 * returning scanned fields to a service form through an activity result.
 */
package com.prilaro.kazakhstan.egov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilaro.kazakhstan.egov.Host;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.LocationDate;
import com.prilaro.kazakhstan.egov.model.Place;
import com.prilaro.kazakhstan.egov.services.UserLocationService;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;
import com.prilaro.kazakhstan.egov.utils.ServiceListManager;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** Nearby offices on the map, its filter and search, a place's card, the map opened by services, location, the QR reader. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

    @After
    public void forget() {
        Host.forget();
    }

    private static final String PSC_ESIL = "ЦОН района Есиль@Центры обслуживания населения";
    private static final String PSC_SARYARKA = "ЦОН района Сарыарка@Центры обслуживания населения";
    private static final String PHARMACY = "Аптека на Абая@Аптеки";

    /** HomeActivity of a signed-in user who has seen the welcome screen. */
    private HomeActivity home(String iin) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setWelcomeScreenShown(app, true);
        Host.login(app, iin);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The map of the nearby screen after a tap on the drawer's nearby item. */
    private GoogleMap openNearby(HomeActivity home) {
        home.findViewById(R.id.drawer_nearby).performClick();
        return map(home);
    }

    private GoogleMap map(Activity activity) {
        // Goes from the fragment in fragment_container to its child in map_fragment_container and
        // waits until that SupportMapFragment's getMap is non-null. The one-element array keeps
        // the last fragment found, so map[0] ends on the map fragment the cast expects.
        Fragment[] map = new Fragment[1];
        Host.until(() -> (map[0] = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)) != null
                && (map[0] = map[0].getChildFragmentManager().findFragmentById(R.id.map_fragment_container)) != null
                && ((SupportMapFragment) map[0]).getMap() != null);
        return ((SupportMapFragment) map[0]).getMap();
    }

    /**
     * Waits for exactly count markers, then returns their titles sorted; two markers with the same
     * title collapse into one entry.
     */
    private static TreeSet<String> titles(GoogleMap map, int count) {
        Host.until(() -> map.getMarkers().size() == count);
        TreeSet<String> titles = new TreeSet<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * An absent title throws AssertionError with that title, failing the test.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError(title);
    }

    /** Closes the notice of new places that the first load shows. */
    private static void closeNewPlacesNotice() {
        // Takes the latest showing dialog to be the notice and clicks its closeButton.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
    }

    /**
     * Unlike a shown-only search, this walk includes the root and hidden views, and returns the
     * first depth-first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * at and user are {latitude, longitude} pairs; a null type, address or pair is still put as an
     * extra.
     */
    private static Intent nearbyIntent(String type, String address, double[] at, double[] user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class);
        intent.putExtra(ExtrasUtils.EXTRA_MARKER_ADDRESS, address);
        intent.putExtra(ExtrasUtils.EXTRA_MARKER_LAT_LNG, at);
        intent.putExtra(ExtrasUtils.EXTRA_USER_MARKER_LAT_LNG, user);
        intent.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, type);
        return intent;
    }

    @Test
    public void nearbyOfficesOnTheMapWithCategoryIconsAndTheUsersPlace() {
        HomeActivity home = home("880101300123");
        GoogleMap map = openNearby(home);
        closeNewPlacesNotice();

        // The closed office (status 2) is left out.
        assertEquals("[" + PHARMACY + ", " + PSC_ESIL + ", " + PSC_SARYARKA + "]", titles(map, 3).toString());
        // The category icons are fetched and saved in the background.
        Host.until(() -> new File(home.getFilesDir(), "populationservicecenters.png").exists()
                && new File(home.getFilesDir(), "pharmacy_balloon.png").exists());

        // A simulated GPS fix is expected to move the camera to that point at zoom 13.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.15);
        fix.setLongitude(71.44);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.until(() -> map.getCameraPosition().zoom == 13);
        assertEquals(new LatLng(51.15, 71.44), map.getCameraPosition().target);
    }

    @Test
    public void rejectedTicketShowsTheStoredPlaces() {
        HomeActivity home = home("880101300123");
        GoogleMap first = openNearby(home);
        closeNewPlacesNotice();
        titles(first, 3);
        // Waits until the first load is recorded, then sets the update date to now and saves the
        // token "expired" before building a second home screen. Its map is still expected to show
        // the three markers from the first load.
        Host.until(() -> SharedPreferencesUtils.isRequestedPlacesToMap(home));
        SharedPreferencesUtils.setLastMapUpdateDate(home, new Date().getTime());
        SharedPreferencesUtils.setToken(home, "expired");

        GoogleMap map = openNearby(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(3, titles(map, 3).size());
    }

    /**
     * Runs in the kk locale. The same three places come back with titles in that language, and row
     * 1 of the filter list shows the pharmacy category's name.
     */
    @Test
    @Config(qualifiers = "kk")
    public void kazakhScreenShowsKazakhPlacesAndCategories() {
        HomeActivity home = home("880101300123");
        GoogleMap map = openNearby(home);
        closeNewPlacesNotice();
        assertEquals("[Абай көшесіндегі дәріхана@Дәріханалар, Есіл ауданының ХҚКО@Халыққа қызмет көрсету орталықтары, "
                + "Сарыарқа ауданының ХҚКО@Халыққа қызмет көрсету орталықтары]", titles(map, 3).toString());

        Menu menu = find(home.getWindow().getDecorView(), Toolbar.class).getMenu();
        Host.until(() -> menu.findItem(R.id.action_filter).isVisible());
        menu.performIdentifierAction(R.id.action_filter, 0);
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("Дәріханалар", find(types.getAdapter().getView(1, null, types), TextView.class).getText().toString());
    }

    @Test
    public void filterByTypeAndSearchAPlace() {
        HomeActivity home = home("880101300123");
        GoogleMap map = openNearby(home);
        closeNewPlacesNotice();
        titles(map, 3);
        Host.until(() -> SharedPreferencesUtils.isRequestedPlacesToMap(home));
        Menu menu = find(home.getWindow().getDecorView(), Toolbar.class).getMenu();
        Host.until(() -> menu.findItem(R.id.action_filter).isVisible());

        menu.performIdentifierAction(R.id.action_filter, 0);
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks row 1 of the type list and dismisses the dialog; afterwards only the two markers
        // that share the other category remain.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("[" + PSC_ESIL + ", " + PSC_SARYARKA + "]", titles(map, 2).toString());

        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // A lower-case query gives one suggestion. Clicking it through the autocomplete's item
        // listener centres the camera on that place.
        search.setQuery("сарыарка", false);
        Host.until(() -> search.getSuggestionsAdapter().getCount() == 1);
        ((SearchView.SearchAutoComplete) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(new LatLng(51.1694, 71.4491), map.getCameraPosition().target);
    }

    @Test
    public void openAPlacesCardAndCallIt() {
        HomeActivity home = home("880101300123");
        GoogleMap map = openNearby(home);
        closeNewPlacesNotice();
        titles(map, 3);
        Marker esil = marker(map, PSC_ESIL);
        // Clicking the marker returns its info balloon view, whose title field shows the category
        // part of the marker title.
        View balloon = map.click(esil);
        assertEquals("Центры обслуживания населения", ((TextView) balloon.findViewById(R.id.textViewPlaceTitle)).getText().toString());

        map.clickInfoWindow(esil);
        NearbyItemActivity card = Host.launch(shadowOf(home).getNextStartedActivity());
        Host.until(() -> Host.texts(card).contains("пр. Мангилик Ел, 11"));
        View phone = card.findViewById(R.id.layout_phone);
        ((ViewGroup) phone).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:880011", dial.getDataString());
    }

    @Test
    public void showAGivenAddressOnTheMap() {
        home("880101300123");
        // With no type and no user position, the screen shows one marker titled with the given
        // address and centres on it at zoom 15.
        NearbyActivity nearby = Host.launch(nearbyIntent(null, "ул. Кенесары, 40", new double[] {51.17, 71.43}, null));
        GoogleMap map = map(nearby);
        assertEquals("[ул. Кенесары, 40]", titles(map, 1).toString());
        assertEquals(new LatLng(51.17, 71.43), map.getCameraPosition().target);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void pickAPublicServiceCentreOnTheMap() {
        home("880101300123");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class);
        // The type extra alone opens the map for choosing a place: clicking an info window
        // finishes the activity with RESULT_OK and the chosen Place.
        pick.putExtra(ExtrasUtils.EXTRA_MARKER_TYPE, "POPULATIONSERVICECENTERS");
        NearbyActivity nearby = Host.launch(pick);
        GoogleMap map = map(nearby);
        assertEquals("[" + PSC_ESIL + ", " + PSC_SARYARKA + "]", titles(map, 2).toString());

        map.clickInfoWindow(marker(map, PSC_SARYARKA));
        assertTrue(nearby.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nearby).getResultCode());
        assertEquals("PSC-012", ((Place) shadowOf(nearby).getResultIntent().getSerializableExtra(ExtrasUtils.EXTRA_SELECTED_PLACE_TYPE)).getCode());
    }

    @Test
    public void routeToAPharmacy() {
        home("880101300123");
        // With both a target and a user position, a route is drawn. It has 4 points, starts at the
        // user and ends at the target, with a single marker at the target.
        NearbyActivity nearby = Host.launch(nearbyIntent("PHARMACY", "ул. Абая, 21", new double[] {51.1655, 71.4213}, new double[] {51.15, 71.44}));
        GoogleMap map = map(nearby);
        Host.until(() -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(51.15, 71.44), route.get(0));
        assertEquals(new LatLng(51.1655, 71.4213), route.get(route.size() - 1));
        assertEquals(4, route.size());
        titles(map, 1);
        assertEquals(new LatLng(51.1655, 71.4213), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void locationIsKeptWhileHomeIsShown() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before home is built, so home starts
        // UserLocationService. Robolectric only records the started service, so the test creates
        // it from the captured intent.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HomeActivity home = home("880101300123");
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(UserLocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UserLocationService.class, started).create();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(43.238);
        fix.setLongitude(76.945);
        shadowOf(location).simulateLocation(fix);
        LocationDate[] stored = new LocationDate[1];
        // The service stores the fix as LocationDate JSON; parsing repeats until a value is
        // stored.
        Host.until(() -> (stored[0] = new Gson().fromJson(SharedPreferencesUtils.getLocationDate(home), LocationDate.class)) != null);
        assertEquals(43.238, stored[0].getLatitude(), 0);
        assertEquals(76.945, stored[0].getLongitude(), 0);
    }

    /** The class loads zbar's native iconv: instrumenting it lets Robolectric's no-op take the System.loadLibrary call. */
    @Test
    @Config(instrumentedPackages = "com.prilaro.kazakhstan.egov.activity.QRCodeReaderActivity")
    public void scanAQrCodeIntoTheLicenceForm() throws Exception {
        home("880101300123");
        // Opens the form of service SR.03, whose reader button starts QRCodeReaderActivity for a
        // result; the reader is then launched by hand.
        Activity form = Host.launch(ServiceListManager.getServiceIntentInternal(RuntimeEnvironment.getApplication(), "SR.03"));
        form.findViewById(R.id.iin_qrcode_reader_button).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        QRCodeReaderActivity reader = Host.launch(scan);

        // The system hands the preview its surface; the camera then gives a frame with the code.
        SurfaceView preview = (SurfaceView) ((FrameLayout) reader.findViewById(R.id.cameraPreview)).getChildAt(0);
        // A proxy SurfaceHolder whose getSurface returns a Surface over a new SurfaceTexture, and
        // whose other methods return null. surfaceChanged with 480 by 640 is what starts the
        // camera preview.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("getSurface") ? new Surface(new SurfaceTexture(0)) : null);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        // The reader's camera is read from its private mCamera field, so its preview size can
        // shape the frame.
        Camera camera = ReflectionHelpers.getField(reader, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("880101300123\nLIC-77\nX", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame is width*height*3/2 bytes with the luma plane first. For a 640x480
        // preview that is 307200 luma bytes in a 460800-byte frame. Dark QR modules become 0 and
        // light ones 255; the chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        // Decoding this frame is expected to make the reader finish with the three code lines in
        // its result.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(reader.isFinishing());

        // The reader's result is handed back to the form by hand, since the two activities were
        // built separately.
        shadowOf(form).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("880101300123", ((EditText) form.findViewById(R.id.iin_edittext)).getText().toString());
        assertEquals("LIC-77", ((EditText) form.findViewById(R.id.license_edittext)).getText().toString());
    }
}
