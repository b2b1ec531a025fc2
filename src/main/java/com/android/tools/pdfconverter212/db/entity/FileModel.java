/*
 * Holds one file record as a Room table row, tied to the account that owns it. Every constructor
 * gives the record a fresh random UUID as its key. All constructors except the copy constructor
 * stamp the currently logged-in account id, or the guest fallback when there is none. The copy
 * constructor copies every other persisted field, so inserting a copy adds a new row and leaves
 * the source row alone. New records start with status "false" and rotate 0.
 */
package com.android.tools.pdfconverter212.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import cn.gz3create.scyh_account.ScyhAccountLib;

import java.util.UUID;

@Entity
public class FileModel {
    /**
     * A random UUID string from the constructors; setId overwrites it, for example when Room fills
     * in a row it has loaded.
     */
    @PrimaryKey
    @NonNull
    private String id;

    /**
     * The owning account's id; list queries in the fragment filter on this same value, with the
     * same guest fallback.
     */
    private String account_id_;

    /**
     * Gives a new id but keeps the source's account id rather than the current login, so the copy
     * stays with the same owner.
     */
    @Ignore
    public FileModel(FileModel anotherOne) {
        id = UUID.randomUUID().toString();
        account_id_ = anotherOne.getAccount_id_();
        link = anotherOne.getLink();
        linkUpdate = anotherOne.getLinkUpdate();
        name = anotherOne.getName();
        dateCreate = anotherOne.getDateCreate();
        size = anotherOne.getSize();
        status = anotherOne.getStatus();
        rotate = anotherOne.getRotate();
    }

    @Ignore
    public FileModel(String name, String dateCreate) {
        setAccount_id_();
        this.name = name;
        this.dateCreate = dateCreate;
        id = UUID.randomUUID().toString();
    }

    @Ignore
    public FileModel(String name, String dateCreate, String size) {
        setAccount_id_();
        this.name = name;
        this.dateCreate = dateCreate;
        this.size = size;
        id = UUID.randomUUID().toString();
    }

    @Ignore
    public FileModel(String link, String name, String dateCreate, String size) {
        setAccount_id_();
        id = UUID.randomUUID().toString();
        this.link = link;
        this.name = name;
        this.dateCreate = dateCreate;
        this.size = size;
    }

    public FileModel() {
        setAccount_id_();
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Falls back to the guest account when nobody is logged in
    private void setAccount_id_() {
        String id = ScyhAccountLib.getInstance().getLoginAccountId();
        account_id_ = id == null ? "游客" : id;
    }

    public String getAccount_id_() {
        return account_id_;
    }

    public void setAccount_id_(String account_id_) {
        this.account_id_ = account_id_;
    }

    /**
     * Kept as a string, not a boolean; it starts as "false" unless a setter or the copy
     * constructor changes it.
     */
    private String status = "false";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String linkUpdate;

    public String getLinkUpdate() {
        return linkUpdate;
    }

    public void setLinkUpdate(String linkUpdate) {
        this.linkUpdate = linkUpdate;
    }

    private int rotate;

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    private String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    private String dateCreate;

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
