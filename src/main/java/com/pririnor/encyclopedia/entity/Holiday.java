/*
 * A serializable data holder for one holiday record, with plain getters and setters. type starts
 * as SYSTEM, and only setType changes it. isUserHoliday reports whether it is USER.
 */
package com.pririnor.encyclopedia.entity;

import java.io.Serializable;

/**
 * A holiday: one of the app's own (SYSTEM) or one that the user added (USER)
 */
public class Holiday implements Serializable {

    public enum TYPE {
        USER, SYSTEM
    }

    /**
     * Boxed Long, so it can hold null as well as a database id.
     */
    private Long id;
    private String name;
    /**
     * Zero-padded "MM.dd" strings sort in calendar order when compared as text, for example
     * "01.05" < "12.24". The tests compare dates this way.
     */
    private String date;
    private String shortDescription;
    private String fullDescription;
    private String previewImageName;
    private String imageName;
    private String wikiLink;
    private boolean notificationEnabled;
    /**
     * A holiday built without setType counts as a system holiday.
     */
    private TYPE type = TYPE.SYSTEM;
    private int index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return date of the holiday as "MM.dd"
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getPreviewImageName() {
        return previewImageName;
    }

    public void setPreviewImageName(String previewImageName) {
        this.previewImageName = previewImageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getWikiLink() {
        return wikiLink;
    }

    public void setWikiLink(String wikiLink) {
        this.wikiLink = wikiLink;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public boolean isUserHoliday() {
        return type == TYPE.USER;
    }

    /**
     * @return 1-based place of the holiday in the list of records
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
