package com.lordefen.ringtoneunlimited.model;

/**
 * A ringtone: its name and its file under the catalog's base URL.
 */
public class ContentItem {
    private String name;
    private String file;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
