/*
 * Classifies SQL statement text by its leading keyword, and column type names by numeric code.
 * getSQLType tries the statement predicates in a fixed order and returns the label of the first
 * that matches. getColumnSubType runs the type predicates in a fixed order; each lowercases its
 * input and tests either exact equality or a prefix against one of the private type-name
 * constants. getColumnType then folds the three-digit subtype into its hundreds group. Every
 * method is static and dereferences its argument, so a null string throws NullPointerException.
 */
package com.mc.common;

import java.util.Arrays;
import java.util.List;

public class SQLTypeCheck {
    /**
     * Lowercase leading keywords that isSelectSQl treats as query or metadata statements. They are
     * matched as raw prefixes of the lowercased text, with no word-boundary check.
     */
    public static final String[] SELECT_CASE = new String[]{"describe", "desc", "explain", "show", "select", "with", "call"};
    /**
     * Leading keywords of schema-changing statements; getSQLType tries them only after the select,
     * update, delete and insert tests have all failed.
     */
    public static final String[] DDL_CASE = new String[]{"drop", "alter", "create"};


    /**
     * Lowercase type names compared with the lowercased column type. Within the integer family,
     * int, smallserial, serial and bigserial are matched as prefixes and the others exactly.
     */
    private static String TINYINT = "tinyint";
    private static String SMALLINT = "smallint";
    private static String MEDIUMINT = "mediumint";
    private static String INT = "int";
    private static String BIGINT = "bigint";
    private static String SMALLSERIAL = "smallserial";
    private static String SERIAL = "serial";
    private static String BIGSERIAL = "bigserial";

    /**
     * decimal, numeric, float, double, real and bit are matched as prefixes, so forms with
     * precision such as "decimal(10,2)" or "bit(1)" still match.
     */
    private static String DECIMAL = "decimal";
    private static String NUMERIC = "numeric";
    private static String FLOAT = "float";
    private static String DOUBLE = "double";
    private static String REAL = "real";
    private static String BIT = "bit";

    /**
     * Date and time names must match exactly. "datetime" therefore never matches DATE, and a
     * suffixed form such as "timestamp(3)" matches none of the date checks.
     */
    private static String DATE = "date";
    private static String TIME = "time";
    private static String DATETIME = "datetime";
    private static String TIMESTAMP = "timestamp";
    private static String YEAR = "year";

    /**
     * char, varchar, binary, varbinary and the four blob names are prefix matches. string, the
     * four text names, long, long varchar and clob need the whole lowercased type to equal them.
     */
    private static String CHAR = "char";
    private static String VARCHAR = "varchar";
    private static String STRING = "string";
    private static String BINARY = "binary";
    private static String VARBINARY = "varbinary";
    private static String TINYBLOB = "tinyblob";
    private static String BLOB = "blob";
    private static String MEDIUMBLOB = "mediumblob";
    private static String LONGBLOB = "longblob";
    private static String TINYTEXT = "tinytext";
    private static String TEXT = "text";
    private static String MEDIUMTEXT = "mediumtext";
    private static String LONGTEXT = "longtext";
    private static String LONG = "long";
    /**
     * The only name with an embedded space; isBinaryLongVarchar compares the whole string against
     * it, so the spacing must be exactly one blank.
     */
    private static String LONGVARCHAR = "long varchar";

    private static String CLOB = "clob";

    /**
     * Both are prefix matches, so a full definition such as "enum('a','b')" still reaches its
     * predicate.
     */
    private static String ENUM = "enum";
    private static String SET = "set";

    /**
     * All spatial names are tested as prefixes of the lowercased type.
     */
    private static String GEOMETRY = "geometry";
    private static String POINT = "point";
    private static String LINESTRING = "linestring";
    private static String POLYGON = "polygon";
    private static String MULTIPOINT = "multipoint";
    private static String MULTILINESTRING = "multilinestring";
    private static String MULTIPOLYGON = "multipolygon";
    private static String GEOMETRYCOLLECTION = "geometrycollection";

    private static String JSON = "json";


