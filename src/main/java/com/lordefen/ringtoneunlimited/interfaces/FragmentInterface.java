/*
 * Navigation callbacks used by the list fragments: one opens a folder's sub-categories, the other
 * its ringtones together with their lock settings.
 */
package com.lordefen.ringtoneunlimited.interfaces;

import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.model.Item;

import java.util.List;

public interface FragmentInterface {

    void openRingtonesFragment(List<ContentItem> data, boolean hasInAps, String categoryName, String bundleId);

    void openCategoriesFragment(List<Item> data, String categoryName);
}
