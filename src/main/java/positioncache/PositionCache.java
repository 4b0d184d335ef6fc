/*
 * Keeps recently viewed contracts in one SQLite table, one row per conidex with the time it was
 * last saved. savePosition inserts or overwrites a row with the current time, and loadPositions
 * reads the rows back, most recently saved first, as CachedPosition objects.
 */
package positioncache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cachedpositions.CachedPosition;
import contract.Conid;

/**
 * The device's cache of the contracts the user viewed recently, in a database of the app.
 */
public class PositionCache extends SQLiteOpenHelper {
    private static final String TABLE = "positions";

    public PositionCache(Context context) {
        // Version 1 of "positions.db"; onCreate builds the table the first time the database is
        // opened on a device.
        super(context, "positions.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // conidex is the primary key, so a contract has at most one row, and saving it again must
        // replace that row rather than add a second.
        db.execSQL("CREATE TABLE " + TABLE + " (conidex TEXT PRIMARY KEY, viewed INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The cached contracts, the last viewed first.
     */
    public List<CachedPosition> loadPositions() {
        List<CachedPosition> positions = new ArrayList<>();
        // Only the conidex column is read, and sorting on the saved time puts the newest row
        // first; try-with-resources closes the cursor even if building a position throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"conidex"}, null, null, null, null, "viewed DESC")) {
            while (cursor.moveToNext()) {
                positions.add(new CachedPosition(new Conid(cursor.getString(0))));
            }
        }
        return positions;
    }

    /**
     * The contract goes first among the recently viewed.
     */
    public void savePosition(String conidEx) {
        ContentValues row = new ContentValues();
        row.put("conidex", conidEx);
        row.put("viewed", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites the old time of an existing contract, which moves it to the
        // front. For example, saving A at 100, B at 200 and A again at 300 loads as A, B.
        getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
