/*
 * Classifies a SQL Server column type string into a three-digit sub type code and a one-digit
 * category code. Each is* predicate lowercases its argument and tests it against one lowercase
 * type name, by prefix for most types and by substring for the spatial ones. getColumnSubType runs
 * these predicates in a fixed order and returns the code of the first one that holds.
 * getColumnType then groups that code by its hundreds digit. An unrecognised type yields 9999 from
 * both methods.
 */
package com.mc.datasource.mssql;

public class SQLServerDataType {
    /**
     * The names are stored in lowercase because every predicate lowercases its input before
     * comparing, which makes matching case-insensitive on the input side; for example
     * "NVARCHAR(50)" is compared as "nvarchar(50)".
     */
    private static String TINYINT = "tinyint";

    private static String SMALLINT = "smallint";

    private static String INT = "int";

    private static String BIGINT = "bigint";

    private static String BIT =  "bit";

    private static String DECIMAL =  "decimal";

    private static String NUMERIC = "numeric";

    private static String FLOAT = "float";

    private static String DOUBLE = "double";

    private static String REAL = "real";

    private static String MONEY = "money";

    private static String SMALLMONEY = "smallmoney";

    private static String DATE = "date";

    private static String TIME = "time";

    private static String DATETIME = "datetime";

    private static String DATETIME2 = "datetime2";

    private static String SMALLDATETIME = "smalldatetime";

    private static String DATETIMEOFFSET = "datetimeoffset";

    private static String TIMESTAMP = "timestamp";

    private static String CHAR = "char";

    private static String VARCHAR = "varchar";

    private static String NCHAR = "nchar";

    private static String NVARCHAR = "nvarchar";

    private static String BINARY = "binary";

    private static String VARBINARY = "varbinary";

    private static String IMAGE = "image";

    private static String TEXT = "text";

    private static String NTEXT = "ntext";

    private static String XML = "xml";

    private static String GEOMETRY = "geometry";

    private static String POINT = "point";

    private static String LINESTRING = "linestring";

    private static String POLYGON = "polygon";

    private static String GEOGRAPHY = "geography";

    private static String CURSOR = "cursor";

    private static String ROWVERSION = "rowversion";

    private static String HIERARCHYID = "hierarchyid";

    private static String UNIQUEIDENTIFIER = "uniqueidentifier";

    private static String SQL_VARIANT = "sql_variant";

    private static String TABLE = "table";

    /**
     * Returns 1 for the char family, 2 for decimal, numeric, float, double and real, 3 for date
     * and time types, 4 for integers, 5 for xml, 6 for binary, text and image, 7 for spatial
     * types, and 8 for bit, cursor, rowversion, hierarchyid, uniqueidentifier, sql_variant, table,
     * money and smallmoney. For example "NVARCHAR(50)" gives sub type 104, which lies between 100
     * and 200, so the result is 1.
     */
    public static Integer getColumnType(String checkType) {
        // The sub type is never null, so unboxing here is fine; a null argument instead fails
        // inside the first predicate with a NullPointerException before any range is tested.
        int numType = getColumnSubType(checkType);
        // the category is the hundreds range of the sub type
        if (numType > 100 && numType < 200) {
            return 1;
        }
        if (numType > 200 && numType < 300) {
            return 2;
        }

        if (numType > 300 && numType < 400) {
            return 3;
        }

        if (numType > 400 && numType < 500) {
            return 4;
        }

        if (numType > 500 && numType < 600) {
            return 5;
        }
        if (numType > 600 && numType < 700) {
            return 6;
        }
        if (numType > 700 && numType < 800) {
            return 7;
        }
        if (numType > 800 && numType < 900) {
            return 8;
        }
        // The bounds above are exclusive, so an exact hundred would fall through to here, as does
        // the unknown sub type 9999, which is above 900 and comes back unchanged.
        return 9999;

    }

