/*
 * A MessageDialog preset with the upgrade message.
 */
package com.lordefen.ringtoneunlimited.fragments.dialogs;

import com.lordefen.ringtoneunlimited.R;

public class UpgradeDialog extends MessageDialog {

    public UpgradeDialog() {
        message(R.string.upgrade_message);
    }
}
