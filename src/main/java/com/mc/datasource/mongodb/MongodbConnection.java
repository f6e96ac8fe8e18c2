/*
 * Implements the NoSQL connection contract for MongoDB with the synchronous Java driver,
 * registered as a lazily created Spring bean named "mongodb". Most operations build a connection
 * string from the datasource map (ip, port, db_name, optional username and password), open their
 * own MongoClient, work on the database named by db_name and close the client in a finally block.
 * Query and sample results share one shape: "ddl" holds field names in first-seen order, "list"
 * holds rows and "total" the row count. executeCmd takes either raw command JSON or an "mc_"
 * prefixed command, and getObjectAllDetails dispatches by object type to index or function
 * lookups.
 */
package com.mc.datasource.mongodb;

import com.alibaba.fastjson.JSONObject;
import com.mc.datasource.NoSQLConnection;
import com.mc.utils.MsgUtils;
import com.mongodb.client.FindIterable;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Filters;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Code;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component(value = "mongodb")
@Lazy
public class MongodbConnection implements NoSQLConnection<MongoClient> {

    private static final Logger log = LoggerFactory.getLogger(MongodbConnection.class);

    public static final String MONGODB_DRIVER_CORE = "mongodb-driver-core-4.4.2.jar";

    public static final String MONGODB_BSON = "mongodb-bson-4.4.2.jar";

    public static final String MONGODB_BSON_RECORD_CODEC = "mongodb-bson-record-codec-4.9.0.jar";

    private String getRealConnString(Map dataSourceInfo) throws Exception {

        String dbName = getDBName(dataSourceInfo);

        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();

        String ip = dataSourceInfo.get("ip") == null ? "" : dataSourceInfo.get("ip").toString();
        String port = dataSourceInfo.get("port") == null ? "" : dataSourceInfo.get("port").toString();

        String url = "mongodb://" + ip + ":" + port + "/" + dbName;

        // log the address without credentials
        log.info("url->{}", url);

        // Credentials are added only when the username is non-blank, so a password supplied alone
        // is ignored.
        if (!StringUtils.isBlank(username)) {
            // URL-encoding keeps reserved characters such as '@' or ':' in a name or password from
            // breaking the URI, e.g. "p@ss" becomes "p%40ss".
            String _username = URLEncoder.encode(username, StandardCharsets.UTF_8.toString());
            String _password = URLEncoder.encode(password, StandardCharsets.UTF_8.toString());

            url = "mongodb://" + _username + ":" + _password + "@" + ip + ":" + port + "/" + dbName;
        }

        return url;
    }

    @Override
    public MongoClient getConnection(Map datasourceInfo) throws Exception {
        String realConnString = getRealConnString(datasourceInfo);
        return MongoClients.create(realConnString);
    }

    @Override
    public void closeConn(MongoClient mongoClient) {
        if (mongoClient != null) {
            mongoClient.close();
        }
    }

    @Override
    public Map advancedQuery(Map datasourceInfo, String cmd) throws Exception {

        Map map = new HashMap();

        Set<String> ddl = new LinkedHashSet<>();
        List<List<Object>> list = new ArrayList<>();

        long fetchTime = 0l;
        long executeTime = 0l;
        long excuteTimeStart = System.currentTimeMillis();

        MongoClient connection = getConnection(datasourceInfo);
        try {
            String dbName = getDBName(datasourceInfo);

            // This parse serves only the log line; the command is parsed again when it is run, so
            // malformed JSON fails here before any server call.
            Document parse = Document.parse(cmd);
            log.info("parse->{}", parse);

            long fetchTimeStart = System.currentTimeMillis();
            Document result = connection.getDatabase(dbName).runCommand(Document.parse(cmd), Document.class);

            //按照类型填充
            if (result.getDouble("ok") == 1.0) {
                List<List<Object>> finalList = list;
                Set<String> finalDdl = ddl;
                if (result.containsKey("cursor")) {
                    // Only the first batch of a cursor reply is read, so rows beyond what the
                    // server returned in that batch are not included.
                    Document document = result.get("cursor", Document.class);

                    if (document.containsKey("firstBatch")) {
                        List<Document> documents = document.getList("firstBatch", Document.class);
                        documents.forEach(doc -> {
                            List<Object> rows = new ArrayList<>();
                            // Each row lists the document's values in that document's own field
                            // order, while ddl collects the union of field names in first-seen
                            // order.
                            doc.forEach((key, value) -> {
                                finalDdl.add(key);
                                // _id is turned into its string form (an ObjectId becomes its hex
                                // text) so it can be shown as a plain value.
                                if ("_id".equals(key)) {
                                    String idValue = value.toString();
                                    rows.add(idValue);
                                } else {
                                    rows.add(value);
                                }
                            });
                            finalList.add(rows);
                        });
                        log.info("firstBatch->{}", documents);

                    }
                } else {
                    // Replies without a cursor, such as status commands, become one row of the
                    // reply's top-level fields, with nested documents rendered as JSON text.
                    List<Object> rows = new ArrayList<>();
                    result.forEach((key, value) -> {
                        ddl.add(key);
                        if (value instanceof Document) {
                            rows.add(((Document) value).toJson());
                        } else {
                            rows.add(value);
                        }
                    });
                    finalList.add(rows);
                }
            }

            log.info("result->{}", result.toJson());
            log.info("list->{}", list);
            log.info("ddl->{}", ddl);

            fetchTime = System.currentTimeMillis() - fetchTimeStart;
            executeTime = System.currentTimeMillis() - excuteTimeStart;

            map.put("executeTime", executeTime);
            map.put("fetchTime", fetchTime);

            map.put("ddl", ddl);
            map.put("list", list);
            map.put("total", list.size());

        } catch (Exception e) {
            // Rethrown as a plain Exception that carries only the original message.
            throw new Exception(e.getMessage());
        } finally {
            closeConn(connection);
        }

        return map;
    }

