/*
 * Classifies MySQL column type strings into numeric codes. getColumnSubType runs the input through
 * a fixed sequence of is* predicates and returns the three-digit code of the first one that
 * matches, or 9999. getColumnType then reduces that code to its hundreds band, 1 to 8, or 9999.
 * Each predicate lowercases its argument and mostly tests a prefix, so lengths, precisions and
 * trailing words such as unsigned do not affect the match. Because several names are prefixes of
 * others, two things decide the result: the order of checks in getColumnSubType, and the
 * exclusions inside isDate, isTime and isBinaryLong.
 */
package com.mc.datasource.mysql;

/**
 * Has only static members, and the shown code never reassigns the lowercase names below; they are
 * the prefixes or exact values that the predicates compare against.
 */
public  class MysqlDataType {

   // number
   private static String TINYINT = "tinyint";
   private static String TINYINT_UNSIGNED = "tinyint unsigned";
   private static String SMALLINT = "smallint";
   private static String SMALLINT_UNSIGNED = "smallint unsigned";
   private static String MEDIUMINT = "mediumint";
   private static String MEDIUMINT_UNSIGNED = "mediumint unsigned";
   private static String INT = "int";
   private static String INT_UNSIGNED = "int unsigned";
   private static String BIGINT = "bigint";
   private static String BIGINT_UNSIGNED = "bigint unsigned";
   
   private static String DECIMAL= "decimal";
   private static String NUMERIC = "numeric";
   private static String FLOAT = "float";
   private static String DOUBLE = "double";
   private static String REAL = "real";
   private static String BIT = "bit";
   
   private static String DATE = "date";
   private static String TIME = "time";
   private static String DATETIME = "datetime";
   private static String TIMESTAMP = "timestamp";
   private static String YEAR = "year";
   
   // String
   private static String CHAR = "char";
   private static String VARCHAR = "varchar";

   // Binary
   private static String BINARY = "binary";
   private static String VARBINARY = "varbinary";
   private static String TINYBLOB = "tinyblob";
   private static String BLOB = "blob";
   private static String MEDIUMBLOB = "mediumblob";
   private static String LONGBLOB = "longblob";
   
   private static String TINYTEXT= "tinytext";
   private static String TEXT = "text";
   private static String MEDIUMTEXT = "mediumtext";
   private static String LONGTEXT = "longtext";
   /**
    * LONG is itself a prefix of LONGVARCHAR, which is why isBinaryLong has to exclude long varchar
    * explicitly.
    */
   private static String LONG = "long";
   private static String LONGVARCHAR = "long varchar";
   
   //other column
   private static String ENUM = "enum";
   private static String SET = "set";
   
   //Spatial Column
   private static String GEOMETRY = "geometry";
   private static String POINT = "point";
   private static String LINESTRING = "linestring";
   private static String POLYGON = "polygon";
   private static String MULTIPOINT = "multipoint";
   private static String MULTILINESTRING = "multilinestring";
   private static String MULTIPOLYGON = "multipolygon";
   private static String GEOMETRYCOLLECTION = "geometrycollection";
   private static String GEOMCOLLECTION = "geomcollection";
  
   //JSON
   private static String JSON = "json";

   
   /**
    * Maps a type string to its family by taking the hundreds digit of getColumnSubType's code: 1
    * for char and varchar, 2 for decimal and floating types, 3 for date and time, 4 for integers,
    * 5 for json, enum and set, 6 for binary, blob, text and long, 7 for spatial types, 8 for bit.
    * Unrecognised strings give 9999, and a null string throws a NullPointerException inside the
    * first predicate.
    */
   public static Integer getColumnType(String checkType ) {

   	   int numType=getColumnSubType(checkType);
   
       // Each band is open at both ends, but every sub code ends in 01 or higher and stays below
       // the next hundred, so none falls on a boundary; for example, decimal(10,2) gives 201,
       // which lies between 200 and 300 and yields 2.
       if(numType>100&&numType<200) {
           return 1;
       }else if(numType>200&&numType<300) {
           return 2;
       }else if(numType>300&&numType<400) {
           return 3;
       }else if(numType>400&&numType<500) {
           return 4;
       }else if(numType>500&&numType<600) {
           return 5;
       }else if(numType>600&&numType<700) {
           return 6;
       }else if(numType>700&&numType<800) {
           return 7;
       }else if(numType>800&&numType<900) {
           return 8;
       }
	   // Reached for the 9999 sub code, which lies outside all eight bands.
	   return 9999;
   }
   
