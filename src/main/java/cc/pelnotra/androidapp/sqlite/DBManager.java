/*
 * Wraps the cart table in a process-wide singleton that holds one writable database handle and
 * runs every query and write through it. Callers take getInstance, call init with a Context once
 * before any other method, and call closeDB when done; column names come from the DBHelper created
 * in init. Each read method queries one row by item id and falls back to zero when no row matches.
 * addItem and updateItemPrice reuse getItemCount to decide whether a row exists before writing.
 */
package cc.pelnotra.androidapp.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.pelnotra.androidapp.beans.ChartItem;

import java.util.ArrayList;

public class DBManager {

    private DBHelper mHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Created lazily on the first getInstance call; mHelper and mDatabase stay null until init
     * runs, so init must come before any query or write.
     */
    private static DBManager mInstance;

    private DBManager(){

    }

    public static DBManager getInstance(){
        if (mInstance == null){
            mInstance = new DBManager();
        }
        return mInstance;
    }

    public void init(Context context){
        mHelper = new DBHelper(context);
        // Opens the database once, letting DBHelper create or upgrade the table as needed; the
        // same handle serves all later calls.
        mDatabase = mHelper.getWritableDatabase();
    }

    public void closeDB(){
        // Checking for null and isOpen lets closeDB be called before init or more than once
        // without error.
        if (mDatabase != null && mDatabase.isOpen()){
            mDatabase.close();
        }
    }

    /**
     * 获取指定商品在购物车中数量
     * @param iid 商品id
     * @return 商品数量
     */
    public int getItemCount(String iid){
        int count = 0;
        String[] col = new String[1];
        col[0] = mHelper.CHART_ITEM_COUNT;
        String whereClause = mHelper.CHART_ITEM_ID + " = ?";
        String whereArgs[] = {iid};
        Cursor cursor = mDatabase.query(mHelper.CHART_TABLE,
                col,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                null);
        // No matching row means the item is not in the cart, so the default of 0 is returned.
        if (cursor.getCount() == 0){
            cursor.close();
        }else{
            // The id is the primary key, so at most one row matches; the cursor must be moved onto
            // that row before any column can be read.
            cursor.moveToNext();
            count = cursor.getInt(cursor.getColumnIndex(mHelper.CHART_ITEM_COUNT));
            cursor.close();
        }
        return count;
    }

    /**
     * 获取指定商品的单价
     * @param iid 商品id
     * @return 单价
     */
    public float getItemPrice(String iid){
        float price = 0.0f;
        String col[] = new String[1];
        col[0] = mHelper.CHART_ITEM_PRICE;
        String whereClause = mHelper.CHART_ITEM_ID + "=?";
        String whereArg[] = {iid};
        Cursor cursor = mDatabase.query(mHelper.CHART_TABLE,
                col,
                whereClause,
                whereArg,
                null,
                null,
                null,
                null);
        // An item that is not in the cart reports a unit price of 0.0f.
        if (cursor.getCount() == 0){
            cursor.close();
        }else{
            cursor.moveToNext();
            price = cursor.getFloat(cursor.getColumnIndex(mHelper.CHART_ITEM_PRICE));
            cursor.close();
        }
        return price;
    }

    /**
     * 获取指定商品的总价
     * @param iid 商品id
     * @return 总价
     */
    public float getItemTotalPrice(String iid){
        float totolPriceInThisChart = 0.0f;
        String col[] = new String[2];
        col[0] = mHelper.CHART_ITEM_PRICE;
        col[1] = mHelper.CHART_ITEM_COUNT;
        String whereClause = mHelper.CHART_ITEM_ID + "=?";
        String whereArgs[] = {iid};
        Cursor cursor = mDatabase.query(mHelper.CHART_TABLE,
                col,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                null);
        if (cursor.getCount() == 0){
            cursor.close();
        }else{
            cursor.moveToNext();
            float p = cursor.getFloat(cursor.getColumnIndex(mHelper.CHART_ITEM_PRICE));
            int c = cursor.getInt(cursor.getColumnIndex(mHelper.CHART_ITEM_COUNT));
            cursor.close();
            // The line total is unit price times quantity, e.g. price 2.5 and count 4 give 10.0;
            // an absent item gives 0.0.
            totolPriceInThisChart = p * c;
        }
        return totolPriceInThisChart;
    }

