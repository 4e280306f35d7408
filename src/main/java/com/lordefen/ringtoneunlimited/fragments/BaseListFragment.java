/*
 * Lists catalog entries and sets the activity title to the category name, or to the app name when
 * there is none. Subclasses supply each entry's name and locking bundle. A row's second line shows
 * a price only when one is known and the activity reports the bundle as not owned. setPriceMap and
 * updatePurchase only redraw the rows, so purchase state must already be updated in the activity
 * before they are called. The slide direction for entering and leaving comes from the static Prefs
 * flag.
 */
package com.lordefen.ringtoneunlimited.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.Price;
import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.activities.BaseActivity;
import com.lordefen.ringtoneunlimited.interfaces.FragmentInterface;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import java.util.List;
import java.util.Map;

/**
 * A catalog list titled with its category; a locked row shows its bundle's price.
 */
@EFragment
public abstract class BaseListFragment<T> extends ListFragment {
    @FragmentArg
    protected String categoryName;

    protected List<T> data;
    protected FragmentInterface fragmentInterface;
    /**
     * Null until prices arrive; until then no row shows a price.
     */
    private Map<String, Price> priceMap;

    public BaseListFragment<T> setData(List<T> data) {
        this.data = data;
        return this;
    }

    public BaseListFragment<T> setFragmentInterface(FragmentInterface fragmentInterface) {
        this.fragmentInterface = fragmentInterface;
        return this;
    }

    public BaseListFragment<T> setPriceMap(Map<String, Price> priceMap) {
        this.priceMap = priceMap;
        // Redraws only once a view exists; an adapter built later in onViewCreated reads this
        // field anyway.
        refresh();
        return this;
    }

    /**
     * The purchase is in the activity's inventory already.
     */
    public void updatePurchase(String sku) {
        refresh();
    }

    protected abstract String getName(T item);

    /**
     * The bundle that locks the row, or null.
     */
    protected abstract String getBundleId(T item);

    protected boolean isLocked(T item) {
        // The hosting activity must be a BaseActivity; its checkPurchase answer for the bundle
        // decides the lock.
        return !((BaseActivity) getActivity()).checkPurchase(getBundleId(item));
    }

    private void refresh() {
        // The adapter is set only in onViewCreated, so without a view there is nothing to notify.
        if (getView() != null) {
            ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(categoryName != null ? categoryName : getString(R.string.app_name));
        // The adapter wraps data directly, so data must be set before the view is created;
        // simple_list_item_2 gives one line for the name and one for the price.
        setListAdapter(new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                T item = getItem(position);
                // For example, a Premium entry locked by premium_bundle at 0.99 USD shows 0.99 USD
                // under its name while the bundle is not owned, and an empty second line once it
                // is bought.
                Price price = priceMap == null ? null : priceMap.get(getBundleId(item));
                ((TextView) row.findViewById(android.R.id.text1)).setText(getName(item));
                ((TextView) row.findViewById(android.R.id.text2)).setText(price != null && isLocked(item) ? price.toString() : "");
                return row;
            }
        });
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When the flag is set, width is positive: entering lists slide in from the right edge and
        // leaving lists exit to the left. When it is cleared, both directions are mirrored.
        float width = getResources().getDisplayMetrics().widthPixels * (Prefs.isAnimationLeft() ? 1 : -1);
        return enter ? ObjectAnimator.ofFloat(null, View.TRANSLATION_X, width, 0)
                : ObjectAnimator.ofFloat(null, View.TRANSLATION_X, 0, -width);
    }
}
