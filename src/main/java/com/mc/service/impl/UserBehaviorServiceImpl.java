/*
 * Builds call statistics from the SQL history for charts and tables: time-bucketed trends,
 * per-hour success and failure counts, top users and data sources, SQL type shares, totals and
 * paged lists. Most methods turn a type code into a time window, attach the current user's
 * identity, and pass both to UserBehaviorMapper; getCallNumber and getDbNameByDsName pass no
 * identity. fillTimes lays query rows onto a fixed list of bucket labels with 0 for gaps. paged
 * runs the list query only when its count is positive, and topList returns a total with an
 * optional head of the list.
 */
package com.mc.service.impl;

import com.mc.dao.master.UserBehaviorMapper;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.SqlCallListParam;
import com.mc.entity.UserIdentity;
import com.mc.enums.UserBehaviorTimeEnum;
import com.mc.service.UserBehaviorService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取用户相关操作信息, from the SQL history (execute_sql)
 */
@Service
public class UserBehaviorServiceImpl implements UserBehaviorService {

    /**
     * execute_sql.execute_state
     */
    private static final int EXECUTE_SUCCESS = 1;
    /**
     * The value 2 in the same state column marks a failed call; getCallTime queries each state
     * separately.
     */
    private static final int EXECUTE_FAIL = 2;

    @Autowired
    private UserBehaviorMapper userBehaviorMapper;

    @Autowired
    private UserService userService;

