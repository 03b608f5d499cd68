/*
 * Reads named parameters from a list of name-value pairs; the string, boolean and presence lookups
 * are all built on one linear search.
 */
package ru.prinotix.ads.mraid;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Parameter names are matched case-insensitively; the first match wins.
 */
class MraidUtils {

    static String getParameterString(String name, List<NameValuePair> params) {
        for (NameValuePair param : params) {
            if (param.getName().equalsIgnoreCase(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    static boolean getParameterBoolean(String name, List<NameValuePair> params) {
        // A missing parameter gives false, since parseBoolean(null) is false; only "true" in any
        // letter case gives true.
        return Boolean.parseBoolean(getParameterString(name, params));
    }

    static boolean hasParameter(String name, List<NameValuePair> params) {
        return getParameterString(name, params) != null;
    }
}
