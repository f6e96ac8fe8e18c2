/*
 * MyBatis mapper for SQL call statistics: counts, rates, durations and trends, filtered by a start
 * time and a UserIdentity, plus paged lists. Each paged list method pairs with a count method over
 * the same Query<SqlCallListParam>, so one query object gives a page and its total.
 */
package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.SqlCallListParam;
import com.mc.entity.UserIdentity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (UserBehavior)表数据库访问层
 *
 */
@Mapper
@Component
public interface UserBehaviorMapper {
    List<Map> getCallTime(@Param("startTime") long startTime, @Param("executeState") int executeState, @Param("userIdentity") UserIdentity userIdentity);

    /**
     * The boxed Double lets the statement yield null, so callers must check before unboxing.
     */
    Double getAvgTime(@Param("startTime") long startTime, @Param("executeState") int executeState, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallRate(@Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallNumber(long dateTime);

    List<Map> getCallPeople(@Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallPeopleList(Query<SqlCallListParam> query);

    int getCallPeopleListCount(Query<SqlCallListParam> query);

    List<Map> getCallDsName(@Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallDsNameList(Query<SqlCallListParam> query);

    int getCallDsNameListCount(Query<SqlCallListParam> query);

    List<Map> getCreateTime(@Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallTrendDay(@Param("createBy") String createBy, @Param("dsName") String dsName, @Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallTrendWeek(@Param("createBy") String createBy, @Param("dsName") String dsName, @Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    /**
     * Unlike the other trend methods, returns a single int and takes an endTime bounding the
     * range.
     */
    int getCallTrendMonth(@Param("createBy") String createBy, @Param("dsName") String dsName, @Param("startTime") long startTime, @Param("endTime") long endTime, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getCallTrendYear(@Param("startTime") long startTime, @Param("createBy") String createBy, @Param("dsName") String dsName, @Param("userIdentity") UserIdentity userIdentity);

    List<Map> getSqlCallInfo(Query<SqlCallListParam> query);

    int getSqlCallInfoCount(Query<SqlCallListParam> query);

    List<Map> getSqlCallLogList(Query<SqlCallListParam> query);

    int countBySqlCallLogList(Query<SqlCallListParam> query);

    int countAllTimes(@Param("startTime") long startTime, @Param("userIdentity") UserIdentity userIdentity);

    int querySqlCount(long dateTime);

    /**
     * Takes the SqlCallListParam itself rather than a Query wrapper.
     */
    List<String> listCreateBy(SqlCallListParam sqlCallListParam);

    List<String> getDbNameByDsName(@Param("dsName") String dsName);
}
