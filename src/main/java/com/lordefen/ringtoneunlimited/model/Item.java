/*
 * Wraps one Folder and serves as the entry type of a category list.
 */
package com.lordefen.ringtoneunlimited.model;

public class Item {
    private Folder folder;

    public Folder getFolder() {
        return folder;
    }
}
