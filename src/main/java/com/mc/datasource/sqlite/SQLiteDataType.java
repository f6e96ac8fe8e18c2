/*
 * Classifies a SQLite declared column type string into numeric codes. Each isX method upper-cases
 * its input and tests whether it begins with one type keyword, so trailing text such as a length
 * or constraints is ignored. getColumnSubType runs these tests in a fixed order and returns the
 * code of the first one that passes, or 9999 when none does. getColumnType then turns that code
 * into a broader category taken from its hundreds band.
 */
package com.mc.datasource.sqlite;

/**
 * sqlite数据库中的数据类型
 * 
 */
public class SQLiteDataType {
	//-------------------字符类型----------------------//
	//TEXT///
	private static String TEXT = "TEXT";
	//CHARACTER ///
	private static String CHARACTER = "CHARACTER";
	//VARCHAR ///
	private static String VARCHAR = "VARCHAR";
	//VARYING CHARACTER ///
	private static String VARYING_CHARACTER = "VARYING CHARACTER";
	//NCHAR ///
	private static String NCHAR = "NCHAR";
	//NATIVE CHARACTER ///
	private static String NATIVE_CHARACTER = "NATIVE CHARACTER";
	//NVARCHAR ///
	private static String NVARCHAR = "NVARCHAR";
	//CLOB ///
	private static String CLOB = "CLOB";

	//-------------------浮点类型----------------------//
	//NUMERIC///
	private static String NUMERIC = "NUMERIC";
	//DECIMAL ///
	private static String DECIMAL = "DECIMAL";

	//-------------------布尔值----------------------//
	//BOOLEAN///
	private static String BOOLEAN = "BOOLEAN";

	//-------------------时间类型----------------------//
	//DATE///
	private static String DATE = "DATE";
	//DATETIME ///
	private static String DATETIME = "DATETIME";
	//TIME ///
	private static String TIME = "TIME";
	//TIMESTAMP ///
	private static String TIMESTAMP = "TIMESTAMP";

	//-------------------整型----------------------//
	//INTEGER///
	private static String INTEGER = "INTEGER";
	//INT ///
	private static String INT = "INT";
	//TINYINT///
	private static String TINYINT = "TINYINT";
	//SMALLINT ///
	private static String SMALLINT = "SMALLINT";
	//MEDIUMINT///
	private static String MEDIUMINT = "MEDIUMINT";
	//BIGINT ///
	private static String BIGINT = "BIGINT";
	//UNSIGNED BIG INT///
	private static String UNSIGNED_BIG_INT = "UNSIGNED BIG INT";
	//INT2 ///
	private static String INT2 = "INT2";
	//INT8 ///
	private static String INT8 = "INT8";

	//-------------------浮点类型----------------------//
	//REAL///
	private static String REAL = "REAL";
	//DOUBLE ///
	private static String DOUBLE = "DOUBLE";
	//DOUBLE PRECISION ///
	private static String DOUBLE_PRECISION = "DOUBLE PRECISION";
	//FLOAT///
	private static String FLOAT = "FLOAT";

	//-------------------二进制格式----------------------//
	//BLOB///
	private static String BLOB = "BLOB";
	
	/**
	 * Upper-casing first makes every isX test case-insensitive, so "text" and "Text" both match. A
	 * null argument throws NullPointerException at this call, in this method and in all the others
	 * of this form.
	 */
	public static boolean isTEXT(String checkType){
		checkType = checkType.toUpperCase();
		// startsWith rather than equals lets declarations with trailing parts match, e.g. "TEXT
		// NOT NULL" returns true.
		if (checkType.startsWith(TEXT)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Also true for "CHARACTER(20)". "VARYING CHARACTER" and "NATIVE CHARACTER" do not begin with
	 * this keyword, so they fail here and are left to their own tests.
	 */
	public static boolean isCHARACTER(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(CHARACTER)) {
			return true;
		}
		return false;
	}
	
	public static boolean isVARCHAR(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(VARCHAR)) {
			return true;
		}
		return false;
	}
	
	public static boolean isVARYING_CHARACTER(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(VARYING_CHARACTER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * "NVARCHAR(10)" has V as its second letter, so it fails this prefix test and only isNVARCHAR
	 * accepts it.
	 */
	public static boolean isNCHAR(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(NCHAR)) {
			return true;
		}
		return false;
	}
	
	public static boolean isNATIVE_CHARACTER(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(NATIVE_CHARACTER)) {
			return true;
		}
		return false;
	}
	