   /**
    * Returns a code whose hundreds digit is the family and whose last two digits number the type
    * within it; for example, varchar(255) gives 102 and mediumblob gives 605. Checks run in this
    * fixed order and the first match wins, so a new type must be tested before any existing check
    * whose name is a prefix of it, or that earlier check will claim it.
    */
   public static Integer getColumnSubType(String checkType ) {

	   if(isChar(checkType)) {
		   return 101;
	   }
	   if(isVarchar(checkType)) {
		   return 102;
	   }
	   
	   if(isDecimal(checkType)) {
		   return 201;
	   }
	   if(isNumeric(checkType)) {
		   return 202;
	   }
	   if(isFloat(checkType)) {
		   return 203;
	   }
	   if(isDouble(checkType)) {
		   return 204;
	   }
	   if(isReal(checkType)) {
		   return 205;
	   }
	   // datetime also starts with date, but isDate rejects it itself, so datetime(6) skips 301
	   // and isTime, then reaches 303.
	   if(isDate(checkType)) {
		   return 301;
	   }
	   // timestamp starts with time; isTime rejects it, so timestamp(3) reaches 304 instead of
	   // 302.
	   if(isTime(checkType)) {
		   return 302;
	   }
	   
	   if(isDateTime(checkType)) {
		   return 303;
	   }
	   if(isTimeStamp(checkType)) {
		   return 304;
	   }
	   if(isYear(checkType)) {
		   return 305;
	   }
	   if(isTinyInteger(checkType)) {
		   return 401;
	   }
	   if(isSmallInteger(checkType)) {
		   return 402;
	   }
	   if(isMediumInteger(checkType)) {
		   return 403;
	   }
	   // Any string starting with int matches here, so int(11), int unsigned and integer all give
	   // 404; bigint does not start with int and falls through to the next check.
	   if(isNormalInteger(checkType)) {
		   return 404;
	   }
	   if(isBigInteger(checkType)) {
		   return 405;
	   }
	   if(isJson(checkType)) {
		   return 501;
	   }
	   if(isEnum(checkType)) {
		   return 502;
	   }
	   if(isSet(checkType)) {
		   return 503;
	   }
	   // varbinary does not begin with binary, and each blob size has its own distinct prefix, so
	   // these checks do not shadow one another.
	   if(isBinary(checkType)) {
		   return 601;
	   }
	   if(isVarBinary(checkType)) {
		   return 602;
	   }
	   if(isTinyBlob(checkType)) {
		   return 603;
	   }
	   if(isBlobOnly(checkType)) {
		   return 604;
	   }
	   if(isMediumBlob(checkType)) {
		   return 605;
	   }
	   if(isLongBlob(checkType)) {
		   return 606;
	   }
	   if(isTinyText(checkType)) {
		   return 607;
	   }
	   if(isText(checkType)) {
		   return 608;
	   }
	   if(isMediumText(checkType)) {
		   return 609;
	   }
	   // isLongText compares the whole string, so only the exact name longtext, in any case, gets
	   // 610; any other remaining string that starts with long goes on to the next check.
	   if(isLongText(checkType)) {
		   return 610;
	   }
	   // isBinaryLong rejects long varchar, so that string skips 611 and is caught by the
	   // following check as 612.
	   if(isBinaryLong(checkType)) {
		   return 611;
	   }
	   if(isBinaryLongVarchar(checkType)) {
		   return 612;
	   }
	   // isGeometry needs an exact match, so geometrycollection is not taken as 701 and reaches
	   // 708.
	   if(isGeometry(checkType)) {
		   return 701;
	   }
	   if(isPoint(checkType)) {
		   return 702;
	   }
	   if(isLineString(checkType)) {
		   return 703;
	   }
	   if(isPolygon(checkType)) {
		   return 704;
	   }
	   if(isMultiPoint(checkType)) {
		   return 705;
	   }
	   if(isMultiLineString(checkType)) {
		   return 706;
	   }
	   if(isMultiPolygon(checkType)) {
		   return 707;
	   }
	   if(isGeometryCollection(checkType)) {
		   return 708;
	   }
	   if(isGeomCollection(checkType)) {
		   return 709;
	   }
	   // Prefix match, so bit, bit(1) and bit(64) all give 801.
	   if(isBit(checkType)) {
	       return 801;
       }
	   
	   // Also returned for an empty string and for names with leading whitespace, because every
	   // check compares from the first character.
	   return 9999;
   }
   
   /**
    * Like every predicate below, this lowercases its argument first, so TINYINT(4) and tinyint
    * both match. The reassignment only changes the local copy.
    */
   public static boolean isTinyInteger(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(TINYINT)) {           
          return true;
       }
       
