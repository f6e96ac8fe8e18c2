/*
 * Starts the Spring application, reading its configuration only from a YAML file on the classpath
 * and scanning the dao package for MyBatis mappers. It turns off the auto-configuration for the
 * embedded web server customizer and for MongoDB. A log line is written before and after startup.
 */
package com.mc;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.web.embedded.EmbeddedWebServerFactoryCustomizerAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication(exclude = {EmbeddedWebServerFactoryCustomizerAutoConfiguration.class, MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
@MapperScan("com.mc.dao")
public class MainApplication {

    private static final Logger log = LoggerFactory.getLogger(MainApplication.class);

    public static void main(String[] args) {
        log.info("SQLynx SQL tool start...");
        // Setting spring.config.location replaces Spring Boot's default config search locations,
        // so only the named YAML file supplies the properties.
        new SpringApplicationBuilder(MainApplication.class).properties("spring.config.location=classpath:config/sqlynx.yaml").run(args);
        log.info("SQLynx started successfully.");
    }
}
