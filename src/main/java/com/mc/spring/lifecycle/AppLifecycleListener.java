/*
 * Runs start-up work once the Spring context is ready. Each stored system configuration row is
 * passed again through updateSystemConfigData, and then resetting the import/export record states
 * is handed to the export pool. Shutdown only logs.
 */
package com.mc.spring.lifecycle;

import com.mc.entity.po.SystemConfig;
import com.mc.service.RecordService;
import com.mc.service.SystemConfigService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * description: 应用生命周期监听器 <br>
 */
@Component
public class AppLifecycleListener implements CommandLineRunner, DisposableBean{

    private static final Logger log = LoggerFactory.getLogger(AppLifecycleListener.class);

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private RecordService recordService;

    @Resource(name="exportExecutor")
    private ThreadPoolTaskExecutor taskExecutor;

    @Override
    public void destroy() throws Exception {
        log.info("App Lifecycle -> destroy");
    }

    @Override
    public void run(String... args) throws Exception {
        log.info("App Lifecycle -> start");
        List<SystemConfig> systemConfigVos = systemConfigService.queryAll();
        // Null rows in the result are skipped, and rows are applied in the order queryAll returns
        // them.
        for (SystemConfig systemConfigVo : systemConfigVos) {
            if (systemConfigVo != null) {
                systemConfigService.updateSystemConfigData(systemConfigVo.getName(), systemConfigVo.getValue());
            }
        }

        //异步重置导入导出记录状态
        taskExecutor.execute(()-> {
            // Running on exportExecutor lets start-up finish without waiting; if that pool is
            // full, CallerRunsPolicy runs the reset on this start-up thread instead.
            recordService.resetImportExportRecordState();
        });
    }
}
