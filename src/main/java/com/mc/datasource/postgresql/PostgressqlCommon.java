/*
 * Holds PostgreSQL catalog queries as format templates, plus helpers that build random literal
 * text for PostgreSQL money, geometric, interval and range types. A caller fills each SQL template
 * with String.format in the order its slots appear. No %s slot is wrapped in quotes, so string
 * values must arrive already quoted, such as 'public'. Several queries come in pairs for different
 * server catalog layouts (V9_X, V10_UP/DOWN, _9, B10, NOT_INFORMATION_SCHEMA), and one of each
 * pair suits a given server. The random helpers share no state: each creates its own Random and
 * returns a new string.
 */
package com.mc.datasource.postgresql;

import com.mc.utils.DateUtils;

import java.util.Random;

/**
 * Every member is static, so the class is used without instances and holds no mutable state.
 */
public class PostgressqlCommon {

    /**
     * Prefixes of server version text: a string such as "9.6.2" starts with "9." and "10.5" starts
     * with "10.".
     */
    public final static String PG_CHECK_VERSION_9_X = "9.";
    public final static String PG_CHECK_VERSION_10_X = "10.";
    /**
     * These labels equal column aliases in the queries below: "Name" and "Column Name" in the
     * constraint query, "Index Name" in the index query and "Referenced Column" in the foreign-key
     * query. Renaming one here without renaming the alias breaks the match. The constraint query
     * emits one row per constrained column, so a primary key on (a, b) gives two rows. For check
     * constraints it cuts pg_get_constraintdef text from position 7, turning "CHECK (x > 0)" into
     * "(x > 0)".
     */
    public final static String CONSTRAINT_NAME = "Name";
    public final static String COLUMN_NAME = "Column Name";
    public final static String INDEX_NAME = "Index Name";
    /**
     * The foreign-key query joins each local key column with each referenced column through
     * separate ANY tests, so a constraint gives local count times referenced count rows, for
     * example 2 × 2 = 4. Match type and delete and update rules come back as the raw single-letter
     * catalog codes.
     */
    public final static String REFERENCED_COLUMN = "Referenced Column";
    public final static String SOURCE = "Source";
    public final static String FUNCTION_PARAMETERS = "Function parameters";
    public final static String COLUMNS = "Columns";
    public final static String CONSTRAINT = "Constraint";
    public final static String FOREIGN_KEYS = "Foreign Keys";
    public final static String INDEXES = "Indexes";
    public final static String DDL = "DDL";
    public final static String STATISTICS = "Statistics";
    /**
     * Equal to the table_rows and table_size aliases of the statistics query. That query takes
     * five slots: a relation for pg_total_relation_size, then table name, catalog, schema and
     * table name. Its rows come from information_schema.columns, so a five-column table yields
     * five identical rows. table_rows is the planner's reltuples estimate, not a count, and
     * table_size is pg_size_pretty text such as "16 kB".
     */
    public final static String[] TUPLE_STATISTICS = new String[]{"table_rows", "table_size"};


    /**
     * Takes no slot and lists every tablespace name, including the built-in ones.
     */
    public final static String SQL_GET_TABLESPACE = "SELECT spcname FROM pg_tablespace";

    /**
     * Fill order: table name, catalog, schema, then table name again. The name is needed twice
     * because pg_class is matched by relname, while information_schema is filtered by table_name.
     * Each row pairs a column's ordinal position with the table's oid. The constraint, foreign-key
     * and index queries join on exactly that pair, and each repeats this text inline as its
     * baseinfo subquery, so an edit here does not reach them.
     */
    public final static String  SQL_BASECOLUMN= "select " +
            "      pc.relname, " +
            "      pp.nspname, " +
            "      isc.column_name, " +
            "      isc.ordinal_position, " +
            "      pc.oid as oid " +
            "      from " +
            "      information_schema.columns isc " +
            "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "      left join pg_class pc on pc.relname = %s " +
            "      and pp.oid = pc.relnamespace " +
            "      where " +
            "      isc.table_catalog = %s " +
            "      and isc.table_schema = %s " +
            "      and isc.table_name = %s " +
            "      order by " +
            "      isc.ordinal_position";


    /**
     * One slot, the catalog (database) name, read through information_schema.
     */
    public final static String SQL_GET_SCHEMAS = "SELECT schema_name as \"schema_name\" FROM information_schema.schemata where catalog_name = %s order by schema_name";
    /**
     * Takes no slot and lists every namespace in pg_catalog, including system ones such as
     * pg_toast. It aliases nspname to schema_name so its column matches SQL_GET_SCHEMAS.
     */
    public final static String SQL_GET_SCHEMAS_NOT_INFORMATION_SCHEMA = "SELECT nspname as \"schema_name\" FROM pg_catalog.pg_namespace order by schema_name";

    /**
     * Takes no slot and returns every database row, including templates.
     */
    public final static String SQL_GET_DBS = "select datname as \"db_name\" " +
            " FROM pg_catalog.pg_database";


