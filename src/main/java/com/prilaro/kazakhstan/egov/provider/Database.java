/*
 * Creates and upgrades the SQLite file behind the provider. It holds tables for place types,
 * places and favourite services, built from Contract's column names. Provider obtains readable or
 * writable handles from it, and joinTables offers a direct lookup of places by type outside the
 * provider.
 */
package com.prilaro.kazakhstan.egov.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Database extends SQLiteOpenHelper
{
	/**
	 * Raising this runs onUpgrade on existing installs, which discards all stored data.
	 */
	public static final int	DATABASE_VERSION	= 1;
	private static final String	DATABASE_NAME		= "mgov.db";

	public Database(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each table gets an autoincrement _ID key from BaseColumns; the place type id from the
		// source data sits in a separate integer column.
		db.execSQL(
				"CREATE TABLE " + Tables.PLACE_TYPES + " ("
						+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ Contract.PlaceType.PLACE_TYPE_PLACE_TYPE_ID + " INTEGER,"
						+ Contract.PlaceType.PLACE_TYPE_NAME + " TEXT,"
						+ Contract.PlaceType.PLACE_TYPE_DISPLAY_NAME_KZ + " TEXT,"
						+ Contract.PlaceType.PLACE_TYPE_DISPLAY_NAME_RU + " TEXT,"
						+ Contract.PlaceType.PLACE_TYPE_SEARCH_KEY + " TEXT,"
						+ Contract.PlaceType.PLACE_TYPE_STATUS_ID + " INTEGER"
					+ ")"
		);

		// Places carry a UNIQUE place id, so a duplicate insert fails. Latitude and longitude are
		// REAL, and the type column takes the REFERENCES clause built below.
		db.execSQL(
				"CREATE TABLE " + Tables.PLACES + " ("
						+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ Contract.Place.PLACE_ID + " INTEGER UNIQUE,"
						+ Contract.Place.PLACE_NAME + " TEXT,"
						+ Contract.Place.PLACE_PHONE + " TEXT,"
						+ Contract.Place.PLACE_FAX + " TEXT,"
						+ Contract.Place.PLACE_EXTERNAL_ID + " TEXT,"
						+ Contract.Place.PLACE_STATUS_ID + " INTEGER,"
						+ Contract.Place.PLACE_SEARCH_KEY + " TEXT,"
						+ Contract.Place.PLACE_DESCRIPTION + " TEXT,"
						+ Contract.Place.PLACE_DETAILS + " TEXT,"
						+ Contract.Place.PLACE_CODE + " TEXT,"
						+ Contract.Place.PLACE_CITY + " TEXT,"
						+ Contract.Place.PLACE_LATITUDE + " REAL,"
						+ Contract.Place.PLACE_LONGITUDE + " REAL,"
						+ Contract.Place.PLACE_IMAGEPATH + " TEXT,"
						+ Contract.Place.PLACE_DISPLAY_NAME + " TEXT,"
						+ Contract.Place.PLACE_DISPLAY_NAME_UPPER +" TEXT,"
						+ Contract.Place.PLACE_DISPLAY_ADDRESS+" TEXT,"
						+ Contract.Place.PLACE_PLACE_TYPE_ID + " INTEGER " + References.PLACE_TYPE_ID
					+ ")"
		);

		// Favourite services store only a text id with no uniqueness constraint, so the same id
		// can appear in several rows.
		db.execSQL(
				"CREATE TABLE " + Tables.FAVOURITE_SERVICES + " ("
						+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ Contract.FavouriteService.FAVOURITE_SERVICE_ID + " TEXT"
					+ ")"
		);
	}
	
	/**
	 * Drops all three tables and rebuilds them empty whatever the old and new versions are, so
	 * cached places and favourites are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACE_TYPES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PLACES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FAVOURITE_SERVICES);
		onCreate(db);
	}
	
	/**
	 * Returns place rows whose type column equals the given id, joined through
	 * place_types.place_type_place_type_id. The id is an int, so concatenating it into the SQL
	 * needs no quoting. The caller owns the returned cursor and must close it.
	 */
	public Cursor  joinTables(int id){
		SQLiteDatabase db=this.getReadableDatabase();
		String joinCursorQuery="SELECT " + 
									Contract.Place.PLACE_ID+","+
									Contract.Place.PLACE_NAME+","+
									Contract.Place.PLACE_PHONE+","+
									Contract.Place.PLACE_FAX+","+
									Contract.Place.PLACE_EXTERNAL_ID+","+
									Contract.Place.PLACE_STATUS_ID+","+
									Contract.Place.PLACE_DESCRIPTION+","+
									Contract.Place.PLACE_DETAILS+","+
									Contract.Place.PLACE_CODE+","+
									Contract.Place.PLACE_CITY+","+
									Contract.Place.PLACE_LATITUDE+","+
									Contract.Place.PLACE_LONGITUDE+","+
									Contract.Place.PLACE_IMAGEPATH+","+
									Contract.Place.PLACE_DISPLAY_NAME+","+
									Contract.Place.PLACE_DISPLAY_NAME_UPPER+","+
									Contract.Place.PLACE_DISPLAY_ADDRESS+","+
									
									Contract.Place.PLACE_SEARCH_KEY+","+
									Contract.Place.PLACE_PLACE_TYPE_ID + 
						" FROM "+
									Tables.PLACES+","+
									Tables.PLACE_TYPES+
						" WHERE "+
									Tables.PLACES + "." + Contract.Place.PLACE_PLACE_TYPE_ID + " = " + Tables.PLACE_TYPES + "." + Contract.PlaceType.PLACE_TYPE_PLACE_TYPE_ID +
									" AND " +
									Tables.PLACE_TYPES + "." + Contract.PlaceType.PLACE_TYPE_PLACE_TYPE_ID+ " = "+ id;
		
	return db.rawQuery(joinCursorQuery,null);
	}
	
	/**
	 * Table names shared with Provider, which imports this interface.
	 */
	public interface Tables
	{
		public static final String	PLACES				= "places";
		public static final String	PLACE_TYPES			= "place_types";
		public static final String	FAVOURITE_SERVICES	= "favourite_services";
	}

	private interface References
	{
		/**
		 * Constraint text appended to the place type column; with BaseColumns._ID it reads
		 * REFERENCES place_types(_id).
		 */
		public static final String	PLACE_TYPE_ID	= "REFERENCES " + Tables.PLACE_TYPES + "(" + Contract.PlaceType._ID + ")";
	}
}
