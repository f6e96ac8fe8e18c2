/*
 * Runs a MongoDB data source against an in-memory server started once for the class. The
 * connection is tested, the source added, and two documents inserted with a JSON command. Then the
 * database list, collection list, index details, a sample and a filtered find are read back. Each
 * call goes through ok(), which fails with the full reply unless code is 1.
 */
package com.mc.datasource.mongodb;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.mc.ApiTestBase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * mongodb data sources against an in-memory MongoDB server on a free loopback port
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MongodbApiTest extends ApiTestBase {

    private static final String DS = "mongodb_api";

    private final MongoServer server = new MongoServer(new MemoryBackend());

    private JSONObject ok(JSONObject response) {
        assertThat(response.getIntValue("code")).as(response.toJSONString()).isEqualTo(1);
        return response;
    }

    @BeforeAll
    void startServer() {
        // Port 0 lets the system pick a free port, which is read back at 609.
        server.bind("127.0.0.1", 0);
    }

    @AfterAll
    void stopServer() {
        server.shutdownNow();
    }

    @Test
    void addsListsDescribesSamplesAndQueriesACollection() {
        Map<String, Object> dataSource = Map.of("ds_name", DS, "type", "mongodb", "ip", "127.0.0.1",
                "port", server.getLocalAddress().getPort(), "db_name", "shop");
        ok(post("/datasource/dsConnectionTest", dataSource));
        ok(post("/datasource/add", dataSource));
        // The statement is a MongoDB insert command in JSON, not SQL.
        ok(post("/database/executeUpdate", Map.of("dsName", DS, "dbName", "shop",
                "executeSql", "{\"insert\": \"people\", \"documents\": [{\"name\": \"ann\", \"age\": 31}, {\"name\": \"bob\", \"age\": 42}]}")));

        // A raw cast is used since data elements come back as maps; one of them must name shop.
        assertThat(ok(post("/database/infoForQuery", Map.of("dsName", DS))).getJSONArray("data"))
                .anyMatch(db -> "shop".equals(((Map) db).get("dbName")));
        assertThat(ok(post("/database/realtimeObjects", Map.of("dsName", DS, "dbName", "shop", "dataType", "table"))).getString("data"))
                .contains("\"people\"");
        JSONObject details = ok(post("/database/objectAllDetails", Map.of("dsName", DS, "dbName", "shop", "dataType", "table",
                "objectName", "people", "subtype", "Indexes", "isNeedObjectProperty", "true"))).getJSONObject("data");
        assertThat(details.getJSONObject("properties")).containsEntry("table_name", "people");
        // The first index listed is on _id.
        assertThat(details.getJSONObject("details").getJSONArray("Indexes").getJSONObject(0)).containsEntry("columns", "_id");

        // A sample of up to 10 documents returns both stored ones, and ddl lists the field names
        // found.
        JSONObject sample = ok(post("/query/customQuery", Map.of("dsName", DS, "dbName", "shop", "sqlType", "sample",
                "tableName", "people", "totalSize", 10))).getJSONObject("data");
        assertThat(sample.getIntValue("total")).isEqualTo(2);
        assertThat(sample.getJSONArray("ddl")).contains("_id", "name", "age");

        // The filter age > 40 leaves only bob.
        JSONObject found = ok(post("/query/advancedQuery", Map.of("dsName", DS, "dbName", "shop",
                "query", "{\"find\": \"people\", \"filter\": {\"age\": {\"$gt\": 40}}}"))).getJSONObject("data");
        assertThat(found.getIntValue("total")).isEqualTo(1);
        // Each row comes back as an array of values.
        assertThat(found.getJSONArray("list").getJSONArray(0)).contains("bob", 42);
    }
}
