/*
 * Holds Oracle catalog queries as format strings plus labels for metadata sections, and builds
 * random spatial geometries for a given JDBC connection. The query constants are bare text with %s
 * placeholders, so whatever fills them decides the owner, object name and literal quoting. The
 * geometry path runs from getRandomGis to one of five private builders. Each builder loads the
 * spatial jars on top of the connection's class loader, finds the JGeometry class, calls a static
 * factory and then store by reflection, and returns null after logging if any step throws.
 */
package com.mc.datasource.oracle;

import com.mc.utils.BeanUtils;
import com.mc.utils.ClassLoaderManager;

import java.sql.Connection;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleCommon {
    /**
     * The labels below are plain display strings; NAME, COLUMN and INDEX_NAME match the quoted
     * column aliases "Name", "Column" and "Index Name" produced by the constraint, foreign key,
     * argument and index queries.
     */
    private static final Logger log = LoggerFactory.getLogger(OracleCommon.class);
    public static final String ARGUMENTS = "Arguments";
    public static final String SOURCE = "Source";
    public static final String COLUMNS = "Columns";
    public static final String CONSTRAINT = "Constraint";
    public static final String FOREIGN_KEYS = "Foreign Keys";
    public static final String INDEXES = "Indexes";
    public static final String DDL = "DDL";
    public static final String NAME = "Name";
    public static final String COLUMN = "Column";
    public static final String INDEX_NAME = "Index Name";

    public static final String STATISTICS = "Statistics";
    /**
     * Each entry names a column of the SQL_GETTABLE_STATISTICS result: NUM_ROWS and AVG_ROW_LEN
     * come from all_tables through t.*, and SIZE is the alias given to the segment BYTES.
     */
    public static final String[] TUPLE_STATISTICS = {"NUM_ROWS","AVG_ROW_LEN","SIZE"};

    /**
     * V$VERSION returns one banner row per component, so a reader of this result gets several
     * rows, not one.
     */
    public static final String SQL_GET_VERSION = "SELECT * FROM V$VERSION";
    public static final String SQL_GET_TABLESPACE = "SELECT tablespace_name as \"tablespaceName\" FROM user_tablespaces order by tablespace_name";
    /**
     * The owner placeholder appears twice, so two values must be supplied, both the same quoted
     * owner such as 'APP'. Tables whose names match that owner's materialized views are left out,
     * so mview container tables are listed only through SQL_SELECT_USR_MVIEWS.
     */
    public static final String SQL_SELECT_USR_TABLES = "SELECT table_name AS \"object_name\"  from all_tables  where owner = %s  and table_name not in (select mview_name from all_mviews where owner = %s)  order by  table_name";

    /**
     * The list queries all alias their name column as the quoted "object_name"; the double quotes
     * keep it lower case instead of Oracle folding it to upper case, so one key reads every list.
     */
    public static final String SQL_SELECT_USR_VIEWS = "select view_name as \"object_name\" from all_views where owner= %s order by view_name";

    public static final String SQL_SELECT_USR_MVIEWS = "select mview_name as \"object_name\" from all_mviews where owner= %s order by mview_name";

    public static final String SQL_SELECT_USR_FUNC = "SELECT object_name as \"object_name\" FROM all_objects WHERE owner = %s AND object_type = 'FUNCTION' order by object_name";

    public static final String SQL_SELECT_USR_PROCEDURE = "SELECT object_name as \"object_name\" FROM all_objects WHERE owner = %s AND object_type = 'PROCEDURE' order by object_name";

    /**
     * Database users stand in for schemas here; each username comes back under the key
     * schema_name.
     */
    public static final String SQL_GETDBS = "select username as \"schema_name\" from sys.all_users order by username";

    /**
     * The two placeholders go in as owner then table name, and sit bare where SQL literals belong,
     * so each must already be a quoted literal. Table comments are joined on both name and owner,
     * which keeps same-named tables of other owners out.
     */
    public static final String SQL_GETTABLES_PROPERTIES = " SELECT" +
            "     alt.table_name AS \"table_name\"," +
            "     atc.table_type AS \"table_type\"," +
            "     alt.tablespace_name AS \"table_tablespace\"," +
            "     alt.iot_type AS \"table_iot_type\"," +
            "     atc.comments AS \"table_comment\"," +
            "     alt.iot_name AS \"table_iot_name\"" +
            "     FROM" +
            "     all_tab_comments atc," +
            "     all_tables alt" +
            "    WHERE" +
            "     atc.table_name = alt.table_name" +
            "     AND" +
            "    atc.owner = alt.owner" +
            "  AND" +
            "    atc.owner = %s" +
            "   AND" +
            "    alt.table_name = %s ";

    /**
     * Unlike most queries here, the placeholders run view name first and owner second, so the
     * arguments must be supplied in that order.
     */
    public static final String SQL_GETVIEWS_PROPERTIES = "SELECT " +
            " uv.view_name AS \"view Name\"," +
            "    uv.superview_name AS \"super View\"," +
            "    utc.comments AS \"view_comment\"," +
            "    uv.view_type AS \"view_Type\"," +
            "    uv.type_text AS \"view_type_text\"," +
            "    uv.oid_text AS \"view_oid\"" +
            "    FROM" +
            "    all_views uv," +
            "    all_tab_comments utc" +
            "    WHERE" +
            "    uv.view_name = %s " +
            " AND utc.table_type = 'VIEW'" +
            "    AND uv.view_name = utc.table_name" +
            "    AND uv.OWNER = utc.OWNER" +
            "    AND uv.OWNER =  %s ";

    /**
     * Placeholders run owner then mview name; the inner join to all_mview_comments means a view
     * with no comment row returns no row at all.
     */
    public static final String SQL_GETMATERIALVIEWS_PROPERTIES = "SELECT " +
            " umv.mview_name AS \"mview_name\"," +
            "  umv.container_name AS \"oralce_mview_container\"," +
            "  umc.comments AS \"mview_comment\"," +
            "  umv.updatable AS \"mview_updatable\"," +
            "  umv.rewrite_enabled AS \"mview_rewrite_enable\"," +
            "  umv.rewrite_capability AS \"mview_rewrite_capability\"," +
            "  umv.refresh_mode AS \"mview_refresh_mode\"," +
            "  umv.build_mode AS \"mview_build_modeE\"," +
            "  umv.fast_refreshable AS \"oralce_mview_fast_refreshable\"," +
            "  umv.last_refresh_type AS \"mview_last_refresh_type\"," +
            "  umv.last_refresh_date AS \"mview_refresh_date\"," +
            "  umv.staleness \"mview_staleness\"" +
            "  FROM" +
            "  all_mviews umv," +
            "  all_mview_comments umc" +
            "  WHERE" +
            "  umv.mview_name = umc.mview_name" +
            "  AND" +
            "  umv.owner = umc.owner" +
            "  AND umv.OWNER = %s " +
            " AND umv.mview_name =  %s ";

    /**
     * Returns the function's name and its all_objects status (for example VALID or INVALID);
     * placeholders are owner then name.
     */
    public static final String SQL_GETFUNCTIONS_PROPERTIES = "SELECT" +
            "  object_name AS \"procedure_name\"," +
            "  status AS \"procedure_valid\"" +
            "  FROM" +
            "  all_objects" +
            "  WHERE" +
            "  object_type = 'FUNCTION'" +
            "  AND owner = %s" +
            "  AND object_name = %s ";

    /**
     * Same shape and placeholder order as the function query, filtered to object type PROCEDURE.
     */
    public static final String SQL_GETPROCEDURES_PROPERTIES = "SELECT" +
            "  object_name AS \"procedure_name\"," +
            "  status AS \"procedure_valid\"" +
            "  FROM" +
            "  all_objects" +
            "  WHERE" +
            "  object_type = 'PROCEDURE'" +
            "  AND owner = %s" +
            "  AND object_name =  %s ";

    /**
     * dbms_metadata.get_ddl takes object type, object name and schema in that order, so the three
     * placeholders follow it, e.g. 'TABLE', 'EMP', 'APP'.
     */
    public static final String SQL_GETDDL = "select dbms_metadata.get_ddl(%s, %s, %s) AS \"define\" from dual";

    /**
     * One row per column, ordered by column_id so the result follows the table's declared column
     * order; placeholders are owner then table.
     */
    public static final String SQL_GETTABLE_COLUMNS = "SELECT atc.column_id AS \"#\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , atc.data_length AS \"Data Length\" " +
            ", atc.data_type_mod AS \"Type Mod\", atc.nullable AS \"Is Null\",  atc.data_default AS \"Default\",  acc.comments AS \"Comment\",  " +
            "atc.DATA_PRECISION as \"Data Precision\",  atc.DATA_SCALE as \"Data Scale\" " +
            " FROM " +
            " all_tab_columns atc, all_col_comments acc WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name" +
            " AND atc.owner = %s " +
            " AND atc.table_name = %s " +
            " order by atc.column_id";

    /**
     * Takes only the owner, so it returns columns of every table of that schema at once; the
     * tableName column is what separates them.
     */
    public static final String SQL_SIMPLY_GETCOLUMNS = "SELECT atc.table_name AS \"tableName\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , atc.data_length AS \"Data Length\" " +
            ", acc.comments AS \"Comment\",  " +
            "atc.DATA_PRECISION as \"Data Precision\",  atc.DATA_SCALE as \"Data Scale\" " +
            " FROM " +
            " all_tab_columns atc, all_col_comments acc WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name" +
            " AND atc.owner = %s ";

    /**
     * Foreign keys ('R') are excluded here because SQL_GETTABLE_FOREIGNKEY reports them. The CASE
     * turns C, P and U into readable names and passes any other type code through unchanged. A
     * constraint spanning several columns yields one row per column with the same Name.
     */
    public static final String SQL_GETTABLE_CONSTRAINT = "select " +
            "   ac.constraint_name as \"Name\"," +
            "   acc.column_name as \"Column\"," +
            "   ac.table_name as \"Owner\"," +
            "   case" +
            "     ac.constraint_type" +
            "         when 'C' then 'CHECK'" +
            "     when 'P' then 'PRIMARY KEY'" +
            "     when 'U' then 'UNIQUE KEY'" +
            "     else    ac.constraint_type" +
            "   end as \"Type\"," +
            "       ac.search_condition as \"Condition\"," +
            "       ac.status as \"Status\"" +
            "   from" +
            "       all_constraints ac," +
            "       all_cons_columns acc" +
            "   where" +
            "       ac.owner = acc.owner" +
            "   and ac.constraint_type != 'R'" +
            "   and ac.table_name = acc.table_name" +
            "   and ac.constraint_name = acc.constraint_name" +
            "   and ac.owner  = %s" +
            "   and ac.table_name = %s ";

    /**
     * Starts from the referenced key columns (cl), finds constraints whose r_constraint_name
     * points at them (c), and joins the referencing columns (d), so Ref Table and Ref Object
     * describe the target side and Column the source side.
     */
    public static final String SQL_GETTABLE_FOREIGNKEY = "SELECT " +
            " c.CONSTRAINT_NAME AS \"Name\", d.COLUMN_NAME AS \"Column\", c.TABLE_NAME AS \"Owner\", cl.TABLE_NAME AS \"Ref Table\", " +
            "CASE " +
            " c.CONSTRAINT_TYPE       " +
            " WHEN 'R' THEN 'FOREIGN KEY' " +
            " ELSE " +
            " c.CONSTRAINT_TYPE END AS \"Type\", cl.COLUMN_NAME AS \"Ref Object\", c.delete_rule AS \"On Delete \"," +
            "   c.STATUS AS \"Status\"" +
            " FROM ALL_CONS_COLUMNS cl" +
            "  LEFT JOIN ALL_CONSTRAINTS c ON cl.constraint_name = c.r_constraint_name" +
            " LEFT JOIN ALL_CONS_COLUMNS d ON d.constraint_name = c.constraint_name" +
            " WHERE c.owner = d.owner" +
            "  and cl.owner = d.owner" +
            "  and c.CONSTRAINT_TYPE = 'R'" +
            " AND c.owner = %s" +
            "  AND c.TABLE_NAME = %s ";

    /**
     * One row per indexed column, so a composite index repeats its Index Name once for each
     * column; placeholders are owner then table.
     */
    public static final String SQL_GETTABLE_INDEXES = " SELECT" +
            "    ai.index_name AS \"Index Name\"," +
            "   aic.column_name AS \"Column\"," +
            "   ai.table_name AS \"Table\"," +
            "   ai.index_type AS \"Index Type\"," +
            "   ai.uniqueness AS \"Unique\"," +
            "   aic.descend AS \"Ascending\"," +
            "   ai.tablespace_name AS \"Table space\"" +
            "   from " +
            "   all_ind_columns aic," +
            "   all_indexes ai" +
            "   where aic.table_owner =ai.table_owner" +
            "   and aic.table_name =ai.table_name" +
            "   and aic .index_name = ai.index_name" +
            "   AND ai.table_owner = %s" +
            "  AND ai.table_name = %s ";

    /**
     * Placeholders run object name first, then owner. all_arguments holds one row per argument,
     * and Position gives its order.
     */
    public static final String SQL_GETFUNCTION_COLUMNS = " SELECT" +
            "     ua.ARGUMENT_NAME  AS \"Name\"," +
            "    ua.POSITION AS \"Position\"," +
            "    ua.in_out AS \"In/Out\"," +
            "    ua.DATA_type AS \"Type\"" +
            "    FROM" +
            "      all_arguments ua" +
            "    WHERE ua.object_name = %s" +
            "  AND OWNER = %s ";

    /**
     * Schema and table fill the first two placeholders unquoted as identifiers, and the third is
     * the row cap: with 10, rownum<= 10 returns at most 10 rows in no defined order.
     */
    public static final String  SQL_GET_SAMPLE_DATA ="SELECT * from %s.%s where rownum<= %s";
    /**
     * The condition is joined to the row cap with AND, which binds tighter than an OR inside it,
     * so a condition using OR needs its own parentheses to keep the cap on every row.
     */
    public static final String  SQL_GET_SAMPLE_DATA_WHERE ="SELECT * from %s.%s where %s and rownum<= %s";

    /**
     * Returns every all_cons_columns field for the columns of the table's primary key constraint;
     * an empty result means the table has no primary key.
     */
    public static final String SQL_GET_PRIMARY_COLUMNS = "select" +
            "  acc.*" +
            "  from" +
            "  all_cons_columns acc," +
            "  all_constraints ac" +
            "  where" +
            "  acc.constraint_name = ac.constraint_name" +
            "  and acc.owner = ac.owner" +
            "  and acc.owner = %s" +
            "  and ac.constraint_type = 'P'" +
            "  and ac.table_name = %s ";


    /**
     * The left join keeps a table that has no matching segment, and SIZE is then null; the segment
     * is matched by table name alone.
     */
    public static final String SQL_GETTABLE_STATISTICS = "select " +
            " t.*," +
            "  us.BYTES as \"SIZE\"" +
            "  from all_tables t " +
            "  left join user_segments us on t.table_name = us.segment_name" +
            "  where t.owner = %s and t.table_name= %s ";

    public static final String SQL_USERS = "SELECT USERNAME,USER_ID,CREATED FROM all_users";

    /**
     * Only sessions that are ACTIVE and have a username are listed, so idle sessions and sessions
     * with a null username drop out.
     */
    public static final String SQL_PROCESSLIST = "SELECT SID, USERNAME, SCHEMANAME, TYPE, STATUS, MACHINE, SERVER, OSUSER, PROGRAM, EVENT FROM V$SESSION WHERE STATUS = 'ACTIVE' AND USERNAME IS NOT NULL ORDER BY SID";

    /**
     * V$LOCKED_OBJECT supplies one row per locked object per session, so a session holding several
     * locks appears several times. The left join to V$PROCESS keeps a session even when no process
     * row matches.
     */
    public static final String SQL_LOCK ="SELECT S.SID, P.PID, S.USERNAME, OB.OBJECT_NAME, OB.OWNER, S.ROW_WAIT_BLOCK#, S.FINAL_BLOCKING_SESSION, S.BLOCKING_SESSION_STATUS, S.LOGON_TIME, S.EVENT FROM V$SESSION S LEFT JOIN V$PROCESS P ON S.PADDR = P.ADDR JOIN V$LOCKED_OBJECT O ON O.SESSION_ID = S.SID JOIN DBA_OBJECTS OB ON O.OBJECT_ID = OB.OBJECT_ID";


    /**
     * Builds a random geometry of a randomly chosen kind via the Oracle spatial JGeometry API
     * and stores it for the given connection; returns null if that fails.
     */
    public static Object getRandomGis(Connection connection) {
        // nextInt(5) yields 0 to 4; 0 to 3 pick the first four shapes and 4 falls to default, so
        // each of the five builders has an equal chance. Any null a builder returns passes
        // straight through.
        Random random = new Random();
        switch (random.nextInt(5)) {
            case 0:
                return getRandomPoint(connection);
            case 1:
                return getRandomLRSPoint(connection);
            case 2:
                return getRandomCircle(connection);
            case 3:
                return getRandomArc2d(connection);
            default:
                return getRandomLinearLineString(connection);
        }
    }

    /**
     * Builds a two-dimensional point whose x and y are each in [0, 1) and whose last int argument
     * is 0 or 1. It returns whatever JGeometry.store gives back for the connection, or null once
     * any failure has been logged.
     */
    private static Object getRandomPoint(Connection connection) {
        Random random = new Random();
        ClassLoader parentClassLoader = connection.getClass().getClassLoader();
        try {
            double x = random.nextDouble();
            double y = random.nextDouble();
            int dimension = 2;
            int flag = random.nextInt(2);
            // The spatial jars are loaded with the driver's own class loader as parent, so the
            // JGeometry found here resolves the same Oracle driver types as the connection passed
            // to store.
            ClassLoader classLoader = ClassLoaderManager.loadExtClasses(
                    parentClassLoader,
                    "sdoapi.jar",
                    "sdodep3prt.jar",
                    "sdotype.jar",
                    "sdoutl.jar"
            );
            // The class is reached only through the returned loader and used by reflection, so
            // this class compiles and loads even when the spatial jars are absent.
            Class<?> JGeometryClass = classLoader.loadClass("oracle.spatial.geometry.JGeometry");
            // The parameter type array picks the factory overload; an array of two ordinates with
            // dimension 2 describes exactly one point.
            Object geometry = BeanUtils.invokeStaticMethod(JGeometryClass, "createPoint",
                    new Class[]{double[].class, int.class, int.class},
                    new Object[]{new double[]{x, y}, dimension, flag});
            // store is called with the geometry and the live connection; its result, not the
            // JGeometry itself, is what the caller receives.
            return BeanUtils.invokeStaticMethod(JGeometryClass, "store",
                    new Class[]{JGeometryClass, Connection.class},
                    new Object[]{geometry, connection});
        } catch (Throwable e) {
            log.error("getRandomPoint error, errorMessage: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Three ordinates with dimension 2 describe a point plus one extra value, each drawn from [0,
     * 1). It fails and returns null the same way as the plain point builder.
     */
    private static Object getRandomLRSPoint(Connection connection) {
        Random random = new Random();
        ClassLoader parentClassLoader = connection.getClass().getClassLoader();
        try {
            double x = random.nextDouble();
            double y = random.nextDouble();
            double z = random.nextDouble();
            int flag = random.nextInt(2);
            ClassLoader classLoader = ClassLoaderManager.loadExtClasses(
                    parentClassLoader,
                    "sdoapi.jar",
                    "sdodep3prt.jar",
                    "sdotype.jar",
                    "sdoutl.jar"
            );
            Class<?> JGeometryClass = classLoader.loadClass("oracle.spatial.geometry.JGeometry");
            // The array holds x, y, then z; changing its length or the dimension argument changes
            // how the factory splits the ordinates.
            Object geometry = BeanUtils.invokeStaticMethod(JGeometryClass, "createLRSPoint",
                    new Class[]{double[].class, int.class, int.class},
                    new Object[]{new double[]{x, y, z}, 2, flag});
            return BeanUtils.invokeStaticMethod(JGeometryClass, "store",
                    new Class[]{JGeometryClass, Connection.class},
                    new Object[]{geometry, connection});
        } catch (Throwable e) {
            log.error("getRandomLRSPoint error, errorMessage: {}", e.getMessage());
        }
        return null;
    }

    /**
     * A circle takes its center and radius as separate doubles rather than an ordinate array.
     * nextDouble can return 0.0, so a zero radius is possible.
     */
    private static Object getRandomCircle(Connection connection) {
        Random random = new Random();
        ClassLoader parentClassLoader = connection.getClass().getClassLoader();
        try {
            double centerX = random.nextDouble();
            double centerY = random.nextDouble();
            double radius = random.nextDouble();
            int flag = random.nextInt(2);
            ClassLoader classLoader = ClassLoaderManager.loadExtClasses(
                    parentClassLoader,
                    "sdoapi.jar",
                    "sdodep3prt.jar",
                    "sdotype.jar",
                    "sdoutl.jar"
            );
            Class<?> JGeometryClass = classLoader.loadClass("oracle.spatial.geometry.JGeometry");
            // This overload takes three doubles and an int, so its type array differs from the
            // array-based factories used by the other builders.
            Object geometry = BeanUtils.invokeStaticMethod(JGeometryClass, "createCircle",
                    new Class[]{double.class, double.class, double.class, int.class},
                    new Object[]{centerX, centerY, radius, flag});
            return BeanUtils.invokeStaticMethod(JGeometryClass, "store",
                    new Class[]{JGeometryClass, Connection.class},
                    new Object[]{geometry, connection});
        } catch (Throwable e) {
            log.error("getRandomCircle error, errorMessage: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Six ordinates with dimension 2 make three points, the start, middle and end of the arc. Only
     * the first two are named; the other four are drawn inline in the array.
     */
    private static Object getRandomArc2d(Connection connection) {
        Random random = new Random();
        ClassLoader parentClassLoader = connection.getClass().getClassLoader();
        try {
            double x = random.nextDouble();
            double y = random.nextDouble();
            int flag = random.nextInt(2);
            ClassLoader classLoader = ClassLoaderManager.loadExtClasses(
                    parentClassLoader,
                    "sdoapi.jar",
                    "sdodep3prt.jar",
                    "sdotype.jar",
                    "sdoutl.jar"
            );
            Class<?> JGeometryClass = classLoader.loadClass("oracle.spatial.geometry.JGeometry");
            // The four inline nextDouble calls run in array order after x and y, so all six
            // ordinates come from the same Random in sequence.
            Object geometry = BeanUtils.invokeStaticMethod(JGeometryClass, "createArc2d",
                    new Class[]{double[].class, int.class, int.class},
                    new Object[]{new double[]{x, y, random.nextDouble(), random.nextDouble(), random.nextDouble(), random.nextDouble()}, 2, flag});
            return BeanUtils.invokeStaticMethod(JGeometryClass, "store",
                    new Class[]{JGeometryClass, Connection.class},
                    new Object[]{geometry, connection});
        } catch (Throwable e) {
            log.error("getRandomArc2d error, errorMessage: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Four ordinates with dimension 2 make a line of two points, (x1, y1) then (x2, y2), each
     * coordinate in [0, 1).
     */
    private static Object getRandomLinearLineString(Connection connection) {
        Random random = new Random();
        ClassLoader parentClassLoader = connection.getClass().getClassLoader();
        try {
            double x1 = random.nextDouble();
            double y1 = random.nextDouble();
            double x2 = random.nextDouble();
            double y2 = random.nextDouble();
            int flag = random.nextInt(2);
            ClassLoader classLoader = ClassLoaderManager.loadExtClasses(
                    parentClassLoader,
                    "sdoapi.jar",
                    "sdodep3prt.jar",
                    "sdotype.jar",
                    "sdoutl.jar"
            );
            Class<?> JGeometryClass = classLoader.loadClass("oracle.spatial.geometry.JGeometry");
            // Because the points are drawn independently, the two endpoints can coincide only if
            // all four draws match in pairs, which nextDouble makes very unlikely but does not
            // exclude.
            Object geometry = BeanUtils.invokeStaticMethod(JGeometryClass, "createLinearLineString",
                    new Class[]{double[].class, int.class, int.class},
                    new Object[]{new double[]{x1, y1, x2, y2}, 2, flag});
            return BeanUtils.invokeStaticMethod(JGeometryClass, "store",
                    new Class[]{JGeometryClass, Connection.class},
                    new Object[]{geometry, connection});
        } catch (Throwable e) {
            // As with the other builders, any failure from jar loading through store ends here,
            // and the caller sees only null.
            log.error("getRandomLinearLineString error, errorMessage: {}", e.getMessage());
        }
        return null;
    }
}