	public static boolean isNVARCHAR(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(NVARCHAR)) {
			return true;
		}
		return false;
	}
	
	public static boolean isCLOB(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(CLOB)) {
			return true;
		}
		return false;
	}
	
	public static boolean isNUMERIC(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(NUMERIC)) {
			return true;
		}
		return false;
	}
	
	public static boolean isDECIMAL(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(DECIMAL)) {
			return true;
		}
		return false;
	}
	
	public static boolean isBOOLEAN(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(BOOLEAN)) {
			return true;
		}
		return false;
	}
	
	/**
	 * DATETIME also begins with DATE, so it is excluded explicitly. "DATETIME" gives false here
	 * and true from isDATETIME, while "DATE" gives true here.
	 */
	public static boolean isDATE(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(DATE) && !isDATETIME(checkType)) {
			return true;
		}
		return false;
	}
	
	public static boolean isDATETIME(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(DATETIME)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same exclusion as isDATE: TIMESTAMP begins with TIME, so "TIMESTAMP" is rejected here, while
	 * "TIME" or "TIME(3)" is accepted.
	 */
	public static boolean isTIME(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(TIME) && !isTIMESTAMP(checkType)) {
			return true;
		}
		return false;
	}
	
	public static boolean isTIMESTAMP(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(TIMESTAMP)) {
			return true;
		}
		return false;
	}
	
	public static boolean isINTEGER(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(INTEGER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any type beginning with INT matches, including "INTEGER", "INT2" and "INT8". A caller that
	 * must tell these apart has to test the longer keyword before this one.
	 */
	public static boolean isINT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(INT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isTINYINT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(TINYINT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isSMALLINT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(SMALLINT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isMEDIUMINT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(MEDIUMINT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isBIGINT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(BIGINT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isUNSIGNED_BIG_INT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(UNSIGNED_BIG_INT)) {
			return true;
		}
		return false;
	}
	
	public static boolean isINT2(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(INT2)) {
			return true;
		}
		return false;
	}
	
	public static boolean isINT8(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(INT8)) {
			return true;
		}
		return false;
	}
	
	public static boolean isREAL(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(REAL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Also true for "DOUBLE PRECISION", since that type begins with DOUBLE.
	 */
	public static boolean isDOUBLE(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(DOUBLE)) {
			return true;
		}
		return false;
	}
	
	public static boolean isDOUBLE_PRECISION(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(DOUBLE_PRECISION)) {
			return true;
		}
		return false;
	}
	
	public static boolean isFLOAT(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(FLOAT)) {
			return true;
		}
		return false;
	}

	public static boolean isBLOB(String checkType){
		checkType = checkType.toUpperCase();
		if (checkType.startsWith(BLOB)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取字段类型详
	 * 101：TEXT（字符串）
	 * 102：CHARACTER（字符串）
	 * 103：VARCHAR（字符串）
	 * 104：VARYING CHARACTER（字符串）
	 * 105：NCHAR（字符串）
	 * 106：NATIVE CHARACTER（字符串）
	 * 107：NVARCHAR（字符串）
	 * ......
	 * 201：REAL（浮点类型）
	 * 202：DOUBLE（浮点类型）
	 * 203：DOUBLE PRECISION（浮点类型）
	 * 204：FLOAT（浮点类型）
	 * 205：DECIMAL（浮点类型）
	 * 206：NUMERIC（浮点类型）
	 * ......
	 * 301：DATE（日期类型）
	 * 302：DATETIME（日期类型）
	 * 303：TIME（日期类型）
	 * 304：TIMESTAMP（日期类型）
	 * ......
	 * 401：INTEGER（整数类型）
	 * 402：INT（整数类型）
	 * 403：TINYINT（整数类型）
	 * 404：SMALLINT（整数类型）
	 * 405：MEDIUMINT（整数类型）
	 * 406：BIGINT（整数类型）
	 * 407：UNSIGNED BIG INT（无符整数类型）
	 * 408：INT2（整数类型）
	 * 409：INT8（整数类型）
	 * ......
	 * 601：BLOB
	 * 602：CLOB（大文本）
	 * ......
	 * 801：BOOLEAN（逻辑类型）
	 * ......
	 * 9999：未知
	 * @param checkType
	 * @return
	 */
	public static Integer getColumnSubType(String checkType) {
		// The first test that passes decides the code, so the order of these checks matters.
		// Example: "integer" becomes "INTEGER", fails every string, float and date test, then
		// passes isINTEGER and returns 401 before the broader isINT check is reached.
		if (isTEXT(checkType)) {
			return 101;
		}
		if (isCHARACTER(checkType)) {
			return 102;
		}
		if (isVARCHAR(checkType)) {
			return 103;
		}
		if (isVARYING_CHARACTER(checkType)) {
			return 104;
		}
		if (isNCHAR(checkType)) {
			return 105;
		}
		if (isNATIVE_CHARACTER(checkType)) {
			return 106;
		}
		if (isNVARCHAR(checkType)) {
			return 107;
		}
		// Float codes are assigned in a different order from the one the type constants are
		// declared in: REAL is 201 and NUMERIC is 206.
		if (isREAL(checkType)) {
			return 201;
		}
		if (isDOUBLE(checkType)) {
			return 202;
		}
		if (isDOUBLE_PRECISION(checkType)) {
			return 203;
		}
		if (isFLOAT(checkType)) {
			return 204;
		}
		if (isDECIMAL(checkType)) {
			return 205;
		}
		if (isNUMERIC(checkType)) {
			return 206;
		}
		// isDATE runs before isDATETIME but rejects DATETIME itself, so "DATETIME" still falls
		// through to 302. TIME and TIMESTAMP work the same way, giving 303 and 304.
		if (isDATE(checkType)) {
			return 301;
		}
		if (isDATETIME(checkType)) {
			return 302;
		}
		if (isTIME(checkType)) {
			return 303;
		}
		if (isTIMESTAMP(checkType)) {
			return 304;
		}
		if (isINTEGER(checkType)) {
			return 401;
		}
		// "INT(11)" reaches this test and returns 402, because "INTEGER" was matched just above
		// and nothing earlier in the chain begins with INT.
		if (isINT(checkType)) {
			return 402;
		}
		if (isTINYINT(checkType)) {
			return 403;
		}
		if (isSMALLINT(checkType)) {
			return 404;
		}
		if (isMEDIUMINT(checkType)) {
			return 405;
		}
		if (isBIGINT(checkType)) {
			return 406;
		}
		if (isUNSIGNED_BIG_INT(checkType)) {
			return 407;
		}
		if (isINT2(checkType)) {
			return 408;
		}
		if (isINT8(checkType)) {
			return 409;
		}
		// BLOB and CLOB share the 600 band, so getColumnType puts both in category 6.
		if (isBLOB(checkType)) {
			return 601;
		}
		if (isCLOB(checkType)) {
			return 602;
		}
		if (isBOOLEAN(checkType)) {
			return 801;
		}
		// Reached when no prefix matches, e.g. "JSON" or an empty string.
		return 9999;
	}
	
	/**
	 * 获得字段类型
	 * 1：字符串
	 * 2：浮点类型
	 * 3：日期类型
	 * 4：整数类型
	 * 6：BLOB、CLOB
	 * 8：逻辑类型
	 * 9999：未知
	 * @param checkType
	 * @return
	 */
	public static Integer getColumnType(String checkType) {
		// getColumnSubType always returns a boxed int, never null, so unboxing here cannot fail
		// once the null-input case is ruled out.
		int numType = getColumnSubType(checkType);
		// Each category is the hundreds band of the sub-type code, with exclusive bounds. Example:
		// VARCHAR gives 103, which lies between 100 and 200, so the result is 1. DATETIME gives
		// 302, which returns 3, and BLOB gives 601, which returns 6.
		if (numType>100 && numType<200) {
			return 1;
		}
		if (numType>200 && numType<300) {
			return 2;
		}
		if (numType>300 && numType<400) {
			return 3;
		}
		if (numType>400 && numType<500) {
			return 4;
		}
		// Bands 500 and 700 are tested in the same way as the others, though none of the codes
		// listed for getColumnSubType lies in them.
		if (numType>500 && numType<600) {
			return 5;
		}
		if (numType>600 && numType<700) {
			return 6;
		}
		if (numType>700 && numType<800) {
			return 7;
		}
		if (numType>800 && numType<900) {
			return 8;
		}
		// An unknown type produces 9999 from getColumnSubType, which fits no band and ends here.
		// Unknown types therefore carry the same 9999 at both levels.
		return 9999;
	}
}
