/*
 * Finds JDBC driver jars under the working directory's "lib" folder, laid out as
 * lib/<dbType>/<version>/...jar, and builds one URLClassLoader per dbType and version, cached in a
 * shared static map. The listing methods gather jar paths per version directory and get that
 * version's loader through loadDriverJar. They then open each jar and keep the concrete classes
 * assignable to a requested driver type, grouped by jar file name. getDriverList turns that
 * grouping into a JDBCDriverType with a default entry. loadExtClasses separately builds an
 * uncached loader over jars in lib/oracle_ext.
 */
package com.mc.utils;

import com.mc.entity.JDBCDriverEntry;
import com.mc.entity.JDBCDriverType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderManager {

    private static final Logger log = LoggerFactory.getLogger(ClassLoaderManager.class);

    /**
     * Keyed by "dbType:version"; entries are never removed, so each loader stays referenced for
     * the life of the process.
     */
    private final static Map<String, ClassLoader> mapClassloader = new ConcurrentHashMap<>();

    public static ClassLoader loadDriverJar(String dbType, String version) {
        String key = dbType + ":" + version;
        if (mapClassloader.containsKey(key)) {
            return mapClassloader.get(key);
        } else {
            // If the version directory does not exist, the scan finds no jars and a loader with no
            // URLs is still created and cached.
            URL[] libJarFiles = getLibJarFiles(dbType, version);
            // The parent is the system class loader, so by standard parent delegation, classes it
            // already provides resolve there first.
            URLClassLoader urlClassLoader = new URLClassLoader(libJarFiles, ClassLoader.getSystemClassLoader());
            mapClassloader.put(key, urlClassLoader);
            return urlClassLoader;
        }
    }

    private static URL[] getLibJarFiles(String dbType, String version) {

        List<URL> urlList = new ArrayList<>();
        File dir = new File(getFullPath(dbType, version));
        scanJarURL(dir, urlList);
        return urlList.toArray(new URL[0]);
    }

    /**
     * Collects, across all version directories of dbType, the concrete classes in each jar that
     * are assignable to matchClassName, as seen by that version's loader. Versions are visited in
     * HashMap order, so the list order is not fixed; a jar that fails to open is logged and
     * skipped.
     */
    public static List<String> getDriverClasses(String dbType, String matchClassName) throws IOException {

        List<String> list = new ArrayList<>();
        Map<String, List<String>> map = new HashMap<>();

        File dir = new File(getLibPath() + File.separator + dbType);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                List<String> versionList = new ArrayList<>();
                if (file.isDirectory()) {
                    scanJarPath(file, versionList);
                }
                // Non-directory entries are still recorded with an empty jar list, so
                // loadDriverJar runs for them but no jar is opened.
                map.put(file.getName(), versionList);
            }
        }

        map.forEach((version, jars) -> {

            ClassLoader classLoader = loadDriverJar(dbType, version);
            for (String path : jars) {
                try {
                    List<String> classes = getClasses(path, matchClassName, classLoader);
                    list.addAll(classes);
                } catch (IOException e) {
                    log.error("getDriverClasses error, errorMessage: ", e);
                }
            }
        });

        return list;
    }

    /**
     * Same scan as the String variant, but it returns jar file name to class names in directory
     * listing order. When the same jar name appears under several versions, the last one visited
     * keeps its list.
     */
    public static Map<String, List<String>> getDriverClasses(String dbType, Class driverClass) throws IOException {

        Map<String, List<String>> result = new LinkedHashMap<>();
        Map<String, List<String>> map = new LinkedHashMap<>();

        File dir = new File(getLibPath() + File.separator + dbType);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                List<String> versionList = new ArrayList<>();
                if (file.isDirectory()) {
                    scanJarPath(file, versionList);
                }
                map.put(file.getName(), versionList);
            }
        }

        map.forEach((version, jars) -> {

            ClassLoader classLoader = loadDriverJar(dbType, version);

            for (String path : jars) {
                // The jar name is the text after the last separator, e.g.
                // ".../lib/mysql/8/connector.jar" gives "connector.jar".
                int i = path.lastIndexOf(File.separator);
                String jarName = path.substring(i + 1);
                try {
                    List<String> classes = getClasses(path, driverClass, classLoader);
                    result.put(jarName, classes);
                } catch (IOException e) {
                    log.error("getDriverClasses error, errorMessage: ", e);
                }
            }
        });

        return result;
    }

    /**
     * Names every file and directory directly under lib/<dbType>; a missing directory gives an
     * empty list because listFiles returns null.
     */
    public static List<String> getDrivers(String dbType) {

        List<String> list = new ArrayList<>();
        File dir = new File(getLibPath() + File.separator + dbType);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file.getName());
            }
        }
        return list;
    }

    public static Map<String, List<String>> getDriver2Jars(String dbType, String driverVersion, Class driverClass) {
        String driverClassName = driverClass.getName();
        return getDriver2Jars(dbType, driverVersion, driverClassName);
    }

    /**
     * Only the version directory whose name equals driverVersion, ignoring case, is examined, and
     * only jars holding at least one matching class enter the result.
     */
    public static Map<String, List<String>> getDriver2Jars(String dbType, String driverVersion, String driverClassName) {

        Map<String, List<String>> result = new LinkedHashMap<>();
        Map<String, List<String>> map = new LinkedHashMap<>();

        File dir = new File(getLibPath() + File.separator + dbType);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                List<String> versionList = new ArrayList<>();
                if (file.isDirectory()) {
                    scanJarPath(file, versionList);
                }
                map.put(file.getName(), versionList);
            }
        }

        map.forEach((version, jars) -> {

            if (version.equalsIgnoreCase(driverVersion)) {
                ClassLoader classLoader = loadDriverJar(dbType, version);

                for (String path : jars) {
                    int i = path.lastIndexOf(File.separator);
                    String jarName = path.substring(i + 1);
                    try {
                        List<String> classes = getClasses(path, driverClassName, classLoader);
                        if (!classes.isEmpty()) {
                            result.put(jarName, classes);
                        }
                    } catch (IOException e) {
                        log.error("getDriver2Jars error, errorMessage: ", e);
                    }
                }
            }
        });

        return result;
    }


    /**
     * Builds one JDBCDriverEntry per jar and class pair, keyed "jarName:className", and marks the
     * first pair as the default type. On IOException the error is logged and the returned object
     * has no type list set.
     */
    public static JDBCDriverType getDriverList(String dbType, Class driverClass) {

        JDBCDriverType jdbcDriverType = new JDBCDriverType();

        try {
            Map<String, List<String>> driverClasses = getDriverClasses(dbType, driverClass);
            Map<String, JDBCDriverEntry> mapDrivers = new LinkedHashMap<>();

            // The lambda can capture only effectively final locals, so a mutable AtomicInteger
            // serves as the first-entry flag: 0 before the first entry, -1 after.
            AtomicInteger i = new AtomicInteger();

            driverClasses.forEach((s, strings) -> {

                for (String string : strings) {
                    JDBCDriverEntry jdbcDriverEntry = new JDBCDriverEntry();
                    if (i.get() == 0) {
                        jdbcDriverType.setDefaultType(s + ":" + string);
                        i.set(-1);
                    }
                    jdbcDriverEntry.setDriverclass(string);
                    jdbcDriverEntry.setJarpath(s);
                    mapDrivers.put(s + ":" + string, jdbcDriverEntry);
                }
            });

            jdbcDriverType.setTypeList(mapDrivers);

        } catch (IOException e) {
            log.error("getDriverList error, errorMessage: ", e);
        }

        return jdbcDriverType;
    }

    /**
     * Jar entries ending in ".class" without "$" are kept, which skips nested and anonymous
     * classes. Each becomes a class name by cutting the six-character suffix and swapping slashes
     * for dots, e.g. "org/h2/Driver.class" becomes "org.h2.Driver". A class is kept only if the
     * given loader loads it as a concrete, non-interface subtype of matchClassName.
     */
    private static List<String> getClasses(String fullPath, String matchClassName, ClassLoader classLoader) throws IOException {

        List<String> list = new ArrayList<>();
        try (JarFile jarFile = new JarFile(fullPath)) {
            Enumeration<JarEntry> entrys = jarFile.entries();
            while (entrys.hasMoreElements()) {
                JarEntry jarEntry = entrys.nextElement();
                if (jarEntry.getName().endsWith(".class") && !jarEntry.getName().contains("$")) {

                    String className = jarEntry.getName().substring(0, jarEntry.getName().length() - 6).replaceAll("/", ".");

                    // Any Throwable drops only that one class, including linkage errors from
                    // missing dependencies. If matchClassName itself cannot be loaded, every entry
                    // lands here and the list stays empty.
                    try {

                        Class<?> driverClass = classLoader.loadClass(matchClassName);
                        Class<?> jarClass = classLoader.loadClass(className);
                        if (driverClass.isAssignableFrom(jarClass) && !Modifier.isAbstract(jarClass.getModifiers()) && !Modifier.isInterface(jarClass.getModifiers())) {

                            list.add(className);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each call creates a new, uncached loader over the named jars, resolved against
     * lib/oracle_ext. A null varargs array returns null, and a null parent defaults to the system
     * loader.
     */
    public static ClassLoader loadExtClasses(ClassLoader classLoader, String... jarPaths) throws IOException {

        URLClassLoader urlClassLoader = null;
        if (jarPaths != null) {
            URL[] urls = new URL[jarPaths.length];
            for (int i = 0; i < jarPaths.length; i++) {
                urls[i] = new File(getFullExtPath(jarPaths[i])).toURI().toURL();
            }

            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            urlClassLoader = new URLClassLoader(urls, classLoader);
        }

        return urlClassLoader;
    }

    private static List<String> getClasses(String fullPath, Class driverClass, ClassLoader classLoader) throws IOException {

        return getClasses(fullPath, driverClass.getName(), classLoader);
    }

    private static String getFullPath(String dbType, String version) {

        return getLibPath() + File.separator + dbType + File.separator + version;
    }

    private static String getLibPath() {

        return System.getProperty("user.dir") + File.separator + "lib";
    }

    private static String getFullExtPath(String jarPath) {

        return getExtPath() + File.separator + jarPath;
    }

    private static String getExtPath() {

        return System.getProperty("user.dir") + File.separator + "lib" + File.separator + "oracle_ext";
    }

    /**
     * Recursively adds a URL for every file whose text after the last dot is "jar" in any case,
     * such as "driver.JAR"; a name with no dot is compared whole.
     */
    private static void scanJarURL(File file, List<URL> urlList) {

        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                scanJarURL(subFile, urlList);
            }
        } else {
            String fileName = file.getName();
            int lastIndexOf = fileName.lastIndexOf(".");
            String suffix = fileName.substring(lastIndexOf + 1);
            if ("jar".equalsIgnoreCase(suffix)) {
                try {
                    urlList.add(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    log.error("scanJarURL error, errorMessage: ", e);
                }
            }
        }
    }

    /**
     * Same walk as scanJarURL, but it collects absolute path strings, which getClasses later opens
     * with JarFile.
     */
    private static void scanJarPath(File file, List<String> pathList) {

        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                scanJarPath(subFile, pathList);
            }
        } else {
            String fileName = file.getName();
            int lastIndexOf = fileName.lastIndexOf(".");
            String suffix = fileName.substring(lastIndexOf + 1);
            if ("jar".equalsIgnoreCase(suffix)) {
                pathList.add(file.getAbsolutePath());
            }
        }
    }

}
