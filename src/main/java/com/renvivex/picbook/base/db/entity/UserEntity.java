package com.renvivex.picbook.base.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of table user; the server's login replies carry the same fields.
 */
@Entity(tableName = "user")
public final class UserEntity {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    private String tokenId;
    private String phone;
    private String username;
    private String photoUrl;
    private String accountType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
