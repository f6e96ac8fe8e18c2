/*
 * Classifies an Oracle column type name, including forms that carry a length or precision such as
 * CHAR(10), into a numeric sub-type code and a broader category code. Each predicate upper-cases
 * its argument and tests it against one of the constants below. Most test a prefix; XMLTYPE and
 * the SDO spatial types test a substring. getColumnSubType tries the predicates in a fixed order
 * and returns the code of the first match. getColumnType folds that code into its hundreds band.
 * No state is kept besides the constant strings.
 */
package com.mc.datasource.oracle;

/**
 * oracle 系统内置类型判断
 */
public class OracleDataType {

    /**
     * These are compared against the upper-cased type text. Because matching is mostly by prefix,
     * a constant that begins another one needs either an exclusion in its predicate or a careful
     * order in getColumnSubType. The pairs are VARCHAR and VARCHAR2, LONG and LONG RAW, and
     * TIMESTAMP and its time zone forms.
     */
    private static String CHAR = "CHAR";
    private static String VARCHAR = "VARCHAR";
    private static String VARCHAR2 = "VARCHAR2";
    private static String NCHAR = "NCHAR";
    private static String NVARCHAR2 = "NVARCHAR2";
    private static String NUMBER = "NUMBER";
    private static String DECIMAL = "DECIMAL";
    private static String INTEGER = "INTEGER";
    private static String FLOAT = "FLOAT";
    private static String BINARY_FLOAT = "BINARY_FLOAT";
    private static String BINARY_DOUBLE = "BINARY_DOUBLE";
    private static String DATE = "DATE";
    private static String TIMESTAMP = "TIMESTAMP";
    private static String TIMEZONE_HOUR = "TIMEZONE_HOUR";
    private static String TIMEZONE_MINUTE = "TIMEZONE_MINUTE";
    private static String TIMEZONE_REGION = "TIMEZONE_REGION";
    private static String TIMEZONE_ABBR = "TIMEZONE_ABBR";
    private static String TIMESTAMP_WITH_TIME_ZONE = "TIMESTAMP WITH TIME ZONE";
    private static String TIMESTAMP_WITH_LOCAL_TIME_ZONE = "TIMESTAMP WITH LOCAL TIME ZONE";
    /**
     * Each interval kind is accepted under two prefixes: the spaced form written here and the
     * compact form in the constant with the trailing underscore. The matching predicate tries
     * both.
     */
    private static String INTERVAL_YEAR_TO_MONTH = "INTERVAL YEAR";
    private static String INTERVAL_YEAR_TO_MONTH_ = "INTERVALYM";
    private static String INTERVAL_DAY_TO_SECOND = "INTERVAL DAY";
    private static String INTERVAL_DAY_TO_SECOND_ = "INTERVALDS";
    private static String BLOB = "BLOB";
    private static String BFILE = "BFILE";
    private static String CLOB = "CLOB";
    private static String NCLOB = "NCLOB";
    private static String LONG = "LONG";
    private static String JSON = "JSON";
    private static String XMLTYPE = "XMLTYPE";
    private static String ROWID = "ROWID";
    private static String UROWID = "UROWID";
    private static String RAW = "RAW";
    private static String LONG_RAW = "LONG RAW";
    private static String ANYTYPE = "ANYTYPE";
    private static String ANYDATA = "ANYDATA";
    private static String ANYDATASET = "ANYDATASET";
    private static String SDO_GEOMETRY = "SDO_GEOMETRY";
    private static String SDO_GEORASTER = "SDO_GEORASTER";
    private static String SDO_TOPO_GEOMETRY = "SDO_TOPO_GEOMETRY";
    private static String SDO_LRS_GEOMETRY = "SDO_LRS_GEOMETRY";
    private static String SDO_NET_GEOMETRY = "SDO_NET_GEOMETRY";

