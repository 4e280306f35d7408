/*
 * Top-level holder whose only field is the catalog.
 */
package com.lordefen.ringtoneunlimited.model;

public class Content {
    private Catalog catalog;

    public Catalog getCatalog() {
        return catalog;
    }
}
