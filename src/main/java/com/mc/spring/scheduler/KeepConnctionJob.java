/*
 * Once a minute, walks the shared map of held JDBC connections in BaseJDBCConnection, keeping
 * moderately idle connections alive and dropping long-idle ones. Only entries in state 0 are
 * touched. Each entry is handled while locked on its KeepConnection, and the time elapsed since
 * its last execution picks the action. During a probe the state is set to 2, and a failed probe or
 * an idle time of an hour or more releases the connection and removes the entry from the map.
 */
package com.mc.spring.scheduler;

import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.entity.KeepConnection;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
public class KeepConnctionJob {

    private static final Logger log = LoggerFactory.getLogger(KeepConnctionJob.class);

    /**
     * MINUTE is 60,000 ms and HOUR below is 3,600,000 ms.
     */
    private static final int MINUTE = 1 * 60 * 1000;

    private static final int HOUR = 3600 * 1000;

    /**
     * Fires at second 0 of every minute, so an idle connection is probed about once a minute until
     * it has been idle for an hour.
     */
    @Scheduled(cron = "0 */1 * * * *")
    public void checkKeepConnction() {
        Map<String, KeepConnection> keepConnections = BaseJDBCConnection.keepConnections;
        if(keepConnections != null && !keepConnections.isEmpty())
        {
            Iterator<Map.Entry<String, KeepConnection>> iterator = keepConnections.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, KeepConnection> entry =  iterator.next();

                String keepUUID = entry.getKey();
                KeepConnection keepConnection = entry.getValue();
                if(keepConnection != null)
                {
                    int state = keepConnection.getState();
                    if(state == 0)
                    {
                        boolean isRemoved = false;
                        // Other code that synchronises on the same KeepConnection cannot run
                        // between the idle-time read and the probe or release.
                        synchronized (keepConnection)
                        {
//                            1. 连接空闲1分钟以上且小于1小时，需要执行query数据库操作保活
//                            2. 连接空闲时间 >= 1小时, 释放连接并移除
                            long interval = System.currentTimeMillis() - keepConnection.getExecTime();
                            Connection connection = keepConnection.getConnection();

                            // Example: a last execution 90,000 ms ago probes the connection,
                            // 3,600,000 ms or more releases it, and under 60,000 ms nothing
                            // happens.
                            if(interval >= MINUTE && interval < HOUR)
                            {
                                String dbType = keepConnection.getDbType();
                                JDBCConnectionI jdbcConnection = JDBCConnectionDispacher.getJDBCConnection(dbType);
                                String sqlQuery = jdbcConnection.validationQuery();
                                if(connection != null)
                                {
                                    try {
                                        // The probe runs the validation query for the connection's
                                        // database type. The state returns to 0 only when the
                                        // query succeeds; if it throws, the state stays 2 and the
                                        // entry is removed anyway.
                                        keepConnection.setState(2);
                                        JDBCExecutor.executeQuerySQL_internal(connection, sqlQuery, 1000, false);
                                        keepConnection.setState(0);
                                    } catch (Exception e) {
                                        JDBCExecutor.release(null, null, connection, true);
                                        isRemoved = true;
                                        log.warn("checkKeepConnction --- excuteQuerySQL_internal -- keepUUID {} -- sqlQuery - {}", keepUUID, sqlQuery, e);
                                    }

                                }
                            }
                            else if(interval >= HOUR)
                            {
                                JDBCExecutor.release(null, null, connection, true);
                                isRemoved = true;
                            }

                        }

                        if(isRemoved)
                        {
                            // Removal goes through the iterator, outside the lock, so removing the
                            // current entry does not break the walk over the map.
                            iterator.remove();
                        }

                    }
                }
            }
        }
    }
}