    /**
     * Returns select, update, delete, insert, ddl or normal, taking the first predicate that
     * matches in this order. Each predicate tests only the start of the raw string, so leading
     * whitespace or a leading comment makes all of them fail and yields normal. Example: "UPDATE t
     * SET a=1" lowercases to "update t set a=1", fails every SELECT_CASE prefix, then matches
     * update.
     */
    public static String getSQLType(String checkSQL) {
        if (isSelectSQl(checkSQL)) {
            return "select";
        } else if (isUpdateSQL(checkSQL)) {
            return "update";
        } else if (isDeleteSQL(checkSQL)) {
            return "delete";
        } else if (isInsertSQL(checkSQL)) {
            return "insert";
        } else if (isDDLSQl(checkSQL)) {
            return "ddl";
        } else {
            return "normal";
        }
    }

    public static boolean isSelectSQl(String checkSql){

        // The list is a view over SELECT_CASE, so the loop walks the array in declared order and
        // returns at the first prefix that matches.
        List<String> selectlist = Arrays.asList(SELECT_CASE);
        for (String oneCase :selectlist){
            if (checkSql.toLowerCase().startsWith(oneCase)||(checkSql.toLowerCase().startsWith(oneCase.toUpperCase()))){
                return true;
            }
        }
        return false;
    }

    public static boolean isDDLSQl(String checkSql){

        List<String> lstDDL = Arrays.asList(DDL_CASE);
        for (String oneCase :lstDDL){
            // An indexOf result of 0 is the same test as a prefix match, so "create table t"
            // qualifies while a text that only contains "drop" later does not.
            if (checkSql.toLowerCase().indexOf(oneCase)==0){
                return true;
            }
        }
        return false;
    }

    public static boolean isInsertSQL(String checkSql){
        // A prefix test on the lowercased text, so "INSERT INTO t ..." and "insert into t ..."
        // both match.
        if (checkSql.toLowerCase().startsWith("insert")||(checkSql.toLowerCase().startsWith("insert".toUpperCase()))){
            return true;
        }
        return false;
    }

    public static boolean isUpdateSQL(String checkSql){
        // getSQLType reaches this only after the select check has failed, so an update that begins
        // with a WITH clause is labelled select instead.
        if (checkSql.toLowerCase().startsWith("update")||(checkSql.toLowerCase().startsWith("update".toUpperCase()))){
            return true;
        }
        return false;
    }

    public static boolean isDeleteSQL(String checkSql){
        // Any text that starts with delete, whatever follows, is labelled delete by getSQLType.
        if (checkSql.toLowerCase().startsWith("delete")||(checkSql.toLowerCase().startsWith("delete".toUpperCase()))){
            return true;
        }
        return false;
    }

    /**
     * Maps a type name to its group from the hundreds digit of the subtype: 1 character, 2 decimal
     * and floating, 3 date and time, 4 integer and serial, 5 json, enum and set, 6 binary, blob
     * and text, 7 spatial, 8 bit, and 9999 for anything unrecognised. Example: "VARCHAR(255)"
     * gives subtype 102, which lies between 100 and 200, so the result is 1. Every subtype sits
     * strictly inside its range, so the open bounds exclude none of them.
     */
    public static Integer getColumnType(String checkType) {
        // getColumnSubType always returns a literal, so unboxing here cannot fail for non-null
        // input.
        int numType =getColumnSubType(checkType);
        if (numType > 100  && numType < 200) {
            return 1;
        } else if (numType > 200  && numType < 300) {
            return 2;
        } else if (numType > 300  && numType < 400) {
            return 3;
        } else if (numType > 400  && numType < 500) {
            return 4;
        } else if (numType > 500  && numType < 600) {
            return 5;
        } else if (numType > 600  && numType < 700){
            return 6;
        } else if (numType > 700  && numType < 800){
            return 7;
        } else if (numType > 800  && numType < 900){
            return 8;
        } else {
            return 9999;
        }
    }

