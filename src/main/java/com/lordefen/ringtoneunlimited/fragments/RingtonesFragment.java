/*
 * Lists the ringtones of one folder, where every row shares the folder's bundle when in-app
 * locking is on. A tap on a locked row starts a purchase of that bundle; otherwise it streams the
 * file built from the stored base URL, the file name and the extension.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.view.View;
import android.widget.ListView;

import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class RingtonesFragment extends BaseListFragment<ContentItem> {
    @FragmentArg
    protected boolean hasInApp;

    @FragmentArg
    protected String bundleId;

    @Bean
    protected Prefs prefs;

    @Override
    protected String getName(ContentItem item) {
        return item.getName();
    }

    @Override
    protected String getBundleId(ContentItem item) {
        // With hasInApp false every row has a null bundle, which no price map key matches, so no
        // price is shown.
        return hasInApp ? bundleId : null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        ContentItem item = data.get(position);
        if (isLocked(item)) {
            ((MainActivity) getActivity()).purchaseItem(bundleId);
        } else {
            // Nothing is inserted between the three parts, so the stored base URL must end with
            // its own separator and the extension must carry its dot.
            App.getApp().play(prefs.getBaseUrl() + item.getFile() + prefs.getExtension());
        }
    }
}
