/*
 * Static helpers that check whether a string is an ASCII identifier-like word, hex-encode a byte
 * range, and build random sample values (JSON, XML, printable text, bit strings) from fresh random
 * data on each call.
 */
package com.mc.utils;

import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.lang.Nullable;

public class CharacterUtil {

    /**
     * Returns true unless the string is one ASCII letter followed by ASCII letters, digits or
     * underscores. For example, "a_1" gives false, "1a" gives true at the first character, and
     * null or empty gives false. Character.isDigit also accepts non-ASCII digits, so those pass
     * too.
     */
    public static boolean containsNonEnglish(String str) {

        if (str == null || str.length() == 0) {
            return false;
        }

        char ch = str.charAt(0);
        boolean first = isEnglishLetter(ch);
        //first letter: a-zA-Z
        if (!first) {
            return true;
        }

        for (int i = 1; i < str.length(); i++) {

            //other: a-zA-Z_ or digital
            ch = str.charAt(i);
            if (ch != '_' && !isEnglishLetter(ch) && !Character.isDigit(ch)) {
                return true;
            }
        }

        return false;
    }

    /**
     * is English letter or not.
     */
    public static boolean isEnglishLetter(char c) {

        String regex = "[a-zA-Z]";
        return String.valueOf(c).matches(regex);
    }


    /**
     * Upper-case digits, so the output looks like "0AFF".
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String toHexString(@Nullable byte[] bytes, int offset, int length) {

        // Only null or zero-length arrays return early; otherwise offset + length must not exceed
        // bytes.length.
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        char[] hexChars = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops sign extension: byte -81 becomes 175, whose high nibble 10
            // maps to 'A' and low nibble 15 maps to 'F'. A negative byte would otherwise index the
            // array with a negative value.
            final int v = bytes[offset + i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static String getRandomJson(int length) {

        String key = RandomStringUtils.randomAlphabetic(length);
        String value = RandomStringUtils.randomAlphabetic(length);
        return "{" + "\"" + key + "\""+ ": "+ "\"" + value + "\"" + "}";
    }

    public static String getRandomXml(int length) {

        return "<example>" + RandomStringUtils.randomAlphabetic(length) + "</example>";
    }

    public static String getRandomXml() {

        // nextInt(50) yields 0 to 49, so the element can be empty.
        int i = new Random().nextInt(50);
        return getRandomXml(i);
    }

    public static String getRandomBytes(int maxLen) {
        // 创建一个新的随机数生成器对象
        Random random = new Random();

        // The result has 1 to maxLen characters; maxLen must be at least 1 or nextInt throws
        // IllegalArgumentException.
        int length = random.nextInt(maxLen) + 1;

        // 构造一个 StringBuilder，用于存储随机字串
        StringBuilder sb = new StringBuilder();
        // 重复循环并拼接字串
        for(int i = 0; i < length; i++) {
            // 生成在 32（空格）和 126（波浪号）之间的随机数

            int ascii = random.nextInt(95) + 32;

            // 将随机数转换为对应 Ascll 字元并加入 StringBuilder 物件
            sb.append((char) ascii);
        }
        return sb.toString();
    }

    public static String getRandomBit(String columnRealType) {
        // 创建一个新的随机数生成器对象
        Random random = new Random();


        StringBuilder sb = new StringBuilder();

        // The width comes from the text between the first "(" and the first ")", so "bit(4)" gives
        // four random 0/1 digits. A non-numeric width, or ")" before "(", ends in the catch and
        // yields one digit; a negative width yields an empty string.
        if (columnRealType.contains("(") && columnRealType.contains(")")) {
            int length;
            try {
                int s = columnRealType.indexOf("(");
                int e = columnRealType.indexOf(")");
                String len = columnRealType.substring(s + 1, e);
                length = Integer.parseInt(len);
            }catch (Exception ex){
                length = 1;
            }
            for (int i = 0; i < length; i++) {
                sb.append(random.nextInt(2));
            }
        }else {
            // Without parentheses the string is eight bits long.
            for (int i = 0; i < 8; i++) {
                sb.append(random.nextInt(2));
            }
        }


        return sb.toString();
    }
}
