/*
 * Points forum requests at a separate servlet root. When DEBUG is set, trailing slashes are
 * stripped from the base URL and "-forums/" is appended, so "base/" becomes "base-forums/".
 * Otherwise the config's forums_base_url is used, falling back to the plain base URL.
 */
package com.obroria.jelly.forum;

import com.obroria.jelly.Jelly;
import com.obroria.jelly.request.RequestSender;

public class ForumRequestSender extends RequestSender {
    @Override
    public String getServletsUrl() {
        if (DEBUG) {
            String baseUrl = getServletsBaseUrl();
            while (baseUrl.substring(baseUrl.length() - 1, baseUrl.length()).equals("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            return baseUrl + "-forums/";
        }

        return Jelly.config().getJSON().optString("forums_base_url", getServletsBaseUrl());
    }
}
