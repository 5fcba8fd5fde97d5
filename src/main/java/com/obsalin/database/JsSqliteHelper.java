/*
 * Runs one database request from the JavaScript side and reports the result through the adapter's
 * callback. The caller assigns the public dict bundle after construction and then calls execute.
 * execute opens the table named in dict, loads the keyvalue JSON into the inherited values,
 * performs the chosen action and closes the connection. Each action writes its callback name under
 * the "adapter" key of a result bundle, with extra keys for the new row id or the JSON-shaped
 * query data. Any exception, including a missing dict entry, turns the result into onSqlError and
 * disposes the connection.
 */
package com.obsalin.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.obsalin.core.JsAdapterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class JsSqliteHelper extends DataBase {
    private JsAdapterHelper adapter;
    public Bundle dict;
    String customevent; //回调事件
    public JsSqliteHelper(Context context, JsAdapterHelper adapter)  throws Exception{
        super(context);
        this.adapter = adapter;
        // customevent is read once here and passed back unchanged with every result from execute.
        this.customevent = adapter.jsondict.getString("customevent");
    }

    /**
     * Puts a backslash before double quotes that sit next to JSON punctuation, then turns any
     * doubled backslash-quote back into one so quotes are not escaped twice; e.g. {"a":"b"}
     * becomes {\"a\":\"b\"}. The input comes back unchanged if anything throws.
     */
    private String FormatJson(String jsonstr){
        try {
            jsonstr = jsonstr.replace("\":", "\\\":")
                    .replace(":\"", ":\\\"")
                    .replace(",\"", ",\\\"")
                    .replace("\",", "\\\",")
                    .replace("{\"", "{\\\"")
                    .replace("\"}", "\\\"}")
                    .replace("\":[", "\\\":[")
                    .replace("],\"", "],\\\"")
                    .replace("\\\\\"", "\\\"")
                    .replace(":[\"", ":[\\\"")
                    .replace("\"]}", "\\\"]}");
        } catch (Exception e) {

        }
        return jsonstr;
    }

    public void execute() {
        Bundle bundle = new Bundle();
        try {
            // dict must be assigned before execute; if it is null, the exception path still sends
            // onSqlError.
            this.openDB(dict.getString("tablename"), dict.getString("fielditem"));
            // Every action, drop and dump included, runs only when keyvalue is present; without it
            // the callback bundle goes out empty and the connection stays open until the next
            // openDB or dispose.
            if (dict.containsKey("keyvalue")) {
                JSONObject keyvalue = new JSONObject(dict.getString("keyvalue"));
                Iterator<String> keys = keyvalue.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.keyvalue(key, keyvalue.getString(key));
                }

                String where=dict.getString("where");
                // update, delete, query and get_first_rows call isEmpty or length on whereargs and
                // fields, so these must be present, if only as empty strings; a whereargs of
                // "3,abc" binds to two ? placeholders.
                String whereargs=dict.getString("whereargs");
                String fields=dict.getString("fields");
                switch (dict.getString("action")) {
                    case "drop":
                        this.Drop();
                        bundle.putString("adapter", "onSqlDrop");
                        break;
                    case "dump":
                        this.Dump();
                        bundle.putString("adapter", "onSqlDump");
                        break;
                    case "append":
                        this.append();
                        // The new row id is reported as autoid; it stays 0 only if the read finds
                        // no row.
                        Cursor rs= database.rawQuery("select last_insert_rowid() from " + this.tablename,null);
                        int strid = 0;
                        if (rs.moveToFirst()) {
                            strid = rs.getInt(0);
                        }
                        rs.close();
                        bundle.putString("adapter", "onSqlAppend");
                        bundle.putInt("autoid",strid);
                        break;
                    case "update":
                        this.update(where,whereargs.isEmpty()?null:dict.getString("whereargs").split(","));
                        bundle.putString("adapter", "onSqlUpdate");
                        break;
                    case "delete":
                        this.delete(where,whereargs.isEmpty()?null:dict.getString("whereargs").split(","));
                        bundle.putString("adapter", "onSqlDelete");
                        break;
                    case "query":
                        // orderby and limit go straight to SQLiteDatabase.query, where null means
                        // no ordering or no limit.
                        rs= this.query(fields.length() > 1 ? fields.split(",") : null,
                                where,
                                whereargs.isEmpty()?null:dict.getString("whereargs").split(","),
                                null,
                                null,
                                dict.getString("orderby"),
                                dict.getString("limit"));
                        int len = rs.getColumnCount(); //返回结果集的列数，不是行数
                        ArrayList<String> dataList = new ArrayList<>();
                        while (rs.moveToNext()) {
                            ArrayList<String> rowsList = new ArrayList<>();
                            for(int i=0;i < len;i++) {
                                rowsList.add("\"" + rs.getColumnName(i) + "\":" + JSONObject.quote(String.valueOf(rs.getString(i))));
                            }
                            // Arrays.toString gives "[a, b]", and dropping the first and last
                            // characters leaves "a, b", so a row becomes {"id":"1", "name":"x"}.
                            String json= Arrays.toString(rowsList.toArray()).substring(1);
                            dataList.add("{"+json.substring(0,json.length()-1)+"}");
                        }
                        rs.close();
                        bundle.putString("adapter", "onSqlQuery");
                        bundle.putString("data", dataList.toString());
                        break;
                    case "get_first_rows":
                        // Limit "1" returns at most one row; with no match rowsList stays empty,
                        // Arrays.toString gives "[]", and the trimming below leaves the data as
                        // {}.
                        rs= this.query(fields.length() > 1 ? fields.split(",") : null,
                                dict.getString("where"),
                                whereargs.isEmpty()?null:dict.getString("whereargs").split(","),
                                null,
                                null,
                                null,
                                "1");
                        len = rs.getColumnCount(); //返回结果集的列数，不是行数
                        ArrayList<String> rowsList = new ArrayList<>();
                        if (rs.moveToNext()) {
                            for(int i=0;i < len;i++) {
                                rowsList.add("\""+rs.getColumnName(i) + "\":" + JSONObject.quote(String.valueOf(rs.getString(i))));
                            }
                        }
                        rs.close();
                        String json= Arrays.toString(rowsList.toArray()).substring(1);
                        bundle.putString("adapter", "onSqlGetFirstRows");
                        bundle.putString("data", "{" + json.substring(0, json.length() - 1) + "}");
                        break;
                }
                // Closing here means the next execute reopens the connection through openDB.
                database.close();
            }
        } catch (Exception ex) {
            Log.v("onSqlError", "" + ex.getMessage());
            // dispose closes the cursor held in the inherited rs and the shared connection, so a
            // failure partway through a query does not leave them open.
            this.dispose();
            bundle.putString("adapter", "onSqlError");
            bundle.putString("error", ex.getMessage());
        }
        // Runs on success and failure alike, so the script gets exactly one callback per execute.
        adapter.RssAppCallBack(bundle, customevent);
    }
}
