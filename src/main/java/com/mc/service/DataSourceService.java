package com.mc.service;

import com.alibaba.fastjson.JSONObject;
import com.mc.entity.JDBCDriverType;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 管理数据源
 *
 */
public interface DataSourceService {

    /**
     * 根据数据源名称获取已添加的数据源的信息
     *
     * @param dsName 数据源名称
     * @return 包含当前数据源详情的 Map
     */
    Map<String, Object> getDatasourceInfoByDsName(String dsName);

    /**
     * 获取指定数据库类型下的所有数据源的基本信息
     *
     * @param dsType 数据库类型
     * @return 包含当前数据源基本的简单详情的 Map 组成的 List
     */
    List<Map> getDatasourceList(String dsType);

    /**
     * 获取所有的包含数据库相关信息的类
     *
     * @param dsType 数据库类型
     * @return 数据库相关信息包含 dsType 信息
     */
    JDBCDriverType driverVersionList(String dsType);

    /**
     * 检查数据源名称是否存在
     *
     * @param map 数据源名称与数据库类型
     * @return 如果存在返回 true, 如果不存在返回 false
     */
    boolean dsNameCheck(JSONObject map);

    /**
     * 数据源连接测试
     *
     * @param dsInfo 数据源配置信息
     * @return 如果连接成功返回连接成功的信息
     * @throws Exception 如果连接失败, 返回异常信息
     */
    JSONObject dsConnectionTest(Map dsInfo) throws Exception;

    /**
     * 添加给定数据库的数据源
     *
     * @param dsInfo 数据源参数
     * @return 如果添加成功, 则返回添加的数据源的名称
     * @throws Exception 添加数据源失败异常
     */
    String addDatabaseNew(Map dsInfo) throws Exception;

    /**
     * 删除指定的数据源
     *
     * @param dsName 数据源名称
     * @return 删除数据源的状态
     */
    JSONObject removeDatabase(String dsName);

    /**
     * 修改指定数据源的基本信息
     *
     * @param dsInfo 数据源的基本信息
     * @return 更新数据源结果
     */
    int updateDataSourceInfo(Map dsInfo);

    /**
     * 获取所有可以添加的数据源的基本信息
     *
     * @param dsType 数据源类型
     * @return 所有的数据源的基本信息
     */
    Map<String, Object> driverVersions(String dsType);

    /**
     * 根据 driverVersion 属性获取对应版本的数据源的驱动
     *
     * @param dsType        数据库类型
     * @param driverVersion 指定驱动的版本
     * @return 对应版本的数据源的驱动
     */
    Map<String, List<String>> driverVersion2Jars(String dsType, String driverVersion);

    /**
     * 根据数据源名称获取已经添加的数据源的简单详情
     *
     * @param dsName 数据源名称
     * @return 数据源简单详情
     */
    Map<String, Object> getBriefDatasourceInfoByDsName(String dsName);

    /**
     * 上传 ssh 私钥
     *
     * @param file
     * @return
     * @throws Exception
     */
    String uploadSSHPrivateKey(MultipartFile file) throws Exception;
}