    /**
     * Returns the code of the first predicate that holds, tested in the order written. The date
     * and time predicates exclude their own longer variants, so "datetime2(7)" fails isDate and
     * isDateTime and reaches isDateTime2, giving 304. Empty input, unknown names and input with
     * leading spaces such as " int" all fall through to 9999, because the prefix checks need the
     * type name at the very first character.
     */
    public static Integer getColumnSubType(String checkType) {


        // isChar does not catch nchar or varchar, since "nchar(10)" and "varchar(10)" do not begin
        // with "char", so these four checks cannot shadow one another.
        if (isChar(checkType)) {
            return 101;
        } else if (isNChar(checkType)) {
            return 102;
        } else if (isVarchar(checkType)) {
            return 103;
        } else if (isNVarchar(checkType)) {
            return 104;
        } else if (isDecimal(checkType)) {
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
            return 301;
        } else if (isTime(checkType)) {
            return 302;
        } else if (isDateTime(checkType)) {
            return 303;
        } else if (isDateTime2(checkType)) {
            return 304;
        } else if (isSmallDateTime(checkType)) {
            return 305;
        } else if (isDateTimeOffset(checkType)) {
            return 306;
        } else if (isTimeStamp(checkType)) {
            return 307;
        } else if (isTinyInteger(checkType)) {
            return 401;
        } else if (isSmallInteger(checkType)) {
            return 402;
        } else if (isNormalInteger(checkType)) {
            // Any name beginning with "int", including "integer", lands here. "bigint", "smallint"
            // and "tinyint" do not begin with "int" and are handled by their own checks.
            return 404;
        } else if (isBigInteger(checkType)) {
            return 405;
        } else if (isXML(checkType)) {
            return 501;
        } else if (isBinary(checkType)) {
            return 601;
        } else if (isVarBinary(checkType)) {
            return 602;
        } else if (isText(checkType)) {
            return 603;
        } else if (isNText(checkType)) {
            return 604;
        } else if (isImage(checkType)) {
            // The spatial checks use contains rather than a prefix, so a name holding "point"
            // anywhere, such as "multipoint", yields 702. A name holding both "geometry" and
            // another spatial word yields 701 because geometry is tested first.
            return 605;
        } else if (isGeometry(checkType)) {
            return 701;
        } else if (isPoint(checkType)) {
            return 702;
        } else if (isLineString(checkType)) {
            return 703;
        } else if (isPolygon(checkType)) {
            return 704;
        } else if (isGeography(checkType)) {
            // The 800 range collects the remaining types; money and smallmoney land here, not with
            // the other numeric types in the 200 range.
            return 705;
        } else if (isBit(checkType)) {
            return 801;
        } else if (isCursor(checkType)) {
            return 802;
        } else if (isRowVersion(checkType)) {
            return 803;
        } else if (isHierarchyid(checkType)) {
            return 804;
        } else if (isUniqueIdentifier(checkType)) {
            return 805;
        } else if (isSQL_Variant(checkType)) {
            return 806;
        } else if (isTable(checkType)) {
            return 807;
        } else if(isMoney(checkType)) {
            // "smallmoney" does not begin with "money", so isMoney and isSmallMoney never both
            // hold and their order does not matter.
            return 808;
        }else if(isSmallMoney(checkType)) {
            return 809;
        }else {
            return 9999;
        }

    }

