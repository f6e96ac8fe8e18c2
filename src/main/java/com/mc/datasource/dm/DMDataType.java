/*
 * Sorts DM column type names, given as text such as "varchar(50)" or "TIMESTAMP WITH TIME ZONE",
 * into numeric codes. Each is-method lowercases its argument and tests it against one lowercase
 * keyword. Scalar types are matched by prefix and the spatial ST_ types by substring, so trailing
 * length, precision or qualifiers do not affect the result. getColumnSubType runs these tests in a
 * fixed order and returns the code of the first one that passes, or 9999 if none does.
 * getColumnType then reduces that code to its hundreds band. The class holds no state beyond its
 * keyword constants, and a null argument makes toLowerCase throw NullPointerException.
 */
package com.mc.datasource.dm;

/**
 * DM数据类型
 * @ClassName: DMDataType
 */
@SuppressWarnings({"all"})
public class DMDataType {
	// 普通数值类型
	private static String INTEGER = "integer";
	// Scalar keywords are written in lowercase because they are compared against input that has
	// already been lowercased; a keyword with a capital letter in it could never match.
	private static String INT = "int";
	// NOTINT lets isInt reject interval types, since "interval ..." begins with the same three
	// letters as "int".
	private static String NOTINT = "interval";// 以int开头但不属于int类型
	private static String PLS_INTEGER = "pls_integer";
	private static String BIGINT = "bigint";
	private static String TINYINT = "tinyint";
	private static String SMALLINT = "smallint";
	private static String NUMERIC = "numeric";
	private static String NUMBER = "number";
	private static String DECIMAL = "decimal";
	private static String DEC = "dec";
	private static String REAL = "real";
	private static String FLOAT = "float";
	private static String DOUBLE = "double";
	private static String DOUBLE_PRECISION = "double precision";
	// 布尔类型
	private static String BIT = "bit";
	private static String BOOL = "bool";
	private static String BOOLEAN = "boolean";
	
	// 字符类型
	private static String CHAR = "char";
	private static String CHARACTER = "character";
	private static String VARCHAR = "varchar";
	private static String NCHAR = "nchar";
	private static String NVARCHAR = "nvarchar";
	
	// 时间类型
	private static String DATE = "date";
	// TIME is a prefix of TIMESTAMP and of the time-zone phrases, and DATE is a prefix of
	// DATETIME, which is why isTime and isDate carry extra exclusions.
	private static String TIME = "time";
	private static String TIMESTAMP = "timestamp";
	private static String DATETIME = "datetime";
	private static String TIME_WITH_TIME_ZONE = "time with time zone";
	private static String TIMESTAMP_WITH_TIME_ZONE = "timestamp with time zone";
	private static String TIMESTAMP_WITH_LOCAL_TIME_ZONE = "timestamp with local time zone";
	// Each interval keyword includes the unit after "interval". So "interval year to month"
	// matches INTERVAL_YEAR by prefix but not INTERVAL_MONTH.
	private static String INTERVAL_YEAR = "interval year";
	private static String INTERVAL_MONTH = "interval month";
	private static String INTERVAL_DAY = "interval day";
	private static String INTERVAL_HOUR = "interval hour";
	private static String INTERVAL_MINUTE = "interval minute";
	private static String INTERVAL_SECOND = "interval second";

	// 二进制类型
	private static String BINARY = "binary";
	private static String VARBINARY = "varbinary";
	// This group also holds the large-object and long text keywords, and getColumnSubType gives
	// all of them 6xx codes.
	private static String TEXT = "text";
	private static String LONGVARCHAR = "longvarchar";
	private static String IMAGE = "image";
	private static String LONGVARBINARY = "longvarbinary";
	private static String BLOB = "blob";
	private static String CLOB = "clob";
	private static String BFILE = "bfile";
	private static String BYTE = "byte";
	private static String RAW = "raw";
	
