/*
 * Checks the page bridge's database modules through Page. Each sqlite call sends every key the
 * helper reads for table people, requires page.call to return an empty string, and reads the real
 * result from the answer to event onDb, whose adapter field names the action. The sql module
 * instead returns its result string directly from page.call. Steps inside a test depend on the
 * rows left by the steps before them.
 */
package com.obsalin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsalin.Page;
import com.obsalin.core.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    /** A sqlite call as the page makes it; every key the helper reads is given. */
    private JSONObject sqlite(String action, String keyvalue, String where, String whereargs, String fields, String orderby) throws Exception {
        // tablename and fielditem never change, so every action here works on the same people
        // table, and limit is always empty.
        JSONObject call = new JSONObject().put("customevent", "onDb").put("action", action)
                .put("tablename", "people").put("fielditem", "id integer primary key autoincrement, name text, age integer")
                .put("keyvalue", keyvalue).put("where", where).put("whereargs", whereargs)
                .put("fields", fields).put("orderby", orderby).put("limit", "");
        assertEquals("", page.call("sqlite", call.toString()));
        return page.answer("onDb");
    }

    private JSONObject sqlite(String action, String keyvalue) throws Exception {
        return sqlite(action, keyvalue, null, "", "", "");
    }

    @Test
    public void sqliteActionsAnswerOnTheCallsEvent() throws Exception {
        // create answers with an empty object rather than an adapter name.
        assertEquals(0, sqlite("create", "{}").length());
        // autoid comes from the autoincrement id, so on a fresh table the first append gets 1 and
        // the second gets 2.
        JSONObject first = sqlite("append", "{\"name\":\"ann\",\"age\":\"30\"}");
        assertEquals("onSqlAppend", first.getString("adapter"));
        assertEquals(1, first.getInt("autoid"));
        // This name holds a double quote and a backslash to check that both survive storage and
        // the JSON returned by query.
        assertEquals(2, sqlite("append", "{\"name\":\"b\\\"o\\\\b\",\"age\":\"40\"}").getInt("autoid"));

        assertEquals("onSqlUpdate", sqlite("update", "{\"age\":\"31\"}", "id=?", "1", "", "").getString("adapter"));
        // Only name and age are requested, in id desc order, so row 0 is the second insert with
        // exactly two keys and row 1 shows the age updated to 31, returned as text.
        JSONObject query = sqlite("query", "{}", null, "", "name,age", "id desc");
        assertEquals("onSqlQuery", query.getString("adapter"));
        JSONArray rows = new JSONArray(query.getString("data"));
        assertEquals(2, rows.length());
        assertEquals("b\"o\\b", rows.getJSONObject(0).getString("name"));
        assertEquals("31", rows.getJSONObject(1).getString("age"));
        assertEquals(2, rows.getJSONObject(0).length());

        // Where age>? with 35 matches only the row aged 40, and data holds a single JSON object
        // rather than an array.
        JSONObject firstRow = sqlite("get_first_rows", "{}", "age>?", "35", "", "");
        assertEquals("onSqlGetFirstRows", firstRow.getString("adapter"));
        assertEquals("b\"o\\b", new JSONObject(firstRow.getString("data")).getString("name"));

        assertEquals("onSqlDelete", sqlite("delete", "{}", "name=?", "ann", "", "").getString("adapter"));
        assertEquals(1, new JSONArray(sqlite("query", "{}").getString("data")).length());
        assertEquals("onSqlDrop", sqlite("drop", "{}").getString("adapter"));
    }

    @Test
    public void badCallsAnswerOnSqlError() throws Exception {
        // An unknown column produces an onSqlError answer whose error text names the column,
        // rather than an exception from page.call.
        JSONObject unknownColumn = sqlite("query", "{}", null, "", "nosuchcolumn", "");
        assertEquals("onSqlError", unknownColumn.getString("adapter"));
        assertTrue(unknownColumn.getString("error").contains("nosuchcolumn"));
        // The where clause refers to a table that is not in the statement, so the update answers
        // onSqlError.
        JSONObject noTable = sqlite("update", "{\"name\":\"x\"}", "missing.id=1", "", "", "");
        assertEquals("onSqlError", noTable.getString("adapter"));
    }

    @Test
    public void dumpWritesStatementsThatRebuildTheTable() throws Exception {
        sqlite("append", "{\"name\":\"o'neil\",\"age\":\"30\"}");
        sqlite("append", "{\"name\":\"bob\"}");
        assertEquals("onSqlDump", sqlite("dump", "{}").getString("adapter"));

        // Statements are split on a semicolon followed by a newline, so the dump must end each
        // statement that way.
        String dump = new String(Files.readAllBytes(Paths.get(AppConfig.approot + "com.obsalin.sql")), "UTF-8");
        // An in-memory database built only from the dump must hold both rows: the quote in o'neil
        // has to be escaped and bob's missing age has to come back as SQL NULL.
        SQLiteDatabase rebuilt = SQLiteDatabase.create(null);
        for (String statement : dump.split(";\n")) rebuilt.execSQL(statement);
        Cursor rows = rebuilt.rawQuery("select id, name, age from people order by id", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("o'neil", rows.getString(1));
        assertEquals(30, rows.getInt(2));
        rows.moveToNext();
        assertTrue(rows.isNull(2));
        rows.close();
    }

    @Test
    public void sqlModuleReturnsItsStrings() throws Exception {
        JSONObject call = new JSONObject().put("tablename", "notes").put("fielditem", "id integer primary key, body text")
                .put("where", "").put("fields", "");
        // The same call object is reused, so each put replaces only the keys it names. append
        // returns the new id as text, update and delete return {}, and select returns rows with
        // bare keys and quoted values.
        assertEquals("1", page.call("sql", call.put("action", "append").put("keyvalue", "{\"body\":\"one\"}").toString()));
        assertEquals("2", page.call("sql", call.put("keyvalue", "{\"body\":\"two\"}").toString()));
        assertEquals("{}", page.call("sql", call.put("action", "update").put("keyvalue", "{\"body\":\"[u] \\\"no\\\"\"}").put("where", "id=1").toString()));
        assertEquals("{}", page.call("sql", call.put("action", "delete").put("keyvalue", "{}").put("where", "id=2").toString()));
        assertEquals("[{id:\"1\", body:\"[u] \\\"no\\\"\"}]", page.call("sql", call.put("action", "select").put("where", "").toString()));
    }
}