    /**
     * When several prefix tests could accept a name, the order of this chain decides: the name
     * gets the code of the first predicate that accepts it. Example: "integer" fails the exact
     * tinyint, smallint and mediumint tests, then isNormalInteger's "int" prefix accepts it,
     * giving 404. "character varying" is caught by isChar as 101 before isVarchar is ever tried.
     */
    public static Integer getColumnSubType(String checkType) {
        if (isChar(checkType)) {
            //字符型
            return 101;
        } else if (isVarchar(checkType)) {
            return 102;

        } else if (isString(checkType)) {
            return 103;
        } else if (isDecimal(checkType)) {
            //数字型
            return 201;
        } else if (isNumeric(checkType)) {
            return 202;
        } else if (isFloat(checkType)) {
            return 203;
        } else if (isDouble(checkType)) {
            return 204;
        } else if (isReal(checkType)) {
            return 205;
        } else if (isDate(checkType)) {
            //日期
            return 301;
        } else if (isTime(checkType)) {
            return 302;
        } else if (isDateTime(checkType)) {
            return 303;
        } else if (isTimeStamp(checkType)) {
            return 304;
        } else if (isYear(checkType)) {
            return 305;
        } else if (isTinyInteger(checkType)) {
            //整数
            return 401;
        } else if (isSmallInteger(checkType)) {
            return 402;
        } else if (isMediumInteger(checkType)) {
            return 403;
        } else if (isNormalInteger(checkType)) {
            // "bigint" does not start with "int", so the earlier int prefix test does not take it.
            return 404;
        } else if (isBigInteger(checkType)) {
            return 405;
        } else if (isSmallSerial(checkType)) {
            return 406;
        } else if (isSerial(checkType)) {
            return 407;
        } else if (isBigSerial(checkType)) {
            return 408;
        } else if (isJson(checkType)) {
            //特殊
            return 501;
        } else if (isEnum(checkType)) {
            return 502;
        } else if (isSet(checkType)) {
            return 503;
        } else if (isBinary(checkType)) {
            //二进制
            return 601;
        } else if (isVarBinary(checkType)) {
            return 602;
        } else if (isTinyBlob(checkType)) {
            return 603;
        } else if (isBlobOnly(checkType)) {
            return 604;
        } else if (isMediumBlob(checkType)) {
            return 605;
        } else if (isLongBlob(checkType)) {
            return 606;
        } else if (isTinyText(checkType)) {
            return 607;
        } else if (isText(checkType)) {
            return 608;
        } else if (isMediumText(checkType)) {
            return 609;
        } else if (isLongText(checkType)) {
            return 610;
        } else if (isBinaryLong(checkType)) {
            return 611;
        } else if (isBinaryLongVarchar(checkType)) {
            return 612;
        } else if (isClob(checkType)) {
            return 613;
        } else if (isGeometry(checkType)) {
            //空间
            return 701;
        } else if (isPoint(checkType)) {
            return 702;
        } else if (isLineString(checkType)) {
            return 703;
        } else if (isPolygon(checkType)) {
            return 704;
        } else if (isMultiPoint(checkType)) {
            return 705;
        } else if (isMultiLineString(checkType)) {
            return 706;
        } else if (isMultiPolygon(checkType)) {
            return 707;
        } else if (isGeometryCollection(checkType)) {
            return 708;
        } else if (isBit(checkType)) {
            //bit类型
            return 801;
        } else {
            //其他类型
            return 9999;
        }
    }

    public static boolean isTinyInteger(String checkType) {
        // Reassigning the parameter changes only the local reference; the caller's string is left
        // as it was.
        checkType = checkType.toLowerCase();
        if (checkType.equals(TINYINT)) {
            return true;
        }
        return false;
    }

