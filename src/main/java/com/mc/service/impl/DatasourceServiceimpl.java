/*
 * Manages stored data source connection records: it lists, checks, adds, updates and removes them
 * through DataSourceMapper, and answers driver and version questions by choosing between the NoSQL
 * and JDBC helpers. Passwords go through encodePassword before each insert or update. Listing
 * decodes passwords through SQLParse and masks host, port, path and password for rows whose mode
 * is view. Removing a data source first clears the apply-permission, folder and permission-group
 * rows keyed by its name, then the data source row, all in one transaction. The driver lookups
 * treat a type as NoSQL when NoSQLConnectionClassEnum maps it back to its own name, ignoring case.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DBHandler;
import com.mc.common.SQLParse;
import com.mc.dao.master.ApplyPermissionMapper;
import com.mc.dao.master.DataSourceMapper;
import com.mc.dao.master.FolderDataSourceUserRefMapper;
import com.mc.dao.master.PermissionGroupDsRefMapper;
import com.mc.dao.query.Query;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.NoSQLConnectionClassEnum;
import com.mc.entity.JDBCDriverType;
import com.mc.service.DataSourceService;
import com.mc.utils.ClassLoaderManager;
import com.mc.utils.DateUtils;
import com.mc.utils.EncryptUtil;
import com.mc.utils.JDBCDriverManager;
import com.mc.utils.NoSQLClientManager;
import com.mc.utils.NoSQLExecutorUtil;
import com.mc.utils.ResponseJson;
import com.mc.utils.SQLExecutorUtil;

import java.io.File;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户数据库相关信息的表服务
 */
@Service
public class DatasourceServiceimpl implements DataSourceService {
    private static final Logger log = LoggerFactory.getLogger(DatasourceServiceimpl.class);
    /**
     * The injection is optional, so this field is left null when no DataSourceMapper bean exists.
     */
    @Autowired(required = false)
    private DataSourceMapper dataSourceMapper;

    @Autowired
    private DBHandler dbHandler;

    @Autowired
    private FolderDataSourceUserRefMapper folderDataSourceUserRefMapper;

    @Autowired
    private PermissionGroupDsRefMapper permissionGroupDsRefMapper;

    @Autowired
    private ApplyPermissionMapper applyPermissionMapper;

    /**
     * 根据datasourceName获取数据库信息
     *
     * @param dsName
     * @return Map
     */
    @Override
    public Map<String, Object> getDatasourceInfoByDsName(String dsName) {
        // Looks up by name only; the three other lookup criteria are passed as null.
        return dbHandler.getDatasourceByDatasourceInfo(dsName,null,null,null);
    }


    /**
     * 获取所有数据源列表
     * @param type
     */
    @Override
    public List<Map> getDatasourceList(String type) {
        // When type is blank the where set still carries typelist, but as an empty list; how an
        // empty list filters is up to the mapper query.
        Query<Map> query = new Query();
        Map whereSet=new HashMap();
        List<String> list=new ArrayList<>();
        if(!StringUtils.isBlank(type)){
            list.add(type);
        }
        whereSet.put("typelist",list);
        query.setWheres(whereSet);
        List<Map> resultlist = dataSourceMapper.getDatasourceListByUser(query);
        for(Map map:resultlist){
            // Rows in view mode have their connection location replaced by fixed asterisk masks
            // before they are returned.
            Object mode = map.get("mode");
            if(StringUtils.equalsIgnoreCase("view",(String) mode)) {
                map.put("ip", "******");
                map.put("port","***");
                map.put("conn_path","******");
            }
            // The password mask for view rows is applied only after this call, so whatever the
            // call writes for the password is replaced by the mask; other rows keep the decoded
            // result.
            SQLParse.getDecodePassword(map);
            if(StringUtils.equalsIgnoreCase("view",(String) mode)) {
                map.put("password","******");
            }
        }
        return resultlist;
    }

    /**
     * @description 获取数据源的版本
     * @param type
     * @return com.mc.entity.JDBCDriverType
     */
    @Override
    public JDBCDriverType driverVersionList(String type) {
        // Any type that NoSQLConnectionClassEnum does not map back to itself goes to the JDBC
        // driver manager instead.
        if(NoSQLConnectionClassEnum.getSimpleNameByType(type).equalsIgnoreCase(type)) {
            return NoSQLClientManager.getJDBCDriverType(type);
        }
        return JDBCDriverManager.getJDBCDriverType(type);
    }

    /**
     * @description 检查是否重复
     * @param jsonObject
     * @return boolean
     */
    @Override
    public boolean dsNameCheck(JSONObject jsonObject) {
        String dsName = jsonObject.getString("dsName");
        int i = dataSourceMapper.dsNameCheck(dsName);
        // A count above zero means the name is already in use, so true reports a duplicate.
        if(i>0){
            return true;
        }
        return false;
    }

    /**
     * @description 测试数据库是否连接成功
     * @param map
     * @return com.alibaba.fastjson.JSONObject
     */
    @Override
    public JSONObject dsConnectionTest(Map map) throws Exception {
        // The type is lower-cased before the JDBC check; a map without a type key throws
        // NullPointerException here.
        String dataSourceType = map.get("type").toString().toLowerCase();
        if(DBHandler.isJdbcSQLType(dataSourceType)){
            return SQLExecutorUtil.dsTest(map);
        }
        return NoSQLExecutorUtil.dsTest(map);
    }

    /**
     * @description 保存数据源
     * @param mapDatasourceInfo
     * @return java.lang.String
     */
    @Override
    public String addDatabaseNew(Map mapDatasourceInfo) throws Exception {
        // The password is encoded in place, so the caller's map holds the encoded value
        // afterwards; ds_name must be present or the return line throws.
        encodePassword(mapDatasourceInfo);
        dataSourceMapper.addDatabaseNew(mapDatasourceInfo);
        return mapDatasourceInfo.get("ds_name").toString();
    }

