package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AdvancedQueryApiTest extends ApiTestBase {

    /**
     * Each call makes a new temp directory, so every data source gets its own empty SQLite file
     * and the two tests share no tables.
     */
    private String addSqlite(String dsName) throws IOException {
        String path = Files.createTempDirectory("sqlynx-query").resolve("q.db").toString();
        JSONObject added = post("/datasource/add", Map.of("ds_name", dsName, "nick_name", dsName, "type", "sqlite",
                "conn_path", path, "select_class", "org.sqlite.JDBC"));
        // In these responses code 1 means success and -1 failure. If the add fails, the response
        // body is shown in the assertion message.
        assertThat(added.getIntValue("code")).as(added.toJSONString()).isEqualTo(1);
        return dsName;
    }

    /**
     * Extra fields come as name/value pairs, so an odd count throws on the last name. For example,
     * query(ds, sql, "modeType", 3) adds modeType=3 to the body.
     */
    private JSONObject query(String dsName, String sql, Object... more) {
        JSONObject body = new JSONObject();
        body.put("dsName", dsName);
        body.put("query", sql);
        for (int i = 0; i < more.length; i += 2) {
            body.put((String) more[i], more[i + 1]);
        }
        return post("/query/advancedQuery", body);
    }

    /**
     * Reads the single cell of the first row. Cells come back as strings, so getIntValue turns "2"
     * into 2.
     */
    private int count(String dsName, String table) {
        return query(dsName, "select count(*) from " + table).getJSONObject("data").getJSONArray("list").getJSONArray(0).getIntValue(0);
    }

    @Test
    void runsSqlExplainsStreamsABatchSamplesATableAndRecordsEachRun() throws IOException {
        String ds = addSqlite("query_job");
        assertThat(query(ds, "create table t (id integer, name text)").getIntValue("code")).isEqualTo(1);

        JSONObject insert = query(ds, "insert into t values (1, 'a'), (2, 'b')").getJSONObject("data");
        assertThat(insert.getIntValue("isUpdate")).isEqualTo(1);
        assertThat(insert.getIntValue("total")).isEqualTo(2);

        JSONObject select = query(ds, "select id, name from t order by id").getJSONObject("data");
        assertThat(select.getJSONArray("ddl")).containsExactly("id", "name");
        // Integer columns come back as strings too: 1 arrives as "1".
        assertThat(select.getJSONArray("list").toJSONString()).isEqualTo("[[\"1\",\"a\"],[\"2\",\"b\"]]");

        JSONObject error = query(ds, "selec * from t");
        assertThat(error.getIntValue("code")).isEqualTo(-1);
        assertThat(error.getString("msg")).contains("syntax error");

        JSONObject plan = query(ds, "explain query plan select * from t where id = 1", "modeType", 3, "isExecuteRawSQL", 1).getJSONObject("data");
        assertThat(plan.getJSONArray("ddl")).contains("detail");
        // t has no index, so SQLite's plan for the lookup on id shows a SCAN in its detail column.
        assertThat(plan.getJSONArray("list").getJSONArray(0).toJSONString()).contains("SCAN");

        // Each "data:" line of the stream is one event. Three statements give three events plus
        // the closing [DONE], so a failing statement does not end the batch. Event 1 is the count
        // after the insert, which is 3.
        String stream = new String(send("/query/batchExecute", Map.of("dsName", ds,
                "query", "insert into t values (3, 'c'); select count(*) from t; drop table missing"), token()).body(), StandardCharsets.UTF_8);
        List<String> events = Arrays.stream(stream.split("\\R")).filter(l -> l.startsWith("data:")).map(l -> l.substring(5)).collect(Collectors.toList());
        assertThat(events).hasSize(4).last().isEqualTo("[DONE]");
        assertThat(JSON.parseObject(events.get(1)).getJSONObject("data").getJSONArray("list").toJSONString()).isEqualTo("[[\"3\"]]");
        assertThat(JSON.parseObject(events.get(2)).getString("msg")).contains("no such table");

        JSONObject sample = post("/query/customQuery", Map.of("dsName", ds, "sqlType", "sample", "tableName", "t", "totalSize", 2)).getJSONObject("data");
        assertThat(sample.getJSONArray("list")).hasSize(2);

        // Logs in again only to read the admin's user id, because history is listed per user.
        int userId = postWithoutToken("/user/login", Map.of("username", ADMIN, "password", ADMIN_PASSWORD)).getJSONObject("data").getIntValue("id");
        List<Map<String, Object>> history = (List) post("/execute/queryByUser", Map.of("userId", userId)).getJSONArray("data");
        Map<String, Object> insertRun = history.stream().filter(h -> String.valueOf(h.get("excute_sql")).startsWith("insert into t values (1")).findFirst().get();
        Map<String, Object> errorRun = history.stream().filter(h -> "selec * from t".equals(h.get("excute_sql"))).findFirst().get();
        // execute_state is 1 for a statement that ran and 2 for one that failed.
        assertThat(insertRun.get("execute_state")).isEqualTo(1);
        assertThat(insertRun.get("tables_name")).isEqualTo("t");
        assertThat(errorRun.get("execute_state")).isEqualTo(2);
        assertThat(history).anyMatch(h -> String.valueOf(h.get("excute_sql")).startsWith("insert into t values (3"));
    }

    @Test
    void keptTransactionIsHiddenUntilCommitAndDiscardRollsItBack() throws IOException {
        String ds = addSqlite("query_keep");
        query(ds, "create table k (id integer)");

        // Under keepUuid with openTransactionType 0 the insert stays uncommitted. count sends no
        // keepUuid, so it sees 0 until the commit under the same keepUuid.
        query(ds, "insert into k values (1)", "keepUuid", "keep-1", "openTransactionType", 0);
        assertThat(count(ds, "k")).isZero();
        assertThat(query(ds, "commit", "keepUuid", "keep-1", "openTransactionType", 0).getIntValue("code")).isEqualTo(1);
        assertThat(count(ds, "k")).isEqualTo(1);

        query(ds, "insert into k values (2)", "keepUuid", "keep-2", "openTransactionType", 0);
        // discard needs only the keepUuid. It rolls back row 2, so the count stays at 1.
        assertThat(post("/query/discard", Map.of("keepUuid", "keep-2")).getIntValue("code")).isEqualTo(1);
        assertThat(count(ds, "k")).isEqualTo(1);
    }
}
