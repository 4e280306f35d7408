/*
 * Drawer panel whose ad item starts a purchase of the no-ads SKU through the hosting MainActivity,
 * which shows or hides that item through setAdItemVisibility.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.app.Fragment;
import android.view.View;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.MainActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_drawer)
public class DrawerFragment extends Fragment {

    @ViewById(R.id.ad_item)
    protected View adItem;

    public void setAdItemVisibility(boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden item takes no space in the drawer.
        adItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.ad_item)
    protected void onAdItemClick() {
        ((MainActivity) getActivity()).purchaseItem(getString(R.string.no_ads_version_sku));
    }
}