    /**
     * 获取表结构
     */
    public static final String SQL_GETCOLUMNS = " select " +
            " col.column_name, " +
            " col.data_type, " +
            " col.character_maximum_length, " +
            " col.numeric_precision, " +
            "  col.numeric_scale, " +
            "  d.description, " +
            "  col.column_default as \"Default\" " +
            " from " +
            " information_schema.columns col " +
            " left join pg_catalog.pg_namespace pp on col.table_schema = pp.nspname " +
            " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace" +
            " left join pg_description d on " +
            " d.objoid = pc.oid " +
            " and d.objsubid = col.ordinal_position " +
            " where " +
            " col.table_schema = %s " +
            " and col.table_name = %s " +
            " and table_catalog = %s order by " +
            " col.ordinal_position; ";

    /**
     * The slot order is schema, then catalog, which is the reverse of most templates here. It
     * covers every table in the schema: pg_class is joined by each row's own table_name rather
     * than by a slot. There is no ORDER BY, so rows of different tables may interleave.
     */
    public static final String SQL_SIMPLY_GETCOLUMNS = " select "+
            " col.table_name, "+
            " col.column_name, "+
            " col.data_type, "+
            " col.character_maximum_length, "+
            " col.numeric_precision, "+
            "  col.numeric_scale, "+
            "  d.description "+
            " from "+
            " information_schema.columns col "+
            " left join pg_catalog.pg_namespace pp on col.table_schema = pp.nspname " +
            " left join pg_class pc on pp.oid = pc.relnamespace and pc.relname = col.table_name" +
            " left join pg_description d on "+
            " d.objoid = pc.oid "+
            " and d.objsubid = col.ordinal_position "+
            " where "+
            " col.table_schema = %s "+
            " and table_catalog = %s ";

    /**
     * 旧版本的表属性，不含relispartition等字段
     */
    public static final String SQL_GETTABLE_PROPERTIES_V9_X = " select " +
            "    pgc.relname as \"table_name\", " +
            "    pgc.oid as \"table_object_id\", " +
            "    pgc.reltablespace as \"table_tablespace\", " +
            "    pgu.usename as \"table_owner\", " +
            "    pgc.reloptions as \"table_extra_options\", " +
            "    pgd.description as \"table_comment\" " +
            "  from " +
            "    pg_user pgu " +
            "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner " +
            "  left join pg_catalog.pg_namespace pgn on pgc.relnamespace = pgn.oid " +
            "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 " +
            "  where " +
            "    pgc.relname = %s " +
            "  and pgn.nspname = %s ";


    /**
     * Slots: table name, then schema name. Because relname is unique within a namespace, at most
     * one row comes back. The inner join to pg_user keeps a relation only when its owner appears
     * in pg_user. pg_get_partkeydef yields NULL for a table that is not partitioned. The V9_X
     * variant lacks the row-security, partition-flag and partition-key columns, so those aliases
     * are absent from its result.
     */
    public final static String SQL_GETTABLE_PROPERTIES = " select " +
            "    pgc.relname as \"table_name\", " +
            "    pgc.oid as \"table_object_id\", " +
            "    pgc.reltablespace  as \"table_tablespace\", " +
            "    pgu.usename as \"table_owner\", " +
            "    pgc.relrowsecurity as \"table_has_row_level_security\", " +
            "    pgc.relispartition as \"table_partitions\", " +
            "    pgc.reloptions as \"table_extra_options\", " +
            "    pg_get_partkeydef(pgc.oid) as \"table_partition_by\", " +
            "  pgd.description as \"table_comment\" " +
            "  from " +
            "    pg_user pgu " +
            "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner " +
            " left join pg_catalog.pg_namespace  pgn on pgc.relnamespace = pgn.oid " +
            "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 " +
            "  where " +
            "    pgc.relname = %s " +
            "  and pgn.nspname = %s ";


    /**
     * Same slots and joins as the table query. objsubid = 0 picks the comment on the view itself,
     * not a comment on one of its columns.
     */
    public final static String SQL_GETVIEW_PROPERTIES = " "+
            " select " +
            "    pgc.relname as \"view_name\", " +
            "    pgc.oid as \"view_object_id\", " +
            "    pgu.usename as \"view_owner\", " +
            "    pgc.reloptions as \"view_extra_options\", " +
            "  pgd.description as \"view_comment\" " +
            "  from " +
            "    pg_user pgu " +
            "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner " +
            " left join pg_catalog.pg_namespace  pgn on pgc.relnamespace = pgn.oid " +
            "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 " +
            "  where " +
            "    pgc.relname = %s " +
            "  and pgn.nspname = %s ";


