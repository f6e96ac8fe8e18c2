/*
 * Mapper for SystemConfig entries, read by name and written in batches.
 */
package com.mc.dao.master;

import com.mc.entity.po.SystemConfig;

import java.util.List;

public interface SystemConfigMapper {

    String queryValueByName(String name);

    List<SystemConfig> queryAllNotTheme();

    List<SystemConfig> getConfigInformationByNames(List<String> names);

    int batchUpdateData(SystemConfig config);

    int batchInsertData(List<SystemConfig> list);
}
