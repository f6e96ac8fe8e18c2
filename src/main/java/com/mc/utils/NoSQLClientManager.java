/*
 * Loads NoSQL client classes from jars in the lib folder under the working directory, caching one
 * class loader per jar name or composite key. loadDriverJar builds the loaders used at run time,
 * with the system class loader or a caller-supplied parent. A separate private loader with no
 * parent is used only to scan jars for the type's client class. loadNoSQLDriverEntry and
 * getJDBCDriverType turn those scan results into keyed entries. The same map holds both kinds of
 * loader, so a jar name cached by one path is returned to the other.
 */
package com.mc.utils;

import com.mc.datasource.NoSQLConnectionClassEnum;
import com.mc.entity.JDBCDriverType;
import com.mc.entity.NoSQLEntry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 管理NoSQL客户端jar的加载
 *
 */
public class NoSQLClientManager {
    private static final Logger log = LoggerFactory.getLogger(NoSQLClientManager.class);

    private static final Map<String, ClassLoader> mapClassloader = new ConcurrentHashMap<String, ClassLoader>();
    /**
     * On first use builds a URLClassLoader over lib/<default jar> under the system loader; later
     * calls return the cached one.
     */
    public static ClassLoader loadDriverJar(NoSQLConnectionClassEnum noSQLConnectionClassEnum) {
        if (mapClassloader.containsKey(noSQLConnectionClassEnum.getDefaultJar())) {
            return mapClassloader.get(noSQLConnectionClassEnum.getDefaultJar());
        }
        File driverFile = new File(getFullPath(noSQLConnectionClassEnum.getDefaultJar()));
        ClassLoader cl = null;
        try {

            cl = new java.net.URLClassLoader(new URL[] { driverFile.toURI()
                    .toURL() }, ClassLoader.getSystemClassLoader());

        } catch (Exception e) {
            log.error("load {} driver error", noSQLConnectionClassEnum.getType(), e);
        }
        mapClassloader.put(noSQLConnectionClassEnum.getDefaultJar(), cl);
        return cl;

    }

    public static ClassLoader loadDriverJar(ClassLoader parentClassLoader,NoSQLConnectionClassEnum noSQLConnectionClassEnum, String ...libJarNames) {
        // Key is the default jar, the array text and the identity hash of the effective parent,
        // e.g. "x.jar[a.jar, b.jar]@" plus that hash, so the same jars under different parents get
        // separate loaders. A null array renders as "null".
        String cacheKey = noSQLConnectionClassEnum.getDefaultJar() + Arrays.toString(libJarNames) + "@"
                + System.identityHashCode(parentClassLoader == null ? ClassLoader.getSystemClassLoader() : parentClassLoader);
        if (mapClassloader.containsKey(cacheKey)) {
            return mapClassloader.get(cacheKey);
        }
        File driverFile = new File(getFullPath(noSQLConnectionClassEnum.getDefaultJar()));

        ClassLoader cl = null;
        try {
            URL[]  urls;
            // The default jar always comes first in the search order, followed by the libraries in
            // the given order.
            if(libJarNames!=null&&libJarNames.length>0){
                urls = new URL[1+libJarNames.length];
                urls[0] = driverFile.toURI().toURL();
                for(int i=0;i<libJarNames.length;i++) {
                    urls[i+1] = new File(getFullPath(libJarNames[i])).toURI().toURL();
                }
            }else {
                urls = new URL[]{driverFile.toURI().toURL()};
            }
            if(parentClassLoader==null) {
                parentClassLoader = ClassLoader.getSystemClassLoader();
            }
            cl = new java.net.URLClassLoader(urls,parentClassLoader);

        } catch (Exception e) {
            log.error("load {} driver error", noSQLConnectionClassEnum.getType(), e);
        }
        mapClassloader.put(cacheKey, cl);
        return cl;

    }


