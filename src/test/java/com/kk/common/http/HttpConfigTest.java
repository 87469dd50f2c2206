package com.kk.common.http;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class HttpConfigTest {

    @Before
    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.LOCAL_SERVER_PROPERTY);
    }

    @Test
    public void eachServerModeHasItsOwnUrl() {
        ServerConfig.setServer(ServerConfig.ServerType.SERVER_QA);
        assertEquals("http://10.4.6.112:80/", ServerConfig.ApiUrl.SERVER.getUrl());
        ServerConfig.setServer(ServerConfig.ServerType.SERVER_DEVELOP);
        assertEquals("http://10.4.7.243:80/", ServerConfig.ApiUrl.SERVER.getUrl());
        ServerConfig.setServer(ServerConfig.ServerType.SERVER_OUTSIDE);
        assertEquals("http://203.0.113.10:8001/", ServerConfig.ApiUrl.SERVER.getUrl());
        ServerConfig.setServer(ServerConfig.ServerType.SERVER_BETA);
        assertEquals("http://10.4.8.91:8000/", ServerConfig.ApiUrl.SERVER.getUrl());
        // Entries with fewer URLs fall back to the release one.
        assertEquals("http://www.classroom.example/service", ServerConfig.ApiUrl.SERVICES.getUrl());
        ServerConfig.setServer(ServerConfig.ServerType.SERVER_RELEASE);
        assertEquals("https://service.learning.example/", ServerConfig.ApiUrl.SERVER.getUrl());

        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:9000/");
        assertEquals("http://127.0.0.1:9000/", ServerConfig.ApiUrl.SERVER.getUrl());
        assertEquals("http://127.0.0.1:9000/service", ServerConfig.ApiUrl.SERVICES.getUrl());
    }

    @Test
    public void signHashesKeysThenValuesThenToken() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("v", "2");
        params.put("t", "99");
        assertEquals(Md5Util.md5("avt1299") + Md5Util.md5("tok"), RetrofitManager.buildSign(params, "tok"));
        assertEquals("", RetrofitManager.buildSign(null, "tok"));
    }
}
