package com.lordefen.ringtoneunlimited.model;

/**
 * The root folder, with where its ringtone files are: baseUrl + file + ext.
 */
public class Catalog extends Folder {
    private String baseUrl;
    private String ext;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getExt() {
        return ext;
    }
}
