/*
 * Integration test of the stored folder binding: it reads the folder_data_source_user_ref table of
 * the master database through an injected JdbcTemplate to check the rows behind the bind endpoint.
 * One SQLite source is bound into a folder, moved to a second folder, refused a move to an unknown
 * folder, and loses its binding when its folder is deleted.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.mc.ApiTestBase;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class FolderRefApiTest extends ApiTestBase {

    private static final String DS = "folder_ref_ds";

    @Autowired
    private JdbcTemplate master;

    /** Folder ids are made from the current second. */
    private String addFolder(String name) throws InterruptedException {
        Thread.sleep(1100);
        return post("/folder/addFolder", Map.of("folderName", name)).getString("data");
    }

    /**
     * Moves DS from the source folder to the target in one bind request and returns the response
     * code; an empty source binds a source held in no folder.
     */
    private int bind(String source, String target) {
        return post("/folder/bindFolderDataSource", Map.of("dsNames",
                List.of(Map.of("sourceFolderId", source, "targetFolderId", target, "dsName", DS)))).getIntValue("code");
    }

    private List<String> boundFolders() {
        return master.queryForList("SELECT folder_id FROM folder_data_source_user_ref WHERE ds_name = ?", String.class, DS);
    }

    @Test
    void movesABoundDataSourceAndDeletingTheFolderRemovesTheBinding() throws Exception {
        String path = Files.createTempDirectory("sqlynx-folder-ref").resolve("f.db").toString();
        post("/datasource/add", Map.of("ds_name", DS, "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        String first = addFolder("ref_first");
        String second = addFolder("ref_second");

        assertThat(bind("", first)).isEqualTo(1);
        assertThat(bind(first, second)).isEqualTo(1);
        // The move replaces the first binding rather than adding another, so only the second
        // folder remains.
        assertThat(boundFolders()).containsExactly(second);
        // A target id that names no folder is refused with -1.
        assertThat(bind(second, "0-not-a-folder")).isEqualTo(-1);

        assertThat(post("/folder/delete", Map.of("folderId", second)).getIntValue("code")).isEqualTo(1);
        // Deleting the folder drops its binding rows.
        assertThat(boundFolders()).isEmpty();
    }
}