    /**
     * 根据数据源名称删除数据源连接信息
     * @param name
     */
    @Override
    @Transactional
    public JSONObject removeDatabase(String name) {
        int startTime = DateUtils.nowInSeconds();
        // Rows that refer to the data source by name are deleted before the data source row
        // itself; under @Transactional a runtime exception from any step rolls back the earlier
        // deletes.
        applyPermissionMapper.deleteApplyRelationInfoByDsName(name);
        applyPermissionMapper.deleteApplyInfoByDsName(name);
        folderDataSourceUserRefMapper.deleteByDsName(name);
        permissionGroupDsRefMapper.deleteByPermissionDatasourceName(name);
        deleteDatasourceByName(name);
        int endTime = DateUtils.nowInSeconds();
        // Cost is logged in whole seconds.
        log.info("Drop all datasource related information, dsName: {}, cost is:{}",name,endTime-startTime);
        return ResponseJson.buildSuccessBody();
    }

    private int deleteDatasourceByName(String name) {
        return dataSourceMapper.deleteDatasourceByDsName(name);
    }

    /**
     * 更新数据源
     *
     * @param dataSource
     * @return 更新了几条数据
     */
    @Override
    public int updateDataSourceInfo(Map dataSource) {
        // As in addDatabaseNew, the caller's map is changed in place before the update.
        encodePassword(dataSource);
        return dataSourceMapper.updateDataSourceInfo(dataSource);
    }

    /**
     * Replaces the password in the given map with its XOR-encoded form and leaves the map
     * unchanged when there is no password; a failure is logged and rethrown.
     */
    private void encodePassword(Map dataSource) {

        Object passwordRaw = dataSource.get("password");
        try{
            if(passwordRaw!=null){
                String password = EncryptUtil.xOREncode(passwordRaw.toString());
                dataSource.put("password",password);
            }
        }catch (Exception ex){
            log.error("Error encode password");
            throw ex;
        }
    }

    /**
     * @description 获取数据源的jar包
     * @param type
     * @return java.util.Map<java.lang.String, java.lang.Object>
     */
    @Override
    public Map<String,Object> driverVersions(String type) {
        // LinkedHashMap keeps the keys in insertion order: versions, defaultVersion, then
        // defaultJar and defaultClassName.
        Map<String,Object> map = new LinkedHashMap();
        List<String> drivers = ClassLoaderManager.getDrivers(type);
        String defaultVersion = "";
        map.put("versions",drivers);
        Map<String, List<String>> driver2Jars ;
        if(NoSQLConnectionClassEnum.getSimpleNameByType(type).equalsIgnoreCase(type)) {
            defaultVersion = NoSQLConnectionClassEnum.getDriverVersionByType(type);
            driver2Jars = ClassLoaderManager.getDriver2Jars(type, defaultVersion, NoSQLConnectionClassEnum.getClientClassByType(type));
        }else{
            defaultVersion = JdbcDriverClassEnum.getDriverVersionByType(type);
            driver2Jars = ClassLoaderManager.getDriver2Jars(type,defaultVersion, JdbcDriverClassEnum.getDriverClassByType(type));
        }
        map.put("defaultVersion",defaultVersion);
        // If several jars are returned, each pass overwrites the defaults, so the last entry
        // visited wins; an empty result leaves defaultJar and defaultClassName absent, and a jar
        // with no classes gets an empty class name.
        driver2Jars.forEach((jarName,classs)->{
            map.put("defaultJar",jarName);
            map.put("defaultClassName",classs.isEmpty()?"":classs.get(0));
        });
        return map;
    }

    @Override
    public Map<String, List<String>> driverVersion2Jars(String type, String driverVersion) {
        if(NoSQLConnectionClassEnum.getSimpleNameByType(type).equalsIgnoreCase(type)){
           return ClassLoaderManager.getDriver2Jars(type, driverVersion,
                    NoSQLConnectionClassEnum.getClientClassByType(type));
        }
        // JDBC types are searched for java.sql.Driver implementations in general, not for the
        // per-type driver class that driverVersions uses.
        return ClassLoaderManager.getDriver2Jars(type, driverVersion, Driver.class);
    }
    /**
     * 根据datasourceName获取数据库信息
     * @param dsName
     * @return Map
     */
    @Override
    public Map<String, Object> getBriefDatasourceInfoByDsName(String dsName) {
        // Same name-only lookup as getDatasourceInfoByDsName, but through the brief variant of
        // DBHandler.
        return dbHandler.getBriefDatasourceByDatasourceInfo(dsName,null,null,null);
    }

    @Override
    public String uploadSSHPrivateKey(MultipartFile file) throws Exception {
        // Uploaded keys are kept under .sqlstudio/ssh in the user's home directory, which is
        // created on the first upload.
        String sshPath = System.getProperty("user.home") + File.separator+".sqlstudio"+File.separator+"ssh";
        File sshDir = new File(sshPath);
        if(!sshDir.exists()){
            sshDir.mkdirs();
        }
        // keep only the base name so the file cannot leave the ssh directory
        String originalName = file.getOriginalFilename();
        String safeName = originalName == null ? null : new File(originalName).getName();
        // The millisecond timestamp and @@ prefix keep uploads with the same file name apart
        // unless they arrive in the same millisecond; a null original name becomes the text null.
        File sshFile = new File(sshPath,System.currentTimeMillis()+"@@"+safeName);
        // Callers receive the absolute path of the stored key file.
        file.transferTo(sshFile);
        return sshFile.getAbsolutePath();
    }

}