    /**
     * 获取物化视图 属性
     */
    public final static String SQL_GETMATERIALIZED_VIEW_PROPERTIES = " select " +
            " pgm.matviewname as \"mview_name\", " +
            " pgc.oid as \"mview_object_id\", " +
            " case pgc.reltablespace when 0 then 'pg_default' else 'pg_global' end as \"mview_tablespace\", " +
            " pgm.matviewowner as \"posgres_mview_owner\", " +
            " pgc.reloptions as \"mview_extra_options\", " +
            "  pgd.description as \"view_comment\" " +
            " from " +
            " pg_matviews pgm " +
            " inner join pg_class pgc on pgm.matviewname = pgc.relname " +
            " inner join pg_namespace pgn on pgn.\"oid\" = pgc.relnamespace and pgm.schemaname = pgn.nspname " +
            " left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 " +
            " where " +
            " pgm.matviewname = %s " +
            " and pgm.schemaname = %s ";

    /**
     * 获取方法 属性
     */
    public final static String SQL_GETFUNC_PROPERTIES = "select " +
            "  pgp.proname as \"procedure_name\", " +
            "  pgp.oid as \"procedure_object_id\", " +
            "  pgd.description as \"procedure_comment\" " +
            " from " +
            "  pg_proc pgp " +
            " left join pg_namespace pgn on pgn.oid = pgp.pronamespace " +
            " left join pg_description pgd on pgd.objoid = pgp.oid and pgd.objsubid = 0 " +
            " where " +
            "  pgp.proname = %s " +
            " and pgn.nspname = %s ";

    /**
     * 生成视图DDL语法
     */
    public static final String GENERATE_VIEW_DDL = "SELECT definition FROM pg_views WHERE schemaname = %s AND viewname = %s";


    /**
     * 生成物化视图DDL语句
     */
    public static final String GENERATE_MATERIALIZED_DDL = " SELECT " +
            " definition AS matview_ddl " +
            " FROM " +
            " pg_class " +
            " JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid " +
            " AND attnum > 0 " +
            " JOIN pg_namespace ON pg_namespace.oid = pg_class.relnamespace " +
            " LEFT JOIN pg_matviews ON pg_matviews.matviewname = pg_class.relname " +
            " AND pg_matviews.schemaname = pg_namespace.nspname " +
            " WHERE " +
            " pg_class.relkind = 'm' " +
            " AND pg_namespace.nspname = %s " +
            " AND pg_matviews.matviewname = %s " +
            " GROUP BY relname, definition;";


    /**
     * Slots: schema first, then function name, the reverse of the property queries. A name shared
     * by overloads returns one row per overload. The namespace subquery yields at most one oid
     * because nspname is unique.
     */
    public static final String GENERATE_FUNCTION_DDL = "SELECT pg_get_functiondef ( oid ) FROM pg_proc WHERE pronamespace = ( SELECT pgn.oid FROM pg_catalog.pg_namespace pgn LEFT JOIN pg_user pgu ON pgn.nspowner = pgu.usesysid WHERE pgn.nspname = %s ) AND proname = %s ";


    /**
     * Slots: catalog, then schema. Only 'BASE TABLE' rows are kept, so views and foreign tables
     * are left out.
     */
    public static final String GENERATE_TABLE = " select " +
            " table_name " +
            " from " +
            " information_schema.\"tables\" t " +
            " where " +
            " table_catalog = %s " +
            " and table_schema = %s " +
            " and table_type = 'BASE TABLE' ORDER BY " +
            " table_name";

    /**
     * Takes the schema only. tablename is aliased to table_name so readers of GENERATE_TABLE can
     * read this result the same way.
     */
    public static final String GENERATE_TABLE_NOT_INFORMATION_SCHEMA = " select tablename as \"table_name\" FROM pg_catalog.pg_tables WHERE schemaname = %s order by tablename";

    /**
     * Same slots as GENERATE_TABLE, but it keeps rows whose table_type is 'VIEW'.
     */
    public static final String GENERATE_VIEW = " select " +
            " table_name " +
            " from " +
            " information_schema.\"tables\" t " +
            " where " +
            " table_catalog = %s " +
            " and table_schema = %s " +
            " and table_type = 'VIEW' ORDER BY " +
            " table_name";


    /**
     * viewname is aliased to table_name so its column matches GENERATE_VIEW.
     */
    public static final String GENERATE_VIEW_NOT_INFORMATION_SCHEMA = " select viewname as \"table_name\" FROM pg_catalog.pg_views WHERE schemaname = %s order by viewname";

    /**
     * One slot, the schema. The column comes back as matviewname, without an alias. Within the
     * materialized-view DDL query, the join to pg_attribute repeats a view once per column, and
     * GROUP BY relname, definition folds those rows back into one. In the materialized-view
     * property query, reltablespace 0 is shown as 'pg_default' and any other value as 'pg_global'.
     */
    public static final String GENERATE_M_VIEW = "select " +
            " matviewname" +
            " from " +
            " pg_matviews" +
            " where " +
            " schemaname =  %s order by matviewname";

    /**
     * Slots: schema, then a quoted prokind code such as 'f' or 'p', so only one routine kind is
     * listed. This works only on catalogs that have pg_proc.prokind.
     */
    public static final String GENERATE_FUNC = " select " +
            " pg_proc.proname " +
            " from " +
            " pg_proc " +
            " where " +
            " pronamespace = ( " +
            " select " +
            " pg_namespace.oid " +
            " from " +
            " pg_namespace " +
            " where " +
            " nspname =  %s ) and prokind = %s order by pg_proc.proname";

