/*
 * Exercises the server's HTTP API against SQLite through one data source on a database file in a
 * new temporary directory, so every run starts from an empty file and needs no cleanup. The
 * @BeforeAll step tests the connection, registers the data source, and creates two tables in main
 * in one call. The tests browse and describe the tables, fill one with random rows, and compare
 * the two, using inMain to scope bodies and row to read the first row of a raw query.
 */
package com.mc.datasource.sqlite;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * sqlite data sources on a database file the test makes; SQLite has no database, schema, user, session or lock lists
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SQLiteApiTest extends ApiTestBase {

    /**
     * Name the data source is registered under and the dsName of every request.
     */
    private static final String DS = "sqlite_api";

    /**
     * Passes only on code 1 and shows the whole response otherwise.
     */
    private JSONObject ok(JSONObject response) {
        assertThat(response.getIntValue("code")).as(response.toJSONString()).isEqualTo(1);
        return response;
    }

    /**
     * Pairs alternate key and value and may replace dsName or dbName; an odd count throws on the
     * last key.
     */
    private Map<String, Object> inMain(Object... pairs) {
        Map<String, Object> body = new HashMap<>(Map.of("dsName", DS, "dbName", "main"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /**
     * Returns only the first row of a raw query; an empty result makes getJSONArray(0) fail.
     */
    private JSONArray row(String sql) {
        return ok(post("/query/advancedQuery", inMain("query", sql, "isExecuteRawSQL", 1)))
                .getJSONObject("data").getJSONArray("list").getJSONArray(0);
    }

    @BeforeAll
    void addDataSourceAndTables() throws IOException {
        // The data source is a file path, conn_path, with no host, port or user.
        Map<String, Object> dataSource = Map.of("ds_name", DS, "type", "sqlite", "select_class", "org.sqlite.JDBC",
                "conn_path", Files.createTempDirectory("sqlynx-sqlite").resolve("s.db").toString());
        ok(post("/datasource/dsConnectionTest", dataSource));
        ok(post("/datasource/add", dataSource));
        // Two statements separated by a semicolon and a newline run in one call.
        ok(post("/database/operateObject", inMain("dataType", "table", "executeSql",
                "CREATE TABLE items (id integer PRIMARY KEY, name varchar(40), qty integer, price numeric(10,2), born date,"
                        + " flag boolean, note text);\n"
                        + "CREATE TABLE items_v2 (id integer PRIMARY KEY, name varchar(80))")));
    }

    @Test
    void browsesObjectsDetailsColumnsAndDdl() {
        assertThat(ok(post("/database/realtimeObjects", inMain("dataType", "table"))).getString("data"))
                .contains("\"items\"", "\"items_v2\"");
        assertThat(ok(post("/database/getObjectType", inMain("objectName", "items"))).getJSONObject("data"))
                .containsEntry("objectType", "table");
        JSONObject details = ok(post("/database/objectAllDetails", inMain("dataType", "table", "objectName", "items",
                "subtype", "Columns", "isNeedObjectProperty", "true"))).getJSONObject("data");
        assertThat(details.getJSONObject("properties")).containsEntry("table_type", "table");
        // One entry per column of items, 7 in all.
        assertThat(details.getJSONObject("details").getJSONArray("Columns")).hasSize(7);
        assertThat(ok(post("/database/colsInfoRealtime", inMain("tableName", "items", "dataType", "table")))
                .getJSONArray("data").toJavaList(Map.class)).extracting(c -> c.get("colType")).contains("numeric(10,2)", "boolean");
        assertThat(ok(post("/database/getGenerateSQL", inMain("dataType", "table", "objectName", "items", "option", "ddl")))
                .getJSONObject("data").getString("ddl")).startsWith("CREATE TABLE items (id integer PRIMARY KEY");
    }

    @Test
    void updatesAndFillsATableOfSeveralTypesWithRandomRows() throws InterruptedException {
        // This row sets only name and qty and leaves price through note null.
        ok(post("/database/executeUpdate", inMain("executeSql", "INSERT INTO items (name, qty) VALUES ('first', 1)")));
        List<Map<String, String>> columns = List.of(Map.of("colName", "name", "colType", "varchar(40)"),
                Map.of("colName", "qty", "colType", "integer"), Map.of("colName", "price", "colType", "numeric(10,2)"),
                Map.of("colName", "born", "colType", "date"), Map.of("colName", "flag", "colType", "boolean"),
                Map.of("colName", "note", "colType", "text"));
        ok(post("/database/insertRandomData", inMain("tableName", "items", "lineTotalNumber", 20, "sqlNum", 10,
                "executeMethod", "isTransaction", "appendMode", "append", "selectColumnList", columns)));

        String counts = "select count(*), count(price), count(born), count(flag), count(note) from items";
        // Polls up to 50 times, 100 ms apart, until 21 rows exist: 1 from above plus 20 random
        // ones.
        for (int i = 0; i < 50 && row(counts).getIntValue(0) < 21; i++) {
            Thread.sleep(100);
        }
        // count(*) is 21, while each count of a column is 20 because count skips the nulls of the
        // first row.
        assertThat(row(counts).toJSONString()).isEqualTo("[\"21\",\"20\",\"20\",\"20\",\"20\"]");
    }

    @Test
    void comparesTwoTablesAndTwoTableSets() {
        JSONObject tables = ok(post("/database/tableStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", "main",
                "sourceTableName", "items", "targetDsName", DS, "targetDbName", "main", "targetTableName", "items_v2")))
                .getJSONObject("data");
        // id is the same on both sides; name is varchar(40) against varchar(80), so it differs.
        assertThat(tables.getJSONObject("commonColumn")).containsOnlyKeys("id");
        assertThat(tables.getJSONObject("differenceColumnOther")).containsOnlyKeys("name");
        JSONObject sets = ok(post("/database/databaseStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", "main",
                "sourceTableNames", List.of("items", "items_v2"), "targetDsName", DS, "targetDbName", "main",
                "targetTableName", List.of("items_v2")))).getJSONObject("data");
        // The target set holds only items_v2, so it is the one common table and items is left to
        // the source.
        assertThat(sets.getJSONObject("commonTable")).containsOnlyKeys("items_v2");
        assertThat(sets.getJSONObject("differenceSourceTable")).containsOnlyKeys("items");
    }
}
