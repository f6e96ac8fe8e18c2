/*
 * Reads a processor identifier and a MAC address of the host, turning every failure into an empty
 * string. getCPUId asks wmic on Windows; elsewhere it tries dmidecode, then /proc/cpuinfo.
 * getLocalMac tries the interface bound to the local host address, then the first suitable
 * interface by name. Commands run through execute, which returns the output lines, or none when
 * the command fails.
 */
package com.mc.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Hardware identifiers for the machine code of the licence. They return "" when unknown.
 */
public class HardwareUtil {

    public static String getCPUId() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("win")) {
            List<String> lines = execute("wmic", "cpu", "get", "ProcessorId");
            for (String line : lines) {
                // wmic prints a ProcessorId header before the value, so blank lines and the header
                // are skipped and the first other line is returned.
                if (StringUtils.isNotBlank(line) && !line.trim().equalsIgnoreCase("ProcessorId")) {
                    return line.trim();
                }
            }
            return "";
        }
        // execute yields no lines on failure or a non-zero exit, so control then falls through to
        // /proc/cpuinfo.
        for (String line : execute("dmidecode", "-t", "processor")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("ID:")) {
                return trimmed.substring(3).trim();
            }
        }
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"), StandardCharsets.UTF_8)) {
                int index = line.indexOf(':');
                if (index > 0) {
                    String name = line.substring(0, index).trim();
                    // Whichever of Serial or model name appears first in the file is returned.
                    if (name.equals("Serial") || name.equals("model name")) {
                        return line.substring(index + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getLocalMac() {
        try {
            // getLocalHost can throw, or can resolve to an address on no interface; either way the
            // sorted scan below runs.
            NetworkInterface local = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (local != null && local.getHardwareAddress() != null) {
                return formatMac(local.getHardwareAddress());
            }
        } catch (Exception e) {
            // fall back to the interfaces below
        }
        try {
            List<NetworkInterface> interfaces = new ArrayList<>(Collections.list(NetworkInterface.getNetworkInterfaces()));
            // Sorting by name makes the chosen interface the same across calls, whatever order the
            // enumeration returns.
            interfaces.sort(Comparator.comparing(NetworkInterface::getName));
            for (NetworkInterface ni : interfaces) {
                if (ni.isUp() && !ni.isLoopback() && !ni.isVirtual()) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        return formatMac(mac);
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    private static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            // %02X prints a negative byte as its unsigned value, for example -1 as FF.
            sb.append(String.format("%02X", mac[i]));
        }
        return sb.toString();
    }

    private static List<String> execute(String... command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            // Output is read to the end before the wait. If the process is still running after 10
            // seconds, exitValue throws and the catch clears the lines.
            process.waitFor(10, TimeUnit.SECONDS);
            if (process.exitValue() != 0) {
                lines.clear();
            }
        } catch (Exception e) {
            lines.clear();
        }
        return lines;
    }
}
