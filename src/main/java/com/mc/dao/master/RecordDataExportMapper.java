package com.mc.dao.master;

import com.mc.entity.RecordDataExport;
import com.mc.entity.UserIdentity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (RecordDataExport)表数据库访问层
 *
 */
@Mapper
@Component
public interface RecordDataExportMapper {

    /**
     * 增加记录
     *
     * @return 是否成功
     */
    int insertRecord(RecordDataExport recordDataExport);

    /**
     * 修改记录状态
     *
     * @param recordDataExport
     * @return 是否成功
     */
    int updateStatusByPrimaryKey12(RecordDataExport recordDataExport);

    /**
     * 导入导出列表，id为Null代表为管理员角色
     *
     * @param userId
     * @param permissionRole
     * @return
     */
    List<Map> getTaskByUserId(@Param("userId") Integer userId, @Param("userIdentity") UserIdentity permissionRole, @Param("dsName") String dsName, @Param("startTime") long startTime, @Param("exportType") String exportType, @Param("returnSize") Integer returnSize);

    /**
     * 用户备份列表
     *
     * @param userId
     * @return
     */
    List<Map> getBackUpsByUserId(@Param("userId") Integer userId, @Param("userIdentity") UserIdentity permissionRole, @Param("dsName") String dsName, @Param("startTime") long startTime, @Param("exportType") String exportType, @Param("returnSize") Integer returnSize);

    /**
     * 根据id获取数据
     *
     * @param id
     * @return
     */
    RecordDataExport selectByPrimaryKey(@Param("id") String id);

    /**
     * 更新记录状态
     *
     * @param newStatus
     * @param oldStatus
     */
    void updateImportExportRecordState(@Param("newExecuteStatus") int newStatus, @Param("oldExecuteStatus") int oldStatus);

    /**
     * 状态值重置
     */
    void resetImportExportRecordState();

    /**
     * 根据记录id改变状态
     *
     * @param recordId
     * @param newStatus
     * @param oldStatus
     */
    void updateImportExportRecordStateByRecordId(@Param("recordId") String recordId, @Param("newExecuteStatus") int newStatus, @Param("oldExecuteStatus") int oldStatus);


    /**
     * 根据用户id获取用户备份记录
     *
     * @param userId
     * @return 备份记录列表
     */
    List<Map> getBackUpByUserId(@Param("userId") Integer userId, @Param("startTime") long startTime, @Param("endTime") long endTime, @Param("exportType") String exportType);
}
