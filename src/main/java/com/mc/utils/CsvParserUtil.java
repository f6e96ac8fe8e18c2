/*
 * Reads an uploaded CSV file line by line, skips the first line, splits each later line into
 * fields with quote handling, and passes each field list to a caller-supplied callback.
 * CsvParserConfig supplies the separator, quote and encoding, which default to comma, double quote
 * and UTF-8.
 */
package com.mc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * CSV解析工具
 *
 */
public class CsvParserUtil {

    private static final Logger log = LoggerFactory.getLogger(CsvParserUtil.class);

    public static void parseCsvFile(MultipartFile file, CsvParserConfig parserConfig, CSVRow csvRow) throws Exception {
        BufferedReader reader = null;
        try {
            // A null config is replaced with defaults; the config's fields are then read directly.
            if (null == parserConfig) {
                parserConfig = new CsvParserUtil.CsvParserConfig();
            }
            reader = new BufferedReader(new InputStreamReader(file.getInputStream(), parserConfig.encode));

            // 忽略第一行，警题头行
            String firstLine = reader.readLine();
            String[] header = firstLine.split(parserConfig.separator);

            String line;
            while ((line = reader.readLine()) != null) {
                List<String> row = parseCsvLine(line, parserConfig);
                // A null callback means lines are parsed and discarded. Only IOException is caught
                // and logged; other exceptions from the callback reach the caller after the reader
                // is closed in finally.
                if (null != csvRow) {
                    csvRow.getRow(row);
                }
            }
        } catch (IOException e) {
            log.error("parseCsvFile error, errorMessage: ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.warn("parseCsvFile, close reader error.");
                }
            }
        }
    }

    /**
     * Splits on the literal separator, keeping empty tokens, then rejoins the tokens of a quoted
     * field. For example, a,"b,c",d splits into a, "b, c" and d, and yields [a, b,c, d]. A token
     * that both starts and ends with the quote, and is longer than one character, is unwrapped
     * directly.
     */
    private static List<String> parseCsvLine(String line, CsvParserConfig parserConfig) {

        List<String> tokens = new ArrayList<>();

        StringBuilder sb = new StringBuilder();

        boolean inQuotes = false;
        String[] strs = StringUtils.splitByWholeSeparatorPreserveAllTokens(line, parserConfig.separator);

        for (String token : strs) {
            if (token.startsWith(parserConfig.quote) && token.endsWith(parserConfig.quote) && token.length() > 1) {
                tokens.add(token.substring(1, token.length() - 1));
            } else if (token.startsWith(parserConfig.quote)) {
                sb.append(token.substring(1));
                inQuotes = true;
            } else if (token.endsWith(parserConfig.quote)) {
                sb.append(parserConfig.separator).append(token, 0, token.length() - 1);
                tokens.add(sb.toString());
                sb.setLength(0);
                inQuotes = false;
            } else if (inQuotes) {
                sb.append(parserConfig.separator).append(token);
            } else {
                tokens.add(token);
            }
        }

        if (inQuotes) {
            // 结尾出现分隔符, 未加入空字符串
            sb.append(parserConfig.separator);
        }

        String s = sb.toString();
        // For a line ending in an unclosed quoted field, such as x,"y, the leftover "y," is added
        // as the last field; a blank leftover is dropped.
        if (!s.trim().equals("")) {
            tokens.add(sb.toString());
        }

        return tokens;
    }

    @Data
    public static class CsvParserConfig {

        /**
         * 分隔符
         */
        private String separator = ",";

        /**
         * 字符边界
         */
        private String quote = "\"";

        /**
         * 编码格式
         */
        private String encode = "utf-8";
    }

    public interface CSVRow {
        /**
         * 获取行数据
         *
         * @param row 行数据
         */
        void getRow(List<String> row) throws Exception;
    }

}
