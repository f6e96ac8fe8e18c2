/*
 * Integration tests that drive the data-source HTTP endpoints through the helpers of ApiTestBase,
 * adding SQLite sources that each point at a file in a new temporary directory. One test takes a
 * source through its whole life: add, name check, listing, detail with the full and with the
 * masked password, an edit that leaves out the password, and delete. Another checks that a second
 * add under a taken name fails and leaves the first record as it was. A third reads the driver
 * catalogue for postgresql and checks the driver class of its default entry.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataSourceRecordApiTest extends ApiTestBase {

    /**
     * Builds an add or edit body for a SQLite source; the database file sits in its own new
     * temporary directory, so each call yields a distinct conn_path, which lets the edit below
     * check that the new path was stored.
     */
    private Map<String, Object> sqlite(String dsName, String nickName) throws IOException {
        String path = Files.createTempDirectory("sqlynx-ds").resolve("d.db").toString();
        return Map.of("ds_name", dsName, "nick_name", nickName, "type", "sqlite", "conn_path", path,
                "select_class", "org.sqlite.JDBC", "password", "secret");
    }

    /**
     * Posts the dsName lookup to the given endpoint and returns only its data object; used for
     * both the full and the brief detail endpoints.
     */
    private JSONObject info(String path, String dsName) {
        return post(path, Map.of("dsName", dsName)).getJSONObject("data");
    }

    @Test
    void dataSourceIsStoredListedEditedAndDeleted() throws IOException {
        assertThat(post("/datasource/add", sqlite("rec_ds", "first")).getIntValue("code")).isEqualTo(1);
        assertThat(post("/datasource/dsNameCheck", Map.of("dsName", "rec_ds")).getBooleanValue("data")).isTrue();
        assertThat(post("/datasource/dsNameCheck", Map.of("dsName", "rec_none")).getBooleanValue("data")).isFalse();

        // The listing is fetched with a raw GET and parsed here; other sources can share the list,
        // so the record is picked by ds_name.
        JSONObject listed = JSONObject.parseObject(new String(get("/datasource/dslist?type=sqlite").body(), StandardCharsets.UTF_8))
                .getJSONArray("data").toJavaList(JSONObject.class).stream()
                .filter(d -> "rec_ds".equals(d.getString("ds_name"))).findFirst().get();
        assertThat(listed.getString("nick_name")).isEqualTo("first");
        assertThat(listed.getString("password")).isEqualTo("secret");
        assertThat(info("/datasource/dsbaseinfo", "rec_ds")).containsEntry("type", "sqlite").containsEntry("password", "secret");
        // The brief endpoint masks the password as six asterisks, while dsbaseinfo returns it as
        // stored.
        assertThat(info("/datasource/briefDsBaseInfo", "rec_ds")).containsEntry("password", "******");
        assertThat(post("/searchfilter/connectDsNameQuery", Map.of()).getJSONArray("data").toJSONString())
                .contains("\"dsName\":\"rec_ds\"");

        Map<String, Object> edited = new HashMap<>(sqlite("rec_ds", "second"));
        // Dropping password from the edit body checks that an edit without a password keeps the
        // stored one, as asserted below.
        edited.remove("password");
        assertThat(post("/datasource/editds", edited).getIntValue("code")).isEqualTo(1);
        JSONObject afterEdit = info("/datasource/dsbaseinfo", "rec_ds");
        assertThat(afterEdit).containsEntry("nick_name", "second").containsEntry("conn_path", edited.get("conn_path"));
        assertThat(afterEdit.getString("password")).isEqualTo("secret");

        assertThat(post("/datasource/delete", Map.of("dsName", "rec_ds")).getIntValue("code")).isEqualTo(1);
        assertThat(post("/datasource/dsNameCheck", Map.of("dsName", "rec_ds")).getBooleanValue("data")).isFalse();
        // After delete, the detail lookup answers with code -1 rather than with empty data.
        assertThat(post("/datasource/dsbaseinfo", Map.of("dsName", "rec_ds")).getIntValue("code")).isEqualTo(-1);
    }

    @Test
    void duplicateNameIsRefusedAndKeepsTheFirst() throws IOException {
        assertThat(post("/datasource/add", sqlite("rec_dup", "kept")).getIntValue("code")).isEqualTo(1);

        // The second add reuses rec_dup with a new nick name; code -1 together with the unchanged
        // nick_name shows the add is refused rather than overwriting the first.
        assertThat(post("/datasource/add", sqlite("rec_dup", "other")).getIntValue("code")).isEqualTo(-1);
        assertThat(info("/datasource/dsbaseinfo", "rec_dup")).containsEntry("nick_name", "kept");
    }

    @Test
    void driverListReadsTheDriverJarsTheBuildPlacesInLib() {
        JSONObject drivers = JSONObject.parseObject(new String(get("/datasource/driverVersion2Jars2Drivers/postgresql").body(),
                StandardCharsets.UTF_8)).getJSONObject("data");
        // defaultType names a key of typeList, and the entry found that way must name the
        // PostgreSQL JDBC driver class.
        assertThat(drivers.getJSONObject("typeList").getJSONObject(drivers.getString("defaultType")).getString("driverclass"))
                .isEqualTo("org.postgresql.Driver");
    }
}
