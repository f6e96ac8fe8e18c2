/*
 * Loads JDBC driver classes from jars in the lib folder under the working directory and opens
 * connections through them without registering them with DriverManager. Class loaders are cached
 * per jar name, or per jar-plus-library key, in one shared map. The cache is shared between
 * loadDriverJar and getClassLoader, so whichever of them runs first for a jar name decides that
 * loader's parent. getJDBCDriverEntry and loadJDBCDriverEntry find driver classes by scanning
 * matching jars. getConnection then instantiates the chosen entry's driver once, keeps it on the
 * entry, and reuses it for later calls with an equal entry.
 */
package com.mc.utils;

import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.entity.JDBCDriverEntry;
import com.mc.entity.JDBCDriverType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * 管理jdbc driver的加载
 *
 */
public class JDBCDriverManager {
    private static final Logger log = LoggerFactory.getLogger(JDBCDriverManager.class);
    /**
     * Jar name (or composite key) to class loader; read and filled by both loadDriverJar overloads
     * and getClassLoader.
     */
    private static final Map<String, ClassLoader> mapClassloader = new ConcurrentHashMap<String, ClassLoader>();
    /**
     * Entries whose driver has been instantiated; getConnection searches it with
     * JDBCDriverEntry.equals before loading a driver again.
     */
    private static final CopyOnWriteArrayList<JDBCDriverEntry> drivers = new CopyOnWriteArrayList<JDBCDriverEntry>();
    /**
     * Resolved entries keyed by subType alone, filled by getJDBCDriverEntry.
     */
    private static final Map<String,JDBCDriverEntry> mapJDBCEntry = new ConcurrentHashMap<>();

    /**
     * Connects with empty properties, so any credentials must already be in the url.
     */
    public static Connection getConnection(String url, JDBCDriverEntry jdbc)
            throws SQLException {

        Properties info = new Properties();
        return (getConnection(url, info, jdbc));

    }

    /**
     * Returns a cached loader for the enum's default jar if present; otherwise builds a
     * URLClassLoader over lib/<default jar> whose parent is the system class loader, caches it and
     * returns it.
     */
    public static ClassLoader loadDriverJar(JdbcDriverClassEnum jdbcDriverClassEnum) {
        if (mapClassloader.containsKey(jdbcDriverClassEnum.getDefaultJar())) {
            return mapClassloader.get(jdbcDriverClassEnum.getDefaultJar());
        }
        File driverFile = new File(getFullPath(jdbcDriverClassEnum.getDefaultJar()));
        ClassLoader cl = null;
        try {

            cl = new java.net.URLClassLoader(new URL[] { driverFile.toURI()
                    .toURL() }, ClassLoader.getSystemClassLoader());

        } catch (Exception e) {
            log.error("load {} driver error", jdbcDriverClassEnum.getType(), e);
        }
        mapClassloader.put(jdbcDriverClassEnum.getDefaultJar(), cl);
        return cl;

    }

    public static ClassLoader loadDriverJar(JdbcDriverClassEnum jdbcDriverClassEnum, String libJarName) {
        // Key joins the default jar and the extra jar with the platform path separator, e.g.
        // "a.jar" and "b.jar" give "a.jar:b.jar" on Unix, so each pairing gets its own loader.
        String cacheKey = jdbcDriverClassEnum.getDefaultJar() + File.pathSeparator + libJarName;
        if (mapClassloader.containsKey(cacheKey)) {
            return mapClassloader.get(cacheKey);
        }
        File driverFile = new File(getFullPath(jdbcDriverClassEnum.getDefaultJar()));
        File libJarFile = new File(getFullPath(libJarName));
        ClassLoader cl = null;
        try {

            // Both jars are searched by one loader, so classes in the driver jar can resolve
            // dependencies from the extra jar.
            cl = new java.net.URLClassLoader(new URL[] { driverFile.toURI().toURL(),libJarFile.toURI().toURL() }, ClassLoader.getSystemClassLoader());

        } catch (Exception e) {
            log.error("load {} driver error", jdbcDriverClassEnum.getType(), e);
        }
        mapClassloader.put(cacheKey, cl);
        return cl;

    }

    /**
     * Only non-null credentials are added; a null user or password is simply absent from the
     * properties passed to the driver.
     */
    public static Connection getConnection(String url, String user, String password, JDBCDriverEntry jdbc) throws SQLException {
        java.util.Properties info = new java.util.Properties();

        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }

