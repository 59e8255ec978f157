/*
 * Sends SMS by POSTing one JSON request for each mobile number to the configured host, using the
 * shared pooled client. init, run as @PostConstruct, must run before sending, since httpClient is
 * null until then. Each payload is built from a fixed template filled with the number, the text
 * and the configured code, product and memo. A number counts as sent once a response body has been
 * read.
 */
package com.briberio.infrastructure.support.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briberio.infrastructure.support.http.CustomizeCloseableHttpClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.PostConstruct;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SmsSender implements MessageSender {
    private final Logger logger = LoggerFactory.getLogger(SmsSender.class);
    private String host;
    private int port;

    /**
     * Pool settings passed to getInstance; they have no effect if another caller built the shared
     * client first.
     */
    private int maxTotal;
    private int maxPerRoute;
    private int maxTryTotal;

    /**
     * Copied into every request payload by wrapRequestData.
     */
    private int code;
    private long productId;
    private String memo;
    private CloseableHttpClient httpClient;

    public SmsSender(String host, int port, int maxTotal, int maxPerRoute, int maxTryTotal, int code, long productId, String memo) {
        this.host = host;
        this.port = port;
        this.maxTotal = maxTotal;
        this.maxPerRoute = maxPerRoute;
        this.maxTryTotal = maxTryTotal;
        this.code = code;
        this.productId = productId;
        this.memo = memo;
    }

    @Override
    public void sendMessage(String subject, String to, String text) {
        // The single-number form discards the list of successful numbers.
        sendMessage(subject, text, Collections.singleton(to));
    }

    @Override
    public Collection<String> sendMessage(String subject, String text, Collection<String> destinations) {
        // Sized to the input; null or empty input is logged and returns an empty list.
        Collection<String> successDestinations = new ArrayList<>(CollectionUtils.isEmpty(destinations) ? 0 : destinations.size());
        String logPrefix = getClass().getSimpleName() + "->sendMessage:";
        logger.info(logPrefix + "发送短信，subject=" + subject + ",text=" + text + ",destinations=" + destinations);
        if (CollectionUtils.isEmpty(destinations)) {
            return successDestinations;
        }
        for (String mobileNumber : destinations) {
            String requestData = wrapRequestData(mobileNumber, text);
            try {
                HttpPost httpPost = new HttpPost(new URI(host));
                httpPost.setEntity(new StringEntity(requestData, ContentType.APPLICATION_JSON));
                CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
                String responseData = EntityUtils.toString(httpResponse.getEntity());
                // A number is recorded as soon as the body is read, whatever the HTTP status code.
                successDestinations.add(mobileNumber);
                logger.info(logPrefix + "发送短信给：" + mobileNumber + ",内容：" + requestData + ",返回结果：" + responseData);
            } catch (Exception e) {
                // A failure for one number is logged and the loop continues with the rest, leaving
                // that number out of the result.
                logger.error(e.getMessage(), e);
            }

        }
        return successDestinations;
    }

    @PostConstruct
    public void init() {

       // The first getInstance call in the JVM fixes the pool settings for every sender.
       httpClient= CustomizeCloseableHttpClient.getInstance(maxTotal, maxPerRoute, maxTryTotal);
    }

    private String wrapRequestData(String mobileNumber, String content) {
        String template = "{\"data\":{\"phead\":{\"pversion\":1,\"phoneid\":\"edbbe1803cf770da\",\"cversion\":1,\"channel\":200,\"channel_name\":\"wjm\",\"lang\":\"zh\",\"sdk\":11,\"imsi\":\"460000000000000\",\"cip\":\"127.0.0.1\",\"lng\":10000,\"lat\":1000,\"cityid\":\"440100\",\"gcityid\":\"440100\",\"platform\":\"android\",\"prdid\":-1},\"mobileNum\":\"\",\"content\":\"\",\"memo\":\"\",\"code\":\"\",\"product\":\"\",\"type\":\"\",\"url\":\"\",\"title\":\"\",\"app_title\":\"\"},\"shandle\":\"0\",\"handle\":\"0\"}";
        // The template is parsed again on each call, so edits to "data" never carry over between
        // numbers.
        JSONObject messageTemplate = JSON.parseObject(template);
        JSONObject data = messageTemplate.getJSONObject("data");
        data.put("memo", memo);
        // code and product are stored as numbers, replacing the template's empty strings.
        data.put("code", code);
        data.put("content", content);
        data.put("product", productId);
        data.put("mobileNum", mobileNumber);
        return messageTemplate.toString();
    }
}