    /**
     * No kind filter, so functions, procedures and aggregates all appear. Overloads repeat the
     * same name.
     */
    public static final String GENERATE_FUNC_B10 = " select " +
            " pg_proc.proname " +
            " from " +
            " pg_proc " +
            " where " +
            " pronamespace = ( " +
            " select " +
            " pg_namespace.oid " +
            " from " +
            " pg_namespace " +
            " where " +
            " nspname =  %s ) order by pg_proc.proname";


    /**
     * 字段属性
     */
    public static final String GET_TABLE_COLUMN = " select " +
            "  isc.ordinal_position as \"#\", " +
            " isc.column_name as \"Column Name\", " +
            " isc.data_type as \"Data Type\", " +
            " isc.character_maximum_length,\n isc.numeric_precision,\n isc.numeric_scale, isc.is_identity as \"Identity\", " +
            " isc.collation_name as \"Collation\", " +
            " isc.is_nullable as \"Is Null\", " +
            " isc.column_default as \"Default\", " +
            " d.description as \"Comment\" " +
            " from " +
            "  information_schema.columns isc " +
            " left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname" +
            " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace " +
            " left join pg_description d on " +
            " d.objoid = pc.oid" +
            " and d.objsubid = isc.ordinal_position " +
            " where table_catalog = %s " +
            " and  table_schema = %s " +
            " and table_name = %s " +
            " order by isc.ordinal_position";


    //table constraint
    public final static String GET_TABLE_CONSTRAINT = "select " +
            "     c.conname as \"Name\", " +
            "     baseinfo.column_name AS \"Column Name\", " +
            "     baseinfo.relname as \"Owner\", " +
            "     case upper(c.contype) " +
            "        when 'C' then 'CHECK' " +
            "        when 'F' then 'FOREIGN KEY' " +
            "        when 'P' then 'PRIMARY KEY' " +
            "        when 'U' then 'UNIQUE KEY' " +
            "        when 'T' then 'TRIGGER' " +
            "        when 'X' then 'EXCLUSIVE' " +
            "        else null " +
            "     end as \"Type\", " +
            "     case " +
            "        when c.contype = 'c' then \"substring\"(pg_get_constraintdef(c.oid), " +
            "        7) " +
            "        else null " +
            "     end as \"Expression\", " +
            "        d.description as \"Comment\" " +
            "      from " +
            "     pg_catalog.pg_constraint c " +
            "     inner join     " +
            "( select " +
            "      pc.relname, " +
            "      pp.nspname, " +
            "      isc.column_name, " +
            "      isc.ordinal_position, " +
            "      pc.oid as oid " +
            "      from " +
            "      information_schema.columns isc " +
            "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "      left join pg_class pc on pc.relname = %s " +
            "      and pp.oid = pc.relnamespace " +
            "      where " +
            "      isc.table_catalog = %s " +
            "      and isc.table_schema = %s " +
            "      and isc.table_name = %s " +
            "      order by " +
            "      isc.ordinal_position ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey)   " +
            " left outer join pg_catalog.pg_description d on d.objoid = c.oid " +
            "  order by   " +
            " c.oid";


    //table foreign key
    public final static String GET_TABLE_FOREIGNKEY = "select " +
            "     c.conname as \"Name\", " +
            "     baseinfo.relname as \"Owner\", " +
            "     case " +
            "        upper(c.contype) when 'C' then 'CHECK' " +
            "        when 'F' then 'FOREIGN KEY' " +
            "        when 'P' then 'PRIMARY KEY' " +
            "        when 'U' then 'UNIQUE KEY' " +
            "        when 'T' then 'TRIGGER' " +
            "        when 'X' then 'EXCLUSIVE' " +
            "        else null " +
            "     end as \"Type\", " +
            "     baseinfo.column_name as \"ForeignKey Column\", " +
            "     af.attname as \"Referenced Column\", " +
            "     (select relname from pg_class where oid = c.confrelid) as \"Associated Entity\", " +
            "     c.confmatchtype as \"Match Type\", " +
            "     c.confdeltype as \"Delete Rule\", " +
            "     c.confupdtype as \"Update Rule\", " +
            "     d.description as \"Comment\" " +
            "     from " +
            "     pg_catalog.pg_constraint c " +
            "     inner join     " +
            "( select " +
            "      pc.relname, " +
            "      pp.nspname, " +
            "      isc.column_name, " +
            "      isc.ordinal_position, " +
            "      pc.oid as oid " +
            "      from " +
            "      information_schema.columns isc " +
            "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "      left join pg_class pc on pc.relname = %s " +
            "      and pp.oid = pc.relnamespace " +
            "      where " +
            "      isc.table_catalog = %s " +
            "      and isc.table_schema = %s " +
            "      and isc.table_name = %s " +
            "      order by " +
            "      isc.ordinal_position ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey)   " +
            " left outer join pg_catalog.pg_description d on d.objoid = c.oid " +
            "  inner join pg_attribute af ON af.attnum = ANY(c.confkey) AND af.attrelid = c.confrelid " +
            "  where " +
            "     c.contype = 'f' " +
            "     order by   " +
            " c.oid";