    /**
     * Lowercases a local copy, so the caller's string is unchanged; a null argument throws
     * NullPointerException. Like every prefix predicate in this class, it matches whatever follows
     * the name, so "tinyint" and "TINYINT NOT NULL" both pass.
     */
    public static boolean isTinyInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TINYINT)) {
            return true;
        }
        return false;
    }

    public static boolean isSmallInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(SMALLINT)) {
            return true;
        }
        return false;
    }

    public static boolean isNormalInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(INT)) {
            return true;
        }
        return false;
    }

    public static boolean isBigInteger(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(BIGINT)) {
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
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(REAL)) {
            return true;
        }
        return false;
    }

    public static boolean isMoney(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(MONEY)) {
            return true;
        }
        return false;
    }

    public static boolean isSmallMoney(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(SMALLMONEY)) {
            return true;
        }
        return false;
    }

    public static boolean isBit(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(BIT)) {
            return true;
        }
        return false;
    }
    /**
     * True for "date" but false for datetime, datetime2 and datetimeoffset, which also begin with
     * "date". smalldatetime does not begin with "date", so it needs no exclusion. Trace:
     * "datetimeoffset" begins with "date", isDateTime returns false for it, but isDateTimeOffset
     * returns true, so the result is false.
     */
    public static boolean isDate(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DATE) && !isDateTime(checkType)
                && !isDateTime2(checkType) && !isDateTimeOffset(checkType)) {
            return true;
        }
        return false;
    }

    /**
     * Excludes "timestamp", which also begins with "time"; "time(7)" still passes.
     */
    public static boolean isTime(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TIME) && !isTimeStamp(checkType)) {
            return true;
        }
        return false;
    }

    /**
     * Excludes datetime2 and datetimeoffset, which share the "datetime" prefix. So "datetime2(3)"
     * gives false here, while "datetime" and "DATETIME" give true.
     */
    public static boolean isDateTime(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DATETIME) && !isDateTime2(checkType) && !isDateTimeOffset(checkType)) {
            return true;
        }
        return false;
    }

    public static boolean isDateTime2(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DATETIME2)) {
            return true;
        }
        return false;
    }
    public static boolean isSmallDateTime(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(SMALLDATETIME)) {
            return true;
        }
        return false;
    }

    /**
     * Both isDate and isDateTime call this to reject "datetimeoffset", so it must stay a plain
     * prefix test without exclusions of its own.
     */
    public static boolean isDateTimeOffset(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(DATETIMEOFFSET)) {
            return true;
        }
        return false;
    }

    /**
     * Both isTime and getColumnSubType rely on this; "timestamp" reaches code 307 only because
     * isTime rejects it first.
     */
    public static boolean isTimeStamp(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TIMESTAMP)) {
            return true;
        }
        return false;
    }

    public static boolean isChar(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(CHAR)) {
            return true;
        }
        return false;
    }

    public static boolean isNChar(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(NCHAR)) {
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

    public static boolean isNVarchar(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(NVARCHAR)) {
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

    public static boolean isImage(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(IMAGE)) {
            return true;
        }
        return false;
    }

    /**
     * "ntext" does not begin with "text", so isText and isNText never both hold.
     */
    public static boolean isText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isNText(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(NTEXT)) {
            return true;
        }
        return false;
    }

    public static boolean isXML(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(XML)) {
            return true;
        }
        return false;
    }

    /**
     * Substring test, so the type name may sit anywhere in the input, not only at its start.
     */
    public static boolean isGeometry(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.contains(GEOMETRY)) {
            return true;
        }
        return false;
    }

    public static boolean isPoint(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.contains(POINT)) {
            return true;
        }
        return false;
    }

    public static boolean isLineString(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.contains(LINESTRING)) {
            return true;
        }
        return false;
    }

    public static boolean isPolygon(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.contains(POLYGON)) {
            return true;
        }
        return false;
    }

    public static boolean isGeography(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.contains(GEOGRAPHY)) {
            return true;
        }
        return false;
    }

    public static boolean isCursor(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(CURSOR)) {
            return true;
        }
        return false;
    }

    public static boolean isRowVersion(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(ROWVERSION)) {
            return true;
        }
        return false;
    }

    public static boolean isHierarchyid(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(HIERARCHYID)) {
            return true;
        }
        return false;
    }

    public static boolean isUniqueIdentifier(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(UNIQUEIDENTIFIER)) {
            return true;
        }
        return false;
    }

    public static boolean isSQL_Variant(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(SQL_VARIANT)) {
            return true;
        }
        return false;
    }

    public static boolean isTable(String checkType) {
        checkType = checkType.toLowerCase();
        if (checkType.startsWith(TABLE)) {
            return true;
        }
        return false;
    }
}
