package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * import of CSV and xlsx files into a PostgreSQL table, and migration SQLite to PostgreSQL to MySQL (MariaDB),
 * against the servers on 127.0.0.1 (user sqlynx_test)
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ImportApiTest extends ApiTestBase {

    /**
     * headMap for the fruit files: each file column maps to the table column of the same name.
     */
    private static final String HEAD = "{\"id\": \"id\", \"name\": \"name\", \"price\": \"price\", \"born\": \"born\"}";

    /**
     * Asserts code 1, showing the whole response on failure, and hands the response back so calls
     * can chain on it.
     */
    private JSONObject ok(JSONObject response) {
        assertThat(response.getIntValue("code")).as(response.toJSONString()).isEqualTo(1);
        return response;
    }

    /**
     * Runs a statement on the given source and database and requires success.
     */
    private void execute(String ds, String db, String sql) {
        ok(post("/database/executeUpdate", Map.of("dsName", ds, "dbName", db, "executeSql", sql)));
    }

    /**
     * Runs a query as raw SQL and returns data.list as JSON text, an array of rows with every
     * value as a string, so results can be compared as one string.
     */
    private String rows(String ds, String db, String sql) {
        return ok(post("/query/advancedQuery", Map.of("dsName", ds, "dbName", db, "query", sql, "isExecuteRawSQL", 1)))
                .getJSONObject("data").getString("list");
    }

    // headMap: file column to table column, in the file's order
    private JSONObject importFile(String fileName, byte[] content, String fileType, String headMap) {
        // Sends the file as the multipart field file with the settings as JSON in importData; the
        // target is fixed to importapi_fruit in schema public of sqlynx_test, written in batches
        // of 100 statements inside a transaction.
        return upload("/import/importData", "file", fileName, content, Map.of("importData", "{\"fileType\": \"" + fileType + "\","
                + " \"dsName\": \"import_pg\", \"dbName\": \"sqlynx_test\", \"schemaName\": \"public\", \"tableName\": \"importapi_fruit\","
                + " \"headMap\": " + headMap + ", \"sqlNum\": 100, \"executeMethod\": \"isTransaction\"}"));
    }

    /**
     * Starts from fixed defaults (same column names on both sides, 100 rows, batches of 100,
     * transaction, append mode) and then puts the given key-value pairs in order, so a pair can
     * add or override a key. pairs must alternate a String key with its value; an odd count fails
     * on pairs[i + 1].
     */
    private JSONObject migrate(Object... pairs) {
        // The HashMap copy gives the JSONObject a mutable map for the puts below, which an
        // immutable Map.of would reject.
        JSONObject body = new JSONObject(new HashMap<>(Map.of("columnMap", Map.of("id", "id", "name", "name", "price", "price", "born", "born"),
                "rows", 100, "sqlNum", 100, "executeMethod", "isTransaction", "appendMode", "append")));
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return post("/import/migrateData", body);
    }

    @BeforeAll
    void addDataSourcesAndTables() throws IOException {
        ok(post("/datasource/add", Map.of("ds_name", "import_pg", "type", "postgresql", "ip", "127.0.0.1", "port", 5432,
                "username", "sqlynx_test", "password", "sqlynx_test", "db_name", "sqlynx_test", "select_class", "org.postgresql.Driver")));
        ok(post("/datasource/add", Map.of("ds_name", "import_mysql", "type", "mysql", "ip", "127.0.0.1", "port", 3306,
                "username", "sqlynx_test", "password", "sqlynx_test", "db_name", "mysql", "select_class", "com.mysql.cj.jdbc.Driver")));
        ok(post("/datasource/add", Map.of("ds_name", "import_sqlite", "type", "sqlite", "select_class", "org.sqlite.JDBC",
                "conn_path", Files.createTempDirectory("sqlynx-import").resolve("i.db").toString())));
        // Dropping and recreating the PostgreSQL tables gives each run empty tables, so the row
        // checks never see earlier runs.
        execute("import_pg", "sqlynx_test", "DROP TABLE IF EXISTS importapi_fruit");
        execute("import_pg", "sqlynx_test", "DROP TABLE IF EXISTS importapi_copy");
        execute("import_pg", "sqlynx_test", "CREATE TABLE importapi_fruit (id int, name varchar(40), price numeric(10,2), born date)");
        execute("import_pg", "sqlynx_test", "CREATE TABLE importapi_copy (id int, name varchar(40), price numeric(10,2), born date)");
        execute("import_mysql", "mysql", "CREATE DATABASE IF NOT EXISTS importapi");
        // The MySQL table is reset the same way inside its own importapi database.
        execute("import_mysql", "importapi", "DROP TABLE IF EXISTS fruit");
        execute("import_mysql", "importapi", "CREATE TABLE fruit (id int, name varchar(40), price decimal(10,2), born date)");
        // No drop is needed here, since the SQLite file is created in a new temporary directory.
        execute("import_sqlite", "main", "CREATE TABLE fruit (id integer, name varchar(40), price numeric(10,2), born date)");
    }

    @Test
    void loadsCsvAndXlsxRowsAndRecordsAFileWhoseColumnsDoNotFit() throws IOException {
        // The CSV has a header and two rows; price 1.50 is stored as numeric and reads back as
        // 1.5.
        ok(importFile("fruit.csv", "id,name,price,born\n1,apple,1.50,2021-03-04\n2,pear,2.25,2022-05-06\n"
                .getBytes(StandardCharsets.UTF_8), "csv", HEAD));

        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            XSSFSheet sheet = workbook.createSheet();
            String[] head = {"id", "name", "price", "born"};
            XSSFRow headRow = sheet.createRow(0);
            for (int i = 0; i < head.length; i++) {
                headRow.createCell(i).setCellValue(head[i]);
            }
            XSSFRow row = sheet.createRow(1);
            // id and price are numeric cells while born is a text cell that the import has to turn
            // into a date.
            row.createCell(0).setCellValue(3);
            row.createCell(1).setCellValue("plum");
            row.createCell(2).setCellValue(3.75);
            row.createCell(3).setCellValue("2023-07-08");
            workbook.write(xlsx);
        }
        ok(importFile("fruit.xlsx", xlsx.toByteArray(), "excel", HEAD));

        // Both files land in the same table: two rows from the CSV and one from the sheet, ordered
        // by id.
        assertThat(rows("import_pg", "sqlynx_test", "select id, name, price, born from importapi_fruit order by id")).isEqualTo(
                "[[\"1\",\"apple\",\"1.5\",\"2021-03-04\"],[\"2\",\"pear\",\"2.25\",\"2022-05-06\"],[\"3\",\"plum\",\"3.75\",\"2023-07-08\"]]");

        // colour has no column in importapi_fruit, so the import answers -1.
        assertThat(importFile("colour.csv", "id,colour\n4,red\n".getBytes(StandardCharsets.UTF_8), "csv",
                "{\"id\": \"id\", \"colour\": \"colour\"}").getIntValue("code")).isEqualTo(-1);
        // The failed import is still listed among the import tasks, with status 0 and an error log
        // counting one row, none of it loaded.
        JSONObject task = ok(post("/export/task", Map.of("exportType", "import"))).getJSONArray("data").stream()
                .map(t -> (JSONObject) t).filter(t -> "colour.csv".equals(t.getString("file_name"))).findFirst().get();
        assertThat(task.getIntValue("execute_status")).isZero();
        assertThat(task.getString("error_log")).startsWith("Total number is 1, success number is: 0, error number is 1.");
        // The count stays at three, so the failed file added no rows.
        assertThat(rows("import_pg", "sqlynx_test", "select count(*) from importapi_fruit")).isEqualTo("[[\"3\"]]");
    }

    @Test
    void migratesATableFromSqliteToPostgresqlAndOnToMysql() {
        // Seeds the SQLite table; the same two rows, as text, are expected after each hop.
        execute("import_sqlite", "main", "INSERT INTO fruit VALUES (7, 'kiwi', 7.25, '2020-01-02'), (8, 'lime', 8.5, '2020-03-04')");
        String copied = "[[\"7\",\"kiwi\",\"7.25\",\"2020-01-02\"],[\"8\",\"lime\",\"8.5\",\"2020-03-04\"]]";
        // First hop: the SQLite query feeds importapi_copy in PostgreSQL; only the target names a
        // schema here.
        ok(migrate("sourceDsName", "import_sqlite", "sourceDbName", "main", "sqlStatement", "select id, name, price, born from fruit",
                "targetDsName", "import_pg", "targetDbName", "sqlynx_test", "targetSchemaName", "public", "targetTableName", "importapi_copy"));
        assertThat(rows("import_pg", "sqlynx_test", "select id, name, price, born from importapi_copy order by id"))
                .isEqualTo(copied);

        // Second hop reads what the first hop wrote, so MySQL must end with the same rows; the
        // MySQL target is given a database and no schema.
        ok(migrate("sourceDsName", "import_pg", "sourceDbName", "sqlynx_test", "sourceSchemaName", "public",
                "sqlStatement", "select id, name, price, born from importapi_copy",
                "targetDsName", "import_mysql", "targetDbName", "importapi", "targetTableName", "fruit"));
        assertThat(rows("import_mysql", "importapi", "select id, name, price, born from fruit order by id"))
                .isEqualTo(copied);

        // a source query that fails is answered as a failure, and its task is recorded
        assertThat(migrate("sourceDsName", "import_sqlite", "sourceDbName", "main", "sqlStatement", "select id from missing",
                "targetDsName", "import_pg", "targetDbName", "sqlynx_test", "targetSchemaName", "public", "targetTableName", "importapi_copy")
                .getIntValue("code")).isEqualTo(-1);
        // The failed task is found by its file_format, database and the source query joined by a
        // colon, and it carries status 0.
        assertThat(ok(post("/export/task", Map.of("exportType", "import"))).getJSONArray("data").stream().map(t -> (JSONObject) t)
                .filter(t -> "database:select id from missing".equals(t.getString("file_format"))).findFirst().get()
                .getIntValue("execute_status")).isZero();
    }
}
