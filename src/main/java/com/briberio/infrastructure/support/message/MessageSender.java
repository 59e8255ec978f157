package com.briberio.infrastructure.support.message;

import java.util.Collection;

/**
 * Sends to one or many destinations. The overloads order parameters differently: the collection
 * form takes the template before the destinations.
 */
public interface MessageSender {


    /**
     * 发送消息
     *
     * @param subject  主题
     * @param to       目地地
     * @param template 消息模板
     */
    void sendMessage(String subject, String to, String template);


    /**
     * 发送消息
     *
     * @param subject      主题
     * @param to           目地地
     * @param templateName 消息模板
     * @return 发送成功列表
     */
    Collection<String> sendMessage(String subject, String templateName, Collection<String> to);
}
