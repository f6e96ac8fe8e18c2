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
     * @param type     时间范围类型
     * @param createBy 创建人
     * @param dsName   数据源名称
     * @return 用户活跃趋势
     */
    List<Map> getCallTrend(Integer type, String createBy, String dsName);

    /**
     * 用户活跃时间段
     *
     * @param type 时间范围类型
     * @return 用户活跃时间段
     */
    Map getCallTime(Integer type);

    /**
     * 当前使用人员
     *
     * @param type 时间范围类型
     * @return 当前使用人员
     */
    Map getCallPeople(Integer type, Integer limit);

    /**
     * 获取所有登录人员的名称
     *
     * @param query 过滤结果集
     */
    Paged<Map> getCallPeopleList(Query<SqlCallListParam> query);

    /**
     * 使用频率最高的数据库
     *
     * @param type 时间范围类型
     * @return 使用频率最高的数据库
     */
    Map getCallDsName(Integer type, Integer limit);

    /**
     * 获取数据库所有数据包的信息
     *
     * @param param 参数
     */
    Paged<Map> getCallDsNameList(Query<SqlCallListParam> param);

    /**
     * 操作最多的 SQL语句类型
     *
     * @param type 时间范围类型
     * @return 操作最多的 SQL语句类型
     */
    Map getCallSQLType(Integer type);

    /**
     * 各类对象的使用百分比
     *
     * @param type 时间范围类型
     * @return 各类对象的使用百分比
     */
    Map<String, Integer> getCallRate(Integer type);

    /**
     * 查看执行次数
     *
     * @param type 时间范围类型
     * @return 查看执行次数
     */
    Map getCallNumber(Integer type);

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
