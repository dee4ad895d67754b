/*
 * Confirm action for the clear-updates dialog. Action 0 only dismisses it, and any other value
 * empties updatesPath, shows the updatesSize string with " Mb" in a toast and then dismisses.
 */
package com.lorriLio.store;

import storage.FileChecker;
import util.MessageUtils;

public final class UpdateClearTask implements Runnable {
    public final SettingsClickListener owner;
    public final int action;

    @Override
    public void run() {
        switch (action) {
            case 0:
                owner.activity.dialog.dismiss();
                break;
            default:
                // The dialog is dismissed last, after the folder is cleared and the toast shown.
                FileChecker.clearFolder(owner.activity.updatesPath);
                MessageUtils.showToast(owner.activity.getApplicationContext(), "Cleared ".concat(owner.activity.updatesSize.concat(" Mb")));
                owner.activity.dialog.dismiss();
                break;
        }
    }

    public UpdateClearTask(SettingsClickListener clickListener, int action) {
        this.action = action;
        owner = clickListener;
    }
}
