package com.mc.service;

import com.mc.entity.QueryPermissionRuleParam;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.entity.po.SystemConfig;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统配置服务
 *
 */
public interface SystemConfigService {
    String queryValueByName(String name);

    List<SystemConfig> queryAll();

    /**
     * Takes several name-to-value pairs plus the HTTP request and may throw.
     * updateSystemConfigData below sets a single name without a request and declares no checked
     * exception.
     */
    void updateSystemConfig(Map<String, String> configs, HttpServletRequest request) throws Exception;

    void updateSystemConfigData(String name, String value);

    Map<String, Object> getStartConfiguration(List<String> names);

    /**
     * 非个人版
     *
     * @return true 不是个人版本, false 是个人版本
     */
    boolean isNotPersonVersion();

    /**
     * 企业版
     *
     * @return true 企业版, false 非企业版
     */
    boolean isEnterpriseVersion();

    /**
     * 专业版
     *
     * @return true 专业版, false 非专业版
     */
    boolean isPremiumVersion();

    /**
     * 个人版
     *
     * @return true 个人版, false 非个人版
     */
    boolean isPersonVersion();

    /**
     * 新建自定义规则
     *
     * @param param 参数
     * @return 自定义规则的 id
     * @throws Exception 创建的异常
     */
    String createPermissionRule(PermissionRuleDto param) throws Exception;

    /**
     * 修改自定义规则
     *
     * @param param 参数
     * @throws Exception 修改异常
     */
    void updatePermissionRule(PermissionRuleDto param) throws Exception;

    /**
     * 删除自定义规则
     *
     * @param ids 需要删除的规则 id
     * @throws Exception 删除异常
     */
    void deletePermissionRule(List<String> ids) throws Exception;

    /**
     * Unlike create, update and delete above, this query declares no checked exception.
     */
    List<PermissionRuleDto> queryPermissionRule(QueryPermissionRuleParam param);
}
