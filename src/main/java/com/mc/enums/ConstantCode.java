/*
 * Shared integer and string constants. Being interface fields, every one is implicitly public,
 * static and final. They cover exploration check codes, selected-column type codes, database login
 * error fragments and their messages, and small 0/1 flags for form clicks, timeouts, sync state
 * and match mode.
 */
package com.mc.enums;

public interface ConstantCode {

    /**
     * Built-in exploration checks take the codes 1 to 6.
     */
    public static final int EXPLORATION_ISNULL = 1;// 是否为空
    public static final int EXPLORATION_ONLY = 2;// 唯一性
    public static final int EXPLORATION_MODE = 3;// 分布
    public static final int EXPLORATION_PERCENT = 4;// 正态比例 异常点比例
    public static final int EXPLORATION_STATISTICS = 5;// 统计量
    public static final int EXPLORATION_TIMEFRAME = 6;// 时间范围

    /**
     * Pattern-based exploration checks use codes 1001 to 1006, which keeps them apart from the
     * basic checks. The custom code below sits further out, at 100001.
     */
    public static final int EXPLORATION_ID_CARD_REGULAR = 1001;// 身份证
    public static final int EXPLORATION_EMAILL_REGULAR = 1002;// 邮箱
    public static final int EXPLORATION_BANKCARD_REGULAR = 1003;// 银行卡
    public static final int EXPLORATION_PHONE_REGULAR = 1004;// 手机号
    public static final int EXPLORATION_PREFIX = 1005;// 前缀
    public static final int EXPLORATION_SECTION = 1006;// 片段

    public static final int EXPLORATION_DIY_REGULAR = 100001;// 自定义

    /**
     * Placeholder values for an empty exploration result: the string "0", or an empty JSON object.
     */
    public static final String EXPLORATION_NULL = "0";
    public static final String EXPLORATION_NULL_OBJECT = "{}";
    public static final int BASE_INT_ZERO = 0;
    public static final int BASE_INT_ONE = 1;

    public static final int SELECT_COL_TYPE_CHAR = 1;// 字符
    public static final int SELECT_COL_TYPE_NUMBER = 2;// 数值
    public static final int SELECT_COL_TYPE_BOOLEAN = 3;// 逻辑
    public static final int SELECT_COL_TYPE_TIME = 4;// 时间

    /**
     * Substrings of PostgreSQL, MySQL and Oracle authentication failure messages. The PostgreSQL
     * text names the user "postgres", so a failure for a different user has different text.
     */
    public static final String PG_PASSWORD_ERROR = "FATAL: password authentication failed for user \"postgres\"";
    public static final String MYSQL_PASSWORD_ERROR = "Access denied for user";
    public static final String ORACLE_PASSWORD_ERROR = "ORA-01017";
    public static final String DB_lOGIN_ERROR_MESSAGE = "数据库连接账户或密码错误!";
    public static final String PG_DB_CONNECT_ERROR = "PG库连接失败！";
    public static final String PG_TABLE_NOT_EXIST = "该表已不存在！";

    /**
     * -1 marks a wrong account or password.
     */
    public static final int ERROR_CODE = -1;// 账户或密码错误

    /**
     * An int pair standing in for true and false: 1 means clicked and 0 means not clicked.
     */
    public final static int CLICK = 1; // 表单点击数据库类型比对 true
    public final static int UN_CLICK = 0; // 表单点击数据库类型比对 false

    public final static int TIME_OUT = 1; // 点击连接测试超时

    public final static int SYNC_STATE_START = 1; // 同步开启
    public final static int SYNC_STATE_END = 0; // 同步终止

    /**
     * 0 means a partial match and 1 means a full match.
     */
    public final static int EXPLORATION_MATCH_PART = 0;//部分匹配
    public final static int EXPLORATION_MATCH_ALL = 1;//全部匹配

}
