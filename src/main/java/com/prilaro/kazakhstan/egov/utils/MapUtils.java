/*
 * Map helpers that fetch a route from the Google Directions web service as JSON, decode its
 * encoded polylines into LatLng lists, measure distances in kilometres, and pull route points out
 * of an XML Directions document. getMapRoute and getDirection both use decodePoly, and
 * getDirection takes a Document such as convertStringToDocument returns. One static current
 * location is shared across the process through its getter and setter, with no synchronisation.
 * The two network methods block until a response arrives or a 60000 ms timeout runs out.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MapUtils {

	private static final String START_LOCATION_TAG = "start_location";
	private static final String END_LOCATION_TAG = "end_location";

	private static final String POLYLINE_TAG = "polyline";
	private static final String POINT_TAG = "points";
	private static final String POINT_LATITUDE_TAG = "lat";
	private static final String POINT_LONGITUDE_TAG = "lng";
	private static final String PARENT_STEP_TAG = "step";

	/**
	 * Number of nesting levels getDirection walks: the step elements, one step's children, and one
	 * child's children.
	 */
	private static final int MAX_NUMBER_NODE_LEVELS = 3;

	/**
	 * Stays null until setCurrentLocation is first called, so readers must handle null.
	 */
	private static LatLng sCurrentLocation = null;

	public static LatLng getCurrentLocation() {
		return sCurrentLocation;
	}

	public static void setCurrentLocation(final LatLng currentLocation) {
		sCurrentLocation = currentLocation;
	}

	public static ArrayList<LatLng> getMapRoute(final LatLng origin, final LatLng destination) {
		final Integer Response = 200;
		final ArrayList<LatLng> points = new ArrayList<LatLng>();
		HttpClient client = null;

		// Locale.ENGLISH forces a dot as the decimal separator, and %1.6f writes six decimals, so
		// a latitude of 51.5 becomes "51.500000" in the query.
		final String url = String
				.format(Locale.ENGLISH,
						"http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false",
						origin.latitude, origin.longitude, destination.latitude, destination.longitude);
		BufferedReader in = null;

		try {
			final HttpParams httpParameters = new BasicHttpParams();
			final int timeoutConnection = 60000;
			final int timeoutSocket = 60000;

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			client = new DefaultHttpClient(httpParameters);
			final HttpGet request = new HttpGet(url);
			final HttpResponse postResponse = client.execute(request);
			// A status other than 200 skips parsing and returns the empty list. Any exception,
			// including a missing JSON key or an empty routes array, returns null, so callers must
			// check for both.
			if (Integer.valueOf(postResponse.getStatusLine().getStatusCode()).intValue() == Response.intValue()) {
				in = new BufferedReader(new InputStreamReader(postResponse.getEntity().getContent()));
				final StringBuffer sb = new StringBuffer("");
				String line = "";
				final String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				final String result = sb.toString();
				final JSONObject jsonObject = new JSONObject(result);
				final JSONArray routesArray = jsonObject.getJSONArray("routes");
				// Only the first route and its first leg are read; other routes and later legs are
				// ignored.
				final JSONObject routes = routesArray.getJSONObject(0);
				final JSONArray newTempARr = routes.getJSONArray("legs");
				final JSONObject newDisTimeOb = newTempARr.getJSONObject(0);
				final JSONArray jsonArray = newDisTimeOb.getJSONArray("steps");
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject newDisTimeOb1 = jsonArray.getJSONObject(i);
					final JSONObject polylineObject = newDisTimeOb1.getJSONObject("polyline");
					final String polylineString = polylineObject.getString("points");
					// Each step's polyline is decoded and appended in step order, giving one point
					// list along the whole route.
					final ArrayList<LatLng> list = decodePoly(polylineString);
					points.addAll(list);
				}
			}
		} catch (final Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
			if (client != null) {
				// Shutting down the connection manager frees this one-off client's connections;
				// every call builds a new client.
				client.getConnectionManager().shutdown();
			}
		}
		return points;
	}

	public static JSONArray getMapRouteSteps(final LatLng origin, final LatLng destination) {
		// Unlike getMapRoute, a status other than 200 leaves jsonArray null, so here null covers
		// both failures and non-200 answers.
		final Integer Response = 200;
		JSONArray jsonArray = null;
		HttpClient client = null;

		final String url = String
				.format(Locale.ENGLISH,
						"http://maps.googleapis.com/maps/api/directions/json?origin=%1.6f,%1.6f&destination=%1.6f,%1.6f&sensor=false",
						origin.latitude, origin.longitude, destination.latitude, destination.longitude);
		BufferedReader in = null;

		try {
			final HttpParams httpParameters = new BasicHttpParams();
			final int timeoutConnection = 60000;
			final int timeoutSocket = 60000;

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			client = new DefaultHttpClient(httpParameters);
			final HttpGet request = new HttpGet(url);
			final HttpResponse postResponse = client.execute(request);
			if (Integer.valueOf(postResponse.getStatusLine().getStatusCode()).intValue() == Response.intValue()) {
				in = new BufferedReader(new InputStreamReader(postResponse.getEntity().getContent()));
				final StringBuffer sb = new StringBuffer("");
				String line = "";
				final String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}

				final String result = sb.toString();
				final JSONObject jsonObject = new JSONObject(result);
				final JSONArray routesArray = jsonObject.getJSONArray("routes");
				final JSONObject routes = routesArray.getJSONObject(0);
				final JSONArray newTempARr = routes.getJSONArray("legs");
				final JSONObject newDisTimeOb = newTempARr.getJSONObject(0);
				jsonArray = newDisTimeOb.getJSONArray("steps");
			}
		} catch (final Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return jsonArray;
	}

	/**
	 * Decodes Google's encoded polyline format. Each value is a change from the previous point,
	 * stored in 5-bit chunks offset by 63, where bit 0x20 means another chunk follows. Example: in
	 * "A@", 'A' minus 63 is 2, which gives a latitude change of 1. '@' minus 63 is 1, which is odd
	 * and gives ~0 = -1. The result is one point, (0.00001, -0.00001). An empty string gives an
	 * empty list, and a string cut off mid-value throws StringIndexOutOfBoundsException.
	 */
	public static ArrayList<LatLng> decodePoly(final String encoded) {

		final ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Restores the sign: an even value becomes result>>1 and an odd one its bitwise
			// complement, so 2 gives 1 and 1 gives -1.
			final int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			final int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The running totals count units of 1e-5 degrees, so dividing by 1E5 gives degrees.
			final LatLng p = new LatLng(((lat / 1E5)), ((lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}

	public static float distanceBetween(final LatLng latLng1, final LatLng latLng2) {
		final float[] results = new float[3];
		// Location.distanceBetween writes the distance in metres to results[0]; with three slots
		// it can also write the bearings.
		Location.distanceBetween(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude, results);
		// Converts metres to kilometres, so 1500 m returns 1.5.
		return results[0] * 0.001f;
	}

	public static Document convertStringToDocument(final String data) {
		Document document = null;

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rejecting any DOCTYPE keeps the parser from reading entity declarations, whether
			// internal or external.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (final ParserConfigurationException e) {
			// The parser does not support this feature; entity expansion is still turned off below
		}
		factory.setExpandEntityReferences(false);

		try {
			final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.parse(new InputSource(new StringReader(data)));
		} catch (final Exception e) {
			e.printStackTrace();
			// Any parse error is printed and turned into null, so callers cannot tell malformed
			// XML from other failures.
			return null;
		}
		return document;
	}

	public static ArrayList<LatLng> getDirection(final Document document) {
		final NodeList[] nodeList = new NodeList[MAX_NUMBER_NODE_LEVELS];
		final ArrayList<LatLng> geolocationPointsList = new ArrayList<LatLng>();
		double latitude;
		double longitude;

		// Collects every step element anywhere in the document, in document order.
		nodeList[0] = document.getElementsByTagName(PARENT_STEP_TAG);

		if (nodeList[0].getLength() > 0) {
			for (int i = 0; i < nodeList[0].getLength(); i++) {
				// For each step the list gets the start location, then the decoded polyline, then
				// the end location. Children are found by element name through getNodeIndex, so
				// whitespace text nodes between them do not matter.
				nodeList[1] = nodeList[0].item(i).getChildNodes();

				// Getting starting location points.
				nodeList[2] = nodeList[1].item(getNodeIndex(nodeList[1], START_LOCATION_TAG)).getChildNodes();
				// If a step lacks a needed child, getNodeIndex returns -1 and item(-1) returns
				// null, so the next call throws NullPointerException, which this method does not
				// catch.
				Node locationNode = nodeList[2].item(getNodeIndex(nodeList[2], POINT_LATITUDE_TAG));
				latitude = Double.parseDouble(locationNode.getTextContent());
				locationNode = nodeList[2].item(getNodeIndex(nodeList[2], POINT_LONGITUDE_TAG));
				longitude = Double.parseDouble(locationNode.getTextContent());
				geolocationPointsList.add(new LatLng(latitude, longitude));

				// Getting decoded points from encoded points.
				nodeList[2] = nodeList[1].item(getNodeIndex(nodeList[1], POLYLINE_TAG)).getChildNodes();
				final String pointsEncodedText = nodeList[2].item(getNodeIndex(nodeList[2], POINT_TAG)).getTextContent();
				final ArrayList<LatLng> arr = decodePoly(pointsEncodedText);
				for (int j = 0; j < arr.size(); j++) {
					geolocationPointsList.add(new LatLng(arr.get(j).latitude, arr.get(j).longitude));
				}

				// Getting ending location points.
				nodeList[2] = nodeList[1].item(getNodeIndex(nodeList[1], END_LOCATION_TAG)).getChildNodes();
				latitude = Double.parseDouble(nodeList[2].item(getNodeIndex(nodeList[2], POINT_LATITUDE_TAG))
						.getTextContent());
				longitude = Double.parseDouble(nodeList[2].item(getNodeIndex(nodeList[2], POINT_LONGITUDE_TAG))
						.getTextContent());
				geolocationPointsList.add(new LatLng(latitude, longitude));
			}
		}

		return geolocationPointsList;
	}

	/**
	 * Searches the list in order for the first child whose node name equals nodename, and returns
	 * -1 if none matches.
	 */
	private static int getNodeIndex(final NodeList nl, final String nodename) {
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(nodename)) {
				return i;
			}
		}
		return -1;
	}
}
