/*
 * Serves statistics over recorded SQL calls: trends, time-of-day distribution, user and
 * data-source rankings, SQL type split, rates, totals, database names per data source, and paged
 * detail and log lists. Each endpoint either reads a few fields from a JSONObject body or binds
 * the body to Query<SqlCallListParam> or SqlCallListParam. It passes them to UserBehaviorService
 * and wraps the result in a success body. Nothing is changed or audited by these endpoints; they
 * only read. Any exception is logged under the method's tag and answered with INTERNAL_ERROR's
 * generic description, so exception text never reaches the client.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.SqlCallListParam;
import com.mc.service.SystemConfigService;
import com.mc.service.UserBehaviorService;
import com.mc.service.UserService;
import com.mc.utils.ResponseJson;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * User behavior controller
 *
 */
@RestController
@CrossOrigin
@RequestMapping("/userBehavior")
public class PublicUserBehaviorController {


    private static final Logger log = LoggerFactory.getLogger(PublicUserBehaviorController.class);

    @Autowired
    private UserBehaviorService userBehaviorService;

    @Autowired
    private UserService userService;

    @Autowired
    private  SystemConfigService systemConfigService;

    /**
     * Call frequency trend
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallTrend", method = RequestMethod.POST)
    public JSONObject getCallTrend(@RequestBody JSONObject jsonObject) {
        try {
            // getInteger returns null for an absent key, so an omitted type reaches the service as
            // null rather than being defaulted here. A value that cannot be read as an integer
            // throws and ends in the catch.
            Integer type = jsonObject.getInteger("type");
            String createBy = jsonObject.getString("createBy");
            // createBy and dsName are optional in the same way; when absent they are passed to the
            // service as null.
            String dsName = jsonObject.getString("dsName");
            List<Map> list = userBehaviorService.getCallTrend(type,createBy,dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception e) {
            log.error("getCallTrend fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Time of day call
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallTime", method = RequestMethod.POST)
    public JSONObject getCallTime(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            // Only type is read from the body; any other fields are ignored.
            Map map = userBehaviorService.getCallTime(type);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("getCallTime fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Number of calls by user
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallPeople", method = RequestMethod.POST)
    public JSONObject getCallPeople(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            // limit is forwarded without bounds checks, so zero, negative or null values reach the
            // service as given.
            Integer limit = jsonObject.getInteger("limit");
            Map map = userBehaviorService.getCallPeople(type,limit);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            // The message pattern contains a stray closing brace; the exception is still logged
            // with its stack trace as the last argument.
            log.error("getCallPeople fail：errorMessage: }",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Get user calls details
     *
     * @param query
     * @return
     */
    @RequestMapping(value = "/getCallPeopleList", method = RequestMethod.POST)
    public JSONObject getCallPeopleList(@RequestBody Query<SqlCallListParam> query) {
        try {
            // The body is bound straight to Query<SqlCallListParam> and passed through, and the
            // Paged result is returned unchanged.
            Paged<Map> paged = userBehaviorService.getCallPeopleList(query);
            return ResponseJson.buildSuccessBody(paged);
        } catch (Exception e) {
            log.error("getCallPeopleList fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Data source calls ranking
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallDsName", method = RequestMethod.POST)
    public JSONObject getCallDsName(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            Integer limit = jsonObject.getInteger("limit");
            // Takes the same type and limit pair as getCallPeople, but ranks data sources instead
            // of users.
            Map map = userBehaviorService.getCallDsName(type,limit);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("getCallDsName fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Data source call details
     *
     * @param query
     * @return
     */
    @RequestMapping(value = "/getCallDsNameList", method = RequestMethod.POST)
    public JSONObject getCallDsNameList(@RequestBody Query<SqlCallListParam> query) {
        try {
            // This is the data-source counterpart of getCallPeopleList, taking the same Query
            // shape.
            Paged<Map> paged = userBehaviorService.getCallDsNameList(query);
            return ResponseJson.buildSuccessBody(paged);
        } catch (Exception e) {
            log.error("getCallDsNameList fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * SQL type call
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallSQLType", method = RequestMethod.POST)
    public JSONObject getCallSQLType(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            // Only type is read, as in getCallTime.
            Map map = userBehaviorService.getCallSQLType(type);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("getCallSQLType fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Call rate situation
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallRate", method = RequestMethod.POST)
    public JSONObject getCallRate(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            // Unlike the other summary endpoints, this map is typed with String keys and Integer
            // values.
            Map<String,Integer> map = userBehaviorService.getCallRate(type);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("getCallRate fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Total number of SQL calls / user calls / data source calls
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getCallNumber", method = RequestMethod.POST)
    public JSONObject getCallNumber(@RequestBody JSONObject jsonObject) {
        try {
            Integer type = jsonObject.getInteger("type");
            // A single type value is the only input for the combined totals.
            Map map = userBehaviorService.getCallNumber(type);
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("getCallNumber fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Get db names by data source name
     *
     * @param jsonObject
     * @return
     */
    @RequestMapping(value = "/getDbNameByDsName", method = RequestMethod.POST)
    public JSONObject getDbNameByDsName(@RequestBody JSONObject jsonObject) {
        try {
            // A missing dsName reaches the service as null.
            String dsName = jsonObject.getString("dsName");
            List<String> dbNames = userBehaviorService.getDbNameByDsName(dsName);
            return ResponseJson.buildSuccessBody(dbNames);
        } catch (Exception e) {
            log.error("getDbNameByDsName fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Get sql call info
     *
     * @param query
     * @return
     */
    @RequestMapping(value = "/getSqlCallInfo", method = RequestMethod.POST)
    public JSONObject getSqlCallInfo(@RequestBody Query<SqlCallListParam> query) {
        try {
            // Returns a Paged result like the other detail lists. Errors from this method are
            // logged under the tag getApiCallInfo.
            Paged<Map> sqlCallInfos = userBehaviorService.getSqlCallInfo(query);
            return ResponseJson.buildSuccessBody(sqlCallInfos);
        } catch (Exception e) {
            log.error("getApiCallInfo fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * Get sql call log list
     *
     * @param query
     * @return
     */
    @RequestMapping(value = "/getSqlCallLogList", method = RequestMethod.POST)
    public JSONObject getApiCallLogList(@RequestBody Query<SqlCallListParam> query) {
        // The route is /getSqlCallLogList while the Java method is named getApiCallLogList, and
        // clients use the route.
        try {
            Paged<Map> pageResult = userBehaviorService.getSqlCallLogList(query);
            return ResponseJson.buildSuccessBody(pageResult);
        } catch (Exception e) {
            log.error("getApiCallLogList fail：errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    /**
     * SQL statistics：list the users who have been used SQL statistics
     * @param param
     * @return
     */
    @PostMapping("/list/createby")
    public JSONObject listCreateBy(@RequestBody SqlCallListParam param) {
        try {
            // Unlike the other list endpoints, the body binds directly to SqlCallListParam with no
            // Query wrapper, and the result is an unpaged list of strings.
            List<String> result = userBehaviorService.listCreateBy(param);
            return ResponseJson.buildSuccessBody(result);
        } catch (Exception e) {
            log.error("listCreateBy fail: errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

}