    /**
     * This is a prefix test, so CHAR and CHAR(10) match while NCHAR and VARCHAR do not. A null
     * argument throws NullPointerException at toUpperCase, as it does in every predicate here.
     */
    public static boolean isCHAR(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(CHAR)) {
            return true;
        }
        return false;
    }

    public static boolean isVARCHAR(String checkType) {
        checkType = checkType.toUpperCase();
        // VARCHAR2 also begins with VARCHAR, so it is excluded here. VARCHAR(20) gives true;
        // VARCHAR2(20) gives false and is left to isVARCHAR2.
        if (checkType.startsWith(VARCHAR) && !checkType.startsWith(VARCHAR2)) {
            return true;
        }
        return false;
    }

    public static boolean isVARCHAR2(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(VARCHAR2)) {
            return true;
        }
        return false;
    }

    public static boolean isNCHAR(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(NCHAR)) {
            return true;
        }
        return false;
    }

    public static boolean isNVARCHAR2(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(NVARCHAR2)) {
            return true;
        }
        return false;
    }

    public static boolean isNUMBER(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(NUMBER)) {
            return true;
        }
        return false;
    }

    public static boolean isDECIMAL(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(DECIMAL)) {
            return true;
        }
        return false;
    }

    public static boolean isINTEGER(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(INTEGER)) {
            return true;
        }
        return false;
    }

    public static boolean isFLOAT(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(FLOAT)) {
            return true;
        }
        return false;
    }

    public static boolean isBINARY_FLOAT(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(BINARY_FLOAT)) {
            return true;
        }
        return false;
    }

    public static boolean isBINARY_DOUBLE(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(BINARY_DOUBLE)) {
            return true;
        }
        return false;
    }

    public static boolean isDATE(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(DATE) && !checkType.startsWith("datetime")) {
            return true;
        }
        return false;
    }

    public static boolean isTIMESTAMP(String checkType) {
        checkType = checkType.toUpperCase();
        // This accepts the bare name TIMESTAMP or a precision form such as TIMESTAMP(6). It
        // rejects TIMESTAMP(6) WITH TIME ZONE and TIMESTAMP(6) WITH LOCAL TIME ZONE through the
        // suffix check. The unqualified TIMESTAMP WITH TIME ZONE fails both branches, because it
        // neither equals TIMESTAMP nor starts with TIMESTAMP(.
        if (checkType.equalsIgnoreCase(TIMESTAMP) || (checkType.startsWith(TIMESTAMP + "(") && !checkType.endsWith("TIME ZONE"))) {
            return true;
        }
        return false;
    }

    public static boolean isTIMEZONE_HOUR(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(TIMEZONE_HOUR)) {
            return true;
        }
        return false;
    }

    public static boolean isTIMEZONE_MINUTE(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(TIMEZONE_MINUTE)) {
            return true;
        }
        return false;
    }

    public static boolean isTIMEZONE_REGION(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(TIMEZONE_REGION)) {
            return true;
        }
        return false;
    }

    public static boolean isTIMEZONE_ABBR(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(TIMEZONE_ABBR)) {
            return true;
        }
        return false;
    }

    public static boolean isTIMESTAMP_WITH_TIME_ZONE(String checkType) {
        checkType = checkType.toUpperCase();
        // The suffix is the constant with its leading TIMESTAMP cut off, which is " WITH TIME
        // ZONE". TIMESTAMP(6) WITH TIME ZONE therefore matches by the second branch. TIMESTAMP(6)
        // WITH LOCAL TIME ZONE does not, because it ends in LOCAL TIME ZONE.
        if (checkType.startsWith(TIMESTAMP_WITH_TIME_ZONE) || (checkType.startsWith(TIMESTAMP + "(") && checkType.endsWith(TIMESTAMP_WITH_TIME_ZONE.substring(TIMESTAMP.length())))) {
            return true;
        }
        return false;
    }

    public static boolean isTIMESTAMP_WITH_LOCAL_TIME_ZONE(String checkType) {
        checkType = checkType.toUpperCase();
        // This uses the same scheme with the suffix " WITH LOCAL TIME ZONE". TIMESTAMP(3) WITH
        // LOCAL TIME ZONE matches, and the plain time zone form does not.
        if (checkType.startsWith(TIMESTAMP_WITH_LOCAL_TIME_ZONE) || (checkType.startsWith(TIMESTAMP + "(") && checkType.endsWith(TIMESTAMP_WITH_LOCAL_TIME_ZONE.substring(TIMESTAMP.length())))) {
            return true;
        }
        return false;
    }

    public static boolean isINTERVAL_YEAR_TO_MONTH(String checkType) {
        checkType = checkType.toUpperCase();
        // INTERVAL YEAR(2) TO MONTH matches by the first prefix, and INTERVALYM matches by the
        // second.
        if (checkType.startsWith(INTERVAL_YEAR_TO_MONTH) || checkType.startsWith(INTERVAL_YEAR_TO_MONTH_)) {
            return true;
        }
        return false;
    }

    public static boolean isINTERVAL_DAY_TO_SECOND(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(INTERVAL_DAY_TO_SECOND) || checkType.startsWith(INTERVAL_DAY_TO_SECOND_)) {
            return true;
        }
        return false;
    }

    public static boolean isBLOB(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(BLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isBFILE(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(BFILE)) {
            return true;
        }
        return false;
    }

    public static boolean isCLOB(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(CLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isNCLOB(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(NCLOB)) {
            return true;
        }
        return false;
    }

    public static boolean isLONG(String checkType) {
        checkType = checkType.toUpperCase();
        // LONG RAW also begins with LONG. Excluding it here lets getColumnSubType reach isLONG_RAW
        // and return 607 instead of 605. LONG RAW does not begin with RAW, so isRAW does not catch
        // it first.
        if (checkType.startsWith(LONG) && !checkType.startsWith(LONG_RAW)) {
            return true;
        }
        return false;
    }

    public static boolean isJSON(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(JSON)) {
            return true;
        }
        return false;
    }

    public static boolean isXMLTYPE(String checkType) {
        checkType = checkType.toUpperCase();
        // This is a substring test, so a name with an owner prefix such as SYS.XMLTYPE also
        // matches.
        if (checkType.contains(XMLTYPE)) {
            return true;
        }
        return false;
    }

    public static boolean isROWID(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(ROWID)) {
            return true;
        }
        return false;
    }

    public static boolean isUROWID(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(UROWID)) {
            return true;
        }
        return false;
    }

    public static boolean isRAW(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(RAW)) {
            return true;
        }
        return false;
    }

    public static boolean isLONG_RAW(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(LONG_RAW)) {
            return true;
        }
        return false;
    }

    public static boolean isANYTYPE(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(ANYTYPE)) {
            return true;
        }
        return false;
    }

    public static boolean isANYDATA(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(ANYDATA)) {
            return true;
        }
        return false;
    }

    public static boolean isANYDATASET(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.startsWith(ANYDATASET)) {
            return true;
        }
        return false;
    }

    public static boolean isSDO_GEOMETRY(String checkType) {
        checkType = checkType.toUpperCase();
        // As in isXMLTYPE, this is a substring test, so MDSYS.SDO_GEOMETRY matches too. None of
        // the other SDO names contains SDO_GEOMETRY, so these spatial checks do not overlap.
        if (checkType.contains(SDO_GEOMETRY)) {
            return true;
        }
        return false;
    }

    public static boolean isSDO_GEORASTER(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.contains(SDO_GEORASTER)) {
            return true;
        }
        return false;
    }

    public static boolean isSDO_TOPO_GEOMETRY(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.contains(SDO_TOPO_GEOMETRY)) {
            return true;
        }
        return false;
    }

    public static boolean isSDO_LRS_GEOMETRY(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.contains(SDO_LRS_GEOMETRY)) {
            return true;
        }
        return false;
    }

    public static boolean isSDO_NET_GEOMETRY(String checkType) {
        checkType = checkType.toUpperCase();
        if (checkType.contains(SDO_NET_GEOMETRY)) {
            return true;
        }
        return false;
    }


    /**
     * Returns a three-digit code whose hundreds digit groups the predicates into eight bands. Band
     * 1 is the character types, 2 the numeric types, 3 dates, timestamps and intervals, 4 INTEGER,
     * 5 JSON and XMLTYPE, 6 large objects, LONG and RAW, 7 spatial types, and 8 the ANY types and
     * row ids. Any other name, including an empty string, gives 9999. The first matching predicate
     * wins. For example, VARCHAR2(50) fails isCHAR and isVARCHAR and returns 103 at isVARCHAR2.
     */
    public static Integer getColumnSubType(String checkType) {
        if (isCHAR(checkType)) {
            return 101;
        } else if (isVARCHAR(checkType)) {
            return 102;
        } else if (isVARCHAR2(checkType)) {
            return 103;
        } else if (isNCHAR(checkType)) {
            return 104;
        } else if (isNVARCHAR2(checkType)) {
            return 105;
        } else if (isDECIMAL(checkType)) {
            return 201;
        } else if (isFLOAT(checkType)) {
            return 202;
        } else if (isNUMBER(checkType)) {
            // BINARY_FLOAT does not begin with FLOAT, so the earlier FLOAT check does not capture
            // it.
            return 203;
        } else if (isBINARY_FLOAT(checkType)) {
            return 204;
        } else if (isBINARY_DOUBLE(checkType)) {
            return 205;
        } else if (isDATE(checkType)) {
            return 301;
        } else if (isTIMESTAMP(checkType)) {
            // This is reached only after DATE. isTIMESTAMP turns away the suffixed time zone
            // forms, so they go on to codes 307 and 308 below.
            return 302;
        } else if (isTIMEZONE_HOUR(checkType)) {
            return 303;
        } else if (isTIMEZONE_MINUTE(checkType)) {
            return 304;
        } else if (isTIMEZONE_ABBR(checkType)) {
            // ABBR is coded 305 and REGION 306, which is the reverse of the order in which their
            // constants are declared.
            return 305;
        } else if (isTIMEZONE_REGION(checkType)) {
            return 306;
        } else if (isTIMESTAMP_WITH_TIME_ZONE(checkType)) {
            return 307;
        } else if (isTIMESTAMP_WITH_LOCAL_TIME_ZONE(checkType)) {
            return 308;
        } else if (isINTERVAL_YEAR_TO_MONTH(checkType)) {
            return 309;
        } else if (isINTERVAL_DAY_TO_SECOND(checkType)) {
            // INTEGER is tested after every date and time check and has its own band 4.
            // getColumnType therefore reports it apart from NUMBER and DECIMAL, which are in band
            // 2.
            return 310;
        } else if (isINTEGER(checkType)) {
            return 401;
        } else if (isJSON(checkType)) {
            return 501;
        } else if (isXMLTYPE(checkType)) {
            return 503;
        } else if (isBLOB(checkType)) {
            return 601;
        } else if (isBFILE(checkType)) {
            return 602;
        } else if (isCLOB(checkType)) {
            return 603;
        } else if (isNCLOB(checkType)) {
            return 604;
        } else if (isLONG(checkType)) {
            // This must stay ahead of isLONG_RAW, and that works only because isLONG rejects names
            // beginning with LONG RAW.
            return 605;
        } else if (isRAW(checkType)) {
            return 606;
        } else if (isLONG_RAW(checkType)) {
            return 607;
        } else if (isSDO_GEOMETRY(checkType)) {
            return 701;
        } else if (isSDO_GEORASTER(checkType)) {
            return 702;
        } else if (isSDO_TOPO_GEOMETRY(checkType)) {
            return 703;
        } else if (isSDO_LRS_GEOMETRY(checkType)) {
            return 704;
        } else if (isSDO_NET_GEOMETRY(checkType)) {
            return 705;
        } else if (isANYTYPE(checkType)) {
            return 801;
        } else if (isANYDATA(checkType)) {
            return 802;
        } else if (isANYDATASET(checkType)) {
            return 803;
        } else if (isROWID(checkType)) {
            // UROWID does not begin with ROWID, so isROWID does not take it and it reaches code
            // 805.
            return 804;
        } else if (isUROWID(checkType)) {
            return 805;
        } else {
            // This is the fallback for any unrecognised name. getColumnType maps it to 9999 as
            // well.
            return 9999;
        }
    }

    /**
     * The bounds are exclusive, but getColumnSubType never returns an exact hundred, so every
     * matched code lands in one band. TIMESTAMP(6) WITH TIME ZONE gives 307 and so 3, while an
     * unmatched name gives 9999, which is outside every band. Unboxing cannot fail because
     * getColumnSubType never returns null.
     */
    public static Integer getColumnType(String checkType) {
        int numType = getColumnSubType(checkType);
        if (numType > 100 && numType < 200) {
            return 1;
        } else if (numType > 200 && numType < 300) {
            return 2;
        } else if (numType > 300 && numType < 400) {
            return 3;
        } else if (numType > 400 && numType < 500) {
            return 4;
        } else if (numType > 500 && numType < 600) {
            return 5;
        } else if (numType > 600 && numType < 700) {
            return 6;
        } else if (numType > 700 && numType < 800) {
            return 7;
        } else if (numType > 800 && numType < 900) {
            return 8;
        } else {
            return 9999;
        }
    }
}
