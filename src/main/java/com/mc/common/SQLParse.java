/*
 * Static helpers for database work: case-insensitive checks of a data-source type string against
 * fixed names, decoding of a stored password held in a map, quoting of a value as an SQL string
 * literal, and conversion of arbitrary query values into display text. The type checks lower-case
 * their input and compare it with the lower-case constants. All of them except isHadoopConnection
 * return false for null.
 */
package com.mc.common;

import com.mc.utils.CharacterUtil;
import com.mc.utils.EncryptUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;
import org.springframework.lang.Nullable;

public class SQLParse {


	/**
	 * Type names treated as the Hadoop family, matched whole and case-insensitively by
	 * isHadoopConnection.
	 */
	private static String[] HadoopType = { "hive", "impala", "mrs" };

	public static String MySQLType = "mysql";

	public static String PostgreSQLType = "postgresql";
	
	public static String OPENGAUSS = "opengauss";
	
	public static String OCEANBASE = "oceanbase";

	public static String OracleType = "oracle";

	public static String SQLiteType = "sqlite";

	public static String DMType = "dm";

	public static String KingBaseType = "kingbase";

	public static String Hadoop = "hadoop";

	public static String SqlServerType = "sqlserver";

	public static String SAPHANAType = "saphana";
	
	public static String MRSTYPE="mrs";

	public static final String EXCEL = "excel";
	public static final String CSV = "csv";

	// nosql
	public static final String REDIS = "redis";

	public static final String MONGODB = "mongodb";

	/**
	 * checkType must be non-null, because it is lower-cased with no guard; "HIVE" and "Impala"
	 * both match.
	 */
	public static boolean isHadoopConnection(String checkType) {
		checkType = checkType.toLowerCase();
		for (int i = 0; i < HadoopType.length; i++) {
			if (checkType.equals(HadoopType[i]))
				return true;
		}
		return false;
	}

	/**
	 * Exact match after lower-casing, so "MySQL" matches but "mysql8" does not, and null gives
	 * false. The checks below follow the same pattern.
	 */
	public static boolean isMySQL(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(MySQLType);
		}
		return false;
	}

	public static boolean isSQLite(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(SQLiteType);
		}
		return false;
	}

	public static boolean isDM(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(DMType);
		}
		return false;
	}

	public static boolean isKingBase(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(KingBaseType);
		}
		return false;
	}

	public static boolean isPostgreSQL(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(PostgreSQLType);
		}
		return false;
	}
	
	public static boolean isOpenGauss(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(OPENGAUSS);
		}
		return false;
	}
	
	public static boolean isOceanBase(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(OCEANBASE);
		}
		return false;
	}

	public static boolean isOracle(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(OracleType);
		}
		return false;
	}

	public static boolean isSqlServer(String checkType) {
		if (checkType != null) {
			checkType = checkType.toLowerCase();
			return checkType.equals(SqlServerType);
		}
		return false;
	}

	/**
	 * 解析加密后的密码
	 */
	public static String getDecodePassword(Map currentInfo) {
		// Writes the decoded value back into currentInfo under "password", so a second call on the
		// same map would decode an already decoded value. A null map or a missing key gives "". If
		// decoding throws, "" is returned and the map keeps its original value.
		String decodePassword = "";
		if (currentInfo == null)
			return decodePassword;
		Object o_password = currentInfo.get("password");
		try {
			if (o_password != null) {
				String encodePassword = o_password.toString();
				decodePassword = EncryptUtil.xORDecode(encodePassword);
				currentInfo.put("password", decodePassword);
			}
		} catch (Exception e) {
		}
		return decodePassword;
	}

	/**
	 * Wraps the value in single quotes with a space on each side and doubles embedded quotes, so
	 * O'Brien becomes " 'O''Brien' ". A null value returns Java null, not the SQL keyword.
	 */
	public static String formatSQLString(Object para) {
		if (para != null)
			return " '" + para.toString().replace("'", "''") + "' ";
		else
			return null;
	}

	/**
	 * 针对一些无法直接toString打印的结构进行支持，基本类型进行toString，数组和集合递归处理
	 */
	public static String getDefaultValueDisplayString(@Nullable Object value) {
		// Null shows as an empty string.
		if (value == null) {
			return "";
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value.getClass().isArray()) {
			// Byte arrays print as hex of at most the first 2000 bytes, with "..." appended when
			// there are more; a 3000-byte array shows its first 2000 bytes followed by "...".
			if (value.getClass().getComponentType() == byte.class) {
				byte[] bytes = (byte[]) value;
				int length = bytes.length;
				if (length > 2000) {
					length = 2000;
				}
				String string = CharacterUtil.toHexString(bytes, 0, length);
				return (bytes.length > 2000 ? string + "..." : string);
			} else {
				// Other arrays, including primitive ones read through reflection, are rendered
				// element by element, recursively: int[]{1, 2} gives "[1, 2]".
				StringBuilder str = new StringBuilder("[");
				int length = Array.getLength(value);
				for (int i = 0; i < length; i++) {
					if (i > 0) {
						str.append(", ");
					}
					str.append(getDefaultValueDisplayString(Array.get(value, i)));
				}
				str.append("]");
				return str.toString();
			}
		} else if (value instanceof Collection) {
			// Collections use the same bracketed, comma-separated form, in iteration order.
			StringBuilder str = new StringBuilder("[");
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					str.append(", ");
				}
				first = false;
				str.append(getDefaultValueDisplayString(item));
			}
			str.append("]");
			return str.toString();
		} else if (value instanceof Geometry) {
			return value.toString();
		}
		// Only values that are not arrays, collections or geometries reach this point, so a
		// java.util Map prints here through its own toString.
		String className = value.getClass().getName();
		if (className.startsWith("java.lang") || className.startsWith("java.util")) {
			return value.toString();
		}
		boolean hasToString;
		try {
			// A toString declared below Object is used; otherwise the simple class name in
			// brackets replaces the default text, e.g. "[Foo]".
			hasToString = (value.getClass().getMethod("toString").getDeclaringClass() != Object.class);
		} catch (Throwable ex) {
			// We could not resolve the toString method

			hasToString = false;
		}
		if (hasToString) {
			return value.toString();
		} else {
			return "[" + value.getClass().getSimpleName() + "]";
		}
	}

}
