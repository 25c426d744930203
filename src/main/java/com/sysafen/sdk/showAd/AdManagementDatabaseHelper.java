package com.sysafen.sdk.showAd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the last mediation list received from the server: one table of network and weight.
 * CommandShowAdHandler uses it from the UI thread and from its AsyncTask, each with its own
 * instance, so every method runs under one lock shared by all instances.
 */
public class AdManagementDatabaseHelper extends SQLiteOpenHelper {

    /**
     * All instances open the same file, so they share one set of networks.
     */
    private static final String DB_NAME = "fgl_ad_management.sqlite";
    private static final int VERSION = 1;

    private static final String TABLE_AD_NETWORKS = "ad_networks";
    private static final String COLUMN_NETWORK = "network";
    private static final String COLUMN_WEIGHT = "weight";

    /**
     * Static, so helpers created on the UI thread and in a background task serialize against each
     * other, not only against themselves.
     */
    private static final Object sLock = new Object();

    public AdManagementDatabaseHelper(Context context) {
        // The application context keeps a helper held by a background task from holding an
        // activity alive.
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id keeps insertion order, which queryAdNetworks returns with "_id
        // asc", so the list comes back in the order it was stored.
        db.execSQL("create table " + TABLE_AD_NETWORKS + " (_id integer primary key autoincrement, "
                + COLUMN_NETWORK + " text, " + COLUMN_WEIGHT + " integer)");
    }

    /**
     * Never runs while VERSION is 1; a schema change needs a higher VERSION and its migration
     * here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes every row. The table stays empty until the next inserts.
     */
    public void deleteAdNetworks() {
        synchronized (sLock) {
            getWritableDatabase().delete(TABLE_AD_NETWORKS, null, null);
        }
    }

    public void insertAdNetwork(AdManagementObject ad) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NETWORK, ad.getAdNetwork());
        values.put(COLUMN_WEIGHT, ad.getWeight());
        synchronized (sLock) {
            getWritableDatabase().insert(TABLE_AD_NETWORKS, null, values);
        }
    }

    public AdManagementDatabaseCursor queryAdNetworks() {
        synchronized (sLock) {
            Cursor cursor = getReadableDatabase().query(TABLE_AD_NETWORKS, null, null, null, null, null, "_id asc");
            // Counting fills the cursor's window now, under the lock, rather than on first use.
            cursor.getCount();
            return new AdManagementDatabaseCursor(cursor);
        }
    }

    /**
     * Reads the stored networks one row at a time.
     */
    public static class AdManagementDatabaseCursor extends CursorWrapper {

        public AdManagementDatabaseCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * The network of the current row, or null when the cursor is not on a row.
         */
        public AdManagementObject getAdNetwork() {
            // Returns null before the first and after the last row, so a loop that moves past the
            // end gets null instead of an exception.
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            AdManagementObject ad = new AdManagementObject();
            // The query uses a null projection, which selects all columns, so both columns are
            // looked up by name.
            ad.setAdNetwork(getString(getColumnIndex(COLUMN_NETWORK)));
            ad.setWeight(getInt(getColumnIndex(COLUMN_WEIGHT)));
            return ad;
        }
    }
}