    /**
     * Slots: relation name, then a schema oid, such as the schemaID from GET_SCHEMA_INFO.
     */
    public static final String GET_OBJECT_INFO_BY_RELNAME = "   select " +
            "   oid as \"objectID\", " +
            "   relname as \"objectName\", " +
            "   relnamespace as \"schemaID\" " +
            "  from " +
            "   pg_class " +
            "  where " +
            "   relname = %s " +
            "  and relnamespace = %s ";


    /**
     * Same output aliases as the by-name lookup, but keyed by relation oid plus schema oid.
     */
    public static final String GET_OBJECT_INFO_BY_OID = "   select " +
            "   oid as \"objectID\", " +
            "   relname as \"objectName\", " +
            "   relnamespace as \"schemaID\" " +
            "  from " +
            "   pg_class " +
            "  where " +
            "   oid = %s " +
            "  and relnamespace = %s ";



    /**
     * Maps a schema name to its oid under the alias schemaID. That value fits the namespace slot
     * of the two object lookups and of the primary-key query.
     */
    public static final String GET_SCHEMA_INFO = "    select " +
            "     pgn.\"oid\"  as \"schemaID\" " +
            "    from pg_catalog.pg_namespace pgn left join " +
            "    pg_user pgu on  pgn.nspowner = pgu.usesysid " +
            "    where " +
            "    pgn.nspname = %s";


    /**
     * Slots: table name, catalog, schema, table name. It gives one row per index column that is a
     * plain column; an expression entry in indkey is 0 and matches no ordinal. Access Method and
     * Tablespace are raw oids, and Rel Size is in bytes.
     */
    public static final String GET_TABLE_INDEX = "   select " +
            "     c.relname as \"Index Name\", " +
            "     baseinfo.relname as \"Table\", " +
            "     baseinfo.column_name AS \"Column Name\", " +
            "     i.indisunique as \"Unique\", " +
            "     pg_catalog.pg_relation_size(i.indexrelid) as \"Rel Size\" , " +
            "     c.relam as \"Access Method\", " +
            "     c.reltablespace as \"Tablespace\" , " +
            "    dsc.description as \"Comment\" " +
            "     from " +
            "     pg_catalog.pg_index i " +
            "     inner join pg_catalog.pg_class c on " +
            "     c.oid = i.indexrelid " +
            "     inner join     " +
            "( select " +
            "      pc.relname, " +
            "      pp.nspname, " +
            "      isc.column_name, " +
            "      isc.ordinal_position, " +
            "      pc.oid as oid " +
            "      from " +
            "      information_schema.columns isc " +
            "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "      left join pg_class pc on pc.relname = %s " +
            "      and pp.oid = pc.relnamespace " +
            "      where " +
            "      isc.table_catalog = %s " +
            "      and isc.table_schema = %s " +
            "      and isc.table_name = %s " +
            "      order by " +
            "      isc.ordinal_position ) as  baseinfo on i.indrelid = baseinfo.oid AND baseinfo.ordinal_position = any(i.indkey)   " +
            " left join pg_catalog.pg_description dsc on " +
            "     i.indexrelid = dsc.objoid " +
            "    order by    " +
            "baseinfo.relname";


    /**
     * A relation name, then an integer limit. %d needs an Integer or Long argument, so passing the
     * limit as a String throws IllegalFormatConversionException.
     */
    public final static String GET_SAMPLE_DATA_SQL = " SELECT " +
            " *  from " +
            " %s " +
            " limit " +
            " %d";

    /**
     * The second slot takes the condition text without the WHERE keyword, which the template
     * already supplies.
     */
    public final static String GET_SAMPLE_DATA_SQL_WHERE = " SELECT " +
            " *  from " +
            " %s " +
            " where %s limit " +
            " %d";

    /**
     * Slots: table oid, then schema oid. It returns one row per primary-key column, with the
     * constraint name repeated on each row.
     */
    public static final String GET_TABLE_PRIMARY_COLUMNS_SQL = "select " +
            "  pg_attribute.attname \"column_name\", " +
            "  pg_constraint.conname \"pk_name\" " +
            "from " +
            "  pg_constraint " +
            " inner join pg_class on " +
            "  pg_constraint.conrelid = pg_class.oid " +
            " inner join pg_attribute on " +
            "  pg_attribute.attrelid = pg_class.oid " +
            "  and pg_attribute.attnum = any(pg_constraint.conkey) " +
            " inner join pg_type on " +
            "  pg_type.oid = pg_attribute.atttypid" +
            " where " +
            "  pg_class.oid = " +
            " %s " +
            "  and pg_class.relnamespace = %s " +
            "  and pg_constraint.contype = 'p'" ;


