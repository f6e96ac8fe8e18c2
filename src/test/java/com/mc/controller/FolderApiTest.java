/*
 * Integration tests of the folder endpoints: creating, renaming, binding a data source into a
 * folder, deleting, and the rules on blank and duplicate names. Folders are found again through
 * /folder/getFolderDsList, whose data splits sources into folders, each with its ds array, and
 * unfolders for sources outside any folder. addFolder waits over a second before each create so
 * that folders made one after another get different ids.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FolderApiTest extends ApiTestBase {

    /** Folder ids are made from the current second, so two folders need two seconds. */
    private String addFolder(String name) throws InterruptedException {
        // 1100 ms rather than 1000 makes sure the clock has moved into a new second, so
        // consecutive calls get distinct ids.
        Thread.sleep(1100);
        JSONObject added = post("/folder/addFolder", Map.of("folderName", name));
        assertThat(added.getIntValue("code")).as(added.toJSONString()).isEqualTo(1);
        return added.getString("data");
    }

    /**
     * Returns the folder with the given id from the folder tree, or null once no folder has that
     * id.
     */
    private JSONObject folder(String folderId) {
        return post("/folder/getFolderDsList", Map.of()).getJSONObject("data").getJSONArray("folders").toJavaList(JSONObject.class)
                .stream().filter(f -> folderId.equals(f.getString("folderId"))).findFirst().orElse(null);
    }

    @Test
    void folderIsStoredRenamedFilledWithADataSourceAndDeleted() throws Exception {
        String path = Files.createTempDirectory("sqlynx-folder").resolve("f.db").toString();
        post("/datasource/add", Map.of("ds_name", "folder_ds", "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        String id = addFolder("fold_a");

        assertThat(post("/folder/editFolder", Map.of("folderId", id, "folderName", "fold_b")).getIntValue("code")).isEqualTo(1);
        assertThat(post("/folder/getFolderList", Map.of()).getJSONArray("data").toJSONString())
                .contains("\"folderId\":\"" + id + "\"", "\"folderName\":\"fold_b\"");

        // An empty sourceFolderId stands for a source that is not yet in any folder.
        assertThat(post("/folder/bindFolderDataSource", Map.of("dsNames",
                List.of(Map.of("sourceFolderId", "", "targetFolderId", id, "dsName", "folder_ds")))).getIntValue("code")).isEqualTo(1);
        // The bound source appears in the folder as its name and database type only, and it is
        // gone from the unfoldered list.
        assertThat(folder(id).getJSONArray("ds")).containsExactly(new JSONObject(Map.of("dsName", "folder_ds", "dbType", "sqlite")));
        assertThat(post("/folder/getFolderDsList", Map.of()).getJSONObject("data").getJSONArray("unfolders").toJSONString())
                .doesNotContain("folder_ds");

        // Deleting the folder puts its source back among unfolders rather than deleting the
        // source; a second delete of the same id answers -1.
        assertThat(post("/folder/delete", Map.of("folderId", id)).getIntValue("code")).isEqualTo(1);
        assertThat(folder(id)).isNull();
        assertThat(post("/folder/getFolderDsList", Map.of()).getJSONObject("data").getJSONArray("unfolders").toJSONString())
                .contains("\"dsName\":\"folder_ds\"");
        assertThat(post("/folder/delete", Map.of("folderId", id)).getIntValue("code")).isEqualTo(-1);
    }

    @Test
    void emptyOrDuplicateNameIsRefused() throws Exception {
        String first = addFolder("fold_dup");
        String second = addFolder("fold_other");

        // A clash with an existing folder name is reported in msg.
        assertThat(post("/folder/addFolder", Map.of("folderName", "fold_dup")).getString("msg")).contains("already exists");
        // A name made only of a space counts as empty and is refused.
        assertThat(post("/folder/addFolder", Map.of("folderName", " ")).getIntValue("code")).isEqualTo(-1);
        // Renaming another folder to a taken name is refused, yet renaming a folder to its own
        // current name succeeds, so a folder does not clash with itself.
        assertThat(post("/folder/editFolder", Map.of("folderId", second, "folderName", "fold_dup")).getString("msg")).contains("already exists");
        assertThat(post("/folder/editFolder", Map.of("folderId", first, "folderName", "fold_dup")).getIntValue("code")).isEqualTo(1);
        // The refused rename left the second folder with its own name.
        assertThat(folder(first).getString("folderName")).isEqualTo("fold_dup");
        assertThat(folder(second).getString("folderName")).isEqualTo("fold_other");
    }
}
