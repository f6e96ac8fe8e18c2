/*
 * Checks saved SQL scripts as admin. A script is saved, found by search text, updated by id and
 * deleted. A script with an empty query is refused and not stored. scripts() reads the list back
 * for the admin's id, which adminId() takes from a fresh login response.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlScriptApiTest extends ApiTestBase {

    private int adminId() {
        token();
        return postWithoutToken("/user/login", Map.of("username", ADMIN, "password", ADMIN_PASSWORD)).getJSONObject("data").getIntValue("id");
    }

    /**
     * Sends an HTTP DELETE to the test server on port, with the admin token in the token header,
     * and parses the JSON reply.
     */
    private JSONObject delete(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("token", token()).DELETE().build();
        return JSONObject.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Lists the user's saved scripts that match term.
     */
    private JSONArray scripts(int userId, String term) {
        return post("/user/usersavesqlquery", Map.of("userId", userId, "term", term)).getJSONArray("data");
    }

    @Test
    void scriptIsSavedFoundUpdatedAndDeleted() throws Exception {
        int userId = adminId();
        assertThat(post("/user/saveQuery", Map.of("dsName", "script_ds", "dbName", "main", "filename", "report.sql",
                "userid", userId, "query", "select 1")).getIntValue("code")).isEqualTo(1);

        JSONObject saved = scripts(userId, "report").getJSONObject(0);
        assertThat(saved).containsEntry("dsName", "script_ds").containsEntry("dbName", "main").containsEntry("queryString", "select 1");
        assertThat(scripts(userId, "no-such-text")).isEmpty();

        assertThat(post("/user/updateSQLString", Map.of("id", saved.getLong("id"), "queryString", "select 2")).getIntValue("code")).isEqualTo(1);
        JSONObject updated = scripts(userId, "report").getJSONObject(0);
        assertThat(updated).containsEntry("queryString", "select 2").containsEntry("filename", "report.sql");

        // Deleting by the saved id leaves no script matching "report".
        assertThat(delete("/user/delSql/" + saved.getLong("id")).getIntValue("code")).isEqualTo(1);
        assertThat(scripts(userId, "report")).isEmpty();
    }

    @Test
    void scriptWithoutQueryIsRefused() {
        int userId = adminId();
        // An empty query gets code -1, and the search at 291 shows nothing was saved.
        JSONObject result = post("/user/saveQuery", Map.of("dsName", "script_ds", "filename", "empty.sql", "userid", userId, "query", ""));

        assertThat(result.getIntValue("code")).isEqualTo(-1);
        assertThat(scripts(userId, "empty.sql")).isEmpty();
    }
}