    @Override
    public void executeCmd(Map datasourceInfo, String cmd) throws Exception {
        MongoClient connection = getConnection(datasourceInfo);
        try {
            String dbName = getDBName(datasourceInfo);

            if (!StringUtils.isBlank(cmd)) {

                //create db
                if (cmd.startsWith(MongodbCommon.CREATE_DATABASE)) {
                    // For "mc_createDatabase:sales" the split gives ["mc_createDatabase",
                    // "sales"], so split[1] is "sales"; text after a second colon is dropped.
                    String[] split = cmd.split(":");
                    // Only a handle for the named database is obtained; no command is sent here.
                    connection.getDatabase(split[1]);
                } else if (cmd.startsWith(MongodbCommon.COPY_TABLE_WITH_NO_DATA)) {
                    String[] split = cmd.split(":");
                    // The new collection is created empty, with no documents copied.
                    connection.getDatabase(dbName).createCollection(split[1]);
                } else if (cmd.startsWith(MongodbCommon.DROP_VIEW)) {
                    String[] split = cmd.split(":");
                    // A view is removed by deleting its entry from system.views, matched on _id
                    // equal to the given name.
                    MongoCollection<Document> collection = connection.getDatabase(dbName).getCollection("system.views");
                    Document filter = new Document("_id", split[1]);
                    collection.deleteOne(filter);
                } else if (cmd.startsWith(MongodbCommon.DROP_FUNC)) {
                    String[] split = cmd.split(":");
                    MongoCollection<Document> collection = connection.getDatabase(dbName).getCollection("system.js");
                    Document filter = new Document("_id", split[1]);
                    collection.deleteOne(filter);
                } else {
                    // Anything without a known prefix must be a JSON command document; the reply
                    // is discarded.
                    connection.getDatabase(dbName).runCommand(Document.parse(cmd));
                }

            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            closeConn(connection);
        }
    }

    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        MongoClient connection = getConnection(datasourceInfo);
        List<String> dbs = new ArrayList<>();
        try {
            connection.listDatabaseNames().forEach(dbs::add);
        } finally {
            closeConn(connection);
        }
        return dbs;
    }

    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {

        MongoClient mongoClient = getConnection(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        MongoDatabase database = mongoClient.getDatabase(dbName);
        List<String> objects = new ArrayList<>();

        //表
        if ("table".equalsIgnoreCase(dataType)) {
            try {
                database.listCollections().forEach(document -> {
                    String name = document.get("name").toString();
                    String type = document.get("type").toString();
                    // The system.js and system.views collections hold function and view
                    // definitions, so they are left out of the table list.
                    if ("collection".equals(type) && !"system.js".equals(name) && !"system.views".equals(name)) {
                        objects.add(name);
                    }
                });
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            } finally {
                closeConn(mongoClient);
            }

        }
        //视图
        else if ("view".equalsIgnoreCase(dataType)) {
            try {
                database.listCollections().forEach(document -> {
                    String name = document.get("name").toString();
                    String type = document.get("type").toString();
                    if ("view".equals(type)) {
                        objects.add(name);
                    }
                });
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            } finally {
                closeConn(mongoClient);
            }
        }
        //函数
        else if ("function".equalsIgnoreCase(dataType)) {
            try {
                // Functions are the stored entries in system.js, each listed by its _id.
                MongoCollection<Document> collection = database.getCollection("system.js");
                FindIterable<Document> documents = collection.find();
                documents.forEach(document -> objects.add(document.get("_id").toString()));
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            } finally {
                closeConn(mongoClient);
            }
        } else {
            throw new Exception(MsgUtils.get("error.parameter"));
        }

        return objects;
    }

    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isNeedObjectProperty) throws Exception {
        Map result = null;

        switch (dataType.toLowerCase()) {
            case "table":
                result = getTableAllDetails(dataSourceInfo, objectName, subtype, isNeedObjectProperty);
                break;
            case "view":
                result = getViewAllDetails(dataSourceInfo, objectName, subtype, isNeedObjectProperty);
                break;
            case "function":
                result = getFunctionAllDetails(dataSourceInfo, objectName, subtype, isNeedObjectProperty);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, Integer countNum) throws Exception {
        MongoClient connection = getConnection(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);

        Set<String> ddl = new LinkedHashSet<>();
        List<List<Object>> list = new ArrayList<>();

        try {
            MongoCollection<Document> collection = connection.getDatabase(dbName).getCollection(tableName);
            FindIterable<Document> documents = collection.find().limit(countNum);

            // The documents are first collected as maps so that ddl holds every field of every
            // sampled document before any row is built.
            List<Map<String, Object>> rowsData = new ArrayList<>();
            documents.forEach(document -> {
                Map<String, Object> k2vMap = new LinkedHashMap<>();
                document.forEach((key, value) -> {
                    ddl.add(key);

                    if ("_id".equals(key)) {
                        String idValue = value.toString();
                        k2vMap.put(key, idValue);
                    } else {
                        k2vMap.put(key, value);
                    }
                });
                rowsData.add(k2vMap);
            });

            // Each row follows ddl order and puts null where a document lacks a field. For {_id:1,
            // a:5} and {_id:2, b:"x"}, ddl is [_id, a, b] and the rows are ["1", "5", null] and
            // ["2", null, "x"].
            rowsData.forEach(map -> {
                List<Object> row = new ArrayList<>();
                ddl.forEach(head -> {
                    Object value = map.get(head);
                    if (value != null) {
                        // getClass() never returns a primitive type for a boxed value, so numbers
                        // and booleans are also written as JSON text (5 becomes "5"); only Strings
                        // are kept as they are.
                        if (!value.getClass().isPrimitive() && !(value instanceof String)) {
                            try {
                                row.add(JSONObject.toJSONString(value));
                            } catch (Exception e) {
                                row.add(value);
                            }
                        } else {
                            row.add(value);
                        }
                    } else {
                        row.add(null);
                    }
                });
                list.add(row);
            });
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            closeConn(connection);
        }
        JSONObject result = new JSONObject();

        result.put("ddl", ddl);
        result.put("list", list);
        result.put("total", list.size());

        return result;
    }

    /**
     * Only the Indexes subtype, in any case, loads data; any other subtype leaves "details" as an
     * empty map. "properties" is added only on request.
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isNeedObjectProperty) throws Exception {

        Map<String, Object> mapTableAllDetails = new LinkedHashMap<>();
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        if (MongodbCommon.INDEXES.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MongodbCommon.INDEXES, getTableIndexs(dataSourceInfo, tableName));
        }

        mapTableAllDetails.put("details", mapTableDetails);

        if (isNeedObjectProperty) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("table_name", tableName);
            mapTableAllDetails.put("properties", jsonObject);
        }
        return mapTableAllDetails;
    }

    /**
     * Views get no index lookup: the Indexes subtype yields the key with a null value and opens no
     * connection.
     */
    private Map getViewAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isNeedObjectProperty) throws Exception {

        Map<String, Object> mapTableAllDetails = new LinkedHashMap<>();
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        if (MongodbCommon.INDEXES.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MongodbCommon.INDEXES, null);
        }

