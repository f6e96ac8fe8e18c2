/*
 * Opens KingBase JDBC connections by loading the driver class named in the datasource map from a
 * versioned driver jar and building the URL from host, port, database and schema. Every metadata,
 * DDL, session, lock and batch override picks one of two paths through isUsePg, which tests the
 * db_version prefix. One path is the inherited PostgreSQL implementation. The other is the handler
 * that JDBCConnectionDispacher returns for kingbaseV8R3. buildJdbcUrlAndProp adds extra URL
 * parameters and driver properties to a base URL.
 */
package com.mc.datasource.kingbase;

import com.alibaba.fastjson.JSONObject;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.postgresql.PostgreSQLJDBCConnection;
import com.mc.utils.ClassLoaderManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Driver;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * The type key kingbase on this class differs from the kingbaseV8R3 key that the overrides below
 * pass to JDBCConnectionDispacher for older servers.
 */
@DatasourceType(value = "kingbase")
public class KingBaseJDBCConnection extends PostgreSQLJDBCConnection implements JDBCConnectionI {
	private static final Logger log = LoggerFactory.getLogger(KingBaseJDBCConnection.class);

	public KingBaseJDBCConnection() {
	}
	@Override
	public java.sql.Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
		Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
		String jdbcString = realConnStringAndProperties.getLeft();
		Properties jdbcProperties = realConnStringAndProperties.getRight();
		// A missing username or password becomes an empty string rather than null, because
		// Properties rejects null values.
		String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
		String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
		// The URL-step properties become defaults of this new object, so user and password set
		// here override same-named keys there, while getProperty still falls back to the rest.
		Properties properties = new Properties(jdbcProperties);
		properties.put("user", username);
		properties.put("password", password);
		// A blank or absent select_version falls back to the default driver version of the
		// KingBASE enum entry.
		String selectVersion = (String) dataSourceInfo.get("select_version");
		if (StringUtils.isBlank(selectVersion)) {
			selectVersion = JdbcDriverClassEnum.KingBASE.getDriverVersion();
		}
		// select_class is required: a missing key makes toString throw NullPointerException before
		// any jar is loaded.
		String selectClass = dataSourceInfo.get("select_class").toString();
		// 通过驱动 jar 的类加载器加载驱动
		ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.KingBASE.getType(), selectVersion);
		// The class is resolved only through the class loader returned for this version's jar;
		// newInstance needs a public no-argument constructor.
		Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
		// 执行连接
		java.sql.Connection conn = driver.connect(jdbcString, properties);
		return conn;
	}

	/**
	 * 拼接 connection 与 properties
	 */
	private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
		String jdbcString = ""; // 实际使用的连接字符串
		String connName = getDBName(dataSourceInfo);

		Object objDBName = getSchemaName(dataSourceInfo);
		String currentSchema = objDBName != null ? objDBName.toString() : "public";
		//特殊字符转码
		try {
			// Form-encoding keeps reserved characters out of the URL structure, e.g. a database
			// named a&b becomes a%26b and a space becomes +; on failure the error is only logged.
			connName = URLEncoder.encode(connName, "utf-8");
			currentSchema = URLEncoder.encode(currentSchema, "utf-8");
		} catch (UnsupportedEncodingException e) {
			log.error("getRealConnStringAndProperties error, errorMessage: ", e);
		}
		// ip and port are required keys; a missing one throws NullPointerException here.
		String ip_port = dataSourceInfo.get("ip").toString() + ":" + dataSourceInfo.get("port").toString();
		jdbcString = "jdbc:" + JdbcDriverClassEnum.KingBASE.getSimpleName() +
				"://" + ip_port + "/" + connName + "?currentSchema=" + currentSchema;
		return getConnProperties(jdbcString, dataSourceInfo);
	}
	@Override
	public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString,Map<String, String> defaultMap, Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
		Properties properties = new Properties();
		StringBuilder connStringBuilder = new StringBuilder();
		//拼接url后缀
		if (connPropertieMap != null){
			connPropertieMap.forEach((key, value) -> {
				if(!StringUtils.isBlank(value)){
					try{
						connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
					}catch (Exception e){
						log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
					}
				}
			});
		}
		// The loop leaves a trailing separator: entries ssl=true and loginTimeout=10 give
		// ssl=true&loginTimeout=10&, trimmed to ssl=true&loginTimeout=10.
		String connStr = connStringBuilder.toString();
		if (connStr.endsWith("&")) {
			connStr = connStr.substring(0, connStr.length() - 1);
		}
		if(!StringUtils.isBlank(connStr)){
			// A URL that already has a query, such as one ending in ?currentSchema=public, gets
			// the parameters after &, otherwise after ?; with no parameters the URL is unchanged.
			if (jdbcString.contains("?")) {
				jdbcString += "&"+ connStr;
			}else {
				jdbcString += "?"+ connStr;
			}
		}
		if (driverPropertieMap != null){
			driverPropertieMap.forEach((key, value) -> {
				if(!StringUtils.isBlank(value)){
					properties.setProperty(key, value);
				}
			});
		}
		return Pair.of(jdbcString, properties);
	}

	@Override
	public String getRealTableSpace(Long numTableSpace) {
		String tableSpace = "sys_default";
		if(numTableSpace != null && !numTableSpace.equals(0L)){
			tableSpace = "sys_global";
		}
		return tableSpace;
	}


	@Override
	public List<String> getDBList(Map datasourceInfo) throws Exception {
		// Each override below splits the same way: when isUsePg is true the inherited PostgreSQL
		// implementation runs, otherwise the same arguments go to the handler registered as
		// kingbaseV8R3.
		if(isUsePg(datasourceInfo)){
			return super.getDBList(datasourceInfo);
		}
		return JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3").getDBList(datasourceInfo);
	}

	@Override
	public List<String> getSchemaList(Map datasourceInfo) throws Exception {
		if(isUsePg(datasourceInfo)){
			return super.getSchemaList(datasourceInfo);
		}
		return JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3").getSchemaList(datasourceInfo);
	}

	@Override
	public Map<String, Object> getPostgreSQLTableInfo(Map dataSourceInfo, String objectId) {
		if(isUsePg(dataSourceInfo)){
			return super.getPostgreSQLTableInfo(dataSourceInfo, objectId);
		}
		// Whatever is registered under kingbaseV8R3 must be a KingBaseV8R3JDBCConnection or
		// subclass, or this cast throws ClassCastException.
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getPostgreSQLTableInfo(dataSourceInfo, objectId);
	}

	@Override
	public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getTableColumsForInfoQuery(dataSourceInfo, objectId, dataType);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getTableColumsForInfoQuery(dataSourceInfo, objectId, dataType);
	}

	@Override
	public Map<String, Object> getPostgreSQLObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getPostgreSQLObjectProperties(dataSourceInfo, objectName, dataType);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getPostgreSQLObjectProperties(dataSourceInfo, objectName, dataType);
	}

	@Override
	public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getObjectDDL(dataSourceInfo, dataType, objectName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getObjectDDL(dataSourceInfo, dataType, objectName);
	}

	@Override
	public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getObjects(dataSourceInfo, dataType);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getObjects(dataSourceInfo, dataType);
	}

	@Override
	public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getObjectAllDetails(dataSourceInfo, dataType, objectName, subtype, isObjectProperty);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getObjectAllDetails(dataSourceInfo, dataType, objectName, subtype, isObjectProperty);
	}

	@Override
	public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getTableColumns(dataSourceInfo,tableName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getTableColumns(dataSourceInfo, tableName);
	}

	@Override
	public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
		// The caller's connection and isClosed flag pass unchanged to whichever implementation is
		// chosen, which decides what happens to the connection.
		if(isUsePg(dataSourceInfo)){
			return super.column2TypeMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).column2TypeMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
	}

	@Override
	public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.column2ObjectMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).column2ObjectMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
	}

	@Override
	public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.tableProperty2objectMap(dataSourceInfo, tableName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).tableProperty2objectMap(dataSourceInfo, tableName);
	}

	@Override
	public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.constraint2ObjectMap(dataSourceInfo, tableName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).constraint2ObjectMap(dataSourceInfo, tableName);
	}

	@Override
	public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.Index2ObjectMap(dataSourceInfo, tableName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).Index2ObjectMap(dataSourceInfo, tableName);
	}

	@Override
	public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getSampleData(dataSourceInfo, tableName, where, countNum, consumer);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getSampleData(dataSourceInfo, tableName, where, countNum, consumer);
	}

	@Override
	public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getTablePrimaryColumnsSQL(dataSourceInfo, objectName);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getTablePrimaryColumnsSQL(dataSourceInfo, objectName);
	}

	@Override
	public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option,Boolean withComment) throws Exception {
		if(isUsePg(dataSourceInfo)){
			return super.getObjectGenerateSql(dataSourceInfo, dbName, schemaName, dataType, objectName, option, withComment);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getObjectGenerateSql(dataSourceInfo, dbName, schemaName, dataType, objectName, option, withComment);
	}

	@Override
	public String getCreateTableDDL(Map dataSourceInfo, Connection connection, String objectId, boolean isClosed) {
		if(isUsePg(dataSourceInfo)){
			return super.getCreateTableDDL(dataSourceInfo, connection, objectId, isClosed);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getCreateTableDDL(dataSourceInfo, connection, objectId, isClosed);
	}

	@Override
	public int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if(requestAttributes != null){
			Object datasourceInfo = requestAttributes.getAttribute("datasourceInfo", RequestAttributes.SCOPE_REQUEST);
			if(datasourceInfo != null && datasourceInfo instanceof Map){
				Map map = (Map) datasourceInfo;
				if(isUsePg(map)){
					return super.executeBatchSQL(connection, lstUpdateSql);
				}
				return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).executeBatchSQL(connection, lstUpdateSql);
			}
		}
		return super.executeBatchSQL(connection, lstUpdateSql);
	}

	@Override
	public List<Map> getUserInfoList(Map datasourceInfo) {
		if(isUsePg(datasourceInfo)){
			return super.getUserInfoList(datasourceInfo);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getUserInfoList(datasourceInfo);
	}

	@Override
	public List<Map> getSessions(Map datasourceInfo) {
		if(isUsePg(datasourceInfo)){
			return super.getSessions(datasourceInfo);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getSessions(datasourceInfo);
	}

	@Override
	public List<Map> getLocks(Map datasourceInfo) {
		if(isUsePg(datasourceInfo)){
			return super.getLocks(datasourceInfo);
		}
		return ((KingBaseV8R3JDBCConnection)JDBCConnectionDispacher.getJDBCConnection("kingbaseV8R3")).getLocks(datasourceInfo);
	}

	/**
	 * Returns true for the PostgreSQL path: a missing db_version counts as true, and only values
	 * starting V008R001, V008R002 or V008R003 give false. E.g. V008R003C002 goes to kingbaseV8R3
	 * while V008R006 stays on PostgreSQL. The value must be a String for the cast.
	 */
	public boolean isUsePg(Map datasourceInfo){
		String db_version = (String) datasourceInfo.get("db_version");
		if(db_version != null){
			return !(db_version.startsWith("V008R003") || db_version.startsWith("V008R002") || db_version.startsWith("V008R001"));
		}
		return true;
	}
}
