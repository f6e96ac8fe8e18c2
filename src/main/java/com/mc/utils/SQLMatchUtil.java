/*
 * Checks SQL text against lists of regular expressions, either requiring any one pattern or all of
 * them to match. Before matching, the text is made lowercase and each run of whitespace becomes a
 * single space. parseStatementsMatchAnyOne first splits the SQL into statements with the druid
 * parser for the given database type. It then tests each re-rendered statement with isMatchAnyOne.
 * If parsing is skipped, fails or yields nothing, it falls back to matching the raw text.
 */
package com.mc.utils;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.mc.common.SQLParse;
import com.mc.datasource.mssql.SqlServerSystemPermissionRule;
import com.mc.enums.SystemPermissionRuleEnum;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 根据正则表达式来处理sql语句
 */
public class SQLMatchUtil {
    private static final Logger log = LoggerFactory.getLogger(SQLMatchUtil.class);

    /**
     * 只要有一个正则表达式匹配成功 则返回true， 否则返回 false
     */
    public static boolean isMatchAnyOne(String sqlStatement, List<String> regexPatterns) {
        if (StringUtils.isBlank(sqlStatement)) {
            return false;
        }
        if (regexPatterns == null || regexPatterns.isEmpty()) {
            return false;
        }
        // Normalising first lets patterns ignore line breaks and indentation, e.g. "SELECT\n   *
        // FROM t" becomes "select * from t"; patterns without (?i) must therefore be written in
        // lowercase.
        sqlStatement = sqlStatement.replaceAll("\\s+"," ").trim().toLowerCase();
        for (String regexPattern : regexPatterns) {
            // Patterns are compiled on every call, so an invalid regex throws
            // PatternSyntaxException here rather than being skipped.
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(sqlStatement);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when every pattern finds a match somewhere in the normalised text; a blank
     * statement, or a null or empty pattern list, gives false rather than a vacuous true.
     */
    public static boolean isMatchAll(String sqlStatement, List<String> regexPatterns) {
        if (StringUtils.isBlank(sqlStatement)) {
            return false;
        }
        if (regexPatterns == null || regexPatterns.isEmpty()) {
            return false;
        }
        sqlStatement = sqlStatement.replaceAll("\\s+"," ").trim().toLowerCase();
        for (String regexPattern : regexPatterns) {
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(sqlStatement);
            if (!matcher.find()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 先用druid解析sql, 用解析后每条语句的文本进行匹配, 任一条匹配即返回true; 解析失败或无结果时用原始sql匹配
     */
    public static boolean parseStatementsMatchAnyOne(String dbType, String sqlStatement, List<String> regexPatterns) {
        if (StringUtils.isBlank(sqlStatement)) {
            return false;
        }
        boolean isUseSQLParse = true;

        // dbType must be non-null, since equalsIgnoreCase runs outside the try; recognised names
        // are folded to the lowercase form passed to druid, and unrecognised non-Hadoop names are
        // passed through unchanged.
        if (dbType.equalsIgnoreCase("mysql")) {
            dbType = "mysql";
        } else if (dbType.equalsIgnoreCase("oracle")) {
            dbType = "oracle";
        } else if (dbType.equalsIgnoreCase("postgresql")) {
            dbType = "postgresql";
        } else if (dbType.equalsIgnoreCase("kingbase")) {
            dbType = "kingbase";
        } else if (dbType.equalsIgnoreCase("dm")) {
            dbType = "dm";
        } else if (dbType.equalsIgnoreCase("sqlite")) {
            dbType = "sqlite";
        } else if (dbType.equalsIgnoreCase("sqlserver")) {
            dbType = "sqlserver";
            //DROP SCHEMA 这条语句在sqlserver语句中，总是会出现问题
            if (SQLMatchUtil.isMatchAnyOne(sqlStatement, Arrays.asList(SqlServerSystemPermissionRule.map.get(SystemPermissionRuleEnum.DROP_SCHEMA.getId())))) {
                isUseSQLParse = false;
            }
        } else if (SQLParse.isHadoopConnection(dbType)) {
            dbType = "hive";
        }

        List<SQLStatement> stmtList = null;
        try {
            if (isUseSQLParse) {
                stmtList = SQLUtils.parseStatements(sqlStatement, dbType);
                // A parse that returns no statements still gets a regex check on the original
                // text, so nothing goes unchecked.
                if (stmtList == null || stmtList.isEmpty()) {
                    return isMatchAnyOne(sqlStatement, regexPatterns);
                } else {
                    for (SQLStatement statement : stmtList) {
                        // toString re-renders the parsed statement, so patterns see druid's
                        // formatting of each statement instead of the user's text.
                        String sql = statement.toString();
                        if (isMatchAnyOne(sql, regexPatterns)) {
                            return true;
                        }
                    }
                }
            } else {
                return isMatchAnyOne(sqlStatement, regexPatterns);
            }
        } catch (Exception e) {
            log.error("SQLUtils parseStatements error ", e);
            // Any parse exception is logged and degrades to plain matching on the raw SQL instead
            // of propagating.
            return isMatchAnyOne(sqlStatement, regexPatterns);
        }
        return false;
    }

    public static void main(String[] args) {
        // With this input, the second pattern matches "exec [master].sys.sp_rename", so the logged
        // result is true.
        String sql = "EXEC [master].sys.sp_rename N'[master].[dbo].[a1].[a]' ,N'ccc', 'COLUMN'";
        String[] regexPatterns = new String[]{
                "(?i)EXEC\\s+\\.\\w+\\.sp_*\\btable\\b"
                , "(?i)EXEC\\s+.*?.sp_rename"
        };
        boolean matchAnyOne = isMatchAnyOne(sql, Arrays.asList(regexPatterns));
        log.error("matchAnyOne {} ", matchAnyOne);


    }
}
