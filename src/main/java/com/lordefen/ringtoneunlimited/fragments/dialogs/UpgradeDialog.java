package com.lordefen.ringtoneunlimited.fragments.dialogs;

import com.lordefen.ringtoneunlimited.R;

/**
 * Asks to buy the full version; OK goes on to the purchase.
 */
public class UpgradeDialog extends MessageDialog {

    public UpgradeDialog() {
        message(R.string.upgrade_message);
    }
}
