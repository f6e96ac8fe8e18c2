package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BackupApiTest extends ApiTestBase {

    private String addSqlite(String dsName) throws IOException {
        String path = Files.createTempDirectory("sqlynx-backup").resolve("b.db").toString();
        assertThat(post("/datasource/add", Map.of("ds_name", dsName, "nick_name", dsName, "type", "sqlite",
                "conn_path", path, "select_class", "org.sqlite.JDBC")).getIntValue("code")).isEqualTo(1);
        return dsName;
    }

    private JSONObject query(String dsName, String sql) {
        return post("/query/advancedQuery", Map.of("dsName", dsName, "query", sql));
    }

    /**
     * options is spliced into the JSON after dsName, so it must be empty or start with a comma,
     * for example ",\"isErrorContinue\":true".
     */
    private JSONObject runFile(String dsName, String sql, String options) {
        return upload("/backup/executeSQLFiles", "file", "f.sql", sql.getBytes(StandardCharsets.UTF_8),
                Map.of("data", "{\"dsName\":\"" + dsName + "\"" + options + "}"));
    }

    @Test
    void backsUpTablesAsDdlAndInsertsListsTheBackupAndRunsItIntoAnotherDatabase() throws IOException {
        String source = addSqlite("backup_src");
        String target = addSqlite("backup_dst");
        query(source, "create table t (id integer primary key, name text)");
        // 'it''s' checks that a doubled quote survives backup and restore.
        query(source, "insert into t values (1, 'a'), (2, 'it''s')");

        // For type table, hasAll 1 takes every table. data is a download path that get fetches.
        JSONObject url = post("/backup/createBackupUrl", Map.of("dsName", source, "fileName", "nightly", "desc", "before upgrade",
                "backupTargetList", List.of(Map.of("type", "table", "hasAll", 1))));
        String file = new String(get(url.getString("data")).body(), StandardCharsets.UTF_8);
        // The CREATE statement comes back as it was written, then one INSERT per row with quotes
        // doubled, and a blank line after each block.
        assertThat(file).isEqualTo("CREATE TABLE t (id integer primary key, name text);\n\n"
                + "INSERT INTO \"t\" VALUES (1,'a');\nINSERT INTO \"t\" VALUES (2,'it''s');\n\n");

        List<Map> backups = (List) post("/backup/list", Map.of("dsName", source)).getJSONArray("data");
        assertThat(backups).singleElement().satisfies(b -> {
            assertThat(b.get("file_name")).isEqualTo("nightly");
            assertThat(b.get("e_varchar1")).isEqualTo("before upgrade");
            assertThat(b.get("execute_status")).isEqualTo(1);
            // Compared as text so the check holds whatever numeric type row_num has.
            assertThat(b.get("row_num")).hasToString("2");
        });

        assertThat(runFile(target, file, "").getIntValue("code")).isEqualTo(1);
        assertThat(query(target, "select id || ':' || name from t order by id").getJSONObject("data").getJSONArray("list").toJSONString())
                .isEqualTo("[[\"1:a\"],[\"2:it's\"]]");
    }

    @Test
    void aFailingStatementStopsTheFileUnlessErrorsMayContinue() throws IOException {
        String ds = addSqlite("backup_errors");
        query(ds, "create table t (id integer)");
        String sql = "insert into t values (1);\ninsert into missing values (1);\ninsert into t values (2);\n";

        // The first run stops at the missing table after row 1 is inserted. The second run goes
        // past it and adds 1 and 2, which gives 1,1,2.
        JSONObject stopped = runFile(ds, sql, "");
        assertThat(stopped.getString("msg")).contains("no such table");
        assertThat(runFile(ds, sql, ",\"isErrorContinue\":true").getIntValue("code")).isEqualTo(1);

        assertThat(query(ds, "select group_concat(id) from (select id from t order by id)").getJSONObject("data").getJSONArray("list").toJSONString())
                .isEqualTo("[[\"1,1,2\"]]");
        // Each file run is kept as an import task. The stopped run counts 2 statements (1 ok, 1
        // failed) with status 0. The continued run counts 3 (2 ok, 1 failed) with status 1.
        List<Map> runs = (List) post("/export/task", Map.of("dsName", ds, "exportType", "import")).getJSONArray("data");
        assertThat(runs).extracting(r -> r.get("execute_status")).containsExactlyInAnyOrder(0, 1);
        assertThat(runs).extracting(r -> ((String) r.get("error_log")).split("\r\n")[0]).containsExactlyInAnyOrder(
                "Total number is 2, success number is: 1, error number is 1.",
                "Total number is 3, success number is: 2, error number is 1.");
    }
}
