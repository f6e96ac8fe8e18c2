/*
 * Chooses each request's locale from a lang header, then a lang parameter, then Accept-Language,
 * defaulting to English. setLocale ignores changes, so the choice is made afresh for every
 * request.
 */
package com.mc.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Locale from the "lang" header or parameter (zh_CN, zh-CN, en_US, en), else Accept-Language, else English.
 */
public class MyLocaleResolver implements LocaleResolver {

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        String lang = request.getHeader("lang");
        if (StringUtils.isBlank(lang)) {
            lang = request.getParameter("lang");
        }
        if (StringUtils.isNotBlank(lang)) {
            // Underscores become hyphens for language-tag parsing, so zh_CN becomes zh-CN, with
            // language zh and country CN.
            return Locale.forLanguageTag(lang.trim().replace('_', '-'));
        }
        if (request.getHeader("Accept-Language") != null) {
            return request.getLocale();
        }
        return Locale.ENGLISH;
    }

    @Override
    public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
    }
}
