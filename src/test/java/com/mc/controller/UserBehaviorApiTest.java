/*
 * Checks that the user-behaviour statistics reflect the SQL history. It creates a SQLite data
 * source and runs two statements that succeed and one that fails. It then queries the trend,
 * per-user, per-source, per-type, rate, count, per-hour and log endpoints. Exact counts are
 * asserted only where the request or the row picked is limited to this source; counts that span
 * all sources get lower bounds.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UserBehaviorApiTest extends ApiTestBase {

    private static final String DS = "behavior_ds";

    /**
     * Runs sql on DS in database main as admin and returns the reply.
     */
    private JSONObject run(String sql) {
        return post("/database/executeUpdate", Map.of("dsName", DS, "dbName", "main", "executeSql", sql));
    }

    @Test
    void statisticsAnswerFromTheRecordedSqlHistory() throws IOException {
        String path = Files.createTempDirectory("sqlynx-behavior").resolve("b.db").toString();
        post("/datasource/add", Map.of("ds_name", DS, "nick_name", DS, "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        run("create table b (id integer)");
        run("insert into b values (1)");
        // The failing statement returns -1 but is still recorded, which gives the one failure the
        // checks below expect.
        assertThat(run("insert into missing values (1)").getIntValue("code")).isEqualTo(-1);
        // The same filter, type 3, is passed to every statistics call that takes it.
        Map<String, Object> day = Map.of("type", 3);

        // With type 2 and both creator and data source given, the trend has seven entries, and the
        // last, index 6, holds all three statements run above.
        JSONArray trend = post("/userBehavior/getCallTrend", Map.of("type", 2, "createBy", ADMIN, "dsName", DS)).getJSONArray("data");
        assertThat(trend).hasSize(7);
        assertThat(trend.getJSONObject(6).getIntValue("count")).isEqualTo(3);

        // Only the first entry is checked, and it must be the admin.
        JSONArray people = post("/userBehavior/getCallPeople", day).getJSONObject("data").getJSONArray("list");
        assertThat(people.getJSONObject(0).getString("createBy")).isEqualTo(ADMIN);
        JSONArray dsRows = post("/userBehavior/getCallDsName", day).getJSONObject("data").getJSONArray("list");
        // Rows for other sources may appear, so the row for DS is picked by name; it counts all
        // three runs.
        assertThat(dsRows.stream().map(r -> (JSONObject) r).filter(r -> DS.equals(r.getString("dsName"))).findFirst().get().getIntValue("count")).isEqualTo(3);
        // The create counts as ddl and the inserts as insert.
        assertThat(post("/userBehavior/getCallSQLType", day).toJSONString()).contains("\"operateType\":\"ddl\"", "\"operateType\":\"insert\"");
        assertThat(post("/userBehavior/getCallRate", day).getJSONObject("data").getIntValue("insert")).isPositive();
        // No data source is given, so other runs may add to the count.
        assertThat(post("/userBehavior/getCallNumber", day).getJSONObject("data").getIntValue("sqlCount")).isGreaterThanOrEqualTo(3);
        // There is one entry per hour of the day, and at least one must hold a failure.
        JSONArray failsByHour = post("/userBehavior/getCallTime", day).getJSONObject("data").getJSONArray("fail");
        assertThat(failsByHour).hasSize(24);
        assertThat(failsByHour.stream().mapToInt(r -> ((JSONObject) r).getIntValue("count")).sum()).isPositive();

        // executeState 2 selects the failed run, the only one on DS.
        Map<String, Object> failed = Map.of("wheres", Map.of("dsName", DS, "executeState", 2));
        JSONObject log = post("/userBehavior/getSqlCallLogList", failed).getJSONObject("data");
        assertThat(log.getIntValue("total")).isEqualTo(1);
        // The log names the statement field "excuteSql".
        assertThat(log.getJSONArray("list").getJSONObject(0).getString("excuteSql")).isEqualTo("insert into missing values (1)");
        Map<String, Object> ofDs = Map.of("wheres", Map.of("dsName", DS));
        assertThat(post("/userBehavior/getSqlCallInfo", ofDs).getJSONObject("data").getIntValue("total")).isEqualTo(3);
        // The per-source list shows the one failure.
        assertThat(post("/userBehavior/getCallDsNameList", ofDs).getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("failCount")).isEqualTo(1);
        assertThat(post("/userBehavior/getCallPeopleList", ofDs).getJSONObject("data").getIntValue("total")).isEqualTo(1);
        assertThat(post("/userBehavior/list/createby", Map.of("dsName", DS)).getJSONArray("data")).containsExactly(ADMIN);
        // Only main was used, so it is the only database listed.
        assertThat(post("/userBehavior/getDbNameByDsName", Map.of("dsName", DS)).getJSONArray("data")).containsExactly("main");
    }
}