        return (getConnection(url, info, jdbc));
    }

    public static Connection getConnection(
            String url, java.util.Properties info, JDBCDriverEntry jdbc) throws SQLException {

        // SQLState 08001 is the standard "unable to establish connection" class.
        if (url == null) {
            throw new SQLException("The url cannot be null", "08001");
        }

        DriverManager.println("DriverManager.getConnection(\"" + url + "\")");

        // Reuse the driver already cached for this entry, otherwise load it from its jar.
        // Remember the exception raised by the connect attempt so we can reraise it.
        SQLException reason = null;
        Driver driver = null;
        // Linear scan of the copy-on-write list; iteration is not disturbed by concurrent adds.
        for(JDBCDriverEntry entry : drivers) {
            if(entry.equals(jdbc)){
                driver = entry.getDriver();
                break;
            }
        }
        if(driver==null) {
            // The loaded driver is stored on the caller's entry object itself before the entry is
            // added to the list.
            driver = getJDBCDriver(jdbc);
            jdbc.setDriver(driver);
            drivers.add(jdbc);
        }
        try {
            // Per the JDBC contract a driver returns null when the url is not its kind, which
            // falls through to the "No suitable driver" error below.
            Connection con = driver.connect(url, info);
            if (con != null) {
                // Success!
                DriverManager.println("getConnection returning " + driver.getClass().getName());
                return (con);
            }
        } catch (SQLException ex) {
            if (reason == null) {
                reason = ex;
            }
        }
        // if got here, report error
        if (reason != null) {
            DriverManager.println("getConnection failed: " + reason);
            // A SQLException from connect is rethrown unchanged.
            throw reason;
        }

        DriverManager.println("getConnection: no suitable driver found for "+ url);
        throw new SQLException("No suitable driver found for "+ url, "08001");
    }

    /**
     * Instantiates the entry's driver class through the cached loader for its jar path with the
     * no-argument constructor; any failure, including a missing class, is wrapped in a
     * RuntimeException.
     */
    private static Driver getJDBCDriver(JDBCDriverEntry jdbc){
        try {
            ClassLoader cl = getClassLoader(jdbc.getJarpath());
            return (Driver) cl.loadClass(jdbc.getDriverclass()).newInstance();
        }catch(Exception e){
            throw  new RuntimeException(e);
        }
    }

    /**
     * Keyed by the jar name as given; the parent is the platform class loader, so classes in the
     * jar do not see the application classpath.
     */
    public static ClassLoader getClassLoader(String jarPath) throws MalformedURLException {
        if(mapClassloader.containsKey(jarPath)){
            return mapClassloader.get(jarPath);
        }
        File driverFile = new File(getFullPath(jarPath));
        //拼接jar的全路径
        //通过类加载器加载jar到jvm
        ClassLoader cl = new java.net.URLClassLoader(new URL[] { driverFile.toURI()
                .toURL() }, ClassLoader.getPlatformClassLoader());
        mapClassloader.put(jarPath, cl);
        return cl;
    }

    /**
     * 按类型和子类型获取驱动配置，子类型为空时使用默认驱动，结果会被缓存
     */
    public static JDBCDriverEntry getJDBCDriverEntry(String type,String subType ){

        JDBCDriverEntry jdbcDriverEntry = null;
        // Key of the type's default jar and driver class, used when no subType is supplied.
        String defaultType = JDBCDriverEntry.generateKey(JdbcDriverClassEnum.getDefaultJarByType(type),
                JdbcDriverClassEnum.getDriverClassByType(type));
        if(StringUtils.isEmpty(subType)){
            subType = defaultType;
        }
        jdbcDriverEntry= mapJDBCEntry.get(subType);
        if(jdbcDriverEntry==null){
            // On a cache miss the lib folder is scanned again and the requested key must be among
            // the discovered jar/class keys, otherwise the lookup fails with a RuntimeException.
            Map<String, JDBCDriverEntry> mapDrivers  = loadJDBCDriverEntry( type);
            jdbcDriverEntry = mapDrivers.get(subType);
            if(jdbcDriverEntry ==null) {
                throw new RuntimeException("jdbc config error");
            }else {
                jdbcDriverEntry.setType(type);
                jdbcDriverEntry.setSubType(subType);
            }
            // Only successful lookups are cached; a failed key is rescanned on every call.
            mapJDBCEntry.put(subType,jdbcDriverEntry);
        }
        return jdbcDriverEntry;
    }
    /**
     * 扫描lib目录下指定类型的jar，加载其中所有的驱动
     */
    public static  Map<String, JDBCDriverEntry> loadJDBCDriverEntry(String type){
        Map<String, JDBCDriverEntry> typeList = new LinkedHashMap<>();
        File file = new File(getLibPath());
        // File.list returns null if the lib folder is missing or not a directory, so
        // requireNonNull turns that into a NullPointerException. Jars match when their name starts
        // with the type's simple name and ends in ".jar".
        List<String> fileNameList = Arrays.asList(Objects.requireNonNull(file.list((dir, name) -> name.startsWith(JdbcDriverClassEnum.getSimpleNameByType(type)) && name.endsWith(".jar"))));
        for (String fileName : fileNameList) {
            List<Class<Driver>> drivers = getDriverClasses(fileName);
            for (Class<Driver> driver : drivers) {
                JDBCDriverEntry jdbcDriverEntry = new JDBCDriverEntry();
                jdbcDriverEntry.setDriverclass(driver.getName());
                jdbcDriverEntry.setJarpath(fileName);
                // Key combines jar file name and class name, so the same driver class in two jars
                // yields two entries; insertion order follows the directory listing.
                typeList.put(JDBCDriverEntry.generateKey(fileName,driver.getName()), jdbcDriverEntry);
            }
        }
        return typeList;
    }

    /**
     * 获取指定类型的默认驱动及所有可用驱动
     */
    public static  JDBCDriverType getJDBCDriverType(String type){
        JDBCDriverType jdbcDriverType = new JDBCDriverType();
        // Default key plus every driver found in the lib folder for the type.
        jdbcDriverType.setDefaultType(JDBCDriverEntry.generateKey(JdbcDriverClassEnum.getDefaultJarByType(type),
                JdbcDriverClassEnum.getDriverClassByType(type)));
        Map<String, JDBCDriverEntry> mapDrivers  = loadJDBCDriverEntry( type);
        jdbcDriverType.setTypeList(mapDrivers);
        return jdbcDriverType;
    }



    /**
     * Keeps classes that implement java.sql.Driver and are concrete. The interface itself is
     * excluded because isAssignableFrom is true for it. Any scanning error becomes a
     * RuntimeException.
     */
    public static List<Class<Driver>> getDriverClasses(String jarPath) {
        List<Class<Driver>> driverClasses = new ArrayList<>();
        try {
            List<Class> classes = getClasses(jarPath);
            for(Class clas : classes) {
                //实现了Driver、不是Driver本身且不是抽象类
                if(Driver.class.isAssignableFrom(clas)&&!Driver.class.equals(clas)
                        &&!Modifier.isAbstract(clas.getModifiers())){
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
                // Names containing "$" (nested and anonymous classes) are skipped.
                if(jarEntry.getName().endsWith(".class")&&!jarEntry.getName().contains("$")) {

                    // Strips the 6-character ".class" suffix and turns path slashes into dots,
                    // e.g. "org/h2/Driver.class" becomes "org.h2.Driver".
                    String className = jarEntry.getName().substring(0,jarEntry.getName().length()-6).replaceAll("/", ".");
                    if(className.equalsIgnoreCase("oracle.jdbc.connector.ConnectionManager")){
                        System.out.println(className);
                    }
                    try {
                        // Classes that fail to load or link are silently left out of the result.
                        classes.add(getClassLoader(jarPath).loadClass(className));
                    }catch(Throwable e){

                    }

                }
            }
        }
        return classes;
    }

    /**
     * 加载ext目录的扩展类
     * @param jarPaths
     * @return
     * @throws IOException
     */
    public static ClassLoader loadExtClasses(ClassLoader parentClassLoader,String ...jarPaths) throws IOException {
        URLClassLoader urlClassLoader = null;
        if(jarPaths!=null) {
            URL[] urls = new URL[jarPaths.length];
            for (int i = 0; i < urls.length; i++) {
                File file = new File(getFullExtPath(jarPaths[i]));
                urls[i] = file.toURI().toURL();
            }
            if(parentClassLoader==null) {
                parentClassLoader = ClassLoader.getSystemClassLoader();
            }
            urlClassLoader = new java.net.URLClassLoader(urls, parentClassLoader);

        }
        return urlClassLoader;
    }



    /**
     * Resolves to <user.dir>/lib/<jarPath>; lookups of the same name resolve against the working
     * directory at call time.
     */
    private static String getFullPath(String jarPath) {
        return getLibPath()+ File.separator+jarPath;
    }

    private static String getLibPath() {
        return System.getProperty("user.dir")+ File.separator+"lib";
    }

    private static String getFullExtPath(String jarPath) {
        return getExtPath()+ File.separator+jarPath;
    }

    private static String getExtPath() {
        return System.getProperty("user.dir")+ File.separator+"ext";
    }


}
