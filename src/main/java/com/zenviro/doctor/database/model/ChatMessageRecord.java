/*
 * Mutable row holder for one chat message, carrying content, type, time, direction, sender details
 * and send status. Getters and setters copy values straight through with no checks, so the codes
 * listed on the fields are not enforced: any int or String can be stored.
 */
package com.zenviro.doctor.database.model;

/**
 * 消息表 message 中的一行
 */
public class ChatMessageRecord {
    private int id;
    private int msgId;
    /** 文字内容，图片消息为图片路径 */
    private String msgContent;
    /** 0文字 1图片 2病例 */
    private int msgOlmold;
    /** yyyy-MM-dd HH:mm:ss */
    private String msgTime;
    /** 1自己发送 0接收 */
    private int msgSend;
    private int userId;
    /** 发送医生的头像 */
    private String avator;
    private String docName;
    private String docId;
    /** 0发送失败 1成功 2正在发送 */
    private String status;
    private int lock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgOlmold() {
        return msgOlmold;
    }

    public void setMsgOlmold(int msgOlmold) {
        this.msgOlmold = msgOlmold;
    }

    public String getMsgTime() {
        return msgTime;
    }

    /**
     * The fixed-width, zero-padded format means plain string comparison orders messages by time.
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgSend() {
        return msgSend;
    }

    public void setMsgSend(int msgSend) {
        this.msgSend = msgSend;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is a String, unlike the other codes, so compare it with "1" and not with the int 1.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }
}
