/*
 * Integration tests of query export: each test creates a SQLite source with table t holding two
 * rows whose names carry a comma and a single quote, so the expected files show how each format
 * quotes. A task is saved through /export/save/sql, whose data is a download path that is then
 * fetched; CSV, SQL and JSON downloads are compared as exact text and the Excel file is read back
 * with Apache POI. The tests also check the task list afterwards, the row cap of customRows, and
 * that a statement that is not a query is refused and leaves no task.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExportApiTest extends ApiTestBase {

    /**
     * Adds the source and seeds t through /query/advancedQuery; 'it''s' is SQL escaping that
     * stores the value it's.
     */
    private String addSqliteWithRows(String dsName) throws IOException {
        String path = Files.createTempDirectory("sqlynx-export").resolve("e.db").toString();
        assertThat(post("/datasource/add", Map.of("ds_name", dsName, "nick_name", dsName, "type", "sqlite",
                "conn_path", path, "select_class", "org.sqlite.JDBC")).getIntValue("code")).isEqualTo(1);
        post("/query/advancedQuery", Map.of("dsName", dsName, "query", "create table t (id integer, name text)"));
        post("/query/advancedQuery", Map.of("dsName", dsName, "query", "insert into t values (1, 'a,b'), (2, 'it''s')"));
        return dsName;
    }

    /**
     * Saves a task, failing with the response text when code is not 1, and downloads the file at
     * the path returned in data.
     */
    private HttpResponse<byte[]> export(Map<String, Object> task) {
        JSONObject saved = post("/export/save/sql", task);
        assertThat(saved.getIntValue("code")).as(saved.toJSONString()).isEqualTo(1);
        return get(saved.getString("data"));
    }

    @Test
    void savesATaskPerFormatThenDownloadsTheQueryRowsAsCsvExcelSqlAndJson() throws IOException {
        String ds = addSqliteWithRows("export_job");
        Map<String, HttpResponse<byte[]>> files = new HashMap<>();
        for (String format : List.of("csv", "excel", "sql", "json")) {
            files.put(format, export(Map.of("dsName", ds, "exportType", "filterResultSet",
                    "query", "select id, name from t order by id", "fileType", format)));
        }

        // Only the value containing a comma is wrapped in quotes; the lone single quote in it's is
        // written as is.
        assertThat(new String(files.get("csv").body(), StandardCharsets.UTF_8)).isEqualTo("id,name\n1,\"a,b\"\n2,it's\n");
        // Names are quoted with double quotes and the single quote inside the string literal is
        // doubled.
        assertThat(new String(files.get("sql").body(), StandardCharsets.UTF_8)).isEqualTo(
                "INSERT INTO \"t\" (\"id\",\"name\") VALUES (1,'a,b');\nINSERT INTO \"t\" (\"id\",\"name\") VALUES (2,'it''s');\n");
        assertThat(new String(files.get("json").body(), StandardCharsets.UTF_8))
                .isEqualTo("[\n{\"id\":1,\"name\":\"a,b\"},\n{\"id\":2,\"name\":\"it's\"}\n]\n");
        // The Excel file is named after table t, with the name sent in the filename* form marked
        // UTF-8.
        assertThat(files.get("excel").headers().firstValue("Content-Disposition")).hasValue("attachment; filename*=UTF-8''t.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(files.get("excel").body()))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertThat(sheet.getRow(0).getCell(1).getStringCellValue()).isEqualTo("name");
            assertThat(sheet.getRow(2).getCell(1).getStringCellValue()).isEqualTo("it's");
            // getLastRowNum is zero-based, so 2 means the header row plus two data rows.
            assertThat(sheet.getLastRowNum()).isEqualTo(2);
        }

        // Each of the four saves is a separate task for this source, finished with status 1 and a
        // row count of 2; hasToString accepts the count whether it comes back as a number or as
        // text.
        JSONArray tasks = post("/export/task", Map.of("dsName", ds)).getJSONArray("data");
        assertThat(tasks).hasSize(4).allSatisfy(t -> {
            assertThat(((Map) t).get("execute_status")).isEqualTo(1);
            assertThat(((Map) t).get("row_num")).hasToString("2");
        });
    }

    @Test
    void customRowsCapsTheWholeTableAndOnlyQueriesCanBeSaved() throws IOException {
        String ds = addSqliteWithRows("export_rules");
        // customRows exports the named table instead of a query, and rows 1 keeps only the first
        // data row after the header.
        HttpResponse<byte[]> capped = export(Map.of("dsName", ds, "exportType", "customRows", "tableName", "t", "rows", 1, "fileType", "csv"));
        assertThat(new String(capped.body(), StandardCharsets.UTF_8)).isEqualTo("id,name\n1,\"a,b\"\n");

        // A delete statement is turned down at save time with a message in place of a download
        // path.
        JSONObject delete = post("/export/save/sql", Map.of("dsName", ds, "exportType", "filterResultSet", "query", "delete from t", "fileType", "csv"));
        assertThat(delete.getString("msg")).contains("Only a query can be exported");
        // Only the capped export is listed for this source, so the refused save recorded no task.
        assertThat(post("/export/task", Map.of("dsName", ds)).getJSONArray("data")).hasSize(1);
    }
}