    /**
     * Returns the version as text beginning with the major number and a dot, the shape the "9."
     * and "10." prefixes above test for.
     */
    public static final String GET_VERSION = " show server_version ";


    /**
     * Slots: materialized view name, then schema. attnum > 0 drops system columns and attisdropped
     * drops removed ones. format_type uses the type modifier, giving for example "character
     * varying(20)".
     */
    public static final String GET_MVIEW_COLUMNS =  " SELECT " +
            "  a.attname as \"Column Name\", " +
            " a.attnum as \"#\", " +
            " pg_catalog.format_type(a.atttypid,a.atttypmod) as \"Data Type\" , " +
            " a.attnotnull as \"Not Null\" " +
            " from " +
            " pg_attribute a " +
            " join pg_class t on " +
            " a.attrelid = t.oid " +
            " join pg_namespace s on " +
            " t.relnamespace = s.oid " +
            " where " +
            " a.attnum > 0 " +
            " and not a.attisdropped " +
            " and t.relname = %s " +
            " and s.nspname = %s " +
            " order by " +
            " a.attnum ";


    /**
     * Slots: function name, then schema. The two unnest calls in one select list pair argument
     * types with argument names by position. A name shared by overloads contributes the arguments
     * of every overload.
     */
    public static final String GET_PROCEDURE_COLUMNS =  " select" +
            " format_type(unnest(proargtypes), NULL) AS data_type, " +
            " unnest(proargnames) AS proargnames " +
            " from " +
            "  pg_proc pgp, " +
            "  pg_namespace pgn " +
            " where " +
            "  pgp.proname = %s " +
            " and pgn.oid = pgp.pronamespace " +
            " and pgn.nspname = %s ";


    /**
     * Same slot order as SQL_BASECOLUMN. It returns the per-column type, length, precision, scale,
     * nullability, default and comment needed to write column definitions.
     */
    public final static String SQL_DDL = "select " +
            "  isc.column_name, " +
            " isc.data_type, " +
            " isc.character_maximum_length, " +
            " isc.numeric_precision, " +
            " isc.numeric_scale, " +
            " isc.is_nullable, " +
            " isc.column_default, " +
            " d.description as \"comment\" " +
            " from " +
            "  information_schema.columns isc " +
            "  left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "  left join pg_class pc on pc.relname = %s " +
            "  and pp.oid = pc.relnamespace " +
            "  left join pg_description d on d.objoid = pc.oid " +
            "  and d.objsubid = isc.ordinal_position " +
            "  where " +
            "  isc.table_catalog = %s " +
            "  and isc.table_schema = %s " +
            "  and isc.table_name = %s " +
            "  order by " +
            "  isc.ordinal_position";


    /**
     * Slots: table name, then schema. It returns NULL for a table without a partition key.
     */
    public final static String SQL_PARTITION =  " select " +
            "    pg_get_partkeydef(pgc.oid) as \"table_partition_by\" " +
            "  from " +
            "    pg_user pgu, " +
            "     pg_catalog.pg_class pgc " +
            "     join pg_catalog.pg_namespace  pgn on     pgc.relnamespace = pgn.oid " +
            "    where " +
            "    pgu.usesysid  = pgc.relowner " +
            "     and pgc.relname = %s " +
            "  and pgn.nspname = %s ";


    /**
     * A single space.
     */
    public static final String DEFAULT_ARRAY_DELIMITER = " ";


    /**
     * Fully qualified class names kept as strings, so this class needs none of those driver or
     * extension jars at compile time.
     */
    public final static String PG_OBJECT_CLASS = "org.postgresql.util.PGobject";

    public final static String PG_GEOMETRY_CLASS = "org.postgis.PGgeometry";

    public final static String RS_OBJECT_CLASS = "com.amazon.redshift.util.RedshiftObject";

    public final static String EDB_OBJECT_CLASS = "com.edb.util.PGobject";


    /**
     * Builds "$" plus a double from 0.00 to 99.99. The double is printed by its own rules, so 12 +
     * 50/100.0 = 12.5 becomes "$12.5", and 12 + 5/100.0 becomes "$12.05".
     */
    public static String getRandomMoney() {
        Random random = new Random();

        // 生成一个整数部分，范围是 0 到 99
        int integerPart = random.nextInt(100);

        // 生成一个小数部分，范围是 0.00 到 0.99
        int fractionalPart = random.nextInt(100);

        // 拼接整数部分和小数部分，并添加美元符号作为前缀
        double decimal = integerPart + fractionalPart / 100.0;
        return "$" + decimal;
    }

    public static String getRandomCircle() {
        // 生成指定范围内的随机整数
        Random random = new Random();
        // Circle text "<(x,y),r>", with centre coordinates and radius each from 0 to 99; a radius
        // of 0 is possible.
        return "<(" + random.nextInt(100) + "," + random.nextInt(100) + ")," + random.nextInt(100) + ">";
    }

    public static String getRandomPoint() {
        // 生成指定范围内的随机整数
        Random random = new Random();
        // Point text "(x,y)", with each coordinate from 0 to 99.
        return "(" + random.nextInt(100) + "," + random.nextInt(100) + ")";
    }

