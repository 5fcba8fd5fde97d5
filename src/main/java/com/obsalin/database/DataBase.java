/*
 * Wraps one SQLite table of the app's database behind a small builder-style API. openDB must run
 * first: it reopens the static connection shared by every instance and creates the table if
 * needed. After that, keyvalue calls collect columns into one ContentValues that append and update
 * write out. Query methods keep their cursor in rs so that dispose can close it along with the
 * connection. JsonAdapter turns a request bundle into append, update, delete or select, and it
 * closes the shared connection afterwards, so each such call needs a fresh openDB.
 */
package com.obsalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBase extends SqliteHelper {
    public HashMap<String, String> tableDict = new HashMap<String, String>();
    /**
     * Static, so all instances share one connection; opening from any instance closes the one
     * another instance was using.
     */
    public static SQLiteDatabase database;
    /**
     * Accumulates across keyvalue calls and is never cleared here, so columns set for one write
     * are still present in the next append or update on the same instance.
     */
    ContentValues values = new ContentValues();
    public String tablename;
    private Context context;
    /**
     * Holds the last cursor returned by any query or rawQuery; dispose closes only the one held
     * here.
     */
    public Cursor rs;
    public DataBase(Context context) {
        // The database file name is the package name followed by ".db".
        super(context, context.getPackageName() + ".db");
        this.context = context;
    }
    public DataBase(Context context, String tablename, String fielditem) {
        this(context);
        openDB(tablename, fielditem);
    }
    public void openDB(String tablename, String fielditem) {
        // Closing before reopening leaves only one live handle in the static field;
        // getReadableDatabase normally returns a writable database, which insert, update and
        // delete rely on.
        if (database != null && database.isOpen()){
            database.close();
            database=null;
        }
        database = this.getReadableDatabase();
        this.tablename = tablename;
        // fielditem is the raw column list pasted between the parentheses, e.g. "id integer
        // primary key, name text"; an existing table keeps its old columns even if fielditem
        // differs.
        database.execSQL("create table if not exists " + this.tablename + "(" + fielditem + ")");
    }
    public void Drop(){
        database.execSQL("drop table "+tablename);
    }
    public void Dump() throws Exception {
        // 表的建表语句和每行一条 INSERT，写入 approot 下的 包名.sql
        StringBuilder dump = new StringBuilder();
        // sqlite_master holds the table's original CREATE statement; if no row matches, the dump
        // has no CREATE line.
        Cursor cursor = database.rawQuery("select sql from sqlite_master where type='table' and name=?", new String[]{tablename});
        if (cursor.moveToFirst()) dump.append(cursor.getString(0)).append(";\n");
        cursor.close();
        cursor = database.rawQuery("select * from " + tablename, null);
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // Text values are quoted and have inner single quotes doubled by sqlEscapeString,
                // so it's becomes 'it''s'; other values are written in their string form and SQL
                // nulls as the keyword NULL.
                row[i] = cursor.isNull(i) ? "NULL" : cursor.getType(i) == Cursor.FIELD_TYPE_STRING ? DatabaseUtils.sqlEscapeString(cursor.getString(i)) : cursor.getString(i);
            }
            dump.append("INSERT INTO ").append(tablename).append(" VALUES(").append(TextUtils.join(",", row)).append(");\n");
        }
        cursor.close();
        // approot is joined directly to the package name, so it has to end in a path separator; an
        // existing file is overwritten.
        FileWriter writer = new FileWriter(AppConfig.approot + this.context.getPackageName() + ".sql");
        writer.write(dump.toString());
        writer.close();
    }
    public DataBase keyvalue(String field, Boolean value) {
        this.values.put(field, value);
        return this;
    }
    public DataBase keyvalue(String field, Float value) {
        this.values.put(field, value);
        return this;
    }
    public DataBase keyvalue(String field, Long value) {
        this.values.put(field, value);
        return this;
    }
    public DataBase keyvalue(String field, Double value) {
        this.values.put(field, value);
        return this;
    }
    public DataBase keyvalue(String field, int value) {
        this.values.put(field, value);
        return this;
    }
    public DataBase keyvalue(String field, String value) {
        this.values.put(field, value);
        return this;
    }
    /**
     * Every JSON value is read with getString, so numbers and booleans are stored as text; a
     * JSONException stops the loop but keeps the keys already added.
     */
    public DataBase keyvalue(JSONObject json) {
        Iterator<String> keys = json.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.getString(key);
                this.keyvalue(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    /**
     * Reads the request from adapter.jsondict and returns an empty string without touching the
     * table unless a keyvalue entry is present, even for select and delete, which do not use the
     * values.
     */
    public String JsonAdapter(JsAdapterHelper adapter)throws Exception {
        Bundle json=adapter.jsondict;
        if (json.containsKey("keyvalue")) {
            JSONObject keyvalue = new JSONObject(json.getString("keyvalue"));
            Iterator<String> keys = keyvalue.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                this.keyvalue(key, keyvalue.getString(key));
            }
            // A missing where yields null, which makes update and delete apply to every row and
            // select return all rows.
            String where=json.getString("where");
            switch ( json.getString("action")) {
                case "append":
                    this.append();
                    // The query yields one identical row per table row and only the first is read;
                    // the id is returned as text, and 0 only if no row comes back.
                    Cursor cursor = database.rawQuery("select last_insert_rowid() from " + this.tablename, null);
                    int strid = 0;
                    if (cursor.moveToFirst()) {
                        strid = cursor.getInt(0);
                    }
                    cursor.close();
                    database.close();
                    return strid + "";
                case "update":
                    this.update(where,null);
                    database.close();
                    return "{}";
                case "delete":
                    this.delete(where,null);
                    database.close();
                    return "{}";
                case "select":
                   String fields= json.getString("fields");
                   // A fields value of one character or fewer, such as "*", becomes null and
                   // selects all columns; "id,name" becomes two column names.
                   rs=this.query(fields.length() > 1 ? fields.split(",") : null, where);
                    int len = rs.getColumnCount(); //返回结果集的列数，不是行数
                    ArrayList<String> dataList = new ArrayList<>();
                    while (rs.moveToNext()) {
                        ArrayList<String> rowsList = new ArrayList<>();
                        for(int i=0;i < len;i++) {
                            // Each row becomes name:"value" pairs with unquoted names, e.g.
                            // {id:"1", name:"a"}; an SQL null turns into the quoted text "null",
                            // and ArrayList.toString puts the brackets around the rows.
                            rowsList.add(rs.getColumnName(i) + ":" + JSONObject.quote(String.valueOf(rs.getString(i))));
                        }
                        dataList.add("{" + TextUtils.join(", ", rowsList) + "}");
                    }
                    rs.close();
                    database.close();
                    return dataList.toString();

            }
        }
        return "";
    }
    public void append()throws Exception {
        database.insert(this.tablename, null, values);
    }
    public void update(String where,String[] whereArgs) {
        database.update(this.tablename, this.values, where, whereArgs);
    }
    public void delete(String where,String[] whereArgs){
        database.delete(this.tablename,where,whereArgs);
    }
    public Cursor query(String[] columns){
        rs=database.query(this.tablename, columns, null, null,  null, null, null);
        return rs;
    }
    public Cursor query(String[] columns,String where){
        rs=database.query(this.tablename, columns, where, null,  null, null, null);
        return rs;
    }
    public Cursor query(String[] columns,String where,String[] whereargs,String groupby,String groupargs,String orderby){
        rs=database.query(this.tablename, columns, where, whereargs,  groupby, groupargs, orderby);
        return rs;
    }
    public Cursor query(String[] columns,String where,String[] whereargs,String groupby,String groupargs,String orderby,String limit){
        rs=database.query(this.tablename, columns, where, whereargs,  groupby, groupargs, orderby,limit);
        return rs;
    }
    public Cursor rawQuery(String sql) {
        rs=database.rawQuery(sql, null);
        return rs;
    }
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        rs=database.rawQuery(sql,selectionArgs);
        return rs;
    }
    /**
     * Nulls the static field so that a later openDB does not try to close it again; this.close
     * then closes the helper's own cached database.
     */
    public void dispose() {
        if (rs != null) {
            rs.close();
        }
        if (database != null) {
            database.close();
            database=null;
        }
        this.close();
    }
}
