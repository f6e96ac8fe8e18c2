/*
 * Drives the permission-group endpoints through one group's life as admin. It creates a normal
 * user and a SQLite data source, then creates a group and checks that a second group whose trimmed
 * name matches is refused. It then renames the group, adds the user and the data source to it, and
 * deletes it. Each step is read back through a query endpoint, and every later step uses the group
 * id returned at creation.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

/**
 * The group endpoints are exercised with the product version set to enterprise.
 */
@TestPropertySource(properties = "product.version=enterprise")
class PermissionGroupApiTest extends ApiTestBase {

    /**
     * Returns the first element whose key value is equal by value's own equals, so an Integer only
     * matches an Integer; throws NoSuchElementException when nothing matches or the key is absent.
     */
    private static JSONObject find(JSONArray list, String key, Object value) {
        return list.stream().map(JSONObject.class::cast).filter(o -> value.equals(o.get(key))).findFirst().orElseThrow();
    }

    /**
     * Lists the groups filtered by groupName and returns the data array.
     */
    private JSONArray groups(String name) {
        return post("/permissionManage/getAllGroupList", Map.of("wheres", Map.of("groupName", name))).getJSONArray("data");
    }

    @Test
    void groupKeepsItsUsersAndDataSourcesAndADuplicateNameIsRefused(@TempDir Path dir) throws Exception {
        token();
        // user ids are made from the current second
        Thread.sleep(1100);
        int userId = post("/user/addUser", Map.of("name", "pg_user", "password", "pw", "role", "normal_user")).getIntValue("data");
        post("/datasource/add", Map.of("ds_name", "pg_ds", "type", "sqlite", "conn_path", dir.resolve("g.db").toString(),
                "select_class", "org.sqlite.JDBC"));

        String groupId = post("/permissionManage/saveBaseInfo", Map.of("groupName", " pg_group ", "comment", "testers"))
                .getJSONObject("data").getString("groupId");
        // The padded name " pg_group " above is stored in a way that makes plain "pg_group" count
        // as the same name.
        assertThat(post("/permissionManage/saveBaseInfo", Map.of("groupName", "pg_group")).getString("msg")).contains("Duplicated");
        // Given a groupId, the same endpoint updates the group; the comment left out of this body
        // stays "testers".
        post("/permissionManage/saveBaseInfo", Map.of("groupId", groupId, "groupName", "pg_renamed"));
        assertThat(post("/permissionManage/getGroupInformation", Map.of("groupId", groupId)).getJSONObject("data"))
                .containsEntry("groupName", "pg_renamed").containsEntry("comment", "testers");

        post("/permissionManage/savePermissionUsers", Map.of("groupId", groupId, "userIds", List.of(userId)));
        assertThat(find(post("/permissionManage/queryPermissionUsers", Map.of("groupId", groupId)).getJSONArray("data"), "id", userId))
                .containsEntry("name", "pg_user").containsEntry("inGroup", 1);
        assertThat(groups("pg_renamed").getJSONObject(0).getJSONArray("userNames")).containsExactly("pg_user");

        // Permission rule ids travel as a JSON array inside a string, not as a list.
        post("/permissionManage/saveDsName", Map.of("groupId", groupId, "dsNames",
                List.of(Map.of("dsName", "pg_ds", "permissionType", 3, "permissionRuleIds", "[\"SystemRule3\"]"))));
        assertThat(find(post("/permissionManage/getPermissionDatasouceList", Map.of("groupId", groupId)).getJSONArray("data"),
                "dsName", "pg_ds")).containsEntry("permissionType", 3);

        assertThat(post("/permissionManage/delete", Map.of("groupId", groupId)).getIntValue("code")).isEqualTo(1);
        assertThat(groups("pg_renamed")).isEmpty();
        // Deleting the group ends the membership, but the user is still listed, now with inGroup
        // 0.
        assertThat(find(post("/permissionManage/queryPermissionUsers", Map.of("groupId", groupId)).getJSONArray("data"), "id", userId))
                .containsEntry("inGroup", 0);
    }
}
