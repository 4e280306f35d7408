/*
 * Lists folders by name, each locked by its own bundle. A tap opens the folder's sub-folders, or
 * its ringtones when it has no sub-folders.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lordefen.ringtoneunlimited.model.Folder;
import com.lordefen.ringtoneunlimited.model.Item;

import org.androidannotations.annotations.EFragment;

@EFragment
public class CategoriesFragment extends BaseListFragment<Item> {

    @Override
    protected String getName(Item item) {
        return item.getFolder().getName();
    }

    @Override
    protected String getBundleId(Item item) {
        return item.getFolder().getBundleId();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Folder folder = data.get(position).getFolder();
        // A non-null items list takes precedence, so a folder with both lists opens as categories.
        if (folder.getItems() != null) {
            fragmentInterface.openCategoriesFragment(folder.getItems(), folder.getName());
        } else {
            // A non-empty bundle id turns on in-app locking for the ringtone list; null and empty
            // both mean the list is free.
            fragmentInterface.openRingtonesFragment(folder.getContentItems(),
                    !TextUtils.isEmpty(folder.getBundleId()), folder.getName(), folder.getBundleId());
        }
    }
}
