/*
 * Exercises the server's HTTP API against a MySQL-compatible server through one data source and
 * two databases, built once in the @BeforeAll step and dropped in @AfterAll. Every call goes
 * through the post, get and upload methods of ApiTestBase. Each result is checked by ok, which
 * demands code 1, and the inDbA helper fills dsName and dbName so tests pass only the fields they
 * vary. The tests browse objects and their details, generate DDL and run changes, fill tables with
 * random rows and cancel a long fill, migrate and back up rows into the second database, compare
 * table structures, list users and sessions, and reach the same server through an oceanbase data
 * source.
 */
package com.mc.datasource.mysql;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * mysql data sources against the MariaDB server on 127.0.0.1:3306 (user sqlynx_test), on two databases the test makes
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MysqlApiTest extends ApiTestBase {

    /**
     * Name the data source is registered under; every helper that talks to the server sends it as
     * dsName.
     */
    private static final String DS = "mysql_api";
    /**
     * Holds emp, v_emp and p_count, plus the tables that single tests add to it.
     */
    private static final String DB_A = "mysqlapi_a";
    /**
     * Target of migration and backup, and the other side of the structure compares; it starts with
     * a differing emp and with only_b.
     */
    private static final String DB_B = "mysqlapi_b";

    /**
     * Body for /datasource/add and /datasource/dsConnectionTest. db_name is fixed to mysql so the
     * connection does not need either test database to exist. Map.of rejects null values, so no
     * argument may be null.
     */
    private Map<String, Object> dataSource(String name, String type, String password, String driverClass) {
        return Map.of("ds_name", name, "type", type, "ip", "127.0.0.1", "port", 3306, "username", "sqlynx_test",
                "password", password, "db_name", "mysql", "select_class", driverClass);
    }

    /**
     * Passes only when the response code is 1 and shows the whole response when it is not;
     * returning the response lets calls chain straight into data.
     */
    private JSONObject ok(JSONObject response) {
        assertThat(response.getIntValue("code")).as(response.toJSONString()).isEqualTo(1);
        return response;
    }

    /**
     * Runs one statement without naming a database, so the SQL must qualify its tables with the
     * database name.
     */
    private JSONObject execute(String sql) {
        return post("/database/executeUpdate", Map.of("dsName", DS, "executeSql", sql));
    }

    /**
     * Request body scoped to DB_A. The pairs alternate key and value, e.g. inDbA("tableName",
     * "emp") adds tableName=emp. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a key equal to dsName or dbName replaces the default.
     */
    private Map<String, Object> inDbA(Object... pairs) {
        // Copied into a HashMap because Map.of is immutable and the loop below must put into it.
        Map<String, Object> body = new HashMap<>(Map.of("dsName", DS, "dbName", DB_A));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /**
     * Names of the DB_A objects of one type, read from data.otherObjects.
     */
    private JSONArray objects(String dataType) {
        return ok(post("/database/realtimeObjects", inDbA("dataType", dataType, "sortMethod", "byWords")))
                .getJSONObject("data").getJSONArray("otherObjects");
    }

    private JSONObject details(String dataType, String name, String subtype) {
        return ok(post("/database/objectAllDetails", inDbA("dataType", dataType, "objectName", name, "subtype", subtype,
                "isNeedObjectProperty", "true"))).getJSONObject("data");
    }

    /**
     * The generated SQL comes back under the key that equals the option, so option delete is read
     * from data.delete.
     */
    private String generate(String dataType, String name, String option) {
        return ok(post("/database/getGenerateSQL", inDbA("dataType", dataType, "objectName", name, "option", option)))
                .getJSONObject("data").getString(option);
    }

    /**
     * Up to 10 rows of a table through a sample query, each row an array of column values; the
     * migration and backup tests compare these arrays as JSON text.
     */
    private JSONArray sample(String db, String table) {
        return ok(post("/query/customQuery", Map.of("dsName", DS, "dbName", db, "sqlType", "sample", "tableName", table,
                "totalSize", 10))).getJSONObject("data").getJSONArray("list");
    }

    // the import/export task of a table, once the given state is reached
    private JSONObject awaitTask(String table, Predicate<JSONObject> state) throws InterruptedException {
        // Polls at most 150 times with 200 ms sleeps, so a task gets about 30 seconds before the
        // AssertionError. Each round lists all tasks and matches by file_name, which carries the
        // table name.
        for (int i = 0; i < 150; i++) {
            for (Object task : ok(post("/export/task", Map.of())).getJSONArray("data")) {
                JSONObject t = (JSONObject) task;
                if (table.equals(t.getString("file_name")) && state.test(t)) {
                    return t;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("task of " + table + " never reached the state");
    }

    /**
     * The PER_CLASS lifecycle lets this non-static method run once before all tests.
     */
    @BeforeAll
    void addDataSourceAndMakeTwoDatabases() {
        ok(post("/datasource/add", dataSource(DS, "mysql", "sqlynx_test", "com.mysql.cj.jdbc.Driver")));
        // Both databases are dropped first so a run that stopped before @AfterAll leaves nothing
        // behind. Order matters: the databases must exist before their tables, and emp before its
        // index, view and procedure. Row 1 of emp fills the datetime, bit, year, unsigned, blob
        // and point columns; row 2 leaves all but id and name null.
        for (String sql : List.of("drop database if exists " + DB_A, "drop database if exists " + DB_B,
                "create database " + DB_A, "create database " + DB_B,
                "create table mysqlapi_a.emp (id int primary key, name varchar(40) not null comment 'emp name',"
                        + " salary decimal(10,2), hired datetime, active bit(3), yr year, big bigint unsigned, photo blob, loc point)"
                        + " comment 'employees'",
                "create index idx_salary on mysqlapi_a.emp (salary)",
                "insert into mysqlapi_a.emp values (1, 'ann', 10.5, '2020-03-04 05:06:07', b'101', 1999, 18446744073709551615,"
                        + " 0x414243, ST_GeomFromText('POINT(1 2)')), (2, 'bob', 20, null, null, null, null, null, null)",
                "create view mysqlapi_a.v_emp as select id, name from mysqlapi_a.emp",
                "create procedure mysqlapi_a.p_count(in minsal decimal(10,2), out cnt int)"
                        + " begin select count(*) into cnt from mysqlapi_a.emp where salary >= minsal; end",
                "create table mysqlapi_b.emp (id int primary key, name varchar(60), extra int)",
                "create table mysqlapi_b.only_b (id int)")) {
            // Any failing statement stops the setup and fails the whole class.
            ok(execute(sql));
        }
    }

    @AfterAll
    void dropDatabases() {
        // Not wrapped in ok, so a failed drop does not fail the run.
        execute("drop database if exists " + DB_A);
        execute("drop database if exists " + DB_B);
    }

    @Test
    void connectionTestPassesWithTheDefaultDriverAndIsRefusedWithAWrongPassword() {
        // The driver list comes from a GET, whose raw body is decoded as UTF-8 and parsed here.
        JSONObject versions = JSON.parseObject(new String(get("/datasource/driverVersions/mysql").body(), StandardCharsets.UTF_8));
        assertThat(ok(versions).getJSONObject("data").getString("defaultClassName")).isEqualTo("com.mysql.cj.jdbc.Driver");
        assertThat(versions.getJSONObject("data").getJSONArray("versions")).contains("8.0.18");

        ok(post("/datasource/dsConnectionTest", dataSource("mysql_try", "mysql", "sqlynx_test", "com.mysql.cj.jdbc.Driver")));
        // The same settings with a wrong password must come back with code -1 and the server's
        // Access denied message.
        JSONObject refused = post("/datasource/dsConnectionTest", dataSource("mysql_try", "mysql", "wrong", "com.mysql.cj.jdbc.Driver"));
        assertThat(refused.getIntValue("code")).isEqualTo(-1);
        assertThat(refused.getString("msg")).contains("Access denied");
    }

    @Test
    void browsesDatabasesObjectsAndTheirDetails() {
        assertThat(ok(post("/database/infoForQuery", Map.of("dsName", DS))).getJSONArray("data").toJSONString()).contains("\"" + DB_A + "\"");
        // MySQL has no schema level under a database, so the call succeeds with an empty list.
        assertThat(ok(post("/database/schemaInfoList", inDbA())).getJSONArray("data")).isEmpty();
        assertThat(objects("table")).containsExactly("emp");
        assertThat(objects("view")).containsExactly("v_emp");
        assertThat(objects("procedure")).containsExactly("p_count");
        // The primary key of emp is listed under the index name PRIMARY, next to idx_salary.
        assertThat(objects("index")).containsExactlyInAnyOrder("PRIMARY", "idx_salary");

        JSONObject columns = details("table", "emp", "Columns");
        assertThat(columns.getJSONObject("properties").getString("table_comment")).isEqualTo("employees");
        // One entry per column of emp, 9 in all.
        assertThat(columns.getJSONObject("details").getJSONArray("Columns")).hasSize(9);
        assertThat(details("table", "emp", "Indexes").getJSONObject("details").getJSONArray("Indexes").toJSONString())
                .contains("\"INDEX_NAME\":\"idx_salary\"");
        assertThat(details("view", "v_emp", "Source").getJSONObject("details").toJSONString()).contains("VIEW `v_emp`");
        assertThat(details("procedure", "p_count", "Parameters").getJSONObject("details").getJSONArray("Parameters").toJSONString())
                .contains("minsal", "cnt");
        assertThat(ok(post("/database/getObjectType", inDbA("objectName", "emp"))).getJSONObject("data").getString("objectType")).isEqualTo("table");

        JSONArray cols = ok(post("/database/colsInfoRealtime", inDbA("tableName", "emp", "dataType", "table"))).getJSONArray("data");
        // id is the primary key and the first column, so its colKey is key.
        assertThat(cols.getJSONObject(0).getString("colKey")).isEqualTo("key");
        // One subtype number per column, in table order from id to loc.
        assertThat(cols.stream().map(c -> ((JSONObject) c).getIntValue("columnSubTypeNumber")).collect(Collectors.toList()))
                .containsExactly(404, 102, 201, 303, 801, 305, 405, 604, 702);
        // v_emp selects only id and name, hence 2 columns.
        assertThat(ok(post("/database/colsInfoRealtimeWithoutDataType", inDbA("tableName", "v_emp"))).getJSONObject("data")
                .getJSONArray("columnList")).hasSize(2);

        // One response carries the columns of each table, the views and the list of databases.
        JSONObject all = ok(post("/database/dbAllData", inDbA())).getJSONObject("data");
        assertThat(all.getJSONObject("table_column").getJSONArray("emp")).hasSize(9);
        assertThat(all.getJSONArray("view")).containsExactly("v_emp");
        assertThat(all.getJSONArray("database")).contains(DB_A, DB_B);
    }

    @Test
    void generatesDdlAndRunsChanges() {
        assertThat(generate("table", "emp", "ddl")).startsWith("CREATE TABLE `emp`");
        assertThat(generate("view", "v_emp", "ddl")).contains("VIEW `v_emp` AS select");
        assertThat(generate("procedure", "p_count", "ddl")).contains("PROCEDURE `p_count`");
        // The delete template qualifies the table with its database and puts the primary key id,
        // with value 0, in the WHERE clause.
        assertThat(generate("table", "emp", "delete")).isEqualTo("DELETE FROM\n  `mysqlapi_a`.`emp`\nWHERE\n  `id`=0\n");

        // Two statements separated by a semicolon and a newline run in one call.
        ok(post("/database/operateObject", inDbA("dataType", "table", "executeSql", "create table t_ops (id int);\ninsert into t_ops values (1)")));
        assertThat(objects("table")).contains("t_ops");
        // Not wrapped in ok, since creating t_ops a second time must fail; the server's message is
        // passed through.
        JSONObject again = post("/database/executeUpdate", inDbA("executeSql", "create table t_ops (id int)"));
        assertThat(again.getString("msg")).contains("already exists");
    }

    @Test
    void fillsATableWithRowsOfEachColumnTypeAndCancelsALongRun() throws InterruptedException {
        // 27 columns, one for each kind of type, so the random fill must produce a value of every
        // type.
        ok(execute("create table mysqlapi_a.all_types (c_char char(5), c_varchar varchar(20), c_dec decimal(8,2), c_double double,"
                + " c_date date, c_time time, c_dt datetime, c_ts timestamp null, c_year year, c_tiny tinyint, c_small smallint,"
                + " c_medium mediumint, c_int int, c_big bigint unsigned, c_enum enum('a','b'), c_set set('x','y','z'),"
                + " c_bin binary(4), c_blob blob, c_text text, c_geo geometry, c_line linestring, c_poly polygon,"
                + " c_mpoint multipoint, c_mline multilinestring, c_mpoly multipolygon, c_gc geometrycollection, c_bit bit(5))"));
        // Column names and types are read from the table itself and sent back as the columns to
        // fill.
        List<Map<String, Object>> columns = ok(post("/database/colsInfoRealtime", inDbA("tableName", "all_types", "dataType", "table")))
                .getJSONArray("data").stream().map(c -> Map.of("colName", ((JSONObject) c).get("colName"), "colType", ((JSONObject) c).get("colType")))
                .collect(Collectors.toList());
        ok(post("/database/insertRandomData", inDbA("tableName", "all_types", "lineTotalNumber", 5, "selectColumnList", columns,
                "sqlNum", 2, "executeMethod", "isTransaction", "appendMode", "append")));

        // Waits until the task's status is no longer 11, then expects 1, and shows the whole task
        // if it differs.
        JSONObject done = awaitTask("all_types", t -> t.getIntValue("execute_status") != 11);
        assertThat(done.getIntValue("execute_status")).as(done.toJSONString()).isEqualTo(1);
        JSONArray rows = sample(DB_A, "all_types");
        assertThat(rows).hasSize(5);
        // No column of the first row is null, so every type got a value.
        assertThat(rows.getJSONArray(0)).doesNotContainNull();
        // Index 25 is c_gc, the 26th column, which comes back as text.
        assertThat(rows.getJSONArray(0).getString(25)).startsWith("GEOMETRYCOLLECTION");

        ok(execute("create table mysqlapi_a.long_run (id int, v varchar(20))"));
        // A million rows keep the run going long enough to cancel it.
        ok(post("/database/insertRandomData", inDbA("tableName", "long_run", "lineTotalNumber", 1000000, "sqlNum", 1,
                "selectColumnList", List.of(Map.of("colName", "id", "colType", "int(11)"), Map.of("colName", "v", "colType", "varchar(20)")),
                "executeMethod", "stopOnError", "appendMode", "append")));
        // t -> true returns the task as soon as it is listed, so the cancel reaches it while it
        // runs.
        String recordId = awaitTask("long_run", t -> true).getString("id");
        ok(post("/database/cancelRandomData", Map.of("recordId", recordId)));
        // The cancelled task is recognized by a non-null error_log; its status must then be 0, and
        // its e_int1 count must stay under the million asked for.
        JSONObject cancelled = awaitTask("long_run", t -> t.getString("error_log") != null);
        assertThat(cancelled.getIntValue("execute_status")).isEqualTo(0);
        assertThat(cancelled.getIntValue("e_int1")).isLessThan(1000000);
    }

    @Test
    void migratedRowsKeepTheirDatesYearsBitsUnsignedNumbersBlobsAndGeometries() {
        // LIKE copies the columns and keys of emp, so the target has the same types.
        ok(execute("create table mysqlapi_b.emp_copy like mysqlapi_a.emp"));
        JSONObject columnMap = new JSONObject();
        // Identity mapping: each source column goes to the target column of the same name.
        List.of("id", "name", "salary", "hired", "active", "yr", "big", "photo", "loc").forEach(c -> columnMap.put(c, c));
        ok(post("/import/migrateData", Map.of("sourceDsName", DS, "sourceDbName", DB_A, "sqlStatement", "select * from emp",
                "targetDsName", DS, "targetDbName", DB_B, "targetTableName", "emp_copy", "rows", 10, "columnMap", columnMap,
                "executeMethod", "isTransaction", "appendMode", "append")));

        // Both samples must serialize to the same JSON text, so the datetime, bit, year, unsigned,
        // blob and point values, and the nulls of row 2, must arrive unchanged.
        assertThat(sample(DB_B, "emp_copy").toJSONString()).isEqualTo(sample(DB_A, "emp").toJSONString());
    }

    @Test
    void backupKeepsBackslashesWhenRunIntoAnotherDatabase() {
        ok(execute("create table mysqlapi_a.note (id int primary key, body varchar(40))"));
        // The Java literal becomes the SQL text 'C:\\dir\\it''s', which MySQL stores as
        // C:\dir\it's, with one backslash each time and one quote.
        ok(execute("insert into mysqlapi_a.note values (1, 'C:\\\\dir\\\\it''s')"));
        // Asks for a backup script of the note table and gets back a URL to fetch it from.
        String url = ok(post("/backup/createBackupUrl", inDbA("fileName", "note",
                "backupTargetList", List.of(Map.of("type", "table", "targetNames", List.of("note")))))).getString("data");
        byte[] file = get(url).body();
        // The script is uploaded as note.sql with a data field naming DB_B, so it runs in the
        // other database.
        ok(upload("/backup/executeSQLFiles", "file", "note.sql", file, Map.of("data", "{\"dsName\":\"" + DS + "\",\"dbName\":\"" + DB_B + "\"}")));

        // The copy must match the original. In the JSON text each stored backslash shows as two,
        // which is what contains checks.
        assertThat(sample(DB_B, "note").toJSONString()).isEqualTo(sample(DB_A, "note").toJSONString()).contains("C:\\\\dir");
    }

    @Test
    void comparesATableAndTheTablesOfTwoDatabases() {
        // emp in DB_A has id, name varchar(40) not null with a comment, and seven more columns;
        // emp in DB_B has id, name varchar(60) and extra.
        JSONObject diff = ok(post("/database/tableStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", DB_A,
                "sourceTableName", "emp", "targetDsName", DS, "targetDbName", DB_B, "targetTableName", "emp"))).getJSONObject("data");
        // Only id is the same on both sides; name exists on both but differs, so it falls under
        // differenceColumnOther.
        assertThat(diff.getJSONObject("commonColumn").keySet()).containsExactly("id");
        assertThat(diff.getJSONObject("differenceColumnOther").keySet()).containsExactly("name");
        assertThat(diff.getJSONObject("differenceTargetColumn").keySet()).containsExactly("extra");
        assertThat(diff.getJSONObject("commonPK").keySet()).containsExactly("id");
        // idx_salary exists only on the source table.
        assertThat(diff.getJSONObject("differenceSourceIndex").keySet()).containsExactly("idx_salary");
        assertThat(diff.getJSONObject("differenceTablePropertyOther").getJSONObject("table_comment").getString("source")).isEqualTo("employees");

        for (String sql : List.of("create table mysqlapi_a.dept (id int)", "create table mysqlapi_b.dept (id int)",
                "create table mysqlapi_a.coupon (id int)", "create table mysqlapi_a.voucher (id int)", "create table mysqlapi_b.supplier (id int)")) {
            ok(execute(sql));
        }
        // Of the four source and four target names, emp and dept are on both sides, coupon and
        // voucher only in the source, and only_b and supplier only in the target.
        JSONObject tables = ok(post("/database/databaseStructureCompare", Map.of("sourceDsName", DS, "sourceDbName", DB_A,
                "sourceTableNames", List.of("emp", "dept", "coupon", "voucher"), "targetDsName", DS, "targetDbName", DB_B,
                "targetTableName", List.of("emp", "dept", "only_b", "supplier")))).getJSONObject("data");
        assertThat(tables.getJSONObject("commonTable").keySet()).containsExactlyInAnyOrder("emp", "dept");
        assertThat(tables.getJSONObject("differenceSourceTable").keySet()).containsExactlyInAnyOrder("coupon", "voucher");
        assertThat(tables.getJSONObject("differenceTargetTable").keySet()).containsExactlyInAnyOrder("only_b", "supplier");
    }

    @Test
    void devopsListsUsersAndSessions() {
        assertThat(ok(post("/devops/userInfos", Map.of("dsName", DS))).getJSONArray("data").toJSONString()).contains("\"User\":\"sqlynx_test\"");
        // Passes when the returned sessions mention SHOW PROCESSLIST.
        assertThat(ok(post("/devops/sessions", Map.of("dsName", DS))).getJSONArray("data").toJSONString()).contains("SHOW PROCESSLIST");
    }

    @Test
    void oceanbaseDataSourceConnectsToTheSameServerAndListsItsTables() {
        // The oceanbase type, with its own driver, on the same server and port.
        ok(post("/datasource/add", dataSource("oceanbase_api", "oceanbase", "sqlynx_test", "com.oceanbase.jdbc.Driver")));
        JSONObject tables = ok(post("/database/realtimeObjects", Map.of("dsName", "oceanbase_api", "dbName", DB_B, "dataType", "table",
                "sortMethod", "byWords")));
        // contains rather than containsExactly, since other tests add emp_copy, note, dept and
        // supplier to DB_B.
        assertThat(tables.getJSONObject("data").getJSONArray("otherObjects")).contains("emp", "only_b");
    }
}
