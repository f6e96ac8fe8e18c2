package com.mc.utils;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class IpUtilsTest {

    @Test
    void onlyTheServerItselfBypassesTheLists() {
        assertThat(IpUtils.isIntranetIp("127.0.0.1")).isTrue();
        assertThat(IpUtils.isIntranetIp("0:0:0:0:0:0:0:1")).isTrue();
        assertThat(IpUtils.isIntranetIp("192.168.1.10") || IpUtils.isInternetIp("203.0.113.7")).isFalse();
        assertThat(IpUtils.isIntranetIp("not-an-ip") || IpUtils.isInternetIp(null)).isFalse();
    }

    @Test
    void listEntriesMustBeStrictDottedQuads() {
        assertThat(IpUtils.isValidIPv4("10.0.0.255")).isTrue();
        assertThat(IpUtils.isValidIPv4("256.1.1.1")).isFalse();
        assertThat(IpUtils.isValidIPv4("1.2.3")).isFalse();
        assertThat(IpUtils.isValidIPv4("01.2.3.4")).isFalse();
        assertThat(IpUtils.isValidIPv4(" ")).isFalse();
    }
}
