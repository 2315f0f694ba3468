/*
 * Keeps a local SQLite cache of products. One table, keyed by product id, holds each product's
 * JSON text, its like and love flags, and the time the row was written; a second table pairs
 * product ids with image URIs. Callers share one helper instance from getInstanceSQLiteHelper, and
 * each query or write runs in its own transaction. Rows come back newest first by time_add and are
 * rebuilt into Product objects from the stored JSON. Likes and loves are counted against
 * timestamps the caller supplies.
 */
package com.calnetec.sosie.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductReaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDatabase extends SQLiteOpenHelper{
    /**
     * Database file name passed to SQLiteOpenHelper. Changing it opens a different, empty
     * database.
     */
    private static final String DATABASE_NAME       = "Sosie_DB_";

    private static final String TABLE_PRODUCT_NAME  = "tblProduct";


    private static final String TABLE_SELFIE_NAME   = "tblSelfie";


    /**
     * SQLiteOpenHelper calls onUpgrade when this is higher than the version stored on the device.
     */
    public static final int DATABASE_VERSION = 1;

    private final int LIMIT_PAGE = 50;

    /**
     * Shared instance. The Context from the first call is the one kept.
     */
    private static ProductDatabase sqliteHelper = null;

    private ProductDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Later calls return the first instance, whatever Context they pass.
     */
    public static ProductDatabase getInstanceSQLiteHelper(Context context) {
        if(sqliteHelper == null) {
            sqliteHelper = new ProductDatabase(context);
        }
        return sqliteHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER PRIMARY KEY, so INSERT OR REPLACE with an existing id overwrites that
        // row. time_add holds milliseconds from System.currentTimeMillis and defaults to 0.
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT_NAME
                + " ( " + "id" + " INTEGER PRIMARY KEY, " + " data TEXT DEFAULT '', is_like INTEGER, is_love INTEGER,"
                + "time_add REAL DEFAULT 0"+")");
        // The composite key lets one product have many image URIs, but each pair can appear only
        // once.
        db.execSQL("CREATE TABLE "+TABLE_SELFIE_NAME+" ( id_product INTEGER, image_uri TEXT, PRIMARY KEY(image_uri,id_product))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            updateVersion2(oldVersion, db);
        } catch (Exception e){
        }
    }

    private void updateVersion2(int oldVersion, SQLiteDatabase db) {
    }

    /**
     * Empties both tables in one transaction. It is marked successful in finally, so rows deleted
     * before an exception stay deleted.
     */
    public void clearData(){
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_PRODUCT_NAME,null,null);
            db.delete(TABLE_SELFIE_NAME,null,null);
        } catch (Exception e){
        }  finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Deletes the single row with this id; an id that isn't stored deletes nothing.
     */
    public void deleteProduct(int productId){
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_PRODUCT_NAME,"id" + " = " +productId,null);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns products newest first; a limit of zero or less returns every row. page starts at
     * zero: with limit 50, page 2 skips 100 rows and returns rows 101 to 150. Each row's data
     * column is parsed into a Product, and if any row fails, the rows read so far are returned.
     */
    public List<ProductReaction> getAllProductItems(int limit, int page){
        List<ProductReaction> data = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final Cursor cursor;
        if (limit > 0) {
            // select with limit
            cursor = db.rawQuery("select * from " + TABLE_PRODUCT_NAME+" ORDER BY "+"time_add"+" DESC"+ " LIMIT "+limit+" OFFSET "+(page * limit), null);
        } else {
            // select without limit;
            cursor = db.rawQuery("select * from " + TABLE_PRODUCT_NAME+" ORDER BY "+"time_add"+" DESC", null);
        }
        try{
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int idProduct = cursor.getInt(cursor.getColumnIndex("id"));
                    String json =  cursor.getString(cursor.getColumnIndex("data"));
                    int like = cursor.getInt(cursor.getColumnIndex("is_like"));
                    int love = cursor.getInt(cursor.getColumnIndex("is_love"));
                    Product product = new Product(idProduct,new JSONObject(json));
                    data.add(new ProductReaction(product,like,love));
                    cursor.moveToNext();
                }
            }
        }catch (Throwable e){
            return data;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            cursor.close();
        }
        return data;
    }

    /**
     * Pages of fixed size LIMIT_PAGE: page 0 gives the newest 50 products.
     */
    public List<ProductReaction> getAllProductItemsWithPage( int page){
        return getAllProductItems(LIMIT_PAGE, page);
    }
    /**
     * Counts liked rows whose time_add is later than the given time in milliseconds. Only the row
     * count is used; the rows themselves are not read.
     */
    public int getCountLike(long timeCheckLike){
        List<ProductReaction> data = new ArrayList<>();
        int count = 0;
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final Cursor cursor;
        cursor = db.rawQuery("select * from " + TABLE_PRODUCT_NAME+ " WHERE is_like =1 AND time_add >" + timeCheckLike, null);
        try{
            count = cursor.getCount();
        }catch (Throwable e){
            return count;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            cursor.close();
        }
        return count;
    }

    /**
     * Same as getCountLike, but for the is_love flag.
     */
    public int getCountLove(long timeCheckLove){
        List<ProductReaction> data = new ArrayList<>();
        int count = 0;
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final Cursor cursor;
        cursor = db.rawQuery("select * from " + TABLE_PRODUCT_NAME+" WHERE is_love =1 AND time_add >" + timeCheckLove, null);
        try{
            count = cursor.getCount();
        }catch (Throwable e){
            return count;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns null when no row has this id or when its stored JSON fails to parse.
     */
    public Product getProductWithID(int id){
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        Product product = null;
        try{
            cursor = db.rawQuery("select * from " + TABLE_PRODUCT_NAME + " WHERE "+ "id"+"="+id, null);
            if(cursor.moveToFirst() && !cursor.isAfterLast()) {
                int idProduct = cursor.getInt(cursor.getColumnIndex("id"));
                String json =  cursor.getString(cursor.getColumnIndex("data"));
                product = new Product(idProduct,new JSONObject(json));
            }
        }catch (Throwable e){
            return null;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            cursor.close();
        }
        return product;
    }



    /**
     * Stamps the row with the current time. This moves it to the front of getAllProductItems and
     * counts it in getCountLike and getCountLove for any earlier check time.
     */
    public boolean insertOrReplaceProduct(Product product,int like, int love){
        boolean isSuccess = true;
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR REPLACE INTO tblProduct(id,data,is_like,is_love,time_add) VALUES(?,?,?,?,?);",
                    new Object[]{product.getId(), product.getDataJson(), like, love, System.currentTimeMillis()});
        } catch (Exception e){
            isSuccess = false;
        } catch (Throwable e){
            // errors are swallowed and reported as success
        }  finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return isSuccess;
    }
    /**
     * Writes all rows in one transaction and stops at the first row that fails. time_add is not in
     * this statement, so a replaced row gets the default of 0 instead of its old time; such rows
     * sort last and are not counted by the like and love counters.
     */
    public boolean insertOrReplaceMultiProduct(List<ProductReaction> data){
        boolean isSuccess = true;
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ProductReaction productReaction : data){
                Product product = productReaction.getProductObject();
                db.execSQL("INSERT OR REPLACE INTO tblProduct(id,data,is_like,is_love) VALUES(?,?,?,?);",
                        new Object[]{product.getId(), product.getDataJson(), productReaction.getLike(), productReaction.getLove()});
            }
        } catch (Exception e){
            isSuccess = false;
        } catch (Throwable e){
            // errors are swallowed and reported as success
        }  finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return isSuccess;
    }


}
