package com.mc.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * IP address rules of the black/white list, and random addresses for test data.
 */
public class IpUtils {

    private static volatile Set<InetAddress> localAddresses;

    /**
     * Dotted quad of four decimal parts 0-255, without leading zeros.
     */
    public static boolean isValidIPv4(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("0|[1-9][0-9]{0,2}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * A loopback address: the server itself, never subject to the lists.
     */
    public static boolean isIntranetIp(String ip) {
        if ("localhost".equalsIgnoreCase(ip)) {
            return true;
        }
        InetAddress address = parse(ip);
        return address != null && address.isLoopbackAddress();
    }

    /**
     * One of this host's own interface addresses: the server itself, never subject to the lists.
     */
    public static boolean isInternetIp(String ip) {
        InetAddress address = parse(ip);
        return address != null && getLocalAddresses().contains(address);
    }

    public static String getRandomCidr() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int prefix = random.nextInt(8, 33);
        int address = random.nextInt() & (int) (0xffffffffL << (32 - prefix));
        return toText(address) + "/" + prefix;
    }

    public static String getRandomInet() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return random.nextInt(1, 224) + "." + random.nextInt(256) + "." + random.nextInt(256) + "." + random.nextInt(1, 255);
    }

    public static String getRandomMac() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String toText(int address) {
        return ((address >>> 24) & 0xff) + "." + ((address >>> 16) & 0xff) + "." + ((address >>> 8) & 0xff) + "." + (address & 0xff);
    }

    /**
     * An IPv4 or IPv6 literal to an address, without any name lookup; null when it is not a literal.
     */
    private static InetAddress parse(String ip) {
        if (ip == null || !(isValidIPv4(ip) || ip.contains(":"))) {
            return null;
        }
        try {
            return InetAddress.getByName(ip);
        } catch (Exception e) {
            return null;
        }
    }

    private static Set<InetAddress> getLocalAddresses() {
        if (localAddresses == null) {
            Set<InetAddress> addresses = new HashSet<>();
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    addresses.addAll(Collections.list(ni.getInetAddresses()));
                }
            } catch (Exception e) {
                // no interface list: only loopback counts as the server itself
            }
            localAddresses = addresses;
        }
        return localAddresses;
    }
}
