/*
 * Exercises the server's HTTP API against PostgreSQL through one data source on the test database.
 * The @BeforeAll step checks that a wrong password is refused, registers the data source, and
 * recreates two tables in the public schema in one multi-statement call; the tests then read from
 * and write to those tables. inPublic scopes each body to that database and schema, and row runs
 * raw SQL and returns the first row. The tests browse schemas and objects, generate DDL and INSERT
 * templates, fill a table with random rows, compare the two tables, and list users, sessions and
 * locks.
 */
package com.mc.datasource.postgresql;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * postgresql data sources against the PostgreSQL server on 127.0.0.1:5432 (user and database sqlynx_test)
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PostgreSQLApiTest extends ApiTestBase {

    private static final String DS = "pg_api";

    /**
     * Body for the connection test and for add, differing only in the password; Map.of rejects a
     * null password.
     */
    private Map<String, Object> dataSource(String password) {
        return Map.of("ds_name", DS, "type", "postgresql", "ip", "127.0.0.1", "port", 5432, "username", "sqlynx_test",
                "password", password, "db_name", "sqlynx_test", "select_class", "org.postgresql.Driver");
    }

    /**
     * Passes only on code 1 and shows the whole response otherwise.
     */
    private JSONObject ok(JSONObject response) {
        assertThat(response.getIntValue("code")).as(response.toJSONString()).isEqualTo(1);
        return response;
    }

    /**
     * Pairs alternate key and value and may replace dsName, dbName or schemaName; an odd count
     * throws on the last key.
     */
    private Map<String, Object> inPublic(Object... pairs) {
        Map<String, Object> body = new HashMap<>(Map.of("dsName", DS, "dbName", "sqlynx_test", "schemaName", "public"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /**
     * The rows of a raw query arrive as arrays of values, and only the first is returned; an empty
     * result makes getJSONArray(0) fail.
     */
    private JSONArray row(String sql) {
        return ok(post("/query/advancedQuery", inPublic("query", sql, "isExecuteRawSQL", 1)))
                .getJSONObject("data").getJSONArray("list").getJSONArray(0);
    }

    @BeforeAll
    void addDataSourceAndTables() {
        // Only the message is checked here, which must carry the server's password authentication
        // failed text.
        assertThat(post("/datasource/dsConnectionTest", dataSource("wrong")).getString("msg")).contains("password authentication failed");
        ok(post("/datasource/dsConnectionTest", dataSource("sqlynx_test")));
        ok(post("/datasource/add", dataSource("sqlynx_test")));
        // The tables are dropped first because no @AfterAll removes them, so a rerun finds them
        // already there. The statements run in order: drop both, create pgapi_items, comment it,
        // create pgapi_items_v2.
        ok(post("/database/operateObject", inPublic("dataType", "table", "executeSql", "DROP TABLE IF EXISTS pgapi_items;\n"
                + "DROP TABLE IF EXISTS pgapi_items_v2;\n"
                + "CREATE TABLE pgapi_items (id serial PRIMARY KEY, name varchar(40), qty integer, price numeric(10,2), born date,"
                + " seen timestamp, flag boolean, note text);\n"
                + "COMMENT ON TABLE pgapi_items IS 'items';\n"
                + "CREATE TABLE pgapi_items_v2 (id integer PRIMARY KEY, name varchar(80))")));
    }

    @Test
    void browsesSchemasObjectsDetailsColumnsAndDdl() {
        assertThat(ok(post("/database/schemaInfoList", inPublic())).getJSONArray("data"))
                .anyMatch(s -> "public".equals(((Map) s).get("schemaName")));
        // pg_default is always a tablespace in PostgreSQL.
        assertThat(ok(post("/database/getDatabaseTablespaceInfo", inPublic())).getJSONArray("data")).contains("pg_default");
        // tables the user opened lately come under visitObjects, the others under otherObjects
        assertThat(ok(post("/database/realtimeObjects", inPublic("dataType", "table"))).getString("data"))
                .contains("\"pgapi_items\"", "\"pgapi_items_v2\"");
        // Resolves a bare name to its kind of object within public.
        assertThat(ok(post("/database/getObjectType", inPublic("objectName", "pgapi_items"))).getJSONObject("data"))
                .containsEntry("objectType", "table");

        JSONObject details = ok(post("/database/objectAllDetails", inPublic("dataType", "table", "objectName", "pgapi_items",
                "subtype", "Columns", "isNeedObjectProperty", "true"))).getJSONObject("data");
        assertThat(details.getJSONObject("properties")).containsEntry("table_comment", "items");
        // One entry per column of pgapi_items, 8 in all.
        assertThat(details.getJSONObject("details").getJSONArray("Columns")).hasSize(8);

        List<Map> columns = ok(post("/database/colsInfoRealtime", inPublic("tableName", "pgapi_items", "dataType", "table")))
                .getJSONArray("data").toJavaList(Map.class);
        assertThat(columns).extracting(c -> c.get("colType")).contains("numeric(10,2)", "boolean", "text");

        String ddl = ok(post("/database/getGenerateSQL", inPublic("dataType", "table", "objectName", "pgapi_items", "option", "ddl")))
                .getJSONObject("data").getString("ddl");
        // The DDL quotes the schema and table names and states the primary key.
        assertThat(ddl).startsWith("CREATE TABLE \"public\".\"pgapi_items\"").contains("PRIMARY KEY (\"id\")");
    }

    @Test
    void updatesAndFillsATableOfSeveralTypesWithRandomRows() throws InterruptedException {
        // This row sets only name and qty and leaves price through note null.
        ok(post("/database/executeUpdate", inPublic("dataType", "table",
                "executeSql", "INSERT INTO pgapi_items (name, qty) VALUES ('first', 1)")));
        List<Map<String, String>> columns = List.of(Map.of("colName", "name", "colType", "varchar(40)"),
                Map.of("colName", "qty", "colType", "int4"), Map.of("colName", "price", "colType", "numeric(10,2)"),
                Map.of("colName", "born", "colType", "date"), Map.of("colName", "seen", "colType", "timestamp without time zone"),
                Map.of("colName", "flag", "colType", "boolean"), Map.of("colName", "note", "colType", "text"));
        ok(post("/database/insertRandomData", inPublic("tableName", "pgapi_items", "lineTotalNumber", 20, "sqlNum", 10,
                "executeMethod", "isTransaction", "appendMode", "append", "selectColumnList", columns)));

        String counts = "select count(*), count(price), count(born), count(seen), count(flag), count(note) from pgapi_items";
        // The rows may not all be there when the call returns, so this polls up to 50 times, 100
        // ms apart, about 5 seconds, until 21 rows exist: 1 from above plus 20 random ones.
        for (int i = 0; i < 50 && row(counts).getIntValue(0) < 21; i++) {
            Thread.sleep(100);
        }
        // count(*) is 21, while each count of a column is 20 because count skips the nulls of the
        // first row; the values come back as strings.
        assertThat(row(counts).toJSONString()).isEqualTo("[\"21\",\"20\",\"20\",\"20\",\"20\",\"20\"]");

        String insert = ok(post("/database/getGenerateSQL", inPublic("dataType", "table", "objectName", "pgapi_items", "option", "insert")))
                .getJSONObject("data").getString("insert");
        assertThat(insert).startsWith("INSERT INTO\n  \"public\".\"pgapi_items\"").contains("\"note\"");
    }

    @Test
    void comparesTwoTablesAndTwoTableSets() {
        JSONObject tables = ok(post("/database/tableStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", "sqlynx_test",
                "sourceSchemaName", "public", "sourceTableName", "pgapi_items", "targetDsName", DS, "targetDbName", "sqlynx_test",
                "targetSchemaName", "public", "targetTableName", "pgapi_items_v2"))).getJSONObject("data");
        assertThat(tables.getJSONObject("differenceColumnOther")).containsKey("name");
        // pgapi_items_v2 has only id and name, so the six other columns are the source's alone;
        // name is on both sides but varchar(40) against varchar(80), so it is under
        // differenceColumnOther.
        assertThat(tables.getJSONObject("differenceSourceColumn")).containsOnlyKeys("qty", "price", "born", "seen", "flag", "note");

        JSONObject sets = ok(post("/database/databaseStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", "sqlynx_test",
                "sourceSchemaName", "public", "sourceTableNames", List.of("pgapi_items", "pgapi_items_v2"), "targetDsName", DS,
                "targetDbName", "sqlynx_test", "targetSchemaName", "public", "targetTableName", List.of("pgapi_items_v2"))))
                .getJSONObject("data");
        // The target set holds only pgapi_items_v2, so it is the one common table and pgapi_items
        // is left to the source.
        assertThat(sets.getJSONObject("commonTable")).containsOnlyKeys("pgapi_items_v2");
        assertThat(sets.getJSONObject("differenceSourceTable")).containsOnlyKeys("pgapi_items");
    }

    @Test
    void listsUsersSessionsAndLocks() {
        assertThat(ok(post("/devops/userInfos", Map.of("dsName", DS))).getJSONArray("data"))
                .anyMatch(u -> "sqlynx_test".equals(((Map) u).get("usename")));
        assertThat(ok(post("/devops/sessions", Map.of("dsName", DS))).getJSONArray("data"))
                .anyMatch(s -> "sqlynx_test".equals(((Map) s).get("datname")));
        // Passes when some lock's query mentions pg_locks.
        assertThat(ok(post("/devops/locks", Map.of("dsName", DS))).getJSONArray("data"))
                .anyMatch(l -> String.valueOf(((Map) l).get("query")).contains("pg_locks"));
    }
}
