/*
 * Content provider serving the place type, place and favourite service tables from Database. Each
 * call maps its URI through one static UriMatcher to a code and picks the table from that code.
 * Single-item URIs are narrowed to one id. Query cursors watch their URI, and insert and delete
 * announce changes on the URI they were given.
 */
package com.prilaro.kazakhstan.egov.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.prilaro.kazakhstan.egov.provider.Database.Tables;

public class Provider extends ContentProvider {

	//Uri id's for the UriMatcher to get uri path
	private static final int	PLACE_TYPES			= 100;
	/**
	 * The hundreds digit picks the table, and the last digit marks a collection (0) or a single
	 * item (1).
	 */
	private static final int	PLACE_TYPES_ID		= 101;
	private static final int	PLACES				= 200;
	private static final int	PLACES_ID			= 201;
	private static final int	FAVOURITE_SERVICES		= 300;
	private static final int	FAVOURITE_SERVICES_ID 	= 301;
	
	//Defining the Id's to keep URI matching in mind
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	
	/**
	 * Built once at class load. "#" accepts only a numeric segment, while "*" accepts any text, so
	 * favourite ids need not be numbers.
	 */
	private static UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = Contract.CONTENT_AUTHORITY;
		matcher.addURI(authority, Contract.Paths.PLACE_TYPE, PLACE_TYPES);
		matcher.addURI(authority, Contract.Paths.PLACE_TYPE+"/#", PLACE_TYPES_ID);
		matcher.addURI(authority, Contract.Paths.PLACE, PLACES);
		matcher.addURI(authority, Contract.Paths.PLACE+"/#",PLACES_ID);
		matcher.addURI(authority, Contract.Paths.FAVOURITE_SERVICE, FAVOURITE_SERVICES);
		matcher.addURI(authority, Contract.Paths.FAVOURITE_SERVICE+"/*", FAVOURITE_SERVICES_ID);
		return matcher;
	}
	
	private Database mDatabase;
	
	
	/**
	 * Creating the helper does not open the file; it opens when a handle is first requested.
	 */
	@Override
	public boolean onCreate() {
		// initialize our database 
		mDatabase = new Database(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		//maps uri path to it's corresponding mime type
		final int match = sUriMatcher.match(uri);
		switch(match)
		{
			case PLACE_TYPES:
				return Contract.PlaceType.CONTENT_TYPE;
			case PLACE_TYPES_ID:
				return Contract.PlaceType.CONTENT_ITEM_TYPE;
			case PLACES:
				return Contract.Place.CONTENT_TYPE;
			case PLACES_ID:
				return Contract.Place.CONTENT_ITEM_TYPE;
			case FAVOURITE_SERVICES:
				return Contract.FavouriteService.CONTENT_TYPE;
			case FAVOURITE_SERVICES_ID:
				return Contract.FavouriteService.CONTENT_ITEM_TYPE;
			default:
				throw new UnsupportedOperationException("Unsupported uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// get readable database
		final SQLiteDatabase db = mDatabase.getReadableDatabase();
		final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		final int uriType=sUriMatcher.match(uri);
		
		switch(uriType){
		case PLACE_TYPES:
			query.setTables(Database.Tables.PLACE_TYPES);
			break;	
		case PLACE_TYPES_ID:
			query.setTables(Database.Tables.PLACE_TYPES);
			// ContentUris.parseId takes the last segment as a number, so place_type/7 adds _id=7
			// alongside any caller selection.
			query.appendWhere(BaseColumns._ID + "=" + ContentUris.parseId(uri));
			break;
		case PLACES:
			query.setTables(Database.Tables.PLACES);
			break;
		case PLACES_ID:
			query.setTables(Database.Tables.PLACES);
			query.appendWhere(BaseColumns._ID + "=" + ContentUris.parseId(uri));
			break;
		case FAVOURITE_SERVICES:
			query.setTables(Database.Tables.FAVOURITE_SERVICES);
			break;
		case FAVOURITE_SERVICES_ID:
		{
			query.setTables(Database.Tables.FAVOURITE_SERVICES);
			// The favourite id is text, so it is appended escaped and quoted rather than raw.
			query.appendWhere(Contract.FavouriteService.FAVOURITE_SERVICE_ID + "=");
			// quotes and escapes the id taken from the uri
			query.appendWhereEscapeString(Contract.FavouriteService.getTagId(uri));
			break;
		}
		default:
			throw new UnsupportedOperationException("Unsupported uri: " + uri);
		}
		Cursor cursor = query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor reload when a change is announced on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * Only collection URIs accept inserts; single-item URIs fall to the default and throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		//returns the uri matcher cod for the given uri
		final int match = sUriMatcher.match(uri);
		// returns a writable database
		final SQLiteDatabase db = mDatabase.getWritableDatabase();
		long id;
		Uri returnUri;
		switch(match){
		case PLACE_TYPES:
			// insertOrThrow raises an SQLException on failure, such as a duplicate place_id,
			// instead of returning -1.
			id = db.insertOrThrow(Tables.PLACE_TYPES, null, values);
			break;
		case PLACES:
			id = db.insertOrThrow(Tables.PLACES, null, values);
			break;
		case FAVOURITE_SERVICES:
			id = db.insertOrThrow(Tables.FAVOURITE_SERVICES, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unsupported Uri");
		}
		// Announces the change on the collection URI; the last argument asks for a network sync.
		getContext().getContentResolver().notifyChange(uri, null, true);
		returnUri =  ContentUris.withAppendedId(uri, id);
		return returnUri;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int match = sUriMatcher.match(uri);
		final SQLiteDatabase db = mDatabase.getWritableDatabase();
		int count;
		switch(match){
		case PLACE_TYPES://for deleting all the Place Type recods
			// A null selection becomes "1", a condition every row meets, so all rows are deleted
			// and the count is still returned.
			count = db.delete(Tables.PLACE_TYPES, selection != null ? selection : "1", selectionArgs);
			break;
		case PLACES://for deleting all the place records.
			count = db.delete(Tables.PLACES, selection != null ? selection : "1", selectionArgs);
			break;
		case FAVOURITE_SERVICES:
			count = db.delete(Tables.FAVOURITE_SERVICES, selection != null ? selection : "1", selectionArgs);
			break;
		case FAVOURITE_SERVICES_ID:
		{
			// Binds the id as an argument, deleting every favourite row with that id, including
			// duplicates.
			count = db.delete(Tables.FAVOURITE_SERVICES, Contract.FavouriteService.FAVOURITE_SERVICE_ID + "=?", 
					new String[] { Contract.FavouriteService.getTagId(uri) });
			break;
		}
		// Single-item place and place type URIs are not handled here and throw.
		default:
			throw new IllegalArgumentException("Unsupported Uri");
		}
		
		getContext().getContentResolver().notifyChange(uri, null, true);
		return count;
	}
}
