/*
 * Static helpers for the SQL tool: normalizing and testing SQL text, adding a row limit, reading
 * the client IP and browser from a request, null-tolerant emptiness checks, reading large text
 * columns, and opening an SSH tunnel before a database connection. formatSql feeds
 * formatSqlToLower, isSimpleSelect and limitMethod. getFinalIpAndPortCheckSSH depends on
 * checkSSHAndConn writing the tunnel endpoint back into the data source map.
 */
package com.mc.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.jcraft.jsch.Session;
import com.mc.utils.SSHUtil;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DataHandler {
    private static final Logger log = LoggerFactory.getLogger(DataHandler.class);

    // Works on the trimmed, lower-cased text. "SELECT * FROM t FOR UPDATE" gives false, and so
    // does any statement that starts with a comment or WITH. The phrase test also matches text
    // inside string literals.
    public static boolean isSimpleSelect(String inputSQL) {
        if (isNotEmpty(inputSQL)) {
            inputSQL = formatSqlToLower(inputSQL);
            if (inputSQL.startsWith("select")) {
                if (inputSQL.contains("for update") || inputSQL.contains("for delete")) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public static String trim(String rawString) {
        if (null == rawString) {
            return null;
        }
        return rawString.trim();
    }


    /**
     * Convert the input sql to a sql statement with uniform format.
     */
    public static String formatSql(String inputSql) {
        // Trims the input and removes one trailing semicolon through cleanInputsql. A null input
        // throws at trim.
        return cleanInputsql(inputSql.trim().replaceAll("\\\\s{2,}", " "));
    }

    public static String cleanInputsql(String orgSql) {
        if (StringUtils.isBlank(orgSql))
            return "";
        String trimOne = orgSql.trim();
        // 59 is the character code of ';'. Only one trailing semicolon is removed: "select 1;;"
        // becomes "select 1;".
        int lastIndex = trimOne.lastIndexOf(59);
        if (Integer.compare(lastIndex + 1, trimOne.length()) == 0) {
            return trimOne.substring(0, trimOne.length() - 1).trim();
        }
        return trimOne;
    }


    public static String formatSqlToLower(String inputSql) {
        return formatSql(inputSql).toLowerCase();
    }

    // Adds " limit size" unless the statement already ends with its own limit. "select * from t"
    // with 1000 becomes "select * from t limit 1000", while "select * from t limit 10" is left
    // unchanged.
    public static String limitMethod(String query, int size) {
        query = formatSql(query);
        String limitSql = query;
        // Line breaks and tabs become spaces, so a limit written on a new line is still found as "
        // limit ".
        String judge = query.replaceAll("\n", " ").
                replaceAll("\t", " ").
                replaceAll("\r", " ").
                toLowerCase();
        int lastLimit = judge.lastIndexOf(" limit ");
        if (lastLimit != -1) {
            String subSql = judge.substring(lastLimit + 6, query.length());
            subSql = subSql.trim();
            // A closing parenthesis with no opening one after the last limit means that limit sits
            // in a subquery. "select * from (select * from t limit 5) x" gives the tail "5) x", so
            // an outer limit is still added.
            if (subSql.contains(")") && !subSql.contains("(")) {
                limitSql = query + " limit " + size;
            }
        } else {
            limitSql = query + " limit " + size;
        }
        return limitSql;
    }

    // Tries X-Forwarded-For, then Proxy-Client-IP, then WL-Proxy-Client-IP, and falls back to the
    // socket's remote address. A header counts as absent when it is null, empty or "unknown" in
    // any case.
    public static String getIPAddr(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");

        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        if (ip != null && ip.split(",").length > 0) {
            ip = ip.split(",")[0];
        }
        return ip;
    }

    // Trims the input and removes one trailing occurrence of checkStr. Only a one-character
    // checkStr can ever match, and the trimmed input must be non-empty, or substring throws.
    public static String removeLastCharacter(String inputString, String checkStr) {
        String resultStr = inputString.trim();
        String lastStr = resultStr.substring(resultStr.length() - 1);
        if (lastStr.equals(checkStr)) {
            resultStr = resultStr.substring(0, resultStr.length() - 1);
        }
        return resultStr;
    }

    // Mirror of removeLastCharacter for the first character, with the same non-empty requirement.
    public static String removeFirstCharacter(String inputString, String checkStr) {
        String resultStr = inputString.trim();
        String firstStr = resultStr.substring(0, 1);
        if (firstStr.equals(checkStr)) {
            resultStr = resultStr.substring(1);
        }
        return resultStr;
    }

    public static String toString(Object input) {
        if (input == null) {
            return null;
        }
        return String.valueOf(input);
    }

    // Keeps only values from 1 to 49. Blank, non-numeric or out-of-range input gives 0, so "10"
    // gives 10, while "50" and "abc" give 0.
    public static Integer formatConnPool(String connPool) {
        Integer intConnPool = null;
        if (StringUtils.isBlank(connPool)) {
            return 0;
        }
        try {
            Integer tempPool = Integer.valueOf(connPool);
            if (tempPool > 0 && tempPool < 50) {
                intConnPool = tempPool;
            }
        } catch (Exception e) {
            // not a number: falls back to 0 below
        }
        if (intConnPool == null) {
            intConnPool = 0;
        }
        return intConnPool;
    }

    // The stored value must be an Integer or absent; any other type throws ClassCastException.
    public static Integer getConnPool(Map dataSourceInfo) {
        return (Integer) dataSourceInfo.get("conn_pool");
    }

    // Returns null when service_type is absent; otherwise the value must be an Integer.
    public static Integer getConnServiceType(Map dataSourceInfo) {
        Object oConnServiceType = dataSourceInfo.get("service_type");
        if (oConnServiceType == null) {
            return null;
        }
        return (Integer) dataSourceInfo.get("service_type");
    }

    // Groups rows by the value at combineKey, in order of first appearance. For each key, the last
    // matching row is kept and its conbineColumn is set to the comma-joined values from all
    // matching rows. Rows {k:a,c:x}, {k:a,c:y}, {k:b,c:z} give [{k:a,c:"x,y"}, {k:b,c:"z"}]. The
    // input maps are changed in place, and every key value must be a non-null String.
    public static List<Map> combineDataByKey(List<Map> lstMap, String combineKey, String conbineColumn) {
        if (lstMap == null || lstMap.size() == 0) {
            return lstMap;
        }
        Set<String> setKeys = new LinkedHashSet<>();
        for (int i = 0; i < lstMap.size(); i++) {
            String localKey = (String) lstMap.get(i).get(combineKey);
            setKeys.add(localKey);
        }
        List<Map> lstResultMap = new ArrayList<>();
        for (String strKey : setKeys) {
            Map resultMap = null;
            List<String> lstLocalColumn = new ArrayList<String>();
            for (int j = 0; j < lstMap.size(); j++) {
                Map localMap = lstMap.get(j);
                String localKey = (String) localMap.get(combineKey);
                if (strKey.equals(localKey)) {
                    resultMap = localMap;
                    lstLocalColumn.add((String) localMap.get(conbineColumn));
                }
            }
            resultMap.put(conbineColumn, String.join(",", lstLocalColumn));
            lstResultMap.add(resultMap);
        }
        return lstResultMap;
    }


    // Reads the CLOB line by line, drops lines that are blank after trimming, and ends each kept
    // line with "\n". So "a\n\n  \nb" becomes "a\nb\n". The reader is closed in finally even when
    // an error is rethrown.
    public static String clobToString(Clob localClob) throws Exception {
        String ddl = "", s = "";
        StringBuilder sb = null;
        BufferedReader br = null;
        try {
            Reader is = localClob.getCharacterStream();
            br = new BufferedReader(is);
            s = br.readLine();
            sb = new StringBuilder();
            while (s != null) {
                if (!s.trim().equals("")) {
                    sb.append(s + "\n");
                }
                s = br.readLine();
            }
            ddl = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return ddl;
    }

    public static String getLongText(byte[] inputBytes, int exportType) {
        if (inputBytes == null) {
            return null;
        }
        int length = inputBytes.length;
        // Export type 0 with more than LONGTEXT_SIZE bytes returns a length message instead of the
        // text. Other cases decode the bytes with the platform default charset.
        if (exportType == 0 && length > FinalData.LONGTEXT_SIZE) {
            return "The length of text is " + length + ", more than " + FinalData.LONGTEXT_SIZE + ".";
        } else {
            return new String(inputBytes);
        }
    }

    // Reads the column's bytes only to measure their length. The returned text comes from the
    // driver's getString for the same column.
    public static String getLongTextByString(ResultSet resultSet, int index, int exportType) throws SQLException {
        byte[] inputBytes = resultSet.getBytes(index);
        if (inputBytes == null) {
            return null;
        }
        int length = inputBytes.length;
        if (exportType == 0 && length > FinalData.LONGTEXT_SIZE) {
            return "The length of text is " + length + ", more than " + FinalData.LONGTEXT_SIZE + ".";
        } else {
            return resultSet.getString(index);
        }
    }

    // Trims before testing, unlike isBlank. "  " is empty but not blank.
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object.toString().trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNotEmpty(Object object) {
        if (object == null) {
            return false;
        }
        if (object.toString().trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    // Does not trim, so only null or a string form that is exactly "" counts as blank.
    public static boolean isBlank(Object object) {
        if (object == null) {
            return true;
        }
        if (object.toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNotBlank(Object object) {
        if (object == null) {
            return false;
        }
        if (object.toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public static String getString(Object object) {
        if (object == null) {
            return null;
        }
        return object.toString();
    }

    // Appends the local time as 14 digits in yyyyMMddHHmmss form. Two calls with the same name in
    // the same second give the same key.
    public static String generateStringKey(String initName) {
        if (isEmpty(initName)) {
            return initName;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            return initName + sdf.format(new Date());
        }
    }

    // Adds initValue to the current Unix time in seconds, narrowed to int. The same initValue
    // within one second gives the same key.
    public static Integer generateIntKey(Integer initValue) {
        if (initValue == null) {
            return null;
        }
        Long tempValue = System.currentTimeMillis() / 1000;
        return tempValue.intValue() + initValue;
    }

    // Same as generateIntKey but keeps the sum as a long, with no narrowing.
    public static Long generateLongKey(Integer initValue) {
        if (initValue == null) {
            return null;
        }
        Long tempValue = System.currentTimeMillis() / 1000;
        return tempValue + initValue;
    }

    // The request must carry a User-Agent header, or toLowerCase throws. Later checks overwrite
    // earlier ones, so an agent string with both "chrome" and "opera" gives "opera". indexOf > 0
    // ignores a match at position 0.
    public static String getBrowserType(HttpServletRequest request) {
        String type = "";
        String browserName = request.getHeader("USER-AGENT").toLowerCase();
        if (browserName.indexOf("msie") > 0) {
            type = "ie";
        }
        if (browserName.indexOf("firefox") > 0) {
            type = "firefox";
        }
        if (browserName.indexOf("chrome") > 0) {
            type = "chrome";
        }
        if (browserName.indexOf("opera") > 0) {
            type = "opera";
        }
        if (browserName.indexOf("gecko") > 0 && browserName.indexOf("rv:11") > 0) {
            type = "ie11";
        }
        return type;
    }

    // Sorts the given list in place in natural String order and returns that same list. Null
    // elements would throw during comparison.
    public static List<String> sortListByASC(List<String> lstInput) {
        if (lstInput != null && lstInput.size() > 1) {
            Collections.sort(lstInput, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        return lstInput;
    }


    // Reads the JSON "properties" string and its sshPropertie object. When isEnable is "true" in
    // any case, it picks a local port and opens a session to the data source ip and port. It uses
    // a password when connType is "1" and a private key otherwise. The map must hold an Integer
    // port, and sshPort must parse as an int. Errors while opening the session are logged and
    // rethrown.
    public static boolean checkSSHAndConn(Map dataSourceInfo) throws Exception {
        Session session = null;
        int localPort = 0;
        String propertiesStr = (String)dataSourceInfo.get("properties");
        if (!StringUtils.isBlank(propertiesStr)) {
            Map<String, Map<String, String>> propertiesMap =
                    JSONObject.parseObject(propertiesStr, new TypeReference<Map<String, Map<String, String>>>() {}, new Feature[0]);
            Map<String, String> sshPropertie = propertiesMap.get("sshPropertie");
            if (sshPropertie != null) {
                String isEnable = sshPropertie.get("isEnable");
                String sshUser = sshPropertie.get("sshUser");
                String sshServer = sshPropertie.get("sshServer");
                String sshPort = sshPropertie.get("sshPort");
                String connType = sshPropertie.get("connType");
                String password = sshPropertie.get("password");
                String sshPrivateKey = sshPropertie.get("sshPrivateKey");
                String phrase = sshPropertie.get("phrase");
                if (isEnable != null && "true".equalsIgnoreCase(isEnable)) {
                    try {
                        localPort = SSHUtil.generateLocalPort();
                        String ip = (String)dataSourceInfo.get("ip");
                        int port = (Integer) dataSourceInfo.get("port");
                        if ("1".equalsIgnoreCase(connType)) {
                            session = SSHUtil.createSSHByPassword(password, sshUser, sshServer, Integer.parseInt(sshPort),localPort, ip, port);
                        } else {
                            // private key authentication
                            session = SSHUtil.createSSHByPrivateKey(sshPrivateKey, phrase, sshUser, sshServer,Integer.parseInt(sshPort),localPort, ip, port);
                        }
                    } catch (Exception e) {
                        log.error("getSshProperties --> ", e);
                        throw e;
                    }
                }
            }
        }
        // Only a connected session causes the endpoint to be written back. The session is left
        // open and stored under ssh_session, so whoever holds the map is responsible for closing
        // it.
        if (session != null && session.isConnected()) {
            dataSourceInfo.put("localIp", "127.0.0.1");
            dataSourceInfo.put("localPort", localPort);
            dataSourceInfo.put("ssh_session", session);
            return session.isConnected();
        }
        return false;
    }

    public static Pair<String, String> getFinalIpAndPortCheckSSH(Map dataSourceInfo) {
        boolean isSSHConnected = false;
        try {
            isSSHConnected = checkSSHAndConn(dataSourceInfo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String ip = dataSourceInfo.get("ip").toString();
        String port = dataSourceInfo.get("port").toString();
        if (isSSHConnected) {
            ip = dataSourceInfo.get("localIp").toString();
            port = dataSourceInfo.get("localPort").toString();
        }
        return Pair.of(ip, port);
    }

    // Halves a numeric value with integer division, so 255 gives 127. A non-numeric or null input
    // is returned unchanged, because its parse error is caught.
    public static Object getRealNvarcharLength(Object lenChar) {
        try {
            Integer tempLenChar = Integer.valueOf(lenChar.toString());
            lenChar = tempLenChar / 2;
            return lenChar;
        } catch (Exception e) {
            return lenChar;
        }
    }

    // Trims the value and parses it. A negative value, a non-numeric value or null gives 20, so "
    // -1" and "x" give 20, while "64" gives 64.
    public static Integer getRealVarcharLengthInteger(Object lenChar) {
        try {
            Integer tempLenChar = Integer.valueOf(lenChar.toString().trim());
            if (tempLenChar<0){
                tempLenChar = 20;
            }
            return tempLenChar;
        } catch (Exception e) {
            return 20;
        }
    }

}
