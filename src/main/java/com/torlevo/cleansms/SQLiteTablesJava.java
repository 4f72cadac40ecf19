/*
 * Keeps a local SQLite database with one spamlist table that maps a sender address to a status
 * string, keyed by address. The write methods each open the writable database, run one statement
 * and close it. They report success as a Boolean and catch SQLException instead of throwing it.
 * pullItems hands back either column for every row. ReviewActivity uses its address list to build
 * its spam filter.
 */
package com.torlevo.cleansms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTablesJava extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops the table and every
     * stored address instead of migrating them.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cleansms";
    private static final String TABLE_NAME = "spamlist";
    private static final String COLUMN_ADDR = "address";
    private static final String COLUMN_STAT = "status";

    Activity mActivity;

    public SQLiteTablesJava(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The address column is the primary key, so there is at most one row per address. Both
        // columns reject null.
        String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ADDR + " TEXT NOT NULL," + COLUMN_STAT + " TEXT NOT NULL," + "PRIMARY KEY (" + COLUMN_ADDR + ")" + ")";
        db.execSQL(CREATE_ITEM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
    }

    /**
     * Empties the list by dropping and recreating the table rather than deleting rows. Unlike the
     * other writers, it leaves the database open.
     */
    public void delDef() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true even when no row matches, because a DELETE that matches nothing raises no
     * error. It returns false only when SQLite throws.
     */
    public Boolean delItem(String addr) {
        Boolean delFlag = true;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ADDR + " = ?", new Object[]{addr});
        } catch (SQLException e) {
            delFlag = false;
        }

        db.close();

        return delFlag;
    }

    /**
     * Changes only the status of an address that already exists. An unknown address updates
     * nothing and still returns true.
     */
    public Boolean updItem(String addr, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean updFlag = true;

        try{
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_STAT + " = ? WHERE " + COLUMN_ADDR + " = ?", new Object[]{stat, addr});
        } catch(SQLException e) {
            e.printStackTrace();
            updFlag = false;
        }
        db.close();
        return  updFlag;
    }

    /**
     * insertOrThrow raises an error on a duplicate address because of the primary key. Adding an
     * address that is already present therefore returns false and keeps the stored status.
     */
    public Boolean insertItem(String addr, String stat) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDR, addr);
        values.put(COLUMN_STAT, stat);
        Boolean insFlag = true;

        try{
            db.insertOrThrow(TABLE_NAME, null, values);
        } catch (SQLException e) {
            insFlag = false;
        }

        db.close();
        return insFlag;
    }

    /**
     * Any tag other than "addr" returns the status column instead. SELECT * returns columns in
     * creation order (address, then status), and the indexes 0 and 1 depend on that order. An
     * empty table yields an empty list.
     */
    public List<String> pullItems(String checkTag){
        List<String> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                String listString;

                if(checkTag.equals("addr")) {
                    listString = cursor.getString(0);
                    list.add(listString);
                } else {
                    listString = cursor.getString(1);
                    list.add(listString);
                }
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * checkTag picks the comparison operator: Today and Tomorrow use =, Past uses <, Future uses
     * >, and other tags keep =. selQuery picks the statement shape. sDateSelect is bound to its
     * single ? placeholder.
     */
    public String getAggs(String checkTag, String selQuery, String sDateSelect) {
        String list = "";
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME +  " WHERE "  + " = ?";
        String checkOper = "=";

        switch(checkTag) {
            case "Today":
            case "Tomorrow":
                checkOper = "=";
                break;

            case "Past":
                checkOper = "<";
                break;

            case "Future":
                checkOper = ">";
                break;
        }

        switch(selQuery) {
            case "totAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME +  " WHERE "  + " " + checkOper + " ?";
                break;
            case "sentBAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME +  " WHERE "  + " " + checkOper + " ? AND "  + " = 'B'";
                break;
            case "NsentBAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME +  " WHERE "  + " " + checkOper + " ? AND "  + " = 'N'";
                break;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{sDateSelect});

        if(cursor.moveToFirst()){
            // COUNT(*) yields a single row, so the loop stores that count as text. An unknown
            // selQuery keeps the default statement built above.
            do{
                list = cursor.getString(0);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

}
