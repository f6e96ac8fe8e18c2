/*
 * MyBatis mapper for data source records, mostly exchanged as untyped Maps, with lookups by name,
 * user or group.
 */
package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.dto.DsInfoDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface DataSourceMapper {

    List<Map> connectDsNameQueryAll();

    List<Map> connectDsNameQuery(Integer userId);

    Map<String, Object> getDatasourceInfoByDsName(String datasourceName);

    List<Map> getDatasourceListByUser(Query<Map> usernameQuery);

    int dsNameCheck(@Param("dsName") String dsName);

    /**
     * Takes a raw Map, so its keys must match the names the statement reads.
     */
    int addDatabaseNew(Map datasource);

    int deleteDatasourceByDsName(@Param("dsName") String dsName);

    int updateDataSourceInfo(Map datasource);

    List<Map> dsNameQuery(@Param("groupId") String groupId);

    /**
     * Takes a list of names and returns typed DsInfoDto rows rather than Maps.
     */
    List<DsInfoDto> selectDbTypeByDsNames(List<String> dataSourceNames);

    String selectDbTypeByDsName(String dsName);


}
