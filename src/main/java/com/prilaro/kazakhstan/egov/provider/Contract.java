/*
 * Defines the content provider's authority, paths, column names, URIs and MIME types, and wraps
 * reads and writes of favourite services. The column interfaces are mixed with BaseColumns into
 * PlaceType, Place and FavouriteService. Database uses their constants to build its tables, and
 * Provider uses them to match URIs. The favourite helpers go through the ContentResolver, so they
 * reach the provider registered for CONTENT_AUTHORITY rather than the database directly.
 */
package com.prilaro.kazakhstan.egov.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.prilaro.kazakhstan.egov.application.MGovApplication;

public final class Contract
{
	public static final String	CONTENT_AUTHORITY = MGovApplication.PACKAGE_NAME;
	public static final Uri		BASE_CONTENT_URI	= Uri.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * Appended to Android's cursor dir and item base types, so the Place collection becomes
	 * vnd.android.cursor.dir/vnd.mgov.place.
	 */
	public static final String	URI_MIME_TYPE_BASE		= "/vnd.mgov";

	/**
	 * Path segments under the authority; Provider's UriMatcher registers these same strings, so
	 * renaming one here changes both sides.
	 */
	public interface Paths
	{
		public static final String	FAVOURITE_SERVICE	= "favourite_service";
		public static final String	PLACE_TYPE			= "place_type";
		public static final String	PLACE				= "place";
	}

	public interface FavouriteServiceColumns
	{
		public static final String	FAVOURITE_SERVICE_ID	= "favourite_service_id";
	}

	public interface PlaceColumns
	{
		public static final String	PLACE_ID				= "place_id";
		public static final String	PLACE_NAME				= "place_name";
		public static final String	PLACE_PHONE				= "place_phone";
		public static final String	PLACE_FAX				= "place_fax";
		public static final String	PLACE_EXTERNAL_ID		= "place_external_id";
		public static final String	PLACE_STATUS_ID			= "place_status_id";
		public static final String	PLACE_PLACE_TYPE_ID		= "place_place_type_id";
		public static final String	PLACE_SEARCH_KEY		= "place_search_key";
		public static final String	PLACE_DESCRIPTION		= "place_description";
		public static final String	PLACE_DETAILS			= "place_details";
		public static final String	PLACE_CODE				= "place_code";
		public static final String	PLACE_CITY				= "place_city";
		public static final String	PLACE_LATITUDE			= "place_latitude";
		public static final String	PLACE_LONGITUDE			= "place_longitude";
		public static final String	PLACE_IMAGEPATH			= "place_imagepath";
		public static final String	PLACE_DISPLAY_NAME		= "place_display_name";
		public static final String	PLACE_DISPLAY_NAME_UPPER= "place_display_name_upper";
		public static final String	PLACE_DISPLAY_ADDRESS	= "place_display_address";
	}

	public interface PlaceTypeColumns
	{
		public static final String	PLACE_TYPE_PLACE_TYPE_ID	= "place_type_place_type_id";
		public static final String	PLACE_TYPE_NAME				= "place_type_name";
		public static final String	PLACE_TYPE_DISPLAY_NAME_KZ	= "place_type_display_name_kz";
		public static final String	PLACE_TYPE_DISPLAY_NAME_RU	= "place_type_display_name_ru";
		public static final String	PLACE_TYPE_SEARCH_KEY		= "place_type_search_key";
		public static final String	PLACE_TYPE_STATUS_ID		= "place_type_status_id";
	}

	/**
	 * Constants for the place type table; inheriting BaseColumns supplies _ID, which Database uses
	 * as the primary key.
	 */
	public abstract static class PlaceType implements BaseColumns, PlaceTypeColumns
	{
		public static final Uri		CONTENT_URI						= BASE_CONTENT_URI.buildUpon().appendPath(Paths.PLACE_TYPE).build();
		public static final String	CONTENT_TYPE					= ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE_TYPE;
		public static final String	CONTENT_ITEM_TYPE				= ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE_TYPE;
		/**
		 * Sort clause ordering rows by ascending type name.
		 */
		public static final String	SORT_ORDER_DEFAULT				= PLACE_TYPE_NAME + " ASC";
	}
	
	public abstract static class Place implements BaseColumns, PlaceColumns
	{
		public static final Uri		CONTENT_URI						= BASE_CONTENT_URI.buildUpon().appendPath(Paths.PLACE).build();
		public static final String	CONTENT_TYPE					= ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE;
		public static final String	CONTENT_ITEM_TYPE				= ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.PLACE;
		public static final String	SORT_ORDER_DEFAULT				= PLACE_NAME + " ASC";
	}

	public abstract static class FavouriteService implements BaseColumns, FavouriteServiceColumns
	{
		public static final Uri		CONTENT_URI		= BASE_CONTENT_URI.buildUpon().appendPath(Paths.FAVOURITE_SERVICE).build();
		public static final String	CONTENT_TYPE	= ContentResolver.CURSOR_DIR_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.FAVOURITE_SERVICE;
		public static final String	CONTENT_ITEM_TYPE	= ContentResolver.CURSOR_ITEM_BASE_TYPE + URI_MIME_TYPE_BASE + "." + Paths.FAVOURITE_SERVICE;

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}
		
		/**
		 * Reads the second path segment, which is the id for URIs from buildIdUri because segment
		 * 0 is the path name; a URI without that segment throws.
		 */
		public static String getTagId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}
		
		/**
		 * Marking inserts a new row holding the id, while unmarking deletes through the id URI,
		 * which removes every row with that id. Marking the same id twice stores two rows, and one
		 * unmark clears both of them.
		 */
		public static void setFavourite(Context ctx, String id, boolean favourite)
		{
			if (favourite)
			{
				ContentValues values = new ContentValues();
				values.put(Contract.FavouriteService.FAVOURITE_SERVICE_ID, id);
				ctx.getContentResolver().insert(FavouriteService.CONTENT_URI, values);
			}
			else
			{
				ctx.getContentResolver().delete(FavouriteService.buildIdUri(id), null, null);
			}
		}

		public static boolean isFavourite(Context ctx, String id)
		{
			// Queries the single-id URI, which Provider turns into an escaped equality test on the
			// id column.
			Cursor cursor = ctx.getContentResolver().query(
					Contract.FavouriteService.buildIdUri(id), null, null, null, null);
			
			// True when at least one row matches; the cursor is closed before the result is
			// returned.
			boolean isFavourite = cursor.getCount() > 0;
			
			cursor.close();
			
			return isFavourite;
		}
	}
}
