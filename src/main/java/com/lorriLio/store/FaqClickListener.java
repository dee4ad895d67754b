package com.lorriLio.store;

import android.net.Uri;
import android.view.View;

import java.util.HashMap;

/**
 * A single click handler for the FAQ screen. Action 0 opens a link, action 1 toggles the first
 * item, and any other value toggles the second.
 */
public final class FaqClickListener implements View.OnClickListener {

    public final int action;
    public final FaqActivity activity;

    public FaqClickListener(FaqActivity faqActivity, int i) {
        this.action = i;
        this.activity = faqActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                FaqActivity faqActivity = this.activity;
                // resultIntent is reused across clicks, so its action and data are overwritten on
                // each one.
                faqActivity.resultIntent.setAction("android.intent.action.VIEW");
                faqActivity.resultIntent.setData(Uri.parse(
                        ((HashMap<String, Object>) faqActivity.tutorialData.get(2)).get("TutoLink").toString()));
                faqActivity.startActivity(faqActivity.resultIntent);
                return;
            }
            case 1: {
                FaqActivity faqActivity = this.activity;
                // 8 is View.GONE and 0 is View.VISIBLE. The arrow icon is swapped to match the new
                // state.
                if (faqActivity.firstItemTitle.getVisibility() == 8) {
                    faqActivity.firstItemTitle.setVisibility(0);
                    faqActivity.firstItemIcon.setImageResource(R.drawable.arrow_icon);
                    // Both branches animate contentLayout the same way, so expanding and
                    // collapsing look alike.
                    faqActivity.animateLayout(faqActivity.contentLayout, 250.0d);
                } else {
                    faqActivity.firstItemTitle.setVisibility(8);
                    faqActivity.firstItemIcon.setImageResource(R.drawable.right_arrow_icon);
                    faqActivity.animateLayout(faqActivity.contentLayout, 250.0d);
                }

                return;
            }
            // Every action other than 0 or 1 lands here.
            default: {
                FaqActivity faqActivity = this.activity;
                if (faqActivity.secondItemTitle.getVisibility() == 8) {
                    faqActivity.secondItemTitle.setVisibility(0);
                    faqActivity.secondItemIcon.setImageResource(R.drawable.arrow_icon);
                    faqActivity.animateLayout(faqActivity.contentLayout, 250.0d);
                } else {
                    faqActivity.secondItemTitle.setVisibility(8);
                    faqActivity.secondItemIcon.setImageResource(R.drawable.right_arrow_icon);
                    faqActivity.animateLayout(faqActivity.contentLayout, 250.0d);
                }
            }
        }
    }
}
