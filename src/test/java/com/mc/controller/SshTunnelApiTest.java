/*
 * Adds a PostgreSQL data source reached over an SSH tunnel with a private key uploaded through the
 * API. The upload comes first because the stored key path it returns goes into the data source's
 * SSH settings. A connection test with a wrong SSH user must fail. With the right user the source
 * is added, and a table is made and listed.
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
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * a PostgreSQL data source reached through the loopback sshd that .ci/servers sets up (account sqlynx_test, key pair in its ~/.ssh)
 */
class SshTunnelApiTest extends ApiTestBase {

    /**
     * Builds the data-source body with the SSH settings as a JSON string under "sshPropertie" in
     * properties; the result is a mutable HashMap.
     */
    private Map<String, Object> dataSource(String name, String sshUser, String keyPath) {
        Map<String, Object> ssh = Map.of("isEnable", "true", "sshServer", "127.0.0.1", "sshPort", "22", "connType", "2",
                "sshUser", sshUser, "sshPrivateKey", keyPath);
        return new HashMap<>(Map.of("ds_name", name, "type", "postgresql", "ip", "127.0.0.1", "port", 5432, "username", "sqlynx_test",
                "password", "sqlynx_test", "db_name", "sqlynx_test", "select_class", "org.postgresql.Driver",
                "properties", JSON.toJSONString(Map.of("sshPropertie", ssh))));
    }

    @Test
    void connectsThroughTheTunnelWithAnUploadedKeyAndListsTables(@TempDir Path home) throws IOException {
        // uploaded keys are kept under the user's home: use a temporary one
        System.setProperty("user.home", home.toString());
        byte[] key = Files.readAllBytes(Path.of("/home/sqlynx_test/.ssh/id_rsa"));
        // The key goes as a multipart file in the "file" field, and the reply data is the path
        // where it was stored.
        JSONObject uploaded = upload("/datasource/uploadSSHPrivateKey", "file", "id_rsa", key, Map.of());
        String keyPath = uploaded.getString("data");
        assertThat(Path.of(keyPath)).hasBinaryContent(key);

        // Same key but SSH user root, so the tunnel's authentication fails before the database is
        // reached.
        JSONObject refused = post("/datasource/dsConnectionTest", dataSource("ssh_pg", "root", keyPath));
        assertThat(refused.getString("msg")).contains("Auth fail");

        JSONObject added = post("/datasource/add", dataSource("ssh_pg", "sqlynx_test", keyPath));
        assertThat(added.getIntValue("code")).as(added.toJSONString()).isEqualTo(1);
        // Two statements split by ";\n" in one call, so the create works even if an earlier run
        // left the table behind.
        post("/database/operateObject", Map.of("dsName", "ssh_pg", "dbName", "sqlynx_test", "schemaName", "public", "dataType", "table",
                "executeSql", "DROP TABLE IF EXISTS sshapi_t;\nCREATE TABLE sshapi_t (id int)"));
        JSONObject tables = post("/database/realtimeObjects", Map.of("dsName", "ssh_pg", "dbName", "sqlynx_test", "schemaName", "public",
                "dataType", "table"));
        // data is a JSON string, so the table name is looked for with its quotes.
        assertThat(tables.getString("data")).contains("\"sshapi_t\"");
    }
}
