/*
 * Checks the permission-rule endpoints as admin. A rule is created for two database types, and a
 * second rule with the same name is refused. The stored rule is read back, updated to other types
 * and details, and then deleted. Every read goes through rules(), which searches by the name
 * fragment "truncate" and by a list of database types.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "product.version=enterprise")
class PermissionRuleApiTest extends ApiTestBase {

    /**
     * An empty dbTypes list applies no type filter, which the reads at 94 and 108 rely on; a
     * non-empty list keeps only rules covering one of the types.
     */
    private JSONArray rules(List<String> dbTypes) {
        return post("/global/config/queryPermissionRule", Map.of("ruleName", "truncate", "dbTypeList", dbTypes)).getJSONArray("data");
    }

    @Test
    void ruleIsStoredUpdatedAndDeletedAndADuplicateNameIsRefused() throws Exception {
        token();
        // rule ids are made from the current second
        Thread.sleep(1100);
        List<Map<String, Object>> detail = List.of(Map.of("ruleLevel", 1, "ruleType", "contain", "ruleContent", "truncate"));
        String ruleId = post("/global/config/createPermissionRule", Map.of("ruleName", "no truncate", "ruleDetail", detail,
                "dbTypeList", List.of("mysql", "sqlite"), "riskLevel", "high")).getString("data");

        assertThat(post("/global/config/createPermissionRule", Map.of("ruleName", "no truncate", "ruleDetail", detail,
                "dbTypeList", List.of("mysql"))).getString("msg")).contains("already exists");
        // Taking element 0 assumes this is the only rule whose name contains "truncate".
        JSONObject stored = rules(List.of()).getJSONObject(0);
        assertThat(stored).containsEntry("ruleId", ruleId).containsEntry("ruleName", "no truncate").containsEntry("riskLevel", "high");
        assertThat(stored.getJSONArray("dbTypeList")).containsExactlyInAnyOrder("mysql", "sqlite");
        assertThat(stored.getJSONArray("ruleDetail").getJSONObject(0)).containsEntry("ruleContent", "truncate");

        assertThat(post("/global/config/updatePermissionRule", Map.of("ruleId", ruleId, "ruleName", "no truncate at all",
                "ruleDetail", List.of(Map.of("ruleLevel", 2, "ruleType", "prefix", "ruleContent", "truncate")),
                "dbTypeList", List.of("sqlite", "postgresql"), "riskLevel", "low", "validTimes", 3)).getIntValue("code")).isEqualTo(1);
        // The update replaced the type list, so mysql no longer matches while postgresql does.
        assertThat(rules(List.of("mysql"))).isEmpty();
        JSONObject updated = rules(List.of("postgresql")).getJSONObject(0);
        assertThat(updated).containsEntry("ruleName", "no truncate at all").containsEntry("riskLevel", "low").containsEntry("validTimes", 3);
        assertThat(updated.getJSONArray("ruleDetail").getJSONObject(0)).containsEntry("ruleType", "prefix");

        // The delete body is a bare JSON array of rule ids.
        assertThat(post("/global/config/deletePermissionRule", List.of(ruleId)).getIntValue("code")).isEqualTo(1);
        assertThat(rules(List.of())).isEmpty();
    }
}