        mapTableAllDetails.put("details", mapTableDetails);

        if (isNeedObjectProperty) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("view_name", tableName);
            mapTableAllDetails.put("properties", jsonObject);
        }
        return mapTableAllDetails;
    }

    private Map getFunctionAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isNeedObjectProperty) throws Exception {

        Map<String, Object> mapTableAllDetails = new LinkedHashMap<>();
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        // Only the Source subtype loads the function body; the result list holds one map per
        // stored entry with that _id.
        if (MongodbCommon.SOURCE.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MongodbCommon.SOURCE, getFunc(dataSourceInfo, tableName));
        }

        mapTableAllDetails.put("details", mapTableDetails);

        if (isNeedObjectProperty) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function_name", tableName);
            mapTableAllDetails.put("properties", jsonObject);
        }
        return mapTableAllDetails;
    }

    //获取表索引
    private List<Map<String, Object>> getTableIndexs(Map dataSourceInfo, String objectName) throws Exception {

        // Each index becomes a map of its listIndexes fields, with "key" replaced by "columns": a
        // key {a:1, b:-1} becomes "a,b", and the sort directions are dropped.
        MongoClient mongoClient = getConnection(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        List<Map<String, Object>> maps = null;
        try {
            ListIndexesIterable<Document> documents = mongoClient.getDatabase(dbName).getCollection(objectName).listIndexes();
            maps = documentsToMaps(documents);
            maps.forEach(map -> {
                Object keyValue = map.remove("key");
                if (keyValue != null) {
                    Document document = (Document) keyValue;
                    Set<String> keyNames = document.keySet();
                    String join = String.join(",", keyNames);
                    // A key document with no fields gives an empty join, so "columns" is left out
                    // for that index.
                    if (!StringUtils.isBlank(join)) {
                        map.put("columns", join);
                    }
                }
            });
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            closeConn(mongoClient);
        }
        return maps;
    }

    private List<Map<String, Object>> getFunc(Map dataSourceInfo, String objectName) throws Exception {

        List<Map<String, Object>> mapList = new ArrayList<>();

        MongoClient mongoClient = getConnection(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);

        // Function names are the _id values in system.js, so the lookup matches _id exactly.
        Bson filter = Filters.eq("_id", objectName);

        try {
            FindIterable<Document> documents = mongoClient.getDatabase(dbName).getCollection("system.js").find(filter);
            documents.forEach(document -> {
                Map<String, Object> map = new LinkedHashMap<>();
                Object value = document.get("value");
                if (value != null) {
                    // A stored value of BSON type Code yields its raw JavaScript text; any other
                    // type falls back to toString.
                    if (value instanceof Code) {
                        Code code = (Code) value;
                        map.put("Source", code.getCode());
                    } else {
                        map.put("Source", value.toString());
                    }
                }
                // A matching entry without a "value" field still adds an empty map.
                mapList.add(map);
            });
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {
            closeConn(mongoClient);

        }
        return mapList;
    }

    /**
     * Copies each document into an insertion-ordered map and rewrites _id as its string form,
     * leaving the other values as driver objects.
     */
    private List<Map<String, Object>> documentsToMaps(MongoIterable<Document> documents) {
        List<Map<String, Object>> list = new ArrayList<>();
        documents.forEach(document -> {
            Map<String, Object> map = new LinkedHashMap<>(document);
            document.forEach((key, value) -> {
                if ("_id".equals(key)) {
                    String idValue = value.toString();
                    map.put(key, idValue);
                } else {
                    map.put(key, value);
                }
            });
            list.add(map);
        });

        return list;
    }


    /**
     * 获取当前链接的数据库
     */
    private String getDBName(Map currentInfo) {
        // A missing db_name yields an empty string, which makes the connection URL's path empty.
        Object dbName = currentInfo.get("db_name");
        if (dbName != null) {
            return dbName.toString();
        }
        return "";
    }

    @Override
    public List<Map> getUserInfoList(Map datasourceInfo) {
        List<Map> list = new ArrayList<>();
        MongoClient connection = null;
        try {
            connection = getConnection(datasourceInfo);
            // get list of databases
            MongoClient finalConnection = connection;
            connection.listDatabaseNames().forEach(dbName -> {
                // Databases without a "users" collection add nothing, because the find simply
                // returns no documents.
                MongoCollection<Document> users = finalConnection.getDatabase(dbName).getCollection("users");
                MongoCursor cursor = users.find().iterator();
                while (cursor.hasNext()) {
                    final Document doc = (Document) cursor.next();
                    Map<String, String> map = new HashMap<>();
                    map.put("name", doc.toJson());
                    list.add(map);
                }
            });

        } catch (Exception e) {
            // Unlike the other methods, failures here surface unchecked, wrapping the original
            // exception.
            throw new RuntimeException(e);
        } finally {
            closeConn(connection);
        }
        return list;
    }
}