       return false;
   }
   
   
   public static boolean isSmallInteger(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(SMALLINT)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isMediumInteger(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(MEDIUMINT)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isNormalInteger(String checkType) {
       checkType = checkType.toLowerCase();
       // Matches int, int(11), int unsigned and integer.
       if(checkType.startsWith(INT)||checkType.equalsIgnoreCase(INT_UNSIGNED)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isBigInteger(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(BIGINT)||checkType.equalsIgnoreCase(BIGINT_UNSIGNED)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isDecimal(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(DECIMAL)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isNumeric(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(NUMERIC)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isFloat(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(FLOAT)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isDouble(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(DOUBLE)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isReal(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(REAL)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isBit(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(BIT)) {           
          return true;
       }
       return false;
   }
   
   /**
    * Returns true for date but false for datetime(6), which also starts with date;
    * getColumnSubType relies on this to tell the two apart.
    */
   public static boolean isDate(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(DATE)) {           
          if(!isDateTime( checkType)) {
              return true;
          }
       }
       return false;
   }
   
   public static boolean isTime(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(TIME)) {           
           if(!isTimeStamp( checkType)) {
               return true;
           }
       }
       return false;
   }
   
   public static boolean isDateTime(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(DATETIME)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isTimeStamp(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(TIMESTAMP)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isYear(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(YEAR)) {           
          return true;
       }
       
       return false;
   }
   
   // String
   public static boolean isChar(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(CHAR)) {           
          return true;
       }
       
       return false;
   }
   
   public static boolean isVarchar(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(VARCHAR)) {           
          return true;
       }
       
       return false;
   }
   
   // Binary
   public static boolean isBinary(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(BINARY)) {           
          return true;
       }
       
       return false;
   }
   
   public static boolean isVarBinary(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(VARBINARY)) {           
          return true;
       }
       
       return false;
   }
   
   public static boolean isTinyBlob(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(TINYBLOB)) {           
          return true;
       }
       
       return false;
   }
   
   /**
    * Only strings beginning with blob match; tinyblob, mediumblob and longblob begin differently
    * and have their own predicates.
    */
   public static boolean isBlobOnly(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(BLOB)) {           
          return true;
       }
       
       return false;
   }
   
   public static boolean isMediumBlob(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(MEDIUMBLOB)) {           
          return true;
       }
       
       return false;
   }
   
   public static boolean isLongBlob(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(LONGBLOB)) {           
                  return true;
       }
       
       return false;
   }
   
   
   public static boolean isTinyText(String checkType) {
       checkType = checkType.toLowerCase();
       
       if(checkType.startsWith(TINYTEXT)) {           
          return true;
       }
       
       return false;
   }
   
   /**
    * Matches text and text(n); tinytext, mediumtext and longtext begin differently and are not
    * accepted here.
    */
   public static boolean isText(String checkType) {
       checkType = checkType.toLowerCase();
       
       
       if(checkType.startsWith(TEXT)) {           
          return true;
       }
       
       return false;
   }
   
   
   public static boolean isMediumText(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(MEDIUMTEXT)) {           
                  return true;
       }
       return false;
   }
   
   /**
    * Unlike its neighbours, this uses equals on the lowercased string, so LONGTEXT matches but
    * longtext followed by anything does not.
    */
   public static boolean isLongText(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.equals(LONGTEXT)) {           
          return true;
       }
       return false;
   }
   
   /**
    * long also prefixes longblob and longtext, so this returns true for them; getColumnSubType
    * only gets the right codes for those two because it tests them before calling this.
    */
   public static boolean isBinaryLong(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(LONG)) {           
           if(!isBinaryLongVarchar( checkType)) {
               return true;
           }
       }
       return false;
   }
   
   public static boolean isBinaryLongVarchar(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(LONGVARCHAR)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isEnum(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(ENUM)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isSet(String checkType) {
       checkType = checkType.toLowerCase();
       // Prefix test, so a full definition such as set('a','b') matches.
       if(checkType.startsWith(SET)) {           
          return true;
       }
       return false;
   }
      
   /**
    * Exact match rather than a prefix test, so geometrycollection, which starts with geometry, is
    * not counted here.
    */
   public static boolean isGeometry(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.equalsIgnoreCase(GEOMETRY)) {           
          return true;
       }
       return false;
   }
   
   
   /**
    * multipoint does not start with point, so isPoint and isMultiPoint never accept the same
    * string.
    */
   public static boolean isPoint(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(POINT)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isLineString(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(LINESTRING)) {           
          return true;
       }
       return false;
   }
   
   public static boolean isPolygon(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(POLYGON)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isMultiPoint(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(MULTIPOINT)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isMultiLineString(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(MULTILINESTRING)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isMultiPolygon(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(MULTIPOLYGON)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isGeometryCollection(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(GEOMETRYCOLLECTION)) {           
          return true;
       }
       return false;
   }
   
   
   public static boolean isGeomCollection(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(GEOMCOLLECTION)) {           
          return true;
       }
       return false;
   }   
   
   public static boolean isJson(String checkType) {
       checkType = checkType.toLowerCase();
       if(checkType.startsWith(JSON)) {           
          return true;
       }
       return false;
   }
 
}
