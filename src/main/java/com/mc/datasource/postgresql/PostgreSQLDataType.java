/*
 * Sorts a PostgreSQL column type name, given as text, into numeric codes. Each is* predicate
 * lowercases its argument and tests it against one of the private type-name constants. Most use a
 * prefix test, so suffixes such as "(255)" or "[]" still match, and a few add exclusions to keep
 * overlapping names apart. getColumnSubType runs the predicates in a fixed if/else order and
 * returns the code of the first one that matches, or 9999 when none does. getColumnType then folds
 * that code into its hundreds band, 1 through 8. The methods only read the constants, so each
 * result depends only on the argument.
 */
package com.mc.datasource.postgresql;

/**
 * Holds only static members. A null argument to any method throws NullPointerException at its
 * first toLowerCase call.
 */
public class PostgreSQLDataType {

	/*
	 * Numeric Types
	 */
	private static String INT2 = "int2";

	private static String INT4 = "int4";

	private static String INT8 = "int8";

	private static String SMALLINT = "smallint";

	private static String INTEGER = "integer";

	private static String BIGINT = "bigint";

	private static String SMALLSERIAL = "smallserial";

	private static String SERIAL = "serial";

	private static String BIGSERIAL = "bigserial";

	private static String DECIMAL = "decimal";

	private static String NUMERIC = "numeric";

	private static String REAL = "real";

	private static String DOUBLE_PRECISION = "double precision";

	private static String FLOAT = "float";

	private static String DOUBLE = "double";

	private static String MONEY = "money";

	/*
	 * Character Types
	 */
	private static String CHARACTER_VARYING = "character varying";

	private static String VARCHAR = "varchar";

	private static String CHARACTER = "character";

	private static String CHAR = "char";

	/**
	 * Includes the double quotes themselves, so it matches only a name written with them, such as
	 * the quoted "char" type. Plain char(1) does not match it.
	 */
	private static String CHAR1 = "\"char\"";

	private static String BPCHAR = "bpchar";

	private static String TEXT = "text";

	private static String NAME = "name";

	/*
	 * Binary Data Types
	 */
	private static String BYTEA = "bytea";

	/*
	 * Date/Time Types
	 */
	private static String TIMESTAMP = "timestamp";

	private static String TIMESTAMPTZ = "timestamptz";

	/**
	 * Searched with contains anywhere in the lowercased name, not as a whole word. It is also a
	 * substring of TIMEWITHOUT.
	 */
	private static String TIMEWITH = "with";
	
	/**
	 * Lets isTime accept a name containing "with" when that "with" is part of "without".
	 */
	private static String TIMEWITHOUT = "without";

	private static String DATE = "date";

	private static String TIME = "time";

	private static String TIMETZ = "timetz";

	private static String INTERVAL = "interval";

	/*
	 * Boolean Type
	 */
	private static String BOOLEAN = "boolean";

	/*
	 * Enumerated Types
	 */
	private static String ENUM = "enum";

	/*
	 * Geometric Types
	 */
	private static String GEOMETRY = "geometry";

	private static String POINT = "point";

	private static String LINE = "line";

	private static String LSEG = "lseg";

	private static String BOX = "box";

	private static String PATH = "path";

	private static String POLYGON = "polygon";

	private static String CIRCLE = "circle";

	/*
	 * Network Address Types
	 */
	private static String CIDR = "cidr";

	private static String INET = "inet";

	private static String MACADDR = "macaddr";

	private static String MACADDR8 = "macaddr8";

	/*
	 * Bit String Types
	 */
	private static String BIT = "bit";

	private static String VAR_BIT = "varbit";

	/*
	 * Text Search Types
	 */
	private static String TSVECTOR = "tsvector";

	private static String TSQUERY = "tsquery";

	/*
	 * UUID Type
	 */
	private static String UUID = "uuid";

	/*
	 * XML Type
	 */
	private static String XML = "xml";

	/*
	 * JSON Types
	 */
	private static String JSON = "json";

	private static String JSONB = "jsonb";

	private static String JSONPATH = "jsonpath";

	/*
	 * Other Types
	 */
	private static String ARRAY = "array";

	private static String COMPOSITE = "composite";

	private static String INT4RANGE = "int4range";

	private static String INT8RANGE = "int8range";

	private static String NUMRANGE = "numrange";

