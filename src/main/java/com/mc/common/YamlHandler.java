/*
 * Exposes the product.version property through a static getter and falls back to "person" when the
 * value is unset or empty.
 */
package com.mc.common;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class YamlHandler {
    private static String productVersion;
    /**
     * Spring injects through this instance setter, which writes the static field; calls made
     * before injection get the fallback.
     */
    @Value("${product.version}")
    public void setProductVersion(String product_version) {
        productVersion = product_version;
    }
    public static String getProductVersion(){
        if (StringUtils.isEmpty(productVersion)) {
            return "person";
        }
        return productVersion;
    }
}
