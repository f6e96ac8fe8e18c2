/*
 * Fixed set of error categories, each carrying a readable description. formatMessage joins that
 * description to an optional detail, so PARA_ERROR with "x" gives "Parameter error: x", and a
 * blank or null detail gives just "Parameter error".
 */
package com.mc.common;

import org.apache.commons.lang3.StringUtils;

public enum ErrorCode {
    USER_ERROR("User error"),
    INTERNAL_ERROR("Internal error"),
    EXTERNAL_ERROR("External error"),
    PARA_ERROR("Parameter error"),
    FOLDER_ERROR("Folder error");

    private final String description;

    ErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    // description followed by the detail, if any
    public String formatMessage(String detail) {
        return StringUtils.isBlank(detail) ? description : description + ": " + detail;
    }
}