    /**
     * Calls per hour (last day), per day (last week, last month) or per month (last year), empty buckets as 0.
     */
    @Override
    public List<Map> getCallTrend(Integer type, String createBy, String dsName) {
        UserIdentity userIdentity = userService.getUserIdentity();
        // The time is truncated to the hour, and each branch then steps back so that the current
        // period is the last bucket. Example: at 14:37 the day series runs from 15:00 yesterday to
        // 14:00 today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<String> times = new ArrayList<>();
        List<Map> rows;
        // A null or unrecognised type falls through to the last branch, the 24-hour series.
        if (type != null && type == UserBehaviorTimeEnum.YEAR.getStatus()) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // This goes to the first day of the month 11 months back, so the 12 monthly labels end
            // with the current month; in May the series starts with June of last year.
            calendar.add(Calendar.MONTH, -11);
            long startTime = calendar.getTimeInMillis();
            addTimes(times, calendar, Calendar.MONTH, 12, "yyyy-MM");
            rows = userBehaviorMapper.getCallTrendYear(startTime, createBy, dsName, userIdentity);
        } else if (type != null && type == UserBehaviorTimeEnum.MONTH.getStatus()) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // There are 30 daily buckets, the oldest 29 days back, and each is queried separately
            // between its own start and the next day's start. fillTimes then finds a row for every
            // label and changes nothing.
            calendar.add(Calendar.DAY_OF_MONTH, -29);
            rows = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                long dayStart = calendar.getTimeInMillis();
                String time = DateUtils.format(calendar.getTime(), "yyyy-MM-dd");
                // The calendar is advanced before the query, so its time serves as the end bound
                // of the current day.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                times.add(time);
                rows.add(timeCount(time, userBehaviorMapper.getCallTrendMonth(createBy, dsName, dayStart, calendar.getTimeInMillis(), userIdentity)));
            }
        } else if (type != null && type == UserBehaviorTimeEnum.WEEK.getStatus()) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // Seven daily labels run from six days back through today.
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            long startTime = calendar.getTimeInMillis();
            addTimes(times, calendar, Calendar.DAY_OF_MONTH, 7, "yyyy-MM-dd");
            rows = userBehaviorMapper.getCallTrendWeek(createBy, dsName, startTime, userIdentity);
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, -23);
            long startTime = calendar.getTimeInMillis();
            // Each pattern must produce exactly the 'time' strings the mapper rows carry, or
            // fillTimes reports 0 for those buckets.
            addTimes(times, calendar, Calendar.HOUR_OF_DAY, 24, "yyyy-MM-dd HH:00");
            rows = userBehaviorMapper.getCallTrendDay(createBy, dsName, startTime, userIdentity);
        }
        return fillTimes(times, rows);
    }

    /**
     * Successful and failed calls per hour of the day, and the average execution time (ms) of the successful ones.
     */
    @Override
    public Map getCallTime(Integer type) {
        // Unlike getCallTrend, this window is a rolling span counted back from now, not aligned to
        // hour or day boundaries.
        long startTime = getStartTime(type);
        UserIdentity userIdentity = userService.getUserIdentity();
        List<String> hours = new ArrayList<>();
        // The labels run from "00" to "23", so mapper rows must use two-digit hour strings to be
        // matched.
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", fillTimes(hours, userBehaviorMapper.getCallTime(startTime, EXECUTE_SUCCESS, userIdentity)));
        result.put("fail", fillTimes(hours, userBehaviorMapper.getCallTime(startTime, EXECUTE_FAIL, userIdentity)));
        result.put("avgTime", userBehaviorMapper.getAvgTime(startTime, EXECUTE_SUCCESS, userIdentity));
        return result;
    }

    /**
     * Users by number of calls, the first {@code limit} of them (all when null), and the number of users.
     */
    @Override
    public Map getCallPeople(Integer type, Integer limit) {
        return topList(userBehaviorMapper.getCallPeople(getStartTime(type), userService.getUserIdentity()), limit);
    }

    @Override
    public Paged<Map> getCallPeopleList(Query<SqlCallListParam> query) {
        // The identity is stored in the query's where object before counting, so the count and the
        // page query share the same filter.
        setUserIdentity(query);
        return paged(query, userBehaviorMapper.getCallPeopleListCount(query), userBehaviorMapper::getCallPeopleList);
    }

    /**
     * Data sources by number of calls, the first {@code limit} of them (all when null), and the number of data sources.
     */
    @Override
    public Map getCallDsName(Integer type, Integer limit) {
        return topList(userBehaviorMapper.getCallDsName(getStartTime(type), userService.getUserIdentity()), limit);
    }

    @Override
    public Paged<Map> getCallDsNameList(Query<SqlCallListParam> query) {
        setUserIdentity(query);
        return paged(query, userBehaviorMapper.getCallDsNameListCount(query), userBehaviorMapper::getCallDsNameList);
    }

    /**
     * SQL types (select, update, insert, delete, ddl, normal) by number of calls.
     */
    @Override
    public Map getCallSQLType(Integer type) {
        return topList(userBehaviorMapper.getCallRate(getStartTime(type), userService.getUserIdentity()), null);
    }

    /**
     * Share of each SQL type in all calls, in percent.
     */
    @Override
    public Map<String, Integer> getCallRate(Integer type) {
        long startTime = getStartTime(type);
        UserIdentity userIdentity = userService.getUserIdentity();
        Map<String, Integer> result = new LinkedHashMap<>();
        // The total is counted separately from the per-type rows, and with no calls an empty map
        // is returned before any division by zero.
        int total = userBehaviorMapper.countAllTimes(startTime, userIdentity);
        if (total == 0) {
            return result;
        }
        for (Map row : userBehaviorMapper.getCallRate(startTime, userIdentity)) {
            int count = ((Number) row.get("count")).intValue();
            // Each share is rounded on its own, so the shares may not sum to 100. Example: three
            // types with 1 call each out of 3 give 33 each, 99 in total.
            result.put((String) row.get("operateType"), Math.round(count * 100f / total));
        }
        return result;
    }

    /**
     * Number of SQL calls, of users who called and of data sources called.
     */
    @Override
    public Map getCallNumber(Integer type) {
        long startTime = getStartTime(type);
        // Only the first mapper row is used, and get(0) needs at least one. It is copied into a
        // new map so that sqlCount can be added.
        Map<String, Object> result = new HashMap<>(userBehaviorMapper.getCallNumber(startTime).get(0));
        result.put("sqlCount", userBehaviorMapper.querySqlCount(startTime));
        return result;
    }

    @Override
    public Paged<Map> getSqlCallInfo(Query<SqlCallListParam> query) {
        setUserIdentity(query);
        return paged(query, userBehaviorMapper.getSqlCallInfoCount(query), userBehaviorMapper::getSqlCallInfo);
    }

    @Override
    public Paged<Map> getSqlCallLogList(Query<SqlCallListParam> query) {
        setUserIdentity(query);
        return paged(query, userBehaviorMapper.countBySqlCallLogList(query), userBehaviorMapper::getSqlCallLogList);
    }

    @Override
    public List<String> listCreateBy(SqlCallListParam param) {
        // The identity is written into the caller's own parameter object, which still carries it
        // after the call.
        param.setUserIdentity(userService.getUserIdentity());
        return userBehaviorMapper.listCreateBy(param);
    }

    @Override
    public List<String> getDbNameByDsName(String dsName) {
        return userBehaviorMapper.getDbNameByDsName(dsName);
    }

    /**
     * Start of the last year, month, week or (default) day, in ms.
     */
    private long getStartTime(Integer type) {
        // Unknown and null types give one day. Example: WEEK gives now minus 7 × 86,400,000 =
        // 604,800,000 ms.
        int days = 1;
        if (type != null && type == UserBehaviorTimeEnum.YEAR.getStatus()) {
            days = 365;
        } else if (type != null && type == UserBehaviorTimeEnum.MONTH.getStatus()) {
            days = 30;
        } else if (type != null && type == UserBehaviorTimeEnum.WEEK.getStatus()) {
            days = 7;
        }
        // 24L makes the product a long; for 365 days it is 31,536,000,000, beyond the int range.
        return DateUtils.nowInMillis() - days * 24L * 60 * 60 * 1000;
    }

    private void setUserIdentity(Query<SqlCallListParam> query) {
        // A query without filters gets an empty parameter object so that the identity can still be
        // set on it.
        if (query.getWheres() == null) {
            query.setWheres(new SqlCallListParam());
        }
        query.getWheres().setUserIdentity(userService.getUserIdentity());
    }

    private Paged<Map> paged(Query<SqlCallListParam> query, int total, Function<Query<SqlCallListParam>, List<Map>> select) {
        Paged<Map> pageResult = new Paged<>();
        pageResult.setCurPage(query.getCurPage());
        pageResult.setPageSize(query.getPageSize());
        pageResult.setTotal(total);
        // With a total of 0 the list query is skipped and the list stays unset.
        if (total > 0) {
            pageResult.setList(select.apply(query));
        }
        return pageResult;
    }

    private Map topList(List<Map> rows, Integer limit) {
        Map<String, Object> result = new HashMap<>();
        result.put("total", rows.size());
        // The list is returned whole when limit is null or covers every row; otherwise subList
        // gives a view of the first limit rows. Example: 10 rows with limit 3 give total 10 and
        // three rows.
        result.put("list", limit == null || limit >= rows.size() ? rows : rows.subList(0, limit));
        return result;
    }

    /**
     * Appends count labels starting at the calendar's current time, and leaves the calendar one
     * step past the last label.
     */
    private void addTimes(List<String> times, Calendar calendar, int field, int count, String pattern) {
        for (int i = 0; i < count; i++) {
            times.add(DateUtils.format(calendar.getTime(), pattern));
            calendar.add(field, 1);
        }
    }

    /**
     * One {time, count} row per time, in order, 0 where the rows have none.
     */
    private List<Map> fillTimes(List<String> times, List<Map> rows) {
        Map<String, Integer> counts = new HashMap<>();
        for (Map row : rows) {
            // Rows with the same time overwrite each other and the last one wins; each count must
            // be a Number.
            counts.put((String) row.get("time"), ((Number) row.get("count")).intValue());
        }
        List<Map> result = new ArrayList<>();
        for (String time : times) {
            result.add(timeCount(time, counts.getOrDefault(time, 0)));
        }
        return result;
    }

    private Map timeCount(String time, int count) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("time", time);
        row.put("count", count);
        return row;
    }
}
