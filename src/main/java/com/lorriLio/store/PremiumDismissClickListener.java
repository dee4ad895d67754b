package com.lorriLio.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Action 0 dismisses the dialog and opens ConfigManager's clientUrl with a VIEW intent. Other codes
 * only dismiss. activity.dialog must be non-null.
 */
public final class PremiumDismissClickListener implements View.OnClickListener {
    public final int action;
    public final PremiumActivity activity;

    public PremiumDismissClickListener(PremiumActivity premiumActivity, int action) {
        this.action = action;
        this.activity = premiumActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                activity.dialog.dismiss();
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.dataManager.clientUrl)));
                return;
            default:
                this.activity.dialog.dismiss();
                return;
        }
    }
}
