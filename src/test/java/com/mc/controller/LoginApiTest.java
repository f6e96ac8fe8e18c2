/*
 * Integration tests of login: the token from the base class, which comes from logging in as the
 * admin, opens guarded endpoints, and wrong or empty passwords get their own messages.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LoginApiTest extends ApiTestBase {

    @Test
    void firstLoginCreatesTheAdminAndItsTokenOpensTheApi() {
        assertThat(token()).isNotBlank();
        Map<String, String> name = Map.of("name", "ip_permission_type");

        // Without a token the guarded lookup answers -3, while /global/config/all answers 1 even
        // without one.
        assertThat(postWithoutToken("/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(-3);
        assertThat(post("/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);
        assertThat(postWithoutToken("/global/config/all", Map.of()).getIntValue("code")).isEqualTo(1);
    }

    @Test
    void wrongOrEmptyPasswordIsRefusedWithTheBundleMessage() {
        // Called only for its side effect, so the admin exists before the bad logins are tried.
        token();
        JSONObject wrong = postWithoutToken("/user/login", Map.of("username", ADMIN, "password", "not-it"));
        JSONObject empty = postWithoutToken("/user/login", Map.of("username", ADMIN, "password", ""));

        assertThat(wrong.getIntValue("code")).isEqualTo(-1);
        assertThat(wrong.getString("msg")).contains("Incorrect user name or password");
        assertThat(empty.getString("msg")).contains("Password cannot be empty");
    }
}
