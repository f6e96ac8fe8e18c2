/*
 * Holds string constants: detail subtype names, and the "mc_" prefixed command tags that
 * executeCmd recognises, each ending in a colon followed by the target object's name.
 */
package com.mc.datasource.mongodb;

public class MongodbCommon {

    public static final String PRE = "mc_";
    public static final String COLUMNS = "Columns";

    public static final String INDEXES = "Indexes";
    public static final String SOURCE = "Source";

    public static final String CREATE_DATABASE = PRE + "createDatabase:";
    public static final String DROP_DATABASE = PRE + "dropDatabase:";

    public static final String COPY_TABLE_WITH_NO_DATA = PRE + "copyTableWithNoData:";

    public static final String DROP_VIEW = PRE + "dropView:";

    public static final String DROP_FUNC = PRE + "dropFunc:";
}
