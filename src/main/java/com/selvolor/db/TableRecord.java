/*
 * Base record for one table. db is set by DatabaseHelper.createRecord, values holds one row's
 * columns, and rowId decides whether save updates that row or inserts a new one. queryValues and
 * queryMaps run raw SQL and copy every column of every row as text. loadFirst, findById and
 * queryFirst build on queryValues with a limit of 1. CategoryTable only changes table, which every
 * statement built from table uses.
 */
package com.selvolor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
* Base class for Table-Model management
*
* */
public class TableRecord {

    protected static String baseDbName = "com.selvolor.db.Base";

    public SQLiteDatabase db;
    /**
     * Column values of the current row; loadFirst replaces the whole set, put adds to it, and save
     * writes it back.
     */
    protected ContentValues values = new ContentValues();
    protected String table = "base";
    /**
     * Null means the row is not stored yet; save fills it from insert, and findById sets it before
     * loading.
     */
    public Long rowId;


    /**
     * Returns one map per result row, reading each column with getString. A limit of 1 or more
     * appends a Limit clause, e.g. limit 5 gives "... Limit 5", while 0 or less reads all rows.
     */
    public ArrayList queryMaps(String qry,String[] params,int limit) {

        String whereClause = qry;
        if (limit >= 1) {
            whereClause = qry + " Limit " + limit;
        }
        ArrayList items = new ArrayList();
        Cursor csr = this.db.rawQuery(whereClause,params);
        if (csr.moveToFirst()) {
            do {
                String[] keys = csr.getColumnNames();
                Map ar = new HashMap();
                for (String key : keys) {
                    ar.put(key, csr.getString(csr.getColumnIndex(key)));
                }
                items.add(ar);
            } while (csr.moveToNext());
        }
        csr.close();
        return items;
    }



    public void reset() {
        this.values  = new ContentValues();
        this.rowId = null;
    }



    public void save() {
        if (this.rowId != null) {
            this.db.update(this.table,this.values,"_id = ?",new String[]{this.rowId.toString()});
        } else {
            // insert returns the new row id, or -1 when it fails, and later saves update by that
            // id.
            this.rowId = this.db.insert(this.table,null,this.values);
        }
    }

    public void put(String k,String v) {
        this.values.put(k,v);
    }


    /**
     * Returns this with values replaced by the first matching row, or null when nothing matches;
     * with limit 1 the list holds zero or one row.
     */
    public TableRecord loadFirst(String qry,String[] params) {
        TableRecord resp = this;
        ArrayList vals = this.queryValues(qry,params,1);
        if (vals.size() == 1) {
            this.values = (ContentValues) vals.get(0);
        } else {
            resp = null;
        }
        return resp;
    }

    public TableRecord findById(int id) {
        return this.findById(new Long(id));
    }

    public TableRecord findById(String id) {
        // Long.valueOf throws NumberFormatException on text that is not a whole number.
        return this.findById(Long.valueOf(id));
    }

    public TableRecord findById(Long id) {
        // rowId is set before the lookup, so it stays set even when findById returns null because
        // no row matched; a later save would then update that id rather than insert.
        this.reset();
        this.rowId = id;

       return this.loadFirst("select * from " + this.table + " where _id = ? ",new String[]{id.toString()});
    }

    public void deleteById(Long id) {

        this.db.delete(this.table,"_id = ?",new String[]{id.toString()});
    }



    /**
     * Does nothing for a record that was never saved or loaded.
     */
    public void delete() {
        if (this.rowId != null) {
            this.deleteById(this.rowId);
        }
    }

    /**
     * Reads rows the same way as queryMaps, but each row becomes ContentValues, the type loadFirst
     * and queryFirst expect; every value is stored as a string, so numeric columns come back as
     * text.
     */
    public ArrayList queryValues(String qry,String[] params,int limit) {
        String whereClause = qry;
        if (limit >= 1) {
            whereClause = qry + " Limit " + limit;
        }
        ArrayList items = new ArrayList();
        Cursor csr = this.db.rawQuery(whereClause,params);
        if (csr.moveToFirst()) {
            do {
                String[] keys = csr.getColumnNames();
                ContentValues values = new ContentValues();
                for (String key : keys) {
                    values.put(key,csr.getString(csr.getColumnIndex(key)));
                }
                items.add(values);
            } while (csr.moveToNext());
        }
        csr.close();
        return items;
    }



    /**
     * Returns the first row, or null when the query yields none.
     */
    public ContentValues queryFirst(String qry,String[] params) {
        ArrayList items = this.queryValues(qry, params, 1);
        ContentValues resp = null;
        if (items.size() == 1) {
            resp = (ContentValues) items.get(0);
        }
        return resp;

    }


    public Object get(String key) {
        return this.values.get(key);
    }


    /**
     * Runs qry with no bound parameters and no limit, so qry must contain no ? placeholders.
     */
    public ArrayList queryAll(String qry) {
        return this.queryValues(qry,null,0);
    }
}
