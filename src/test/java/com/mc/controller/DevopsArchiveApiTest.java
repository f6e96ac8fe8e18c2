/*
 * Integration test of SQL history archiving: it runs one statement through a SQLite source, asks
 * /devops/backup to move the history of that time window into a named table, and then checks both
 * the archive list from the API and the master SQLite database itself. The master database path is
 * injected from the master.db.path property so the test can open it with plain JDBC.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.mc.ApiTestBase;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class DevopsArchiveApiTest extends ApiTestBase {

    @Value("${master.db.path}")
    private String masterDb;

    @Test
    void archivesSqlHistoryIntoATableAndListsTheArchive() throws Exception {
        String path = Files.createTempDirectory("sqlynx-archive").resolve("a.db").toString();
        post("/datasource/add", Map.of("ds_name", "archive_ds", "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        // start is taken before the statement runs, so the window from start to the second
        // currentTimeMillis covers the history row it writes.
        long start = System.currentTimeMillis();
        post("/database/executeUpdate", Map.of("dsName", "archive_ds", "executeSql", "create table archived_run (id int)"));
        Map<String, Object> range = Map.of("tableName", "sql_archive_test", "startTime", start, "endTime", System.currentTimeMillis());

        assertThat(post("/devops/backup", range).getIntValue("code")).isEqualTo(1);
        // A second backup into the same table name is refused with -1.
        assertThat(post("/devops/backup", range).getIntValue("code")).isEqualTo(-1);

        assertThat(post("/devops/getArchiveLogList", Map.of()).getJSONArray("data")).anyMatch(a ->
                "sql_archive_test".equals(((Map) a).get("file_name")) && Integer.valueOf(1).equals(((Map) a).get("execute_status")));
        // The archive table must hold the exact statement and the live history must have no row
        // left for it, so the backup moves rows rather than copying them.
        try (Connection master = DriverManager.getConnection("jdbc:sqlite:" + masterDb);
             ResultSet archived = master.createStatement().executeQuery("select excute_sql from sql_archive_test");
             ResultSet left = master.createStatement().executeQuery("select count(*) from execute_sql where excute_sql like '%archived_run%'")) {
            assertThat(archived.next()).isTrue();
            assertThat(archived.getString(1)).isEqualTo("create table archived_run (id int)");
            assertThat(left.getInt(1)).isZero();
        }
    }
}
