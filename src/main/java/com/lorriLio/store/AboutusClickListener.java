/*
 * Runs one About-screen action per click, picked by the kind code fixed at construction: it opens
 * the settings screen with a shared-element transition, opens a web or mail link, closes the
 * screen, or shows the changelog dialog. The link branches reuse intents held in fields of the
 * activity, so browserIntent and mailIntent must already exist on the activity before any click
 * arrives. Codes 0 to 10 each have a case, and any other value falls to the default link.
 */
package com.lorriLio.store;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import util.MessageUtils;

public final class AboutusClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick and never changes after construction, so each view that needs
     * a different action gets its own listener instance.
     */
    private final int kind;
    final AboutusActivity activity;

    public AboutusClickListener(AboutusActivity activity, int type) {
        this.kind = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {

            default:
                // The web-link branches change the activity's one shared browserIntent. Action and data
                // set by an earlier click stay on it.
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://t.me/exampleteam"));
                activity.startActivity(activity.browserIntent);
                break;

            case 0:
                // The avatar is the shared element, and its transition name must match the "A"
                // passed to makeSceneTransitionAnimation so the settings screen can pair it with
                // its own view of that name.
                View sharedView = activity.avatarImage;
                Intent settingsIntent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
                sharedView.setTransitionName("A");
                activity.startActivity(settingsIntent, ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, "A").toBundle());
                Log.d("Start" , "Started");
                break;
            case 6:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("http://www.exampleteam.example"));
                activity.startActivity(activity.browserIntent);
                break;

            case 7:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://youtube.com/c/exampleteam"));
                activity.startActivity(activity.browserIntent);
                break;

            case 8:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://www.facebook.com/exampleteam"));
                activity.startActivity(activity.browserIntent);
                break;

            case 9:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://www.instagram.com/exampleteam"));
                activity.startActivity(activity.browserIntent);
                break;

            case 10:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://discord.gg/exampleinvite"));
                activity.startActivity(activity.browserIntent);
                break;

            case 3:
                // Closes the About screen, letting a running shared-element return transition play
                // first instead of finishing at once.
                ActivityCompat.finishAfterTransition(activity);
                break;

            case 4:
                // A new dialog instance is built and stored on the activity for each click,
                // replacing any reference from an earlier click.
                activity.changelogFragment = new ChangelogFragment();
                activity.changelogFragment.show(activity.getSupportFragmentManager(), "1");
                // Set as non-cancelable, so back presses and outside touches leave it open, and
                // its own close button is the way to dismiss it.
                activity.changelogFragment.setCancelable(false);
                break;

            case 5:
                // Unlike the link branches, this one catches a failed start: if no app can handle
                // the mailto URI, startActivity throws and a toast is shown instead.
                try{
                    activity.mailIntent.setAction(Intent.ACTION_VIEW);
                    activity.mailIntent.setData(Uri.parse("mailto: contact@exampleteam.example"));
                    activity.startActivity(activity.mailIntent);
                }catch (Exception e){
                    MessageUtils.showToast(activity.getApplicationContext(),"No App Found To Perform This Action");
                }
                break;

            case 2:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://linktr.ee/example-dev-two"));
                activity.startActivity(activity.browserIntent);
                break;

            case 1:
                activity.browserIntent.setAction(Intent.ACTION_VIEW);
                activity.browserIntent.setData(Uri.parse("https://linktr.ee/example-dev-one"));
                activity.startActivity(activity.browserIntent);
                break;
        }
    }
}
