package com.ralrelia.jewelryshopper.provider;

import java.util.HashMap;

/**
 * Holds one endpoint URL and the request headers that go with it. The URL already carries any
 * query string; BaseServiceProvider sends getHeaders() as HTTP headers.
 */
public class URLGenerator {
    private final String mUrl;
    private final HashMap<String, String> mHeaders = new HashMap<>();

    public URLGenerator(String url) {
        mUrl = url;
        mHeaders.put("Accept", "application/json");
    }

    public String getURL() {
        return mUrl;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }
}
