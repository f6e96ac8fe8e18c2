package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "product.version=enterprise")
class ApprovalApiTest extends ApiTestBase {

    /** Adds a normal user and returns its id; user ids are made from the current second. */
    private int addUser(String name) throws InterruptedException {
        token();
        // More than a second, so users added back to back get distinct ids.
        Thread.sleep(1100);
        return post("/user/addUser", Map.of("name", name, "password", "pw", "role", "normal_user")).getIntValue("data");
    }

    private String login(String name) {
        return postWithoutToken("/user/login", Map.of("username", name, "password", "pw")).getJSONObject("data").getString("token");
    }

    /**
     * Sends the request under the given user's token instead of the default one used by post.
     */
    private JSONObject as(String userToken, String path, Object body) {
        return JSON.parseObject(send(path, body, userToken).body(), JSONObject.class);
    }

    /** The rule ids tagged in a rule list: allowed for a user, forbidden for a group. */
    private static List<String> tagged(JSONObject rules) {
        return rules.getJSONArray("data").stream().map(JSONObject.class::cast).filter(r -> r.getBooleanValue("tag"))
                .map(r -> r.getString("ruleId")).collect(Collectors.toList());
    }

    @Test
    void approvedApplicationLiftsTheForbiddenRule(@TempDir Path dir) throws Exception {
        int aliceId = addUser("ap_alice");
        String alice = login("ap_alice");
        post("/datasource/add", Map.of("ds_name", "ap_ds", "type", "sqlite", "conn_path", dir.resolve("a.db").toString(),
                "select_class", "org.sqlite.JDBC"));
        // The custom rule's id comes back as data and is used as a rule id from here on.
        String ruleId = post("/global/config/createPermissionRule", Map.of("ruleName", "ap no delete", "dbTypeList", List.of("sqlite"),
                "ruleDetail", List.of(Map.of("ruleLevel", 1, "ruleType", "contain", "ruleContent", "delete")))).getString("data");
        String groupId = post("/permissionManage/saveBaseInfo", Map.of("groupName", "ap_group")).getJSONObject("data").getString("groupId");
        post("/permissionManage/savePermissionUsers", Map.of("groupId", groupId, "userIds", List.of(aliceId)));
        // The rule ids go as a JSON string. The group forbids the custom rule and SystemRule3,
        // which is what tagged reads for a group.
        post("/permissionManage/saveDsName", Map.of("groupId", groupId, "dsNames", List.of(Map.of("dsName", "ap_ds",
                "permissionType", 3, "permissionRuleIds", JSON.toJSONString(List.of(ruleId, "SystemRule3"))))));
        assertThat(tagged(post("/approval/queryGroupDsRules", Map.of("groupId", groupId, "dsName", "ap_ds", "dbType", "sqlite"))))
                .containsExactlyInAnyOrder(ruleId, "SystemRule3");
        Map<String, String> dsRules = Map.of("dsName", "ap_ds", "dbType", "sqlite");
        // For a user, tagged means allowed, so alice is allowed neither rule yet.
        assertThat(tagged(as(alice, "/approval/queryPermissionCustomRule", dsRules))).doesNotContain(ruleId, "SystemRule3");

        // createApply saves a draft. updateApply then replaces its rules and comment, so only
        // ruleId is requested when it is submitted.
        String applyId = as(alice, "/approval/createApply", Map.of("dsName", "ap_ds", "permissionType", 3,
                "ruleIds", List.of("SystemRule3"), "comment", "draft")).getString("data");
        as(alice, "/approval/updateApply", Map.of("applyId", applyId, "dsName", "ap_ds", "permissionType", 3,
                "ruleIds", List.of(ruleId), "comment", "clean up", "validTimes", 5));
        Map<String, String> submit = Map.of("applyId", applyId, "operateType", "submit");
        assertThat(as(alice, "/approval/operateApply", submit).getIntValue("code")).isEqualTo(1);
        // Submitting twice is refused because the application has left its draft status. Status 2
        // is submitted.
        assertThat(as(alice, "/approval/operateApply", submit).getString("msg")).contains("current status");
        JSONObject own = as(alice, "/approval/queryUserApplyList", Map.of("wheres", Map.of("status", 2))).getJSONObject("data");
        assertThat(own.getIntValue("total")).isEqualTo(1);
        assertThat(own.getJSONArray("list").getJSONObject(0)).containsEntry("comment", "clean up").containsEntry("validTimes", 5);

        // an order the client names that is no known column is not used
        JSONArray toApprove = post("/approval/queryUserApprovalList", Map.of("orderBy", "1; DROP TABLE users")).getJSONObject("data")
                .getJSONArray("list");
        assertThat(toApprove.stream().map(a -> ((JSONObject) a).getString("applyId"))).contains(applyId);
        assertThat(post("/approval/queryUserApprovalDetail", Map.of("applyId", applyId)).getJSONObject("data").getJSONArray("ruleIds"))
                .containsExactly(ruleId);
        // Approved under the default token.
        assertThat(post("/approval/operateApproval", Map.of("applyId", applyId, "operateType", "approve")).getIntValue("code")).isEqualTo(1);
        // a decided application is neither decided again nor given more rules
        assertThat(post("/approval/operateApproval", Map.of("applyId", applyId, "operateType", "reject")).getIntValue("code")).isEqualTo(-1);
        assertThat(as(alice, "/approval/updateApply", Map.of("applyId", applyId, "dsName", "ap_ds", "permissionType", 3,
                "ruleIds", List.of(ruleId, "SystemRule3"))).getIntValue("code")).isEqualTo(-1);

        // Status 3 is approved. Only the rule still in the application becomes allowed.
        // SystemRule3 was dropped by the update, so it stays forbidden.
        assertThat(as(alice, "/approval/queryUserApplyDetail", Map.of("applyId", applyId)).getJSONObject("data")).containsEntry("status", 3);
        assertThat(tagged(as(alice, "/approval/queryPermissionCustomRule", dsRules))).contains(ruleId).doesNotContain("SystemRule3");
        assertThat(tagged(post("/approval/getRiskDetailForDatasource", Map.of("userId", aliceId, "dsName", "ap_ds", "dbType", "sqlite"))))
                .contains(ruleId);
    }

