package com.lorriLio.store;

import java.util.regex.Pattern;

import http.ContentTypes;
import http.HttpClient;

public final class HttpConfig {
    public final HttpClient client;

    static {
        Pattern typePattern = ContentTypes.pattern;
        com.bumptech.glide.d_2.Q("application/json");
    }

    public HttpConfig() {
        client = new HttpClient();
    }
}
