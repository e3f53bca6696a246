package com.ralvevan.mybustrip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ralvevan.mybustrip.utils.Log;

/**
 * Database query and transactions
 * <p>The methods are accessible through {@link DBHelper}. We provide a Singleton
 * pattern to be able to interact with the same instance, on different activities and fragments.</p>
 *  */
public class DBHelper extends SQLiteOpenHelper implements BaseColumns {
    private static final String DATABASE_NAME = "MyTrip.db";
    private static final int VERSION = 1;

    private static DBHelper instance = null;

    /**
     * The first caller's context is kept for the life of the process, and later calls ignore their
     * argument.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }

        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Method to define the database schema of the different tables.
     *
     * @see SQLiteOpenHelper#onCreate
     * */
    @Override
    public void onCreate(SQLiteDatabase database) {
        executeSQL(database, Tables.CityCenters.SQL_CREATE_ENTRIES);
        executeSQL(database, Tables.MyStops.SQL_CREATE_ENTRIES);
    }

    /**
     * Recreates the city centers table each time the database is opened.
     *
     * @see SQLiteOpenHelper#onOpen
     * */
    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);

        // The city centers table is dropped and recreated on every open, so each start reloads it
        // from the configuration. MyStops keeps its data.
        executeSQL(database, Tables.CityCenters.SQL_DELETE_ENTRIES);

        executeSQL(database, Tables.CityCenters.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    public class EqualitySymbols {
        public static final String EQUAL = " = ?";
        public static final String LESS_THAN = " < ?";
        public static final String MORE_THAN = " > ?";
        public static final String MORE_OR_EQUAL = " >= ?";
        public static final String LESS_OR_EQUAL = " <= ?";
        public static final String LIKE = " like ?";
    }

    /** Executes SQL query
     *
     * Useful for database initialization and for drop tables etc.
     * */
    private void executeSQL(SQLiteDatabase database, String query) {
        // Errors are only logged. Without setTransactionSuccessful the statement is rolled back in
        // finally, and the caller is not told.
        try {
            database.beginTransaction();
            database.execSQL(query);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.i("db error " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Insertion transaction
     * <p>
     * Insert a line into the specific table of the schema: {@link Tables}.
     * </p>
     *
     * @param tableName {@link String} name of the table of the schema initialized above: {@link Tables}
     * @param values {@link ContentValues} represent the values to be inserted in the database
     * @return line value
     **/
    public int insertValuesIntoTable(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        // CONFLICT_REPLACE overwrites a row whose key already exists. The returned row id is cast
        // to int, and it is -1 on failure.
        int row = (int) db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        db.setTransactionSuccessful();
        db.endTransaction();
        // The shared database stays open: a reopen would run onOpen and drop the city centers.

        return row;
    }

    public int updateRow(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // The result is the number of rows changed. The database stays open, as in the insert.
        int affectedRows = db.updateWithOnConflict(tableName, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);

        return affectedRows;
    }

    /**
     * Delete value from a table
     * <p>
     *     Delete a specific line from the specified table of the schema: {@link Tables}
     * </p>
     *
     * @param tableName {@link String} name of the table of the schema initialized above: {@link Tables}
     * @param colNames {@link String[]} is a list of columns of the specified tables
     * @param colValues {@link String[]} is a list of values to be used with the parameter colNames
     * @param queryStrings {@link String[]} comparison used for each column, " = ?" if null
     * @return the number of rows removed
     **/
    public int deleteValuesFromTable(String tableName, String colNames[], String colValues[], String[] queryStrings) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        int deleteResult = 0;

        // The WHERE clause joins columns with AND. For example, colNames {"a","b"} with null
        // queryStrings gives "a = ? AND b = ?", bound in order from colValues. queryStrings, when
        // given, needs one entry per column. With null colNames the clause is empty and every row
        // is deleted.
        String arg = "";
        for (int i = 0; colNames != null && i < colNames.length; i++) {
            if (queryStrings == null) {
                arg += colNames[i] + " = ?";
            } else  {
                arg += colNames[i] + queryStrings[i];
            }
            if (i+1 != colNames.length) arg += " AND ";
        }

        deleteResult = database.delete(tableName, arg, colValues);

        database.setTransactionSuccessful();
        database.endTransaction();

        return deleteResult;
    }


    public Cursor getResultsFromSingleTable(String tableName, String[] colNames, String[] colValues, String[] queryStrings) {
        return getResultsFromSingleTable("*", tableName, colNames, colValues, queryStrings);
    }

    public Cursor getResultsFromSingleTable(String tableName) {
        return getResultsFromSingleTable("*", tableName, null, null, null);
    }

    public Cursor getResultsFromSingleTable(String tableName, String[] colNames, String[] colValues) {
        return getResultsFromSingleTable("*", tableName, colNames, colValues, null);
    }

    public Cursor getResultsFromSingleTable(String someColumnToSelect, String tableName, String[] colNames, String[] colValues) {
        return getResultsFromSingleTable(someColumnToSelect, tableName, colNames, colValues, null);
    }

    /**
     * Select query
     * <p>
     *      Interrogates a single table of the schema: {@link Tables}
     * </p>
     * <p>
     *     Two arrays of {@link String} must have the same length, and if one element is present in
     *     one, it must have one in the other. Therefore, they are parallel and on the same index,
     *     there are two pieces of data creating a pair.
     * </p>
     *
     * @param someColumnToSelect {@link String} indicate the column to be present in the result <br>
     *
     * @param colNames {@link String[]} is a list of columns of the specified tables <br>
     * @param colValues {@link String[]} is a list of values to be used with the parameter colNames <br>
     * @param tableName {@link String} name of the table of the schema initialized above: {@link Tables}
     *
     * @return if there is a result, cursor is returned.
     **/
    public Cursor getResultsFromSingleTable(String someColumnToSelect, String tableName, String[] colNames, String[] colValues, String[] queryStrings) {
        SQLiteDatabase db = getWritableDatabase();
        // Table and column names are concatenated into the SQL text. Only the values go through ?
        // bindings.
        String sqlQuery = "SELECT " + someColumnToSelect + " FROM " + tableName;

        // With a non-null but empty colNames, " WHERE " is appended with no condition after it.
        if (colNames != null) {
            sqlQuery += " WHERE ";
        }

        for (int i = 0; colNames != null && i < colNames.length; i++) {
            if (queryStrings == null) {
                sqlQuery += colNames[i] + " = ?";
            } else {
                sqlQuery += colNames[i] +  queryStrings[i];
            }
            if (i+1 != colNames.length) sqlQuery += " AND ";
        }

        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sqlQuery, colValues);
    }

    /**
     * Select query returning a cursor.
     *
     * @param query {@link String}
     * @return {@link Cursor}
     * */
    public Cursor getResultsForCustomSelect(String query) {
        SQLiteDatabase db = getWritableDatabase();

        // The query runs as written, with no bound arguments.
        return db.rawQuery(query, null);
    }

    /**
     * Check if a table has data.
     * <p>
     *     This method goes in the database, and interrogates a table to find out if it has data.
     * </p>
     * */
    public boolean hasTableData(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        boolean hasRows = false;
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        // moveToFirst is true only when at least one row exists.
        if (cursor.moveToFirst()) hasRows = true;
        cursor.close();

        return hasRows;
    }
}
