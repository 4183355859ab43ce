/*
 * Defines the SQLite schema for the shopping cart: one table keyed by a text item id, with price,
 * name, spec, count, image and limit count columns. Android calls onCreate when the database file
 * is new and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package cc.pelnotra.androidapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "pelnotra.db";

    /**
     * Package-private instance fields, so DBManager reads table and column names through its
     * helper instance rather than statically.
     */
    final String CHART_TABLE = "chart";
    final String CHART_ITEM_ID = "iid";
    final String CHART_ITEM_PRICE = "price";
    final String CHART_ITEM_NAME = "name";
    final String CHART_ITEM_SPEC = "spec";
    final String CHART_ITEM_COUNT = "count";
    final String CHART_ITEM_IMAGE = "img";
    final String CHART_ITEM_LIMITCOUNT = "limitcount";

    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                + CHART_TABLE
                + "("
                + CHART_ITEM_ID + " TEXT PRIMARY KEY, "
                + CHART_ITEM_PRICE + " REAL, "
                + CHART_ITEM_NAME + " TEXT, "
                + CHART_ITEM_SPEC + " TEXT, "
                + CHART_ITEM_COUNT + " INTEGER, "
                + CHART_ITEM_IMAGE + " TEXT, "
                + CHART_ITEM_LIMITCOUNT + " INTEGER )"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change discards every stored cart row before the table is recreated empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CHART_TABLE);
        onCreate(sqLiteDatabase);
    }
}
