/*
 * Opens and versions the ClamottiDB SQLite database at schema version 16 and hands out record
 * objects bound to one connection held in a static field. The first helper constructed opens that
 * connection and later helpers reuse it. close is overridden to do nothing, so closing any helper
 * leaves the shared connection open. onCreate builds the base tables and then replays every
 * upgrade step from version 1, so fresh and upgraded installs end with the same schema.
 */
package com.selvolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvolor.R;

public class DatabaseHelper   extends SQLiteOpenHelper {

    /**
     * Assigned only by the first constructor call that finds it null, so every record from
     * createRecord shares it.
     */
    private static SQLiteDatabase sharedDb;
    private static String logTag = "com.selvolor.db";

    private Context context;

    public DatabaseHelper(Context context) {
        // Version 16 must match the last step in onUpgrade; SQLiteOpenHelper compares it with the
        // stored version to choose between onCreate and onUpgrade when the database opens.
        super(context, "ClamottiDB", null, 16);
        this.context = context;
        if (sharedDb == null) {
            sharedDb = this.getWritableDatabase();
        }

    }

    public synchronized SQLiteDatabase getSharedDb() {
        return this.sharedDb;
    }


    /**
     * Maps a model name to a record subclass; an unknown name falls back to a plain TableRecord
     * whose table is base. Every record gets the shared connection.
     */
    public TableRecord createRecord(String tableName) {
        TableRecord resp = null;

        resp = new TableRecord();

        if (tableName.equals("Item")) {
            resp = new Item();
        }
        if (tableName.equals("Outfit")) {
            resp = new Outfit();
        }

        if (tableName.equals("Taxonomy")) {
            resp = new Taxonomy();
        }

        if (tableName.equals("Category")) {
            resp = new CategoryTable();
        }
        resp.db = this.sharedDb;
        return resp;
    }

    @Override
    public synchronized void close() {
        // the shared database stays open
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table taxonomies (_id integer primary key,addtext text, ord text, name text);");
        database.execSQL("create table categories (_id integer primary key,taxonomy_id integer,parent_id integer,image text,name text,ord text);");
        database.execSQL("create table items (_id integer primary key,image text,img text,name text,description text,rating integer,date string,locAcc real,locLon real,locLat real,label text);");
        database.execSQL("create table items_taxonomy (_id integer primary key,item_id integer,tax_id integer,cat_id integer);");
        database.execSQL("create table trends_image_favorites (_id integer primary key,url string);");
        // Applying steps 2 to 16 here keeps the create path in line with the upgrade path instead
        // of repeating the later tables.
        this.onUpgrade(database,1,16);
    }

    /**
     * Each step runs only when oldVersion is below it and the target version reaches it, so
     * a call with oldVersion = 15 and version = 16 runs only the profile_categories step. The steps must
     * stay in ascending order because later ones alter tables created earlier.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int version) {

        if (version >= 2) {
            if (oldVersion < 2) {
                database.execSQL("create table outfit (_id integer primary key,name text,description text,rating text);");
                database.execSQL("create table outfit_items (_id integer primary key,item_id integer,outfit_id integer);");
            }
        }
        if (version >= 3) {
            if (oldVersion < 3) {
                database.execSQL("alter table outfit_items add column slot text");
            }
        }
        if (version >= 4) {
            if (oldVersion < 4) {
                database.execSQL("alter table outfit add column date text");
            }
        }
        if (version >= 5) {
            if (oldVersion < 5) {
                database.execSQL("create table brands (_id integer primary key,name text);");
            }
        }
        if (version >= 6) {
            if (oldVersion < 6) {
                database.execSQL("create table suitcase (_id integer primary key,item_id integer,checker integer);");
            }
        }
        if (version >= 7) {
            if (oldVersion < 7) {
                database.execSQL("create table calendar (_id integer primary key,item_id integer,item_type text,date text);");
            }
        }
        if (version >= 8) {
            if (oldVersion < 8) {
                database.execSQL("create table news (_id integer primary key,uid text,sex text,name text,description text,image text,date text);");
            }
        }
        if (version >= 9) {
            if (oldVersion < 9) {
                database.execSQL("alter table items add column isdemo text");
                database.execSQL("alter table outfit add column isdemo text");
            }
        }
        if (version >= 10) {
            if (oldVersion < 10) {
                database.execSQL("alter table items add column iswish text");
            }
        }
        if (version >= 11) {
            if (oldVersion < 11) {
                database.execSQL("alter table items add column created text");
            }
        }
        if (version >= 12) {
            if (oldVersion < 12) {
                database.execSQL("alter table items add column modified text");
                database.execSQL("alter table items add column syncid text");
            }
        }
        if (version >= 13) {
            if (oldVersion < 13) {
                database.execSQL("create table deletions (_id integer primary key,syncid text,typ text);");
            }
        }
        if (version >= 14) {
            if (oldVersion < 14) {
                database.execSQL("alter table outfit add column modified text");
                database.execSQL("alter table outfit add column syncid text");
            }
        }
        if (version >= 15) {
            if (oldVersion < 15) {
                database.execSQL("create table suitcase_name (_id integer primary key,syncid text,name text);");
                database.execSQL("alter table suitcase add column sn_id integer");
                ContentValues vals;

                // Existing suitcase rows predate named suitcases, so all of them move into one
                // default suitcase; an empty table gets no default entry.
                Cursor csr = database.rawQuery("select count(*) as co from suitcase",new String[]{});

                int co = 0;
                Long snId = new Long(0);

                if (csr.moveToFirst()) {
                   co = csr.getInt(0);
                   Log.i(logTag, "count items in old SC: " + co);
                   if (co != 0) {
                       String defaultSuitcase = this.context.getResources().getString(R.string.default_suitcase);
                       Log.i(logTag, "create new suitcase with default name: " + defaultSuitcase);
                       vals = new ContentValues();
                       vals.put("name",defaultSuitcase);
                       // insert returns the new row id, which becomes the sn_id of every old row.
                       snId = database.insert("suitcase_name",null,vals);
                       vals =  new ContentValues();
                       vals.put("sn_id",snId);
                       // An empty where clause updates every row, e.g. 3 old rows all get the new
                       // id, and the returned count is logged.
                       co = database.update("suitcase",vals,"",new String[]{});
                       Log.i(logTag,co + " recodrs moved to default suitcase");
                   }
                }
                csr.close();





            }
        }
        if (version >= 16) {
            if (oldVersion < 16) {
                // CategoryImporter.isCategoryCountChanged runs this step alone (15 to 16) when
                // querying profile_categories fails.
                database.execSQL("create table profile_categories (_id integer primary key,parent_id text,cat_id text);");
            }
        }
    }
}
