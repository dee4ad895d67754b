/*
 * Confirm action for the clear-packages dialog. Actions 0 and 1 only dismiss it, and any other
 * value empties packagesPath, shows a toast with the amount and then dismisses.
 */
package com.lorriLio.store;

import storage.FileChecker;
import util.MessageUtils;

public final class PackageClearTask implements Runnable {
    public final SettingsClickListener owner;
    public final int action;

    @Override
    public void run() {
        switch (action) {
            case 0:
                owner.activity.dialog.dismiss();
                break;
            case 1:
                owner.activity.dialog.dismiss();
                break;
            default:
                FileChecker.clearFolder(owner.activity.packagesPath);
                // The toast reuses the packagesSize string as it stands, so "12" shows as "Cleared
                // 12 Mb".
                MessageUtils.showToast(owner.activity.getApplicationContext(), "Cleared ".concat(owner.activity.packagesSize.concat(" Mb")));
                owner.activity.dialog.dismiss();
                break;
        }
    }

    public PackageClearTask(SettingsClickListener clickListener, int action) {
        this.action = action;
        owner = clickListener;
    }
}
