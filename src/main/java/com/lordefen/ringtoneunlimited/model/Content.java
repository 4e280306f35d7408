package com.lordefen.ringtoneunlimited.model;

/**
 * The root of assets/ringtonemenu.json.
 */
public class Content {
    private Catalog catalog;

    public Catalog getCatalog() {
        return catalog;
    }
}