    /**
     * 获取当前购物车中所有的内容
     * @return 所有商品
     */
    public ArrayList<ChartItem> getAllItemInChart(){
        ArrayList<ChartItem> items = new ArrayList<>();
        // Null projection and selection read every column of every row, in the order SQLite
        // returns them.
        Cursor cursor = mDatabase.query(mHelper.CHART_TABLE,
                null,
                null,
                null,
                null,
                null,
                null,
                null);
        // moveToNext returns false at once on an empty table, so the result is an empty list
        // rather than null.
        while (cursor.moveToNext()){
            ChartItem item = new ChartItem();
            item.setIid(cursor.getString(cursor.getColumnIndex(mHelper.CHART_ITEM_ID)));
            item.setCount(cursor.getInt(cursor.getColumnIndex(mHelper.CHART_ITEM_COUNT)));
            item.setPrice(cursor.getFloat(cursor.getColumnIndex(mHelper.CHART_ITEM_PRICE)));
            item.setName(cursor.getString(cursor.getColumnIndex(mHelper.CHART_ITEM_NAME)));
            item.setSpec(cursor.getString(cursor.getColumnIndex(mHelper.CHART_ITEM_SPEC)));
            item.setImg(cursor.getString(cursor.getColumnIndex(mHelper.CHART_ITEM_IMAGE)));
            item.setLimit(cursor.getInt(cursor.getColumnIndex(mHelper.CHART_ITEM_LIMITCOUNT)));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * 清空购物车数据库
     */
    public void clearTable(){
        // A null where clause deletes all rows but keeps the table itself.
        mDatabase.delete(mHelper.CHART_TABLE,
                null,
                null);
    }

    /**
     * 添加一件商品
     * @param item 商品实体类
     */
    public void addItem(ChartItem item){
        ContentValues cv = new ContentValues();
        cv.put(mHelper.CHART_ITEM_ID, item.getIid());
        cv.put(mHelper.CHART_ITEM_COUNT, item.getCount());
        cv.put(mHelper.CHART_ITEM_NAME, item.getName());
        cv.put(mHelper.CHART_ITEM_PRICE, item.getPrice());
        cv.put(mHelper.CHART_ITEM_SPEC, item.getSpec());
        cv.put(mHelper.CHART_ITEM_IMAGE, item.getImg());
        cv.put(mHelper.CHART_ITEM_LIMITCOUNT, item.getLimit());

        // The stored count decides between overwriting all seven columns of the existing row with
        // the values in cv and inserting a new row.
        if(getItemCount(item.getIid()) > 0){
            mDatabase.update(mHelper.CHART_TABLE,
                    cv,
                    "(" + mHelper.CHART_ITEM_ID + "=?)",
                    new String[]{item.getIid()});
        }else{
            mDatabase.insert(mHelper.CHART_TABLE,
                    null,
                    cv);
        }
    }

    /**
     * 删除一件商品
     * @param iid 商品id
     */
    public void removeItem(String iid){
        String whereClause = mHelper.CHART_ITEM_ID + "=?";
        String[] whereArgs = {iid};
        // An id with no row matches nothing, so no row is deleted and no error is raised.
        mDatabase.delete(mHelper.CHART_TABLE, whereClause, whereArgs);
    }

    /**
     * 更改数据库中商品数量
     * @param iid 商品id
     * @param count 被更改的商品数量
     */
    public void updateItemCount(String iid, int count){
        ContentValues cv = new ContentValues();
        // Only the count column changes, and there is no presence check; an unknown id simply
        // updates no rows.
        cv.put(mHelper.CHART_ITEM_COUNT, count);
        String whereClause = mHelper.CHART_ITEM_ID + "=?";
        String[] whereArgs = {iid};
        mDatabase.update(mHelper.CHART_TABLE,
                cv,
                whereClause,
                whereArgs);
    }

    /**
     * 更改数据库中商品价格
     * @param iid 商品id
     * @param price 被更改的商品价格
     */
    public void updateItemPrice(String iid, float price){
        // Unlike updateItemCount, the price is written only when the item's stored count is
        // positive.
        int count = getItemCount(iid);
        if (count > 0){
            ContentValues cv = new ContentValues();
            cv.put(mHelper.CHART_ITEM_PRICE, price);
            String whereClause = mHelper.CHART_ITEM_ID + "=?";
            String[] whereArgs = {iid};
            mDatabase.update(mHelper.CHART_TABLE,
                    cv,
                    whereClause,
                    whereArgs);
        }
    }

}
