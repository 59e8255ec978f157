/*
 * Lazily builds one pooled Apache HttpClient shared across the JVM. getInstance is synchronized,
 * so the first caller's pool sizes and retry limit fix the client, and later callers' arguments
 * are ignored. The pool registers plain and TLS socket factories, using the default SSL context. A
 * custom retry handler decides, for each failed attempt, whether to try again based on the
 * exception type and the request kind.
 */
package com.briberio.infrastructure.support.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizeCloseableHttpClient {


    private static final Logger logger = LoggerFactory.getLogger(CustomizeCloseableHttpClient.class);

    /**
     * Built once by the first getInstance call and returned unchanged afterwards.
     */
    private static CloseableHttpClient httpClient = null;

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private CustomizeCloseableHttpClient() throws IllegalAccessException {
        throw new IllegalAccessException("CustomizeCloseableHttpClient can't not instance");
    }

    public static synchronized CloseableHttpClient getInstance(int maxTotal, int maxPerRoute, int maxTryTotal) {
        if (httpClient != null) {
            return httpClient;
        }

        // 注册 http/https 连接工厂
        Registry<ConnectionSocketFactory> registry = null;
        try {
            registry = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("https", new SSLConnectionSocketFactory(SSLContext.getDefault()))
                    .register("http", new PlainConnectionSocketFactory())
                    .build();
        } catch (NoSuchAlgorithmException e) {
            logger.error(e.getMessage(), e);
        }
        // 创建连接池管理
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
        // maxTotal caps connections across all hosts, and maxPerRoute caps connections to any
        // single route.
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);

        // 定义重试
        HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                // executionCount counts attempts so far; with maxTryTotal 3, failures on attempts
                // 1 to 3 may be retried and the fourth stops, giving at most four attempts.
                if (executionCount > maxTryTotal) {
                    return false;
                } else if (exception instanceof NoHttpResponseException) {
                    return true;
                } else if (exception instanceof SSLHandshakeException) {
                    return false;
                } else if (exception instanceof InterruptedIOException) {
                    return false;
                } else if (exception instanceof UnknownHostException) {
                    return false;
                } else if (exception instanceof ConnectTimeoutException) {
                    return true;
                } else if (exception instanceof SSLException) {
                    return false;
                }

                // Remaining IOExceptions are retried only for requests without a body; requests
                // that carry an entity, such as POST, are not repeated.
                HttpClientContext httpClientContext = HttpClientContext.adapt(context);
                HttpRequest request = httpClientContext.getRequest();
                if (!(request instanceof HttpEntityEnclosingRequest)) {
                    return true;
                }
                return false;
            }
        };
        httpClient = HttpClients.custom().setConnectionManager(connectionManager).setRetryHandler(retryHandler).build();

        return httpClient;
    }

}
