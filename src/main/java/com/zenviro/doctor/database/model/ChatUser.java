/*
 * Mutable holder for one cached chat user: row id, user id, avatar and name. id has a setter but
 * no getter, so it can be written here but not read back.
 */
package com.zenviro.doctor.database.model;

/**
 * 用户表 usertable 中的一行
 */
public class ChatUser {
    private int id;
    private int userId;
    private String avator;
    private String username;

    public void setId(int id) {
        this.id = id;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
