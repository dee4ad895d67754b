/*
 * Applies the outcome of one subscription check to PremiumActivity's status text, time-remaining
 * line and dialogs. An error at attempt 2 or later shows the error dialog with a retry action, and
 * an active result shows the remaining time. Anything else marks the subscription inactive, adding
 * a no-subscription dialog when an error message is present and no dialog is already open. Every
 * path removes the activity's timeout runnable from the handler and ends by turning loading off
 * and clearing the returning-from-OAuth flag.
 */
package com.lorriLio.store;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SubscriptionCheckRunnable implements Runnable {
    public final PremiumActivity activity;
    public final boolean isActive;
    public final String subscriptionError;
    /**
     * Held as a double and compared against 2 to decide whether an error counts as final.
     */
    public final double attempt;

    public SubscriptionCheckRunnable(PremiumActivity activity, String subscriptionError,
                              double attempt, boolean isActive) {
        this.activity = activity;
        this.subscriptionError = subscriptionError;
        this.attempt = attempt;
        this.isActive = isActive;
    }

    @Override
    public final void run() {
        // removeCallbacks cancels only pending posts of this exact Runnable object, so the
        // branches below rely on getTimeoutRunnable returning the object that was posted.
        Runnable timeoutTask = activity.getTimeoutRunnable();
        Handler handler = activity.handler;

        // The error branch needs both an error and an attempt of at least 2. An error on
        // an earlier attempt falls through to the active or inactive handling. Retry restarts the check
        // from attempt 0.
        if (subscriptionError != null && attempt >= 2) {
            activity.showErrorDialog(subscriptionError,
                    new PremiumActionRunnable(activity, 1));
            activity.statusText.setText("Status : Error");
            activity.timeRemainingText.setVisibility(View.GONE);
            activity.timeRemainingText.setText("Time Remaining: N/A");
            Log.e("PremiumActivity",
                    "Subscription check error. Time remaining hidden.");
            // The error state stops the timeout task and does not post it again.
            handler.removeCallbacks(timeoutTask);
        } else if (isActive) {
            activity.statusText.setText("Status : Active");
            activity.updateRemainingTimeDisplay();
            Log.d("PremiumActivity",
                    "Subscription is active. Calling _updateRemainingTimeDisplay().");
            // Removing before posting leaves exactly one pending copy of the timeout task, which
            // then runs on a later turn of the handler.
            handler.removeCallbacks(timeoutTask);
            handler.post(timeoutTask);
        } else {
            activity.statusText.setText("Status : Inactive");
            activity.timeRemainingText.setVisibility(View.GONE);
            activity.timeRemainingText.setText("Time Remaining: N/A");
            Log.d("PremiumActivity",
                    "Subscription is inactive. Time remaining hidden.");
            handler.removeCallbacks(timeoutTask);

            // Trace: attempt 1 with an error and isActive false skips the error branch, lands
            // here, and shows this dialog with the error on its Reason line; an existing
            // activity.dialog suppresses it so dialogs do not stack.
            if (subscriptionError != null && activity.dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(
                        R.layout.subscription_alert, null);
                // Stored in activity.dialog because the button listeners below dismiss the dialog
                // through that field.
                activity.dialog = builder.create();
                activity.dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                activity.dialog.setView(view);

                LinearLayout main = view.findViewById(R.id.main);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                TextView btnOk = view.findViewById(R.id.btnOk);
                TextView btnCancel = view.findViewById(R.id.btnCancel);

                GradientDrawable mainDrawable = new GradientDrawable();
                mainDrawable.setCornerRadius(15f);
                mainDrawable.setColor(0xff121212);
                main.setBackground(mainDrawable);

                GradientDrawable okDrawable = new GradientDrawable();
                okDrawable.setCornerRadius(15f);
                okDrawable.setColor(0xff191ae6);
                btnOk.setBackground(okDrawable);

                GradientDrawable cancelDrawable = new GradientDrawable();
                cancelDrawable.setCornerRadius(15f);
                cancelDrawable.setColor(0xff1e1e1e);
                btnCancel.setBackground(cancelDrawable);

                btnOk.setVisibility(View.VISIBLE);
                tvTitle.setText("No Subscription Found");
                tvMessage.setText("You Do Not Have An Active Subscription, "
                        + "Click On 'Show Guide' To Know More About How To Get The "
                        + "Subscription\n\nSubscription Not Working?\n"
                        + "If You Have Subscribed To Us On Patreon And Not Getting The "
                        + "Benefits, Please Contact Us With The Reason Shown Below\n"
                        + "Reason : " + subscriptionError);
                btnOk.setText("Show Guide");
                btnCancel.setText("Cancel");

                btnOk.setOnClickListener(new PremiumButtonClickListener(activity, 4));
                btnCancel.setOnClickListener(new PremiumButtonClickListener(activity, 5));

                Window window = activity.dialog.getWindow();
                if (window != null) {
                    // The width is 90 percent of the system display width, for example 972 px on a
                    // 1080 px wide screen.
                    window.setLayout(
                            (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.9),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    // With bottom gravity, y lifts the dialog 50 px above the bottom edge.
                    params.y = 50;
                    window.setAttributes(params);
                    window.setBackgroundDrawableResource(R.drawable.shadow);
                    // The dim flag and amount are set on params after the first setAttributes, so
                    // a second setAttributes call is needed to apply them.
                    params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    params.dimAmount = 0.7f;
                    window.setAttributes(params);
                    window.setElevation(20f);
                }

                // Not cancelable, so only the Show Guide and Cancel buttons close it.
                activity.dialog.setCancelable(false);
                activity.dialog.show();
            }
        }

        // Runs after every branch, so loading stops and the OAuth-return flag clears whatever the
        // outcome.
        activity.setLoading(false);
        activity.setReturningFromOAuth(false);
    }
}
