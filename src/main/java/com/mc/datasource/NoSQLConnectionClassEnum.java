/*
 * Maps each supported NoSQL type key to its client class name, default client jar, short name and
 * driver version; only MONGODB is declared. The static ...ByType lookups compare the type with
 * equalsIgnoreCase and return "" when no constant matches. setDriverClassByType replaces
 * clientClass on the shared constant. getDriverClass returns that same field, so both see the
 * change.
 */
package com.mc.datasource;

/**
 * 数据库枚举类
 */
public enum NoSQLConnectionClassEnum {
    /**
     * "mongodb" is the key every lookup compares against, ignoring case.
     */
    MONGODB("mongodb", "com.mongodb.client.MongoClients", "mongodb-driver-sync-4.9.0.jar", "mongodb", "4.9");


    private String type;
    /**
     * Not final; setDriverClassByType overwrites it and getDriverClass reads it.
     */
    private String clientClass;
    private String defaultJar;
    private String simpleName;
    private String driverVersion;

    /**
     * The constructor goes through the setters, several of them private, so fields are filled only
     * here or by the public setters.
     */
    private NoSQLConnectionClassEnum(String type, String clientClass, String defaultJar, String simpleName, String driverVersion) {
        this.setType(type);
        this.setClientClass(clientClass);
        this.setDefaultJar(defaultJar);
        this.setSimpleName(simpleName);
        this.setDriverVersion(driverVersion);
    }


    public static String getSimpleNameByType(String type){

        NoSQLConnectionClassEnum[] enums = NoSQLConnectionClassEnum.values();
        String driverType = "";
        // Example: "MongoDB" matches MONGODB and yields "mongodb"; any other type yields "".
        for (NoSQLConnectionClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.simpleName;
                break;
            }
        }
        return driverType;
    }

    public static String getDefaultJarByType(String type){

        NoSQLConnectionClassEnum[] enums = NoSQLConnectionClassEnum.values();
        String driverType = "";
        for (NoSQLConnectionClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.defaultJar;
                break;
            }
        }
        return driverType;
    }

    /**
     * Returns the clientClass field, the same value getDriverClass gives for that constant.
     */
    public static String getClientClassByType(String type){

        NoSQLConnectionClassEnum[] enums = NoSQLConnectionClassEnum.values();
        String driverType = "";
        for (NoSQLConnectionClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.clientClass;
                break;
            }
        }
        return driverType;
    }

    /**
     * Writes clientClass despite the method name; an unknown type changes nothing and reports no
     * error.
     */
    public static void setDriverClassByType(String type, String driver){
        NoSQLConnectionClassEnum[] enums = NoSQLConnectionClassEnum.values();
        for (NoSQLConnectionClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                jdbcDriverClassEnum.clientClass = driver;
            }
        }
    }

    /**
     * For "mongodb" this returns "4.9" unless setDriverVersion has changed it.
     */
    public static String getDriverVersionByType(String type){

        NoSQLConnectionClassEnum[] enums = NoSQLConnectionClassEnum.values();
        String driverType = "";
        for (NoSQLConnectionClassEnum jdbcDriverClassEnum : enums) {
            if(jdbcDriverClassEnum.type.equalsIgnoreCase(type)){
                driverType = jdbcDriverClassEnum.driverVersion;
                break;
            }
        }
        return driverType;
    }



    /**
     * Named for drivers, but it returns clientClass.
     */
    public String getDriverClass() {
        return clientClass;
    }

    private void setClientClass(String driverClass) {
        this.clientClass = driverClass;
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
     * Public, so any caller can change the version stored on the shared constant.
     */
    public void setDriverVersion(String driverVersion) {
        this.driverVersion = driverVersion;
    }
}
