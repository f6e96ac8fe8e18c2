/*
 * Maps each supported relational database type key to its JDBC driver class, default driver jar,
 * short name and driver version. The static ...ByType lookups scan values() in declaration order
 * and compare the stored type with equalsIgnoreCase. They return the matching field, or an empty
 * string when nothing matches, including for a null argument. setDriverClassByType and
 * setDriverVersion write into the enum constants themselves, so every later lookup and getter
 * using the same loaded class sees the change.
 */
package com.mc.datasource;

/**
 * 数据库枚举类
 */
public enum JdbcDriverClassEnum {
    MYSQL("mysql", "com.mysql.cj.jdbc.Driver", "mysql-connector-java-8.0.18.jar", "mysql", "8.0.18"),
    ORACLE("oracle", "oracle.jdbc.driver.OracleDriver", "ojdbc8-19.3.0.0.jar", "ojdbc8", "19.3.0.0"),
    POSTGRESQL("postgresql", "org.postgresql.Driver", "postgresql-42.2.25.jar", "postgresql", "42.2.25"),
    HIVE2("hive", "org.apache.hive.jdbc.HiveDriver", "hive-jdbc-2.1.1.jar", "hive", "2.1.1"),
    /**
     * MRS uses the same driver class as HIVE2, so the two differ only in default jar, short name
     * and version.
     */
    MRS("mrs", "org.apache.hive.jdbc.HiveDriver", "hive-jdbc-3.1.0-hw-ei-310003.jar", "mrs", "3.1.0"),
    IMPALA("impala", "com.cloudera.impala.jdbc.Driver", "ImpalaJDBC42.jar", "ImpalaJDBC", "42"),
    SQLSERVER("sqlserver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "mssql-jdbc-9.2.1.jre8.jar", "mssql-jdbc", "9.2.1"),
    /**
     * The empty version makes getDriverVersionByType("saphana") return "", the same value an
     * unknown type yields, so callers cannot tell the two cases apart by the result.
     */
    SAPHANA("saphana", "com.sap.db.jdbc.Driver", "ngdbc-2.11.17.jar", "ngdbc", ""),
    SQLITE("sqlite", "org.sqlite.JDBC", "sqlite-jdbc-3.39.3.0.jar", "sqlite", "3.39.3.0"),
    DM("dm", "dm.jdbc.driver.DmDriver", "Dm7JdbcDriver18.jar" ,"Dm7JdbcDriver","dm7_18"),
    KingBASE("kingbase","com.kingbase8.Driver","kingbase8-8.6.0.jar","kingbase8","8.6.0"),
    OCEANBASE("oceanbase", "com.oceanbase.jdbc.Driver","oceanbase-client-2.4.1.jar","oceanbase-client","2.4.1"),
    OPENGAUSS("opengauss", "org.opengauss.Driver","opengauss-jdbc-5.0.2.jar","opengauss","5.0.2");



    /**
     * Lookup key; all thirteen values are distinct, so at most one constant matches a given type.
     */
    private String type;
    /**
     * Not final: setDriverClassByType can replace it after the enum is loaded.
     */
    private String driverClass;
    private String defaultJar;
    private String simpleName;
    private String driverVersion;

    private JdbcDriverClassEnum(String type, String driverClass, String defaultJar, String simpleName, String driverVersion) {
        this.setType(type);
        this.setDriverClass(driverClass);
        this.setDefaultJar(defaultJar);
        this.setSimpleName(simpleName);
        this.setDriverVersion(driverVersion);
    }


    /**
     * Example: "MySQL" matches MYSQL and returns "mysql"; "mongo" matches nothing and returns "".
     */
    public static String getSimpleNameByType(String type){

        JdbcDriverClassEnum[] enums = JdbcDriverClassEnum.values();
        String driverType = "";
        for (JdbcDriverClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.simpleName;
                break;
            }
        }
        return driverType;
    }

    public static String getDefaultJarByType(String type){

        JdbcDriverClassEnum[] enums = JdbcDriverClassEnum.values();
        String driverType = "";
        for (JdbcDriverClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.defaultJar;
                break;
            }
        }
        return driverType;
    }

    /**
     * Returns the class name currently stored, so the result reflects any earlier
     * setDriverClassByType call.
     */
    public static String getDriverClassByType(String type){

        JdbcDriverClassEnum[] enums = JdbcDriverClassEnum.values();
        String driverType = "";
        for (JdbcDriverClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.driverClass;
                break;
            }
        }
        return driverType;
    }

    /**
     * Without a break it checks every constant, but because type keys are unique it changes at
     * most one; an unknown type changes nothing and reports no error.
     */
    public static void setDriverClassByType(String type, String driver){
        JdbcDriverClassEnum[] enums = JdbcDriverClassEnum.values();
        for (JdbcDriverClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                jdbcDriverClassEnum.driverClass = driver;
            }
        }
    }

    public static String getDriverVersionByType(String type){

        JdbcDriverClassEnum[] enums = JdbcDriverClassEnum.values();
        String driverType = "";
        for (JdbcDriverClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.driverVersion;
                break;
            }
        }
        return driverType;
    }



    public String getDriverClass() {
        return driverClass;
    }

    private void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public String getDefaultJar() {
        return defaultJar;
    }

    private void setDefaultJar(String defaultJar) {
        this.defaultJar = defaultJar;
    }

    public String getSimpleName() {
        return simpleName;
    }

    private void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    /**
     * Unlike the other setters this one is public, so any caller can change the version stored on
     * the shared constant.
     */
    public void setDriverVersion(String driverVersion) {
        this.driverVersion = driverVersion;
    }
}