    /**
     * A null parent means delegation only to the bootstrap loader. Scanned classes see only this
     * jar and core classes, so ones depending on other jars may fail to load and are then dropped
     * by getClasses.
     */
    private static ClassLoader getClassLoader(String jarPath) throws MalformedURLException {
        if(mapClassloader.containsKey(jarPath)){
            return mapClassloader.get(jarPath);
        }
        File driverFile = new File(getFullPath(jarPath));
        //拼接jar的全路径
        //通过类加载器加载jar到jvm
        ClassLoader cl = new java.net.URLClassLoader(new URL[] { driverFile.toURI()
                .toURL() }, null);
        mapClassloader.put(jarPath, cl);
        return cl;
    }



    /**
     * 扫描lib目录下指定类型的jar，加载其中的客户端类
     */
    public static  Map<String, NoSQLEntry> loadNoSQLDriverEntry(String type){
        Map<String, NoSQLEntry> typeList = new LinkedHashMap<>();
        File file = new File(getLibPath());
        String clientClassByType = NoSQLConnectionClassEnum.getClientClassByType(type);
        // Jars match when their name starts with the type's simple name and ends in ".jar". A
        // missing lib folder makes File.list return null, which requireNonNull rejects.
        List<String> fileNameList = Arrays.asList(Objects.requireNonNull(file.list((dir, name) -> name.startsWith(NoSQLConnectionClassEnum.getSimpleNameByType(type)) && name.endsWith(".jar"))));
        for (String fileName : fileNameList) {
            List<Class<?>> drivers = getDriverClasses(fileName,clientClassByType);
            for (Class<?> driver : drivers) {
                NoSQLEntry noSQLEntry = new NoSQLEntry();
                noSQLEntry.setClientClass(driver.getName());
                noSQLEntry.setJarpath(fileName);
                // One entry per jar and matching class, keyed by jar file name plus class name.
                typeList.put(NoSQLEntry.generateKey(fileName,driver.getName()), noSQLEntry);
            }
        }
        return typeList;
    }



    /**
     * 获取指定NoSQL类型的默认客户端及所有可用客户端
     */
    public static  JDBCDriverType getJDBCDriverType(String type){
        JDBCDriverType jdbcDriverType = new JDBCDriverType();
        jdbcDriverType.setDefaultType(NoSQLEntry.generateKey(NoSQLConnectionClassEnum.getDefaultJarByType(type),
                NoSQLConnectionClassEnum.getClientClassByType(type)));
        Map<String, NoSQLEntry> mapDrivers  = loadNoSQLDriverEntry( type);
        jdbcDriverType.setTypeList(mapDrivers);
        return jdbcDriverType;
    }



    public static List<Class<?>> getDriverClasses(String jarPath,String clientClassByType) {
        List<Class<?>> driverClasses = new ArrayList<>();
        try {
            List<Class> classes = getClasses(jarPath);
            for(Class clas : classes) {
                //类名与客户端类一致且不是抽象类
                if(clientClassByType.equalsIgnoreCase(clas.getName())&&!Modifier.isAbstract(clas.getModifiers())){
                    driverClasses.add(clas);
                }
            }
        } catch (Exception e) {
            throw  new RuntimeException(e);
        }
        return driverClasses;
    }

    private static List<Class> getClasses(String jarPath) throws IOException {
        List<Class> classes = new ArrayList<>();
        try (JarFile jarFile = new JarFile(getFullPath(jarPath))) {
            Enumeration<JarEntry> entrys = jarFile.entries();
            while(entrys.hasMoreElements()) {
                JarEntry jarEntry = entrys.nextElement();
                // Same walk as the JDBC scanner: skips "$" names, drops the ".class" suffix and
                // converts slashes to dots.
                if(jarEntry.getName().endsWith(".class")&&!jarEntry.getName().contains("$")) {
                    String className = jarEntry.getName().substring(0,jarEntry.getName().length()-6).replaceAll("/", ".");
                    try {
                        // Load failures of any kind are swallowed so one bad class does not stop
                        // the scan.
                        classes.add(getClassLoader(jarPath).loadClass(className));
                    }catch(Throwable e){

                    }

                }
            }
        }
        return classes;
    }



    private static String getFullPath(String jarPath) {
        return getLibPath()+ File.separator+jarPath;
    }

    private static String getLibPath() {
        return System.getProperty("user.dir")+ File.separator+"lib";
    }


}