    public static String getRandomLine() {
        // 生成指定范围内的随机整数
        Random random = new Random();
        // Coefficients of the line text {A,B,C}, meaning Ax + By + C = 0, each from 0 to 99.
        int A = random.nextInt(100);
        int B = random.nextInt(100);
        int C = random.nextInt(100);
        // 避免 A 和 B 同时为零
        if (A == 0 && B == 0) {
            A = 1;
        }
        return "{" + A + "," + B + "," + C + "}";
    }


    public static String getRandomPolygon() {

        // 格式字符串
        String format = "((%d,%d),(%d,%d),(%d,%d))";

        // 生成随机的坐标点
        Random random = new Random();
        // Three vertices each from 0 to 99. They may coincide or be collinear, since nothing
        // checks them.
        int x1 = random.nextInt(100);
        int y1 = random.nextInt(100);
        int x2 = random.nextInt(100);
        int y2 = random.nextInt(100);
        int x3 = random.nextInt(100);
        int y3 = random.nextInt(100);

        // 格式化结果
        return String.format(format, x1, y1, x2, y2, x3, y3);
    }

    public static String getRandomLseg() {
        // 格式字符串
        String format = "[(%d,%d),(%d,%d)]";

        // 生成随机的线段端点坐标
        Random random = new Random();
        int x1 = random.nextInt(100);
        int y1 = random.nextInt(100);
        int x2 = random.nextInt(100);
        int y2 = random.nextInt(100);

        // 格式化结果
        return String.format(format, x1, y1, x2, y2);
    }

    public static String getRandomBox() {
        // 格式字符串
        String format = "(%d,%d),(%d,%d)";

        // 生成随机的矩形坐标点
        Random random = new Random();
        int x1 = random.nextInt(100);
        int y1 = random.nextInt(100);
        int x2 = random.nextInt(100);
        int y2 = random.nextInt(100);

        // 格式化结果
        return String.format(format, x1, y1, x2, y2);
    }

    public static String getRandomPath() {
        // 格式字符串
        String format = "[(%d,%d),(%d,%d),(%d,%d)]";

        // 生成随机的点坐标
        Random random = new Random();
        int x1 = random.nextInt(100);
        int y1 = random.nextInt(100);
        int x2 = random.nextInt(100);
        int y2 = random.nextInt(100);
        int x3 = random.nextInt(100);
        int y3 = random.nextInt(100);

        // 格式化结果
        return String.format(format, x1, y1, x2, y2, x3, y3);
    }

    public static String getRandomInterval() {
        // 格式字符串
        String format = "%d day %d:%d:%d";

        // 生成随机的天数、小时、分钟和秒
        Random random = new Random();
        // nextInt(30) yields 0 to 29, and 0 is raised to 1, so days run from 1 to 29.
        int days = random.nextInt(30); // 随机天数
        days = days == 0 ? 1 : days;
        int hours = random.nextInt(24); // 随机小时
        int minutes = random.nextInt(60); // 随机分钟
        int seconds = random.nextInt(60); // 随机秒

        // 格式化结果
        return String.format(format, days, hours, minutes, seconds);
    }

    public static String getRandomInt2range() {
        // 格式字符串
        String format = "[%d,%d)";

        // 生成随机的整数起始和结束位置
        Random random = new Random();
        // nextInt(32767) yields 0 to 32766, which fits smallint.
        int start = random.nextInt(32767);
        int end = random.nextInt(32767);
        // Equal bounds are kept, and "[5,5)" is an empty range in PostgreSQL.
        if (start > end) {
            // XOR swap of the two locals: start 5, end 3 gives start 6, then end 6^3 = 5, then
            // start 6^5 = 3.
            start ^= end;
            end = start ^ end;
            start ^= end;
        }

        // 格式化结果
        return String.format(format, start, end);
    }

    public static String getRandomInt4range() {
        // 格式字符串
        String format = "[%d,%d)";

        // 生成随机的整数起始和结束位置
        Random random = new Random();
        // Bounds run from 0 to Integer.MAX_VALUE − 1, so this range is never negative, unlike the
        // int8 one.
        int start = random.nextInt(Integer.MAX_VALUE);
        int end = random.nextInt(Integer.MAX_VALUE);
        if (start > end) {
            start ^= end;
            end = start ^ end;
            start ^= end;
        }
        // 格式化结果
        return String.format(format, start, end);
    }

    public static String getRandomInt8range() {
        // 格式字符串
        String format = "[%d,%d)";

        // 生成随机的整数起始和结束位置
        Random random = new Random();
        // nextLong covers the whole long range, including negatives, and the swap below orders
        // them the same way as in the int2 case.
        long start = random.nextLong();
        long end = random.nextLong();
        if (start > end) {
            start ^= end;
            end = start ^ end;
            start ^= end;
        }
        // 格式化结果
        return String.format(format, start, end);
    }

