package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CodeTemplateApiTest extends ApiTestBase {

    private JSONObject listByName(String name) {
        // With pageSize 1, total and list size differ whenever more than one template matches.
        return post("/codeTemplate/list", Map.of("curPage", 1, "pageSize", 1, "wheres", Map.of("name", name))).getJSONObject("data");
    }

    @Test
    void addsListsUpdatesAndDeletesATemplate() {
        int id = post("/codeTemplate/add", Map.of("name", "tpl count", "content", "SELECT COUNT(*) FROM t", "dbType", "sqlite")).getIntValue("data");
        post("/codeTemplate/add", Map.of("name", "tpl top", "content", "SELECT * FROM t LIMIT 10"));

        // "tpl " matches both templates: total is 2 while the page holds 1.
        JSONObject page = listByName("tpl ");
        assertThat(page.getIntValue("total")).isEqualTo(2);
        assertThat(page.getJSONArray("list")).hasSize(1);

        // Only content is sent. The name is kept, and updateBy becomes the caller.
        assertThat(post("/codeTemplate/update", Map.of("id", id, "content", "SELECT 1")).getIntValue("code")).isEqualTo(1);
        JSONObject updated = listByName("tpl count").getJSONArray("list").getJSONObject(0);
        assertThat(updated.getString("content")).isEqualTo("SELECT 1");
        assertThat(updated.getString("name")).isEqualTo("tpl count");
        assertThat(updated.getString("updateBy")).isEqualTo(ADMIN);

        assertThat(post("/codeTemplate/delete", Map.of("id", id)).getIntValue("code")).isEqualTo(1);
        assertThat(listByName("tpl count").getIntValue("total")).isZero();
    }

    @Test
    void refusesATemplateWithoutContentAndAMissingId() {
        JSONObject noContent = post("/codeTemplate/add", Map.of("name", "empty"));
        // 987654 is an id no template has.
        JSONObject missing = post("/codeTemplate/delete", Map.of("id", 987654));

        assertThat(noContent.getIntValue("code")).isEqualTo(-1);
        assertThat(listByName("empty").getIntValue("total")).isZero();
        assertThat(missing.getString("msg")).contains("does not exist");
    }
}
