/*
 * A folder holds either sub-folders or ringtones. CategoriesFragment treats a non-null items list
 * as a folder of folders and otherwise reads contentItems.
 */
package com.lordefen.ringtoneunlimited.model;

import java.util.List;

/**
 * A category: sub-categories or ringtones, locked by bundleId when set.
 */
public class Folder {
    private String name;
    private String bundleId;
    private List<Item> items;
    private List<ContentItem> contentItems;

    public String getName() {
        return name;
    }

    public String getBundleId() {
        return bundleId;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<ContentItem> getContentItems() {
        return contentItems;
    }
}
