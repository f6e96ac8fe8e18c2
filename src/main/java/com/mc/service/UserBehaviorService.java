package com.mc.service;

import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.SqlCallListParam;

import java.util.List;
import java.util.Map;

/**
 * 获取用户相关操作信息
 *
 */
public interface UserBehaviorService {

    /**
     * 用户活跃趋势
     *
     * @param userId userId
     * @param from   from 时间
     * @param to     to 时间
     * @return 用户活跃趋势
     */
    List<Map> getCallTrend(Integer userId, String from, String to);

    /**
     * 用户活跃时间段
     *
     * @param userId userId
     * @return 用户活跃时间段
     */
    Map getCallTime(Integer userId);

    /**
     * 当前使用人员
     *
     * @param userId userId
     * @return 当前使用人员
     */
    Map getCallPeople(Integer userId, Integer dsId);

    /**
     * 获取所有登录人员的名称
     *
     * @param query 过滤结果集
     */
    Paged<Map> getCallPeopleList(Query<SqlCallListParam> query);

    /**
     * 使用频率最高的数据库
     *
     * @param userId userId
     * @return 使用频率最高的数据库
     */
    Map getCallDsName(Integer userId, Integer dsId);

    /**
     * 获取数据库所有数据包的信息
     *
     * @param param 参数
     */
    Paged<Map> getCallDsNameList(Query<SqlCallListParam> param);

    /**
     * 操作最多的 SQL语句类型
     *
     * @param userId userId
     * @return 操作最多的 SQL语句类型
     */
    Map getCallSQLType(Integer userId);

    /**
     * 各类对象的使用百分比
     *
     * @param userId userId
     * @return 各类对象的使用百分比
     */
    Map<String, Integer> getCallRate(Integer userId);

    /**
     * 查看执行次数
     *
     * @param userId userId
     * @return 查看执行次数
     */
    Map getCallNumber(Integer userId);

    /**
     * 获取 sql 调用信息列表
     *
     * @param param
     * @return
     */
    Paged<Map> getSqlCallInfo(Query<SqlCallListParam> param);

    /**
     * 获取详情
     *
     * @param param 参数
     * @return 详情
     */
    Paged<Map> getSqlCallLogList(Query<SqlCallListParam> param);

    /**
     * 过滤条件
     *
     * @param param 参数
     * @return
     */
    List<String> listCreateBy(SqlCallListParam param);

    /**
     * 查询当前数据源下所有的数据库的名称
     * */
    List<String> getDbNameByDsName(String dsName);
}