    public static String getRandomNumRange() {
        // 格式字符串
        String format = "[%f,%f)";

        // 生成随机的浮点数范围
        Random random = new Random();
        // nextFloat is in [0, 1), so each bound is in [0, 10). %f prints six decimals, so 3.5
        // becomes "3.500000".
        float start = random.nextFloat() * 10.0f; // 生成0到1之间的随机浮点数乘以10
        float end = random.nextFloat() * 10.0f;
        if (start > end) {
            // 交换范围以确保start小于end
            float temp = start;
            start = end;
            end = temp;
        }

        // 格式化结果
        return String.format(format, start, end);
    }

    public static String getRandomTsRange() {
        // 格式字符串
        String format = "[%s,%s)";
        // Both timestamps use the same fixed-width pattern, with fields from year down to second.
        // That makes text order match time order, so the string compare below orders them
        // correctly.
        String start = DateUtils.generateRandomDateTime(2000, 2050, "yyyy-MM-dd HH:mm:ss");
        String end = DateUtils.generateRandomDateTime(2000, 2050, "yyyy-MM-dd HH:mm:ss");
        if (start.compareToIgnoreCase(end) > 0) {
            // 交换范围以确保start小于end
            String temp = start;
            start = end;
            end = temp;
        }

        // 格式化结果
        return String.format(format, start, end);
    }


    /**
     * 获取表统计信息
     */
    public final static String SQL_GETTABLE_STATISTICS = "select " +
            "      pc.relname as \"table_name\", " +
            "      pc.reltuples as \"table_rows\", " +
            "      pg_size_pretty(pg_total_relation_size(%s)) as \"table_size\" " +
            "      from " +
            "      information_schema.columns isc " +
            "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname " +
            "      left join pg_class pc on pc.relname = %s " +
            "      and pp.oid = pc.relnamespace " +
            "      where " +
            "      isc.table_catalog = %s " +
            "      and isc.table_schema = %s " +
            "      and isc.table_name = %s " +
            "      order by " +
            "      isc.ordinal_position";


    /**
     * One slot, the database name, quoted. pid <> pg_backend_pid() spares the session that runs
     * this statement, and the result has one boolean row per signalled backend.
     */
    public final static String KILL_PID = "SELECT pg_terminate_backend(pg_stat_activity.pid) FROM pg_stat_activity WHERE datname=%s AND pid<>pg_backend_pid();";

    /**
     * Same as KILL_PID, but for the pg_stat_activity layout whose process column is procpid.
     */
    public final static String KILL_PID_9 = "SELECT pg_terminate_backend(pg_stat_activity.procpid) FROM pg_stat_activity WHERE datname=%s AND procpid<>pg_backend_pid();";

    public final static String SQL_USERS ="SELECT usename, usesysid, usecreatedb, usesuper FROM pg_user";

    /**
     * Its aliases match SQL_PROCESSLIST_V10_DOWN, so both results can be read with the same column
     * names.
     */
    public final static String SQL_PROCESSLIST_V10_UP = "SELECT pid as \"pid\", usename as \"usename\", datname as \"datname\", state as \"state\", query_start as \"query_start\", query as \"query\" FROM pg_stat_activity order by pid;";

    /**
     * The older layout has no state column, so the boolean waiting is mapped: false becomes
     * 'idle', anything else 'waiting'. current_query is aliased to query to match the newer
     * result.
     */
    public final static String SQL_PROCESSLIST_V10_DOWN = "SELECT procpid as \"pid\", usename as \"usename\", datname as \"datname\", case waiting when 'f' then 'idle' else 'waiting' end as \"state\", query_start as \"query_start\", current_query as \"query\" FROM pg_stat_activity order by procpid;";


    /**
     * DISTINCT folds rows that repeat the same pid, mode and lock type, which happens when one
     * backend holds several locks of one kind.
     */
    public final static String SQL_LOCKS_10V_UP =  "SELECT\n" +
            "    distinct pg_locks.pid,\n" +
            "    pg_stat_activity.datname,\n" +
            "    pg_stat_activity.usename,\n" +
            "    pg_stat_activity.query,\n" +
            "    pg_stat_activity.query_start,\n" +
            "    pg_locks.mode,\n" +
            "    pg_locks.locktype\n" +
            "FROM pg_stat_activity\n" +
            "JOIN pg_locks ON pg_stat_activity.pid = pg_locks.pid";

    /**
     * Joins through procpid and aliases current_query to query, so its columns match
     * SQL_LOCKS_10V_UP.
     */
    public final static String SQL_LOCKS_10V_DOWN =  "SELECT\n" +
            "    distinct pg_locks.pid,\n" +
            "    pg_stat_activity.datname,\n" +
            "    pg_stat_activity.usename,\n" +
            "    pg_stat_activity.current_query as \"query\",\n" +
            "    pg_stat_activity.query_start,\n" +
            "    pg_locks.mode,\n" +
            "    pg_locks.locktype\n" +
            "FROM pg_stat_activity\n" +
            "JOIN pg_locks ON pg_stat_activity.procpid = pg_locks.pid;";


}
