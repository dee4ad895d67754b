/*
 * Click handler shared by FAQ views; the action number fixed at construction selects the behavior.
 * Action 0 opens the link stored under TutoLink in the third tutorialData entry through a view
 * intent. Action 1 toggles the first item's title and any other number toggles the second's, each
 * swapping the arrow icon and animating contentLayout.
 */
package com.lorriLio.store;

import android.net.Uri;
import android.view.View;

import java.util.HashMap;

public final class FaqClickListener implements View.OnClickListener {

    public final int action;
    public final FaqActivity activity;

    public FaqClickListener(FaqActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // linkIntent is reused across clicks, so its action and data are overwritten on
                // each one.
                activity.linkIntent.setAction("android.intent.action.VIEW");
                // tutorialData must hold at least three entries, and the third must contain
                // TutoLink. A shorter list throws IndexOutOfBoundsException, and a missing key
                // throws a NullPointerException.
                activity.linkIntent.setData(Uri.parse(
                        ((HashMap<String, Object>) activity.tutorialData.get(2)).get("TutoLink").toString()));
                activity.startActivity(activity.linkIntent);
                return;
            }
            case 1: {
                // The arrow icon is swapped to match the new state.
                if (activity.firstItemTitle.getVisibility() == View.GONE) {
                    activity.firstItemTitle.setVisibility(View.VISIBLE);
                    activity.firstItemIcon.setImageResource(R.drawable.arrow_icon);
                    activity.animateLayout(activity.contentLayout, 250.0d);
                } else {
                    activity.firstItemTitle.setVisibility(View.GONE);
                    activity.firstItemIcon.setImageResource(R.drawable.right_arrow_icon);
                    activity.animateLayout(activity.contentLayout, 250.0d);
                }

                return;
            }
            default: {
                if (activity.secondItemTitle.getVisibility() == View.GONE) {
                    activity.secondItemTitle.setVisibility(View.VISIBLE);
                    activity.secondItemIcon.setImageResource(R.drawable.arrow_icon);
                    activity.animateLayout(activity.contentLayout, 250.0d);
                } else {
                    activity.secondItemTitle.setVisibility(View.GONE);
                    activity.secondItemIcon.setImageResource(R.drawable.right_arrow_icon);
                    activity.animateLayout(activity.contentLayout, 250.0d);
                }
            }
        }
    }
}