    public static boolean isSmallInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(SMALLINT)) {
            return true;
        }
        return false;
    }

    public static boolean isMediumInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(MEDIUMINT)) {
            return true;
        }
        return false;
    }

    public static boolean isNormalInteger(String checkType) {
        checkType = checkType.toLowerCase();
        // A prefix test, so "int(11)", "integer" and "int4" all match.
        if (checkType.startsWith(INT)) {
            return true;
        }
        return false;
    }

    public static boolean isBigInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(BIGINT)) {
            return true;
        }
        return false;
    }

    public static boolean isSmallSerial(String checkType){
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(SMALLSERIAL)){
            return true;
        }
        return false;
    }

    public static boolean isSerial(String checkType) {
        checkType = checkType.toLowerCase();
        // None of "serial", "smallserial" or "bigserial" is a prefix of another, so the three
        // serial tests never overlap.
        if (checkType.startsWith(SERIAL)) {
            return true;
        }
        return false;
    }

    public static boolean isBigSerial(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(BIGSERIAL)) {
            return true;
        }
        return false;
    }

    public static boolean isDecimal(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DECIMAL)) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(NUMERIC)) {
            return true;
        }
        return false;
    }

    public static boolean isFloat(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(FLOAT)) {
            return true;
        }
        return false;

    }

    public static boolean isDouble(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DOUBLE)) {
            return true;
        }
        return false;
    }

    public static boolean isReal(String checkType) {
        checkType =  checkType.toLowerCase();
        if (checkType.startsWith(REAL)) {
            return true;
        }
        return false;
    }

    public static boolean isBit(String checkType) {
        checkType = checkType.toLowerCase();
        // A prefix test, so "bit(1)" matches. getColumnSubType tries it only after every other
        // family has failed.
        if (checkType.startsWith(BIT)) {
            return true;
        }
        return false;
    }

    public static boolean isDate(String checkType) {
        checkType = checkType.toLowerCase();
        // Exact match after lowercasing: "DATE" matches, while "date " with a trailing space does
        // not.
        if (checkType.equals(DATE)) {
            return true;
        }
        return false;
    }

    public static boolean isTime(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(TIME)) {
            return true;
        }
        return false;
    }

    public static boolean isDateTime(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(DATETIME)) {
            return true;
        }
        return false;
    }

    public static boolean isTimeStamp(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(TIMESTAMP)) {
            return true;
        }
        return false;
    }

    public static boolean isYear(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(YEAR)) {
            return true;

        }
        return false;
    }

    public static boolean isChar(String checkType) {
        checkType = checkType.toLowerCase();
        // A prefix test: "char(10)" and "character" both match.
        if (checkType.startsWith(CHAR)) {
            return true;
        }
        return false;
    }

    public static boolean isVarchar(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(VARCHAR)) {
            return true;
        }
        return false;
    }

    public static boolean isString(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(STRING)) {
            return true;
        }
        return false;
    }

    public static boolean isBinary(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(BINARY)) {
            return true;
        }
        return false;
    }

    public static boolean isVarBinary(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(VARBINARY)) {
            return true;
        }
        return false;
    }

    public static boolean isTinyBlob(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TINYBLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isBlobOnly(String checkType) {
        checkType = checkType.toLowerCase();
        // The tinyblob, mediumblob and longblob names do not begin with "blob", so each still gets
        // its own code from its own predicate.
        if (checkType.startsWith(BLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isMediumBlob(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(MEDIUMBLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isLongBlob(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(LONGBLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isTinyText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(TINYTEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(TEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isMediumText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(MEDIUMTEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isLongText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(LONGTEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isBinaryLong(String checkType) {
        checkType = checkType.toLowerCase();
        // An exact match only, so "longblob" and "longtext" are not taken here, and "long varchar"
        // is left for isBinaryLongVarchar.
        if (checkType.equals(LONG)) {
            return true;
        }
        return false;
    }

    public static boolean isBinaryLongVarchar(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(LONGVARCHAR)) {
            return true;
        }
        return false;
    }

    /**
     * The one private predicate. It is reached only through getColumnSubType, where a match yields
     * 613.
     */
    private static boolean isClob(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.equals(CLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isEnum(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(ENUM)) {
            return true;
        }
        return false;
    }

    public static boolean isSet(String checkType) {
        checkType = checkType.toLowerCase();
        // A prefix test, so a definition such as "set('a','b')" matches.
        if (checkType.startsWith(SET)) {
            return true;
        }
        return false;
    }

    public static boolean isGeometry(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(GEOMETRY)) {
            return true;
        }
        return false;
    }

    public static boolean isPoint(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(POINT)) {
            return true;

        }
        return false;
    }

    public static boolean isLineString(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(LINESTRING)) {
            return true;
        }
        return false;
    }

    public static boolean isPolygon(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(POLYGON)) {
            return true;
        }
        return false;
    }

    public static boolean isMultiPoint(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(MULTIPOINT)) {
            return true;
        }
        return false;
    }

    public static boolean isMultiLineString(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(MULTILINESTRING)) {
            return true;
        }
        return false;
    }

    public static boolean isMultiPolygon(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(MULTIPOLYGON)) {
            return true;
        }
        return false;
    }

    public static boolean isGeometryCollection(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(GEOMETRYCOLLECTION)) {
            return true;

        }
        return false;
    }

    public static boolean isJson(String checkType) {
        checkType = checkType.toLowerCase();
        // A prefix test, so "jsonb" also matches and gets 501.
        if (checkType.startsWith(JSON)) {
            return true;
        }
        return false;
    }
}