    @Test
    void rejectedApplicationCarriesTheApproversComment() throws Exception {
        addUser("ap_bob");
        String bob = login("ap_bob");
        // ap_any is never added as a data source, and the application is still accepted.
        String applyId = as(bob, "/approval/createAndSubmitApply", Map.of("dsName", "ap_any", "permissionType", 3,
                "ruleIds", List.of("SystemRule14"))).getString("data");
        // After revoke, the application can be updated and submitted again.
        assertThat(as(bob, "/approval/operateApply", Map.of("applyId", applyId, "operateType", "revoke")).getIntValue("code")).isEqualTo(1);
        assertThat(as(bob, "/approval/updateAndSubmitApply", Map.of("applyId", applyId, "dsName", "ap_any", "permissionType", 3,
                "ruleIds", List.of("SystemRule15"), "comment", "create tables")).getIntValue("code")).isEqualTo(1);

        post("/approval/operateApproval", Map.of("applyId", applyId, "operateType", "reject", "comment", "not now"));

        JSONObject detail = as(bob, "/approval/queryUserApplyDetail", Map.of("applyId", applyId)).getJSONObject("data");
        // Status 4 is rejected. The approver's comment is kept as responseComment, apart from the
        // applicant's comment.
        assertThat(detail).containsEntry("status", 4).containsEntry("responseComment", "not now").containsEntry("comment", "create tables");
        assertThat(detail.getJSONArray("ruleIds")).containsExactly("SystemRule15");
        // A rejected application cannot be closed.
        assertThat(as(bob, "/approval/operateApply", Map.of("applyId", applyId, "operateType", "close")).getIntValue("code")).isEqualTo(-1);
    }
}