	private static String TSRANGE = "tsrange";

	private static String TSTZRANGE = "tstzrange";

	private static String DATERANGE = "daterange";

	private static String DOMAIN = "domain";

	private static String OID = "oid";

	private static String REGCLASS = "regclass";

	private static String REGCOLLATION = "regcollation";

	private static String REGCONFIG = "regconfig";

	private static String REGDICTIONARY = "regdictionary";

	private static String REGNAMESPACE = "regnamespace";

	private static String REGOPER = "regoper";

	private static String REGOPERATOR = "regoperator";

	private static String REGPROC = "regproc";

	private static String REGPROCEDURE = "regprocedure";

	private static String REGROLE = "regrole";

	private static String REGTYPE = "regtype";

	private static String PG_LSN = "pg_lsn";

	/**
	 * Rejects names containing "vector" or "range", so "int2vector" does not count as int2. Such a
	 * name then matches no predicate in getColumnSubType and gets 9999.
	 */
	public static boolean isInt2(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INT2) && !checkType.contains("vector") && !checkType.contains("range")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The "range" exclusion keeps "int4range" out, so getColumnSubType goes on to isInt4range and
	 * returns 813 for it instead of 410.
	 */
	public static boolean isInt4(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INT4) && !checkType.contains("vector") && !checkType.contains("range")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same exclusions as isInt2 apply, so "int8range" reaches isInt8range in getColumnSubType
	 * and gets 814 rather than 411.
	 */
	public static boolean isInt8(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INT8) && !checkType.contains("vector") && !checkType.contains("range")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSmallInt(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(SMALLINT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInt(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INTEGER)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBigInt(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BIGINT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSmallSerial(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(SMALLSERIAL)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSerial(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(SERIAL)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBigSerial(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BIGSERIAL)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDecimal(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DECIMAL)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNumeric(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(NUMERIC)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isReal(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REAL)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must be tested before isDouble, because "double precision" also starts with "double".
	 * getColumnSubType keeps that order, giving 206 rather than 204.
	 */
	public static boolean isDouble_Precision(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DOUBLE_PRECISION)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches any name beginning "float", such as "float8" or "float(24)". getColumnSubType codes
	 * these 203, ahead of the double checks.
	 */
	public static boolean isFloatOnly(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(FLOAT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDouble(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DOUBLE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMoney(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(MONEY)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCharacter_Varying(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CHARACTER_VARYING)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isVarchar(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(VARCHAR)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also true for "character" and "character varying", which both start with "char".
	 * getColumnSubType tests those two first, so only plain char names reach its 101 branch.
	 */
	public static boolean isChar(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CHAR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCharacter(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CHARACTER)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isChar1(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CHAR1)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBPChar(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BPCHAR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isText(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TEXT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isName(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(NAME)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBytea(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BYTEA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defers to isTimeStampWITHTIMEZONE, so a name counts as plain timestamp only if that method
	 * rejects it. For "timestamp(3)" it returns true, and for "timestamptz" false.
	 */
	public static boolean isTimeStamp(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TIMESTAMP) && !isTimeStampWITHTIMEZONE(checkType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts either the short "timestamptz" prefix or any name that starts with "timestamp" and
	 * contains "with" somewhere. Because && binds tighter than ||, the contains test applies only
	 * to the second alternative.
	 */
	public static boolean isTimeStampWITHTIMEZONE(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TIMESTAMPTZ) || checkType.startsWith(TIMESTAMP) && checkType.contains(TIMEWITH)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Excludes "datetime" and anything containing "range". That way "daterange" falls through to
	 * isDaterange (818) in getColumnSubType instead of returning 301.
	 */
	public static boolean isDate(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DATE) && !checkType.startsWith("datetime") && !checkType.contains("range")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every name that starts with "timestamp" also starts with "time", so both timestamp
	 * predicates are used to shut those names out. The "without" clause is needed because
	 * "without" contains "with". For "time without time zone", contains("with") is true but
	 * contains("without") also holds, giving true. For "time with time zone", both clauses fail,
	 * giving false. "timetz" is excluded by the last test.
	 */
	public static boolean isTime(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TIME) && !isTimeStamp(checkType) && !isTimeStampWITHTIMEZONE(checkType) && (checkType.contains(TIMEWITHOUT) || !checkType.contains(TIMEWITH)) && !checkType.startsWith(TIMETZ)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Covers the non-timestamp time names that isTime rejects. "timetz" passes through the prefix
	 * test and "time with time zone" through the "with" substring. Timestamp-with-zone names are
	 * excluded up front.
	 */
	public static boolean isTimeWithTimeZone(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TIME) && !isTimeStampWITHTIMEZONE(checkType) && (checkType.contains(TIMEWITH) || checkType.startsWith(TIMETZ))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInterval(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INTERVAL)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBoolean(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BOOLEAN)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEnum(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(ENUM)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike the other predicates it uses contains, so a qualified name such as "public.geometry"
	 * also matches.
	 */
	public static boolean isGeometry(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.contains(GEOMETRY)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPoint(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(POINT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLine(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(LINE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isLseg(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(LSEG)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBox(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BOX)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPath(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(PATH)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPolygon(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(POLYGON)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCircle(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CIRCLE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCidr(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(CIDR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInet(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INET)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMacaddr(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(MACADDR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMacaddr8(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(MACADDR8)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prefix test, so "bit varying" and "bit(8)" both match here.
	 */
	public static boolean isBit(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(BIT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isVARBit(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(VAR_BIT)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTsvector(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TSVECTOR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTsQuery(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TSQUERY)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isUUID(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(UUID)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isXML(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(XML)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Excludes the two longer json names, which share the "json" prefix. getColumnSubType thus
	 * maps "json" to 501, "jsonpath" to 502 and "jsonb" to 604.
	 */
	public static boolean isJsonOnly(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(JSON) && !checkType.startsWith(JSONB) && !checkType.startsWith(JSONPATH)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isJsonb(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(JSONB)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isJsonpath(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(JSONPATH)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isArray(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(ARRAY)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isComposite(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(COMPOSITE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInt4range(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INT4RANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInt8range(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(INT8RANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNumrange(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(NUMRANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTSRange(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TSRANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTSTZrange(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(TSTZRANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDaterange(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DATERANGE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDomain(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(DOMAIN)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isOID(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(OID)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegclass(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGCLASS)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegcollation(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGCOLLATION)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegconfig(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGCONFIG)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegdictionary(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGDICTIONARY)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegnamespace(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGNAMESPACE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegoper(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGOPER)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegoperator(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGOPERATOR)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegproc(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGPROC)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegprocedure(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGPROCEDURE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegrole(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGROLE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRegtype(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(REGTYPE)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPg_lsn(String checkType) {
		checkType = checkType.toLowerCase();
		if (checkType.startsWith(PG_LSN)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the code of the first predicate in this chain that accepts the name, or 9999 if none
	 * does. Because most predicates are prefix tests, the order decides overlaps. Codes are
	 * grouped by hundreds: 1xx character, 2xx decimal and floating, 3xx date and time, 4xx
	 * integer, 5xx json, jsonpath, xml and enum, 6xx bytea, text, name and jsonb, 7xx geometric,
	 * 8xx everything else. Every predicate lowercases the name itself, so the argument may be in
	 * any case.
	 */
	public static Integer getColumnSubType(String checkType) {
		// Character varying is checked before character, and both before char, since each shorter
		// name is a prefix of the longer one. So "character varying(255)" gives 103,
		// "character(10)" gives 104 and "char(1)" gives 101.
		if (isCharacter_Varying(checkType)) {
			return 103;
		} else if (isCharacter(checkType)) {
			return 104;
		} else if (isChar(checkType)) {
			return 101;
		} else if (isVarchar(checkType)) {
			return 102;
		} else if (isChar1(checkType)) {
			// Reached only by names that do not start with "char", such as the quoted form, since
			// any name starting with "char" has already returned 101.
			return 105;
		} else if (isBPChar(checkType)) {
			return 106;
		} else if (isDecimal(checkType)) {
			return 201;
		} else if (isNumeric(checkType)) {
			return 202;
		} else if (isFloatOnly(checkType)) {
			return 203;
		} else if (isDouble_Precision(checkType)) {
			return 206;
		} else if (isDouble(checkType)) {
			return 204;
		} else if (isReal(checkType)) {
			return 205;
		} else if (isDate(checkType)) {
			return 301;
		} else if (isTime(checkType)) {
			return 302;
		} else if (isTimeWithTimeZone(checkType)) {
			return 303;
		} else if (isInterval(checkType)) {
			return 304;
		} else if (isTimeStamp(checkType)) {
			return 305;
		} else if (isTimeStampWITHTIMEZONE(checkType)) {
			return 306;
		} else if (isSmallInt(checkType)) {
			return 402;
		} else if (isInt(checkType)) {
			return 404;
		} else if (isBigInt(checkType)) {
			return 405;
		} else if (isSmallSerial(checkType)) {
			return 406;
		} else if (isSerial(checkType)) {
			return 407;
		} else if (isBigSerial(checkType)) {
			return 408;
		} else if (isInt2(checkType)) {
			return 409;
		} else if (isInt4(checkType)) {
			return 410;
		} else if (isInt8(checkType)) {
			return 411;
		} else if (isJsonOnly(checkType)) {
			return 501;
		} else if (isJsonpath(checkType)) {
			return 502;
		} else if (isXML(checkType)) {
			return 503;
		} else if (isEnum(checkType)) {
			return 504;
		} else if (isBytea(checkType)) {
			return 601;
		} else if (isText(checkType)) {
			return 602;
		} else if (isName(checkType)) {
			return 603;
		} else if (isJsonb(checkType)) {
			return 604;
		} else if (isCircle(checkType)) {
			return 701;
		} else if (isPoint(checkType)) {
			return 702;
		} else if (isLine(checkType)) {
			return 703;
		} else if (isPolygon(checkType)) {
			return 704;
		} else if (isLseg(checkType)) {
			return 705;
		} else if (isBox(checkType)) {
			return 706;
		} else if (isPath(checkType)) {
			return 707;
		} else if (isGeometry(checkType)) {
			return 708;
		} else if (isBit(checkType)) {
			return 801;
		} else if (isMoney(checkType)) {
			return 802;
		} else if (isBoolean(checkType)) {
			return 803;
		} else if (isCidr(checkType)) {
			return 804;
		} else if (isInet(checkType)) {
			return 805;
		} else if (isMacaddr(checkType)) {
			return 806;
		} else if (isMacaddr8(checkType)) {
			return 807;
		} else if (isTsvector(checkType)) {
			return 808;
		} else if (isTsQuery(checkType)) {
			return 809;
		} else if (isUUID(checkType)) {
			return 810;
		} else if (isArray(checkType)) {
			return 811;
		} else if (isComposite(checkType)) {
			return 812;
		} else if (isInt4range(checkType)) {
			return 813;
		} else if (isInt8range(checkType)) {
			return 814;
		} else if (isNumrange(checkType)) {
			return 815;
		} else if (isTSRange(checkType)) {
			return 816;
		} else if (isTSTZrange(checkType)) {
			return 817;
		} else if (isDaterange(checkType)) {
			return 818;
		} else if (isDomain(checkType)) {
			return 819;
		} else if (isOID(checkType)) {
			return 820;
		} else if (isRegclass(checkType)) {
			return 821;
		} else if (isRegcollation(checkType)) {
			return 822;
		} else if (isRegconfig(checkType)) {
			return 823;
		} else if (isRegdictionary(checkType)) {
			return 824;
		} else if (isRegnamespace(checkType)) {
			return 825;
		} else if (isRegoper(checkType)) {
			return 826;
		} else if (isRegoperator(checkType)) {
			return 827;
		} else if (isRegproc(checkType)) {
			return 828;
		} else if (isRegprocedure(checkType)) {
			return 829;
		} else if (isRegrole(checkType)) {
			return 830;
		} else if (isRegtype(checkType)) {
			return 831;
		} else if (isPg_lsn(checkType)) {
			return 832;
		} else if (isVARBit(checkType)) {
			return 833;
		} else {
			return 9999;
		}
	}

	/**
	 * Derives the broad category from the sub-type's hundreds band. A code strictly between 100
	 * and 200 gives 1, one between 200 and 300 gives 2, and so on up to 8. 9999, or any exact
	 * multiple of 100, gives 9999. Examples: "varchar(50)" → 102 → 1, "jsonb" → 604 → 6, "uuid" →
	 * 810 → 8.
	 */
	public static Integer getColumnType(String checkType) {
		// getColumnSubType never returns null, since every branch returns a literal, so unboxing
		// to int does not throw here.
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
