/*
 * Integration tests of global settings: storing and reading values, the list of connections, and
 * the address filter that admits or denies callers by a black or a white list. Settings are
 * written as name-to-value maps to /global/config/update and read one at a time through
 * queryValueByName. The filter test switches the list type and uses postFrom to appear as a chosen
 * client address; its finally block sets the type back to close so later requests are not
 * filtered.
 */
package com.mc.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GlobalConfigApiTest extends ApiTestBase {

    /** Calls the API as if from another address (the server reads it from X-Forwarded-For). */
    private JSONObject postFrom(String ip, String path, Object body) throws IOException, InterruptedException {
        // Sends the body as JSON with the session token and an X-Forwarded-For header, then parses
        // the reply.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json").header("token", token()).header("X-Forwarded-For", ip)
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body))).build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Returns the stored value of one setting as text.
     */
    private String value(String name) {
        return post("/global/config/queryValueByName", Map.of("name", name)).getString("data");
    }

    @Test
    void connectionsAreListed() {
        JSONObject data = post("/global/config/conn", Map.of()).getJSONObject("data");
        assertThat(data.keySet()).contains("connections", "keepConnections", "ssh");
    }

    @Test
    void settingsAreStoredUpdatedAndReturned() {
        assertThat(post("/global/config/update", Map.of("theme", "dark", "Save the number of query data", "30",
                "default collation", "utf8")).getIntValue("code")).isEqualTo(1);
        // The second update changes two of the three settings; default collation is left out and
        // keeps utf8, as getStartConfiguration shows below.
        assertThat(post("/global/config/update", Map.of("theme", "light", "Save the number of query data", "40"))
                .getIntValue("code")).isEqualTo(1);

        assertThat(value("theme")).isEqualTo("light");
        assertThat(value("Save the number of query data")).isEqualTo("40");
        JSONObject start = post("/global/config/getStartConfiguration", Map.of()).getJSONObject("data");
        assertThat(start).containsEntry("theme", "light").containsEntry("default collation", "utf8");
        String all = post("/global/config/all", Map.of()).getJSONArray("data").toJSONString();
        // The all list carries the query-count setting but not theme.
        assertThat(all).contains("\"Save the number of query data\"", "\"40\"").doesNotContain("\"theme\"");
    }

    @Test
    void blackListDeniesItsAddressesAndWhiteListAdmitsOnlyItsOwn() throws Exception {
        Map<String, String> name = Map.of("name", "theme");
        try {
            // Lists are stored as JSON array text; with the black type only the listed address is
            // denied.
            post("/global/config/update", Map.of("ip_permission_type", "black", "black_list", "[\"192.0.2.7\"]"));
            assertThat(postFrom("192.0.2.7", "/global/config/queryValueByName", name).getString("msg")).contains("denied");
            assertThat(postFrom("192.0.2.8", "/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);

            // With the white type the roles flip: the unlisted address is denied and the listed
            // one admitted.
            post("/global/config/update", Map.of("ip_permission_type", "white", "white_list", "[\"192.0.2.8\"]"));
            assertThat(postFrom("192.0.2.7", "/global/config/queryValueByName", name).getString("msg")).contains("denied");
            assertThat(postFrom("192.0.2.8", "/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);
            assertThat(value("white_list")).isEqualTo("[\"192.0.2.8\"]");

            // a blank black list is stored as an empty one and denies no one
            post("/global/config/update", Map.of("ip_permission_type", "black", "black_list", ""));
            assertThat(postFrom("192.0.2.7", "/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);
        } finally {
            // Turning filtering off runs even when an assertion fails, so no later test is left
            // behind a list.
            post("/global/config/update", Map.of("ip_permission_type", "close"));
        }
        // With the type set to close, the address blocked earlier is admitted.
        assertThat(postFrom("192.0.2.7", "/global/config/queryValueByName", name).getIntValue("code")).isEqualTo(1);
    }

    @Test
    void unknownListTypeOrBadAddressIsRefusedAndNotStored() {
        // grey is not a list type and 300 cannot be a part of an IPv4 address, so both updates
        // answer -1.
        JSONObject badType = post("/global/config/update", Map.of("ip_permission_type", "grey"));
        JSONObject badIp = post("/global/config/update", Map.of("black_list", "[\"300.1.1.1\"]"));

        assertThat(badType.getIntValue("code")).isEqualTo(-1);
        assertThat(badIp.getIntValue("code")).isEqualTo(-1);
        assertThat(value("ip_permission_type")).isNotEqualTo("grey");
        // String.valueOf turns a missing value into the text null, so doesNotContain still has a
        // string to check.
        assertThat(String.valueOf(value("black_list"))).doesNotContain("300.1.1.1");
    }
}
