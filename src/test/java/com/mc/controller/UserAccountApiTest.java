/*
 * Checks user accounts as admin in the enterprise edition: adding and listing, duplicate names,
 * group membership with a data source, editing basic details, freezing and thawing, and deletion.
 * addUser() gives each user a password derived from its name, and login() relies on it to get that
 * user's own token. postAs() then sends requests with that token. Results are read back through
 * list and detail endpoints, and the admin account is checked to be neither freezable nor
 * deletable.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "product.version=enterprise")
class UserAccountApiTest extends ApiTestBase {

    /** User ids are made from the current second, so two users need two seconds. */
    private int addUser(String name) throws InterruptedException {
        token();
        Thread.sleep(1100);
        // Password, email, real name and employee number are all built from name, so tests can
        // predict them; the password must stay name + "-pw" for login().
        JSONObject added = post("/user/addUser", Map.of("name", name, "password", name + "-pw", "email", name + "@example.com",
                "realName", "Real " + name, "employeeNo", "E-" + name, "role", "normal_user"));
        // On failure the whole response text is shown with the assertion.
        assertThat(added.getIntValue("code")).as(added.toJSONString()).isEqualTo(1);
        return added.getIntValue("data");
    }

    /**
     * Logs in with the password addUser() set and returns that user's token.
     */
    private String login(String name) {
        return postWithoutToken("/user/login", Map.of("username", name, "password", name + "-pw")).getJSONObject("data").getString("token");
    }

    /**
     * Sends with the given token and decodes the reply as UTF-8 before parsing.
     */
    private JSONObject postAs(String userToken, String path, Object body) {
        return JSON.parseObject(new String(send(path, body, userToken).body(), StandardCharsets.UTF_8));
    }

    /**
     * Reads one user with its groups through get().
     */
    private JSONObject user(int id) {
        return JSON.parseObject(new String(get("/user/getUserInformationWithGroupById/" + id).body(), StandardCharsets.UTF_8));
    }

    /**
     * Sends an HTTP DELETE with the admin token in the token header and parses the JSON reply.
     */
    private JSONObject delete(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("token", token()).DELETE().build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void userIsStoredAndListedAndADuplicateNameIsRefused() throws Exception {
        int id = addUser("ua_list");

        // The filter "ua_lis" is only part of the name, so the search matches on a fragment, and
        // the new user must come first.
        JSONObject listed = post("/user/getAllUserList", Map.of("wheres", Map.of("name", "ua_lis"))).getJSONArray("data").getJSONObject(0);
        assertThat(listed).containsEntry("id", id).containsEntry("name", "ua_list").containsEntry("email", "ua_list@example.com")
                .containsEntry("realName", "Real ua_list").containsEntry("employeeNo", "E-ua_list").containsEntry("validState", 1);
        // The basic list is checked as raw text for the name.
        assertThat(post("/user/getAllUserBasicInfoList", Map.of()).getJSONArray("data").toJSONString()).contains("\"name\":\"ua_list\"");

        // The same name with a different password is still refused.
        JSONObject duplicate = post("/user/addUser", Map.of("name", "ua_list", "password", "x"));
        assertThat(duplicate.getString("msg")).contains("already exists");
    }

    @Test
    void groupMemberSeesItsGroupsDataSourcesAndPermissions() throws Exception {
        // Both data sources point at one file, and only ua_ds is granted to the group.
        String path = Files.createTempDirectory("sqlynx-user").resolve("u.db").toString();
        post("/datasource/add", Map.of("ds_name", "ua_ds", "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        post("/datasource/add", Map.of("ds_name", "ua_hidden", "type", "sqlite", "conn_path", path, "select_class", "org.sqlite.JDBC"));
        String groupId = post("/permissionManage/saveBaseInfo", Map.of("groupName", "ua_group")).getJSONObject("data").getString("groupId");
        // permissionType 2 is what the data-source view must report at 428.
        post("/permissionManage/saveDsName", Map.of("groupId", groupId, "dsNames", List.of(Map.of("dsName", "ua_ds", "permissionType", 2))));
        int id = addUser("ua_member");

        // The user joins the group by listing its id in groupIds of the base-information edit.
        assertThat(post("/user/editUserBaseInformation", Map.of("id", id, "name", "ua_member", "password", "ua_member-pw",
                "email", "new@example.com", "groupIds", List.of(groupId))).getIntValue("code")).isEqualTo(1);

        JSONObject info = user(id).getJSONObject("data");
        // The detail read returns the password as it was sent.
        assertThat(info).containsEntry("email", "new@example.com").containsEntry("password", "ua_member-pw");
        assertThat(info.getJSONArray("groupIds")).containsExactly(groupId);
        // The group list is checked as raw text for the group id.
        assertThat(new String(get("/user/getAllGroupListByCompanyUsingManager").body(), StandardCharsets.UTF_8)).contains(groupId);
        assertThat(post("/user/getAllUserList", Map.of("wheres", Map.of("name", "ua_member"))).getJSONArray("data")
                .getJSONObject(0).getJSONArray("groupNames")).containsExactly("ua_group");
        assertThat(post("/user/getAllPermissionListLikeDatasourceView", Map.of("userId", id)).getJSONArray("data").getJSONObject(0))
                .containsEntry("dsName", "ua_ds").containsEntry("dbType", "sqlite").containsEntry("permissionType", 2);

        // With the member's own token, the data-source list holds the granted ua_ds but not
        // ua_hidden.
        assertThat(postAs(login("ua_member"), "/searchfilter/connectDsNameQuery", Map.of()).getJSONArray("data").toJSONString()).contains("\"dsName\":\"ua_ds\"").doesNotContain("ua_hidden");
    }

    @Test
    void basicInfoEditChangesTheDetailsButNotTheName() throws Exception {
        int id = addUser("ua_basic");

        assertThat(post("/user/editBasicInfo", Map.of("id", id, "name", "ua_renamed", "password", "changed",
                "email", "basic@example.com", "realName", "Basic")).getIntValue("code")).isEqualTo(1);

        assertThat(user(id).getJSONObject("data")).containsEntry("name", "ua_basic").containsEntry("email", "basic@example.com")
                .containsEntry("realName", "Basic").containsEntry("password", "changed");
    }

    @Test
    void frozenUserCannotUseItsTokenUntilThawed() throws Exception {
        int id = addUser("ua_frozen");
        String userToken = login("ua_frozen");
        // The body only serves to probe whether the token is accepted.
        Map<String, String> name = Map.of("name", "theme");

        assertThat(post("/user/editUserState", Map.of("id", id, "validState", 0)).getIntValue("code")).isEqualTo(1);
        // The token issued before validState 0 is now refused.
        assertThat(postAs(userToken, "/global/config/queryValueByName", name).getString("msg")).contains("forbidden");
        post("/user/editUserState", Map.of("id", id, "validState", 1));
        // After validState 1 the same token works again, so freezing did not revoke it.
        assertThat(postAs(userToken, "/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);

        int adminId = post("/user/getAllUserList", Map.of("wheres", Map.of("name", ADMIN))).getJSONArray("data").getJSONObject(0).getIntValue("id");
        // Freezing the admin is refused with code -1.
        assertThat(post("/user/editUserState", Map.of("id", adminId, "validState", 0)).getIntValue("code")).isEqualTo(-1);
    }

    @Test
    void deletedUserIsGoneAndTheAdminCannotBeDeleted() throws Exception {
        int id = addUser("ua_gone");

        assertThat(delete("/user/delete/" + id).getIntValue("code")).isEqualTo(1);
        assertThat(post("/user/getAllUserBasicInfoList", Map.of()).getJSONArray("data").toJSONString()).doesNotContain("ua_gone");
        // A second delete of the same id reports the user as missing.
        assertThat(delete("/user/delete/" + id).getString("msg")).contains("does not exist");

        int adminId = post("/user/getAllUserList", Map.of("wheres", Map.of("name", ADMIN))).getJSONArray("data").getJSONObject(0).getIntValue("id");
        // Deleting the admin is refused with code -1.
        assertThat(delete("/user/delete/" + adminId).getIntValue("code")).isEqualTo(-1);
    }
}
