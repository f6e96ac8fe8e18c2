/*
 * Runs two statements on a new SQLite data source and checks the per-user SQL history endpoints.
 * It searches by text, deletes one run by id and then deletes all runs of the user. The user id
 * comes from the admin login response.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlHistoryApiTest extends ApiTestBase {

    private JSONArray history(int userId, String term) {
        return post("/execute/queryByUser", Map.of("userId", userId, "term", term)).getJSONArray("data");
    }

    /**
     * Sends a GET, decodes the body as UTF-8 and returns its code field.
     */
    private int code(String path) {
        return JSONObject.parseObject(new String(get(path).body(), StandardCharsets.UTF_8)).getIntValue("code");
    }

    @Test
    void runsAreFoundByTextAndDeletedOneByOneOrAll() throws Exception {
        String path = Files.createTempDirectory("sqlynx-history").resolve("h.db").toString();
        post("/datasource/add", Map.of("ds_name", "history_ds", "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        int userId = postWithoutToken("/user/login", Map.of("username", ADMIN, "password", ADMIN_PASSWORD)).getJSONObject("data").getIntValue("id");
        post("/database/executeUpdate", Map.of("dsName", "history_ds", "executeSql", "create table hist_a (id int)"));
        post("/database/executeUpdate", Map.of("dsName", "history_ds", "executeSql", "create table hist_b (id int)"));

        // Only the create of hist_a matches this term; execute_state 1 marks it as run.
        JSONObject run = history(userId, "hist_a").getJSONObject(0);
        assertThat(run).containsEntry("ds_name", "history_ds").containsEntry("execute_state", 1).containsKey("create_timeSub");
        // "hist_" matches both recorded statements.
        assertThat(history(userId, "hist_")).hasSize(2);

        assertThat(code("/execute/deleteOne/" + run.getString("id"))).isEqualTo(1);
        assertThat(history(userId, "hist_")).hasSize(1);
        assertThat(code("/execute/deleteAll/" + userId)).isEqualTo(1);
        // An empty term lists every run of the user, so an empty result shows deleteAll removed
        // both.
        assertThat(history(userId, "")).isEmpty();
    }
}
