/*
 * Integration tests that drive the HTTP API to check how a group's permission settings limit a
 * normal user's statements. Each test builds its own user, SQLite data source, table and group
 * through member, then sends statements with that user's token and reads the code or msg field of
 * the JSON reply. Setup calls use post with the base class token, while the member's calls go
 * through as and run. One test also counts descriptors under its temporary directory to check that
 * a refused change leaves no connection open.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

/** The premium edition checks each statement of a normal user against the permissions of its groups. */
@TestPropertySource(properties = "product.version=premium")
class SqlRiskControlApiTest extends ApiTestBase {

    /** Makes a normal user, a data source with a table and a group joining them; returns the user's token. */
    private String member(String name, Path dir, Map<String, Object> dsPermission) throws InterruptedException {
        token();
        // user ids are made from the current second
        Thread.sleep(1100);
        // The reply's data field holds the new user's id, which savePermissionUsers needs further
        // down.
        int userId = post("/user/addUser", Map.of("name", name, "password", "pw", "role", "normal_user")).getIntValue("data");
        post("/datasource/add", Map.of("ds_name", name, "type", "sqlite", "conn_path", dir.resolve("r.db").toString(),
                "select_class", "org.sqlite.JDBC"));
        // The table is made with the base token before the group exists; the assertions here treat
        // code 1 as success.
        assertThat(run(token(), name, "CREATE TABLE t (v TEXT)").getIntValue("code")).isEqualTo(1);
        String groupId = post("/permissionManage/saveBaseInfo", Map.of("groupName", name)).getJSONObject("data").getString("groupId");
        post("/permissionManage/savePermissionUsers", Map.of("groupId", groupId, "userIds", List.of(userId)));
        // Copied because a Map.of map is immutable and put would throw
        // UnsupportedOperationException.
        Map<String, Object> ds = new HashMap<>(dsPermission);
        ds.put("dsName", name);
        post("/permissionManage/saveDsName", Map.of("groupId", groupId, "dsNames", List.of(ds)));
        // The login happens after the group is saved, so the returned token belongs to a member of
        // that group.
        return postWithoutToken("/user/login", Map.of("username", name, "password", "pw")).getJSONObject("data").getString("token");
    }

    private JSONObject as(String userToken, String path, Object body) {
        return JSON.parseObject(send(path, body, userToken).body(), JSONObject.class);
    }

    private JSONObject run(String userToken, String dsName, String sql) {
        return as(userToken, "/query/advancedQuery", Map.of("dsName", dsName, "query", sql));
    }

    /** Counts the files under dir that this process holds open. */
    private static long openFilesIn(Path dir) throws IOException {
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            // Each entry in /proc/self/fd is a symbolic link to what the descriptor refers to, so
            // matching the link target against dir finds the files opened there.
            return descriptors.filter(descriptor -> {
                try {
                    return Files.readSymbolicLink(descriptor).startsWith(dir);
                } catch (IOException e) {
                    // A descriptor closed between listing and reading throws here and is not
                    // counted.
                    return false;
                }
            }).count();
        }
    }

    @Test
    void readOnlyPermissionRunsQueriesButRefusesChanges(@TempDir Path dir) throws Exception {
        // The assertions below expect permissionType 1 to allow SELECT but refuse UPDATE with a
        // read-only message.
        String reader = member("rc_reader", dir, Map.of("permissionType", 1));

        assertThat(run(reader, "rc_reader", "SELECT * FROM t").getIntValue("code")).isEqualTo(1);
        assertThat(run(reader, "rc_reader", "UPDATE t SET v = 'x'").getString("msg")).contains("Read-only");
    }

    @Test
    void forbiddenSystemRuleIsCheckedAgainstEveryStatement(@TempDir Path dir) throws Exception {
        // The permitted rule ids are passed as a JSON string, not as a list.
        String user = member("rc_batch", dir, Map.of("permissionType", 3, "permissionRuleIds", JSON.toJSONString(List.of("SystemRule14"))));

        // Run alone, the first statement would be allowed, so the refusal shows that the DROP in
        // the second statement is also checked.
        assertThat(run(user, "rc_batch", "SELECT * FROM t; DROP TABLE t").getString("msg")).contains("Permission denied");

        // The baseline is taken just before the call, so only descriptors that operateObject
        // leaves open change the count.
        long openFiles = openFilesIn(dir);
        assertThat(as(user, "/database/operateObject", Map.of("dsName", "rc_batch", "dataType", "table", "executeSql", "DROP TABLE t"))
                .getString("msg")).contains("Permission denied");
        assertThat(openFilesIn(dir)).as("the refused change releases its connection").isEqualTo(openFiles);
    }

    @Test
    void forbiddenRuleBlocksAStatementUntilApprovedAndForTheApprovedTimesOnly(@TempDir Path dir) throws Exception {
        // A level 1 rule matching any statement containing "delete"; data holds the new rule's id.
        String ruleId = post("/global/config/createPermissionRule", Map.of("ruleName", "rc no delete", "dbTypeList", List.of("sqlite"),
                "ruleDetail", List.of(Map.of("ruleLevel", 1, "ruleType", "contain", "ruleContent", "delete")))).getString("data");
        String user = member("rc_user", dir, Map.of("permissionType", 3, "permissionRuleIds", JSON.toJSONString(List.of(ruleId))));
        String delete = "DELETE FROM t WHERE v = 'x'";

        assertThat(run(user, "rc_user", "INSERT INTO t VALUES ('x')").getIntValue("code")).isEqualTo(1);
        assertThat(run(user, "rc_user", delete).getString("msg")).contains("Permission denied");

        // validTimes 1 requests a single approved use of the blocked statement.
        String applyId = as(user, "/approval/createAndSubmitApply", Map.of("dsName", "rc_user", "permissionType", 3,
                "ruleIds", List.of(ruleId), "validTimes", 1)).getString("data");
        post("/approval/operateApproval", Map.of("applyId", applyId, "operateType", "approve"));

        // The first DELETE after approval succeeds, and the identical second one is refused again
        // because the single approved use is spent.
        assertThat(run(user, "rc_user", delete).getIntValue("code")).isEqualTo(1);
        assertThat(run(user, "rc_user", delete).getString("msg")).contains("Permission denied");
    }
}
