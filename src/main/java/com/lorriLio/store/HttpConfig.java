package com.lorriLio.store;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class HttpConfig {
    public final OkHttpClient client;

    static {
        MediaType.get("application/json");
    }

    public HttpConfig() {
        client = new OkHttpClient();
    }
}
