/*
 * Checks that a Hive connection test against a port with no listener fails with code -1 and passes
 * on the driver's error text. It also checks that the connection dispatcher returns an object for
 * the impala and mrs types.
 */
package com.mc.datasource;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HiveConnectionApiTest extends ApiTestBase {

    @Test
    void hiveConnectionTestToAClosedPortAnswersWithTheDriversError() throws IOException {
        int closedPort;
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThat(JDBCConnectionDispacher.getJDBCConnection("impala")).isNotNull();
        assertThat(JDBCConnectionDispacher.getJDBCConnection("mrs")).isNotNull();

        JSONObject result = post("/datasource/dsConnectionTest", Map.of("ds_name", "hive_closed", "type", "hive",
                "ip", "127.0.0.1", "port", closedPort, "db_name", "default", "authenticate_type", 0,
                "select_jar", "hive-jdbc-2.1.1.jar", "select_class", "org.apache.hive.jdbc.HiveDriver"));

        assertThat(result.getIntValue("code")).isEqualTo(-1);
        // The message carries the JDBC URL built from ip and port.
        assertThat(result.getString("msg")).contains("Could not open client transport with JDBC Uri: jdbc:hive2://127.0.0.1:" + closedPort);
    }
}
