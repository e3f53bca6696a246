/*
 * Holds the SQLite schema as constants: column names for two tables plus CREATE and DROP
 * statements assembled from type suffix strings. DBHelper runs the CREATE statements in onCreate,
 * and it drops and recreates CityCenters on every open, while MyStops keeps its rows.
 */
package com.ralvevan.mybustrip.db;

import android.provider.BaseColumns;

/**
 * Default set table information.
 * <p>
 *     When creating this class, the idea is to coordinate the layout of the database schema
 *     information in a systematic and self-documenting.
 * </p>
 */
public class Tables implements BaseColumns {
    /**
     * Each suffix begins with a space so that a column name followed by a suffix forms "latitude
     * TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";

    /**
     * SQLite has no boolean type, so flags such as hasDestinationAlert are stored as INTEGER 1 or
     * 0.
     */
    public static class dbBoolean {
        public static final int TRUE = 1;
        public static final int FALSE = 0;
    }

    /**
     * Every column except _id is TEXT, including the coordinates, so they come back as strings.
     * The id column is separate from the _id key.
     */
    public static class CityCenters {
        public static final String TABLE_NAME = "CityCenters";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DEFAULT_LOCATION = "defaultLocation";
        /**
         * Builds "CREATE TABLE CityCenters (_id INTEGER PRIMARY KEY,id TEXT,title TEXT,latitude
         * TEXT,longitude TEXT,defaultLocation TEXT )".
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_DEFAULT_LOCATION + TEXT_TYPE +
                        " )";

        /**
         * IF EXISTS lets the drop in onOpen run even when the table is missing.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Saved stops that outlive each open; coordinates are REAL, while stopId and toHomeOrWork are
     * INTEGER.
     */
    public static class MyStops {
        public static final String TABLE_NAME = "MyStops";
        public static final String COLUMN_NAME_STOP_NAME = "stopName";
        public static final String COLUMN_NAME_STOP_REF = "stopRef";
        public static final String COLUMN_NAME_STOP_ID = "stopId";
        public static final String COLUMN_NAME_TO_HOME_OR_WORK = "toHomeOrWork";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_HAS_DESTINATION_ALERT = "hasDestinationAlert";
        /**
         * The only constraint is the _id primary key. An insert with CONFLICT_REPLACE therefore
         * replaces a row only when _id matches, and an equal stopId creates a duplicate.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_NAME_STOP_NAME + TEXT_TYPE + COMMA_SEP +
                COLUMN_NAME_STOP_REF + TEXT_TYPE + COMMA_SEP +
                COLUMN_NAME_STOP_ID + INTEGER_TYPE + COMMA_SEP +
                COLUMN_NAME_TO_HOME_OR_WORK + INTEGER_TYPE + COMMA_SEP +
                COLUMN_NAME_LATITUDE + REAL_TYPE + COMMA_SEP +
                COLUMN_NAME_LONGITUDE + REAL_TYPE + COMMA_SEP +
                COLUMN_NAME_HAS_DESTINATION_ALERT + INTEGER_TYPE +
                " )";

        public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
}
