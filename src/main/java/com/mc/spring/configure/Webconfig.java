/*
 * Registers the request interceptors, a shared export thread pool, the locale resolver and a
 * fastjson-based JSON converter for Spring MVC. Each request passes the IP check first and then
 * the token check, unless its path is excluded from the token check. Other components look up the
 * export pool by the bean name "exportExecutor". The JSON settings write long and big-number
 * values as strings and keep null fields, and some of them change fastjson's process-wide defaults
 * rather than only this converter.
 */
package com.mc.spring.configure;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ToStringSerializer;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.mc.spring.intercepter.AuthorizeIntercepter;
import com.mc.spring.intercepter.IpIntercepter;
import com.mc.utils.MyLocaleResolver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@ServletComponentScan
@Configuration
public class Webconfig implements WebMvcConfigurer {

    @Autowired
    private Environment environment;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        // Order 1 makes the IP filter run before the token check, so a denied address is refused
        // before any token is read.
        registry.addInterceptor(new IpIntercepter()).order(1);
        // Paths listed here skip the token check but still pass the IP filter; login, start-up
        // configuration, API documentation, static files and the maintenance endpoints are
        // reachable without a token.
        registry.addInterceptor(new AuthorizeIntercepter())
                .excludePathPatterns("/user/login", "/user/api_authentication", "/user/api_authentication/**",
                        "/global/config/all", "/global/config/conn", "/global/config/getStartConfiguration", "*.html",
                        "/webjars/springfox-swagger-ui/**", "/swagger-resources/**",
                        "/export/data/**", "/backup/createBackup/**", "*.js", "*.png", "*.css",
                        "/maintenance/**", "/maintenance/api/**" ,"/css/**",
                        "/fronts/**", "/img/**", "/js/**", "/", "/**.html", "/**.js", "/**.png", "/**.jpg",
                        "/**.jpeg", "/**.bmp", "/**.tif", "/**.gif", "/fonts/**").order(2);
    }


    @Bean(value = "exportExecutor")
    public ThreadPoolTaskExecutor defaultThreadPool() {
        ThreadPoolTaskExecutor executor= new ThreadPoolTaskExecutor();
        // With a bounded queue, work beyond 10 running tasks waits in the queue, and the pool
        // grows toward 16 threads only once 64 tasks are queued, so 10 + 64 + 6 = 80 tasks can be
        // held at once.
        executor.setCorePoolSize(10);
        executor.setMaxPoolSize(16);
        executor.setQueueCapacity(64);
        executor.setThreadNamePrefix("exportThreadPool_");
        // The 81st concurrent submission runs on the submitting thread instead of being rejected,
        // which slows the caller but loses no task.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        // Threads above the core ten end after 60 idle seconds.
        executor.setKeepAliveSeconds(60);
        executor.initialize();
        return executor;
    }

    /**
     * 配置帮助类
     * @return org.springframework.web.servlet.LocaleResolver
     */
    @Bean
    public LocaleResolver localeResolver() {
        return new MyLocaleResolver();
    }

    /**
     * 转换fastJSON
     */
    @Bean
    public HttpMessageConverters fastJsonHttpMessageConverters(){
        //创建fastJson消息转换器
        List<HttpMessageConverter<?>> converters = new ArrayList<>();
        FastJsonHttpMessageConverter fastJsonConverter = new FastJsonHttpMessageConverter();
        FastJsonConfig config = new FastJsonConfig();
        config.setCharset(StandardCharsets.UTF_8);
        config.setDateFormat("yyyy-MM-dd HH:mm:ss");
        fastJsonConverter.setFastJsonConfig(config);

        List<MediaType> fastMediaTypes = new ArrayList<>();
        fastMediaTypes.add(MediaType.APPLICATION_JSON);

        // globalInstance is fastjson's shared default, so these mappings apply to every fastjson
        // serialisation in the process, not only to HTTP responses.
        SerializeConfig serializeConfig = SerializeConfig.globalInstance;
        //设置Long转json时变string，否则超出范围
        serializeConfig.put(BigInteger.class, ToStringSerializer.instance);
        serializeConfig.put(BigDecimal.class, ToStringSerializer.instance);
        // Both primitive and boxed longs need an entry; a value such as 9007199254740993 is then
        // written as the string "9007199254740993" and keeps all its digits in a JavaScript
        // client.
        serializeConfig.put(long.class, ToStringSerializer.instance);
        serializeConfig.put(Long.class, ToStringSerializer.instance);
        config.setSerializeConfig(serializeConfig);

        // 设置序列化保留null值的字段
        JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.WriteMapNullValue.getMask();

        converters.add(fastJsonConverter);
        // Passing true keeps Spring Boot's default converters alongside the fastjson one rather
        // than replacing them.
        return new HttpMessageConverters(true, converters);
    }


}