	// 几何类型
	private static String ST_GEOMETRY = "st_geometry";
	private static String ST_POINT = "st_point";
	// These spatial names keep mixed case, so each matching method lowercases the constant as well
	// as the input before the substring test. ST_GEOMETRY and ST_POINT are already lowercase and
	// are used as they are.
	private static String ST_Curve = "ST_Curve";
	private static String ST_LineString = "ST_LineString";
	private static String ST_Surface = "ST_Surface";
	private static String ST_Polygon = "ST_Polygon";
	private static String ST_GeomCollection = "ST_GeomCollection";
	private static String ST_Multipoint = "ST_Multipoint";
	private static String ST_Multicurve = "ST_Multicurve";
	private static String ST_Multilinestring = "ST_Multilinestring";
	private static String ST_Multisurface = "ST_Multisurface";
	private static String ST_Multipolygon = "ST_Multipolygon";
	
	/**
	 * 校验是否为integer类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInteger(String checkType) {
		// Prefix match: "integer" and "INTEGER(10)" both pass. "int" alone fails because it is
		// shorter than the keyword.
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTEGER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为int类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInt(String checkType) {
		// "int(11)" passes, but "interval day" fails the second test. "integer" also passes here,
		// so getColumnSubType must ask isInteger first to tell the two apart.
		checkType = checkType.toLowerCase();
		// 需要遵循interval的校验规则
		if(checkType.startsWith(INT) && !checkType.startsWith(NOTINT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为pls_integer类型
	 * @param checkType
	 * @return
	 */
	public static boolean isPls_Integer(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(PLS_INTEGER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为bigint类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBigInt(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BIGINT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为tinyint类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTinyInt(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(TINYINT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为smallint类型
	 * @param checkType
	 * @return
	 */
	public static boolean isSmallInt(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(SMALLINT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为numeric类型
	 * @param checkType
	 * @return
	 */
	public static boolean isNumeric(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(NUMERIC)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为number类型
	 * @param checkType
	 * @return
	 */
	public static boolean isNumber(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(NUMBER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为decimal类型	
	 * @param checkType
	 * @return
	 */
	public static boolean isDecimal(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(DECIMAL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为dec类型
	 * @param checkType
	 * @return
	 */
	public static boolean isDec(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(DEC)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为real类型
	 * @param checkType
	 * @return
	 */
	public static boolean isReal(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(REAL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为float类型
	 * @param checkType
	 * @return
	 */
	public static boolean isFloat(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(FLOAT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为double类型
	 * @param checkType
	 * @return
	 */
	public static boolean isDouble(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(DOUBLE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 校验是否为double precision类型
	 * @param checkType
	 * @return
	 */
	public static boolean isDouble_Precision(String checkType) {
		checkType = checkType.toLowerCase();
		// "double precision" also passes isDouble, which is why getColumnSubType tests this method
		// before isDouble.
		if(checkType.startsWith(DOUBLE_PRECISION)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Bit类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBit(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BIT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为bool类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBool(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BOOL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Boolean类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBoolean(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BOOLEAN)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Char类型
	 * @param checkType
	 * @return
	 */
	public static boolean isChar(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(CHAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为character类型
	 * @param checkType
	 * @return
	 */
	public static boolean isCharacter(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(CHARACTER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Varchar类型
	 * @param checkType
	 * @return
	 */
	public static boolean isVarchar(String checkType) {
		// "VARCHAR2(100)" passes as well, because only the leading seven letters are compared.
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(VARCHAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为NChar类型
	 * @param checkType
	 * @return
	 */
	public static boolean isNChar(String checkType) {
		checkType = checkType.toLowerCase();
		// "nchar" is not a prefix of "nvarchar", so this test and isNVarchar never both pass.
		if(checkType.startsWith(NCHAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为NVarchar类型
	 * @param checkType
	 * @return
	 */
	public static boolean isNVarchar(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(NVARCHAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为date类型,不包含datetime类型
	 * @param checkType
	 * @return
	 */
	public static boolean isDate(String checkType) {
		// "datetime" begins with "date", so this method defers to isDateTime and returns false for
		// it. "date" passes, but "datetime(6)" does not.
		checkType = checkType.toLowerCase();
		// 需要遵循datetime的校验规则
		if(checkType.startsWith(DATE) && !isDateTime(checkType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为time类型,不包含timestamp类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTime(String checkType) {
		checkType = checkType.toLowerCase();
		// "time(3)" and "time with time zone" pass. "timestamp(6)" fails because of the second
		// test.
		if(checkType.startsWith(TIME) && !checkType.startsWith(TIMESTAMP)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为timestamp类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTimestamp(String checkType) {
		// "timestamp", "timestamp(6)" and both time-zone phrases pass. getColumnSubType separates
		// the zone forms with two extra tests.
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(TIMESTAMP)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为DateTime类型
	 * @param checkType
	 * @return
	 */
	public static boolean isDateTime(String checkType) {
		// isDate calls this method too, so changing the keyword or test here changes both
		// classifications.
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(DATETIME)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Time with time zone类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTimeWithTimeZone(String checkType) {
		checkType = checkType.toLowerCase();
		// Only the exact phrase with single spaces matches. "time  with time zone" with two spaces
		// fails here while still passing isTime.
		if(checkType.startsWith(TIME_WITH_TIME_ZONE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Timestamp with time zone类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTimestampWithTimeZone(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(TIMESTAMP_WITH_TIME_ZONE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Timestamp with local time zone类型
	 * @param checkType
	 * @return
	 */
	public static boolean isTimestampWithLocalTimeZone(String checkType) {
		checkType = checkType.toLowerCase();
		// "timestamp with local time zone" does not start with "timestamp with time zone", so the
		// two zone variants never both match.
		if(checkType.startsWith(TIMESTAMP_WITH_LOCAL_TIME_ZONE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval year类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Year(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_YEAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval month月类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Month(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_MONTH)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval day类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Day(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_DAY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval hour类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Hour(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_HOUR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval minute类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Minute(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_MINUTE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Interval second类型
	 * @param checkType
	 * @return
	 */
	public static boolean isInterval_Second(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(INTERVAL_SECOND)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Binary类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBinary(String checkType) {
		checkType = checkType.toLowerCase();
		// "binary(16)" passes; "varbinary" does not start with "binary" and is left to
		// isVarBinary.
		if(checkType.startsWith(BINARY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为VarBinary类型
	 * @param checkType
	 * @return
	 */
	public static boolean isVarBinary(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(VARBINARY)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否为Text类型
	 * @param checkType
	 * @return
	 */
	public static boolean isText(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(TEXT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为LongVarchar类型
	 * @param checkType
	 * @return
	 */
	public static boolean isLongVarchar(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(LONGVARCHAR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为image类型
	 * @param checkType
	 * @return
	 */
	public static boolean isImage(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(IMAGE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为LongVarbinary类型
	 * @param checkType
	 * @return
	 */
	public static boolean isLongVarbinary(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(LONGVARBINARY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为BLOB类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBLOB(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BLOB)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为BFILE类型
	 * @param checkType
	 * @return
	 */
	public static boolean isBFILE(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BFILE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为CLOB类型
	 * @param checkType
	 * @return
	 */
	public static boolean isCLOB(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(CLOB)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为BYTE类型
	 * @param checkType
	 * @return
	 */
	public static boolean isByte(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(BYTE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为RAW类型
	 * @param checkType
	 * @return
	 */
	public static boolean isRaw(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.startsWith(RAW)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_GEOMETRY类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_GEOMETRY(String checkType) {
		checkType = checkType.toLowerCase();
		// This is a substring test rather than a prefix test, so a qualified name such as
		// "x.st_geometry" still matches.
		if(checkType.contains(ST_GEOMETRY)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_POINT类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_POINT(String checkType) {
		checkType = checkType.toLowerCase();
		// Each spatial keyword carries the "st_" prefix, so "st_multipoint" does not contain
		// "st_point" and only isST_Multipoint accepts it.
		if(checkType.contains(ST_POINT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Curve类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Curve(String checkType) {
		checkType = checkType.toLowerCase();
		// The constant is mixed case, so it is lowercased too; without that, the lowercased input
		// could never contain it.
		if(checkType.contains(ST_Curve.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_LineString类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_LineString(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_LineString.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Surface类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Surface(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Surface.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Polygon类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Polygon(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Polygon.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_GeomCollection类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_GeomCollection(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_GeomCollection.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Multipoint类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Multipoint(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Multipoint.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Multicurve类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Multicurve(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Multicurve.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Multilinestring类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Multilinestring(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Multilinestring.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Multisurface类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Multisurface(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Multisurface.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为ST_Multipolygon类型
	 * @param checkType
	 * @return
	 */
	public static boolean isST_Multipolygon(String checkType) {
		checkType = checkType.toLowerCase();
		if(checkType.contains(ST_Multipolygon.toLowerCase())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 查询列的子类型
	 * @param checkType
	 * @return
	 */
	public static Integer getColumnSubType(String checkType) {
		// The first test that passes decides the code, so order matters wherever one keyword is a
		// prefix of another. The hundreds digit gives the family: 1xx character, 2xx numeric, 3xx
		// date and time, 4xx integer, 6xx binary and large object, 7xx spatial, 8xx bit and
		// boolean. Example: for "NUMBER(10,2)" every character test and isNumeric fail ("number"
		// does not start with "numeric"), then isNumber passes, giving 202.
		if(isChar(checkType)) {
			return 101;
		}else if(isCharacter(checkType)) {
			return 102;
		}else if(isVarchar(checkType)) {
			return 103;
		}else if(isNChar(checkType)) {
			return 104;
		}else if(isNVarchar(checkType)) {
			return 105;
		}else if(isNumeric(checkType)) {
			return 201;
		}else if(isNumber(checkType)) {
			return 202;
		}else if(isDec(checkType)) {
			return 203;
		}else if(isDecimal(checkType)) {
			return 204;
		}else if(isReal(checkType)) {
			return 205;
		}else if(isFloat(checkType)) {
			return 206;
		}else if(isDouble_Precision(checkType)) {
			// This test must stay ahead of isDouble: "double precision" gives 207 here, while
			// plain "double" falls through to 208.
			return 207;
		}else if(isDouble(checkType)) {
			// isDate rejects "datetime", so a datetime column passes through the time and
			// timestamp tests and stops at 304.
			return 208;
		}else if(isDate(checkType)) {
			// "TIME WITH TIME ZONE" passes isTime but is excluded here. It then fails the
			// timestamp and datetime tests and stops at 305.
			return 301;
		}else if(isTime(checkType) && !isTimeWithTimeZone(checkType)) {
			// Plain timestamps take 303. "timestamp with local time zone" skips this branch
			// because isTimestampWithLocalTimeZone holds, and it reaches 307.
			return 302;
		}else if(isTimestamp(checkType) && !isTimestampWithTimeZone(checkType) && !isTimestampWithLocalTimeZone(checkType)) {
			return 303;
		}else if(isDateTime(checkType)) {
			return 304;
		}else if(isTimeWithTimeZone(checkType)) {
			return 305;
		}else if(isTimestampWithTimeZone(checkType)) {
			return 306;
		}else if(isTimestampWithLocalTimeZone(checkType)) {
			// The interval branches come before isInt, and isInt itself also rejects "interval",
			// so "interval day" gives 310.
			return 307;
		}else if(isInterval_Year(checkType)) {
			return 308;
		}else if(isInterval_Month(checkType)) {
			return 309;
		}else if(isInterval_Day(checkType)) {
			return 310;
		}else if(isInterval_Hour(checkType)) {
			return 311;
		}else if(isInterval_Minute(checkType)) {
			return 312;
		}else if(isInterval_Second(checkType)) {
			// isInteger comes before isInt because "integer" also starts with "int": "integer"
			// gives 401 and "int" gives 402.
			return 313;
		}else if(isInteger(checkType)) {
			return 401;
		}else if(isInt(checkType)) {
			return 402;
		}else if(isPls_Integer(checkType)) {
			return 403;
		}else if(isBigInt(checkType)) {
			return 404;
		}else if(isBigInt(checkType)) {
			return 405;
		}else if(isTinyInt(checkType)) {
			return 406;
		}else if(isSmallInt(checkType)) {
			return 407;
		}else if(isBinary(checkType)) {
			return 601;
		}else if(isText(checkType)) {
			return 602;
		}else if(isLongVarchar(checkType)) {
			return 603;
		}else if(isImage(checkType)) {
			return 604;
		}else if(isLongVarbinary(checkType)) {
			return 605;
		}else if(isBLOB(checkType)) {
			return 606;
		}else if(isCLOB(checkType)) {
			return 607;
		}else if(isBFILE(checkType)) {
			return 608;
		}else if(isByte(checkType)) {
			return 609;
		}else if(isVarBinary(checkType)) {
			return 610;
		}else if(isRaw(checkType)) {
			// From here on, matching is by substring, and these tests run only after every prefix
			// test has failed.
			return 611;
		}else if(isST_GEOMETRY(checkType)) {
			return 701;
		}else if(isST_POINT(checkType)) {
			return 702;
		}else if(isST_Curve(checkType)) {
			return 703;
		}else if(isST_LineString(checkType)) {
			return 704;
		}else if(isST_Surface(checkType)) {
			return 705;
		}else if(isST_Polygon(checkType)) {
			return 706;
		}else if(isST_GeomCollection(checkType)) {
			return 707;
		}else if(isST_Multipoint(checkType)) {
			return 708;
		}else if(isST_Multicurve(checkType)) {
			return 709;
		}else if(isST_Multilinestring(checkType)) {
			return 710;
		}else if(isST_Multisurface(checkType)) {
			return 711;
		}else if(isST_Multipolygon(checkType)) {
			return 712;
		}else if(isBit(checkType)) {
			return 801;
		}else if(isBool(checkType)) {
			return 802;
		}else if(isBoolean(checkType)) {
			return 803;
		}
		// Unrecognised names end here with 9999, including the empty string, which has no keyword
		// as a prefix or substring.
		return 9999;
	}
	
	/**
	 * 查询列的类型
	 * @param checkType
	 * @return
	 */
	public static Integer getColumnType(String checkType) {
		// getColumnSubType returns an integer literal on every path, so unboxing into int cannot
		// throw. The bounds are exclusive and map a code to its hundreds digit: for example, 303
		// becomes 3 and 607 becomes 6.
		int numType = getColumnSubType(checkType);
		if(numType > 100 && numType < 200) {
			return 1; // 字符类型
		}else if(numType > 200 && numType < 300) {
			return 2; // 数字类型
		}else if(numType > 300 && numType < 400) {
			return 3; // 时间类型
		}else if(numType > 400 && numType < 500) {
			return 4; // 整型类型
		}else if(numType > 500 && numType < 600) {
			return 5;
		}else if(numType > 600 && numType < 700) {
			return 6; // 二进制类型
		}else if(numType > 700 && numType < 800) {
			return 7; // 几何类型
		}else if(numType > 800 && numType < 900) {
			return 8; // 布尔类型
		}
		// The 9999 from getColumnSubType lies outside every band and comes out unchanged as 9999.
		return 9999;
	}
	
	
}
