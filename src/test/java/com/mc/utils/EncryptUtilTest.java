package com.mc.utils;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class EncryptUtilTest {

    @Test
    void tokenRoundTripsDeterministicallyAndIsCookieSafe() {
        String plain = "12|用户 Zoë20991231235959mc";
        String encoded = EncryptUtil.xOREncode(plain);
        assertThat(encoded).matches("[0-9a-f]+").isEqualTo(EncryptUtil.xOREncode(plain));
        assertThat(EncryptUtil.xORDecode(encoded)).isEqualTo(plain);
    }

    @Test
    void garbageDecodesToNullWithoutThrowing() {
        assertThat(EncryptUtil.xORDecode("not a token")).isNull();
        assertThat(EncryptUtil.xORDecode("abc")).isNull();
        assertThat(EncryptUtil.xORDecode(null)).isNull();
    }
}
