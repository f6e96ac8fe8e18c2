package com.mc.datasource.kingbase;

public class KingbaseV8R3Common {

    // column aliases of the table statistics query
    public static final String[] TUPLE_STATISTICS = {"table_rows", "table_size"};
}
