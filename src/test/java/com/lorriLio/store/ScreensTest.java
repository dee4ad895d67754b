/*
 * Drives the settings, about and FAQ screens in Robolectric. The settings screen measures the
 * installation and update package folders on a timer. Its tests create files under
 * FileChecker.getBasePath, let a tick post the sizes, click rows, read the confirmation dialog and
 * cancel the timer in finally so it cannot outlast the test. The about tests check the changelog
 * fragment against the bundled asset and the intents its items start. The FAQ test sets config
 * JSON before the screen opens.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import storage.FileChecker;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    private SettingsActivity openSettings(Intent intent) {
        // setup() runs create, start and resume; the settings screen's size timer is running
        // afterwards, which is why callers cancel activity.timer in finally.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Lets the settings timer (every 500 ms) post its update, then runs it on the main thread. */
    private void tick() throws InterruptedException {
        // 650 ms is longer than one 500 ms period, so at least one timer run has posted its update
        // before idle() executes it.
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText(SettingsActivity activity, int id) {
        // Reads from the activity's own dialog field, which each row click fills.
        return ((TextView) activity.dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsClearsThePackagesFolder() throws Exception {
        File packages = new File(FileChecker.getBasePath(app), "Packages");
        new File(packages, "old").mkdirs();
        // Two 1 MiB files, one of them in a subfolder, show as 2 Mb, so the size counts nested
        // files and is given in whole megabytes.
        Files.write(new File(packages, "a.apk").toPath(), new byte[1024 * 1024]);
        Files.write(new File(packages, "old/b.apk").toPath(), new byte[1024 * 1024]);
        SettingsActivity activity = openSettings(new Intent(app, SettingsActivity.class));
        try {
            tick();
            assertEquals("Current Installation Packages - 2 Mb", activity.packagesSizeText.getText().toString());
            assertEquals("Current Update Packages - 0 Mb", activity.updatesSizeText.getText().toString());

            activity.clearPackagesRow.performClick();
            assertEquals("This Will Delete All Installation Packages.", dialogText(activity, R.id.PopUpInfo));
            // Confirming deletes every entry in Packages, subfolder included, and leaves the
            // folder itself; it toasts the freed size and dismisses the dialog.
            activity.dialog.findViewById(R.id.PopUpConfirmButton).performClick();
            assertEquals("Cleared 2 Mb", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.dialog.isShowing());
            assertEquals(0, packages.listFiles().length);

            // The next tick shows 0 Mb, so the timer reads the folder again on each period.
            tick();
            assertEquals("Current Installation Packages - 0 Mb", activity.packagesSizeText.getText().toString());
        } finally {
            activity.timer.cancel();
        }
    }

    @Test
    public void settingsWaitsForARunningDownload() throws Exception {
        File packages = new File(FileChecker.getBasePath(app), "Packages");
        packages.mkdirs();
        Files.write(new File(packages, "a.apk").toPath(), new byte[1024 * 1024]);
        // DStatus "1" in DownloadPrefs marks a download as running; commit() writes it
        // synchronously before the activity reads it.
        app.getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE).edit().putString("DStatus", "1").commit();
        SettingsActivity activity = openSettings(new Intent(app, SettingsActivity.class));
        try {
            tick();
            activity.clearPackagesRow.performClick();
            assertEquals("Please Wait For The Current Download To Finish.", dialogText(activity, R.id.PopUpInfo));
            // Only a confirm button is offered, and confirming closes the dialog while the package
            // file is kept.
            assertEquals(View.GONE, activity.dialog.findViewById(R.id.PopUpCancelButton).getVisibility());
            activity.dialog.findViewById(R.id.PopUpConfirmButton).performClick();
            assertFalse(activity.dialog.isShowing());
            assertEquals(1, packages.listFiles().length);
        } finally {
            activity.timer.cancel();
        }
    }

    @Test
    public void settingsFindsNothingToClear() throws Exception {
        SettingsActivity activity = openSettings(new Intent(app, SettingsActivity.class));
        try {
            tick();
            activity.clearPackagesRow.performClick();
            // With no packages the dialog becomes an Alert with a single Ok button, and the
            // updates row behaves the same way.
            assertEquals("Alert", dialogText(activity, R.id.UserName));
            assertEquals("No Installation Packages Found.", dialogText(activity, R.id.PopUpInfo));
            assertEquals("Ok", dialogText(activity, R.id.PopUpConfirmButton));
            activity.dialog.findViewById(R.id.PopUpConfirmButton).performClick();
            assertFalse(activity.dialog.isShowing());

            activity.clearUpdatesRow.performClick();
            assertEquals("No Update Packages Found.", dialogText(activity, R.id.PopUpInfo));

            // Opened from About there is no PURL: the purchase link cannot be launched.
            activity.purchaseRow.performClick();
            assertEquals("Unable To Launch", ShadowToast.getTextOfLatestToast());
        } finally {
            activity.timer.cancel();
        }
    }

    @Test
    public void closedSettingsStopsRefreshingItsSizes() throws Exception {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        SettingsActivity activity = screen.get();
        tick();
        assertEquals("Current Installation Packages - 0 Mb", activity.packagesSizeText.getText().toString());
        // This test never cancels the timer: after destroy, a new 1 MiB file leaves the text at 0
        // Mb, so the screen stops its own refreshing when it closes.
        screen.pause().stop().destroy();

        File packages = new File(FileChecker.getBasePath(app), "Packages");
        packages.mkdirs();
        Files.write(new File(packages, "a.apk").toPath(), new byte[1024 * 1024]);
        tick();
        assertEquals("Current Installation Packages - 0 Mb", activity.packagesSizeText.getText().toString());
    }

    @Test
    public void settingsOpensThePurchaseLinkInACustomTab() throws Exception {
        SettingsActivity activity = openSettings(new Intent(app, SettingsActivity.class)
                .putExtra("PURL", "https://store.example/buy"));
        // No size check is needed here, so the timer is cancelled at once.
        activity.timer.cancel();
        activity.purchaseRow.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/buy", started.getDataString());
        // The link opens in a custom tab whose data is the PURL extra and whose title-visibility
        // extra is 1.
        assertEquals(1, started.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
    }

    @Test
    public void aboutShowsTheBundledChangelog() throws Exception {
        // The expected rows come from the same bundled Changelog.json, so the test follows
        // whatever that asset holds.
        ArrayList<HashMap<String, Object>> bundled = new Gson().fromJson(
                new InputStreamReader(app.getAssets().open("Changelog.json")), new ListOfMapsTypeToken().getType());
        AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        activity.menuItemOne.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ChangelogFragment fragment = activity.changelogFragment;
        // After the menu click and an idle pass, the changelog fragment is shown and cannot be
        // cancelled.
        assertTrue(fragment.isAdded());
        assertFalse(fragment.isCancelable());
        ListView list = fragment.listView;
        assertEquals(bundled.size(), list.getAdapter().getCount());
        for (int i = 0; i < bundled.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("V-" + bundled.get(i).get("Version"), ((TextView) row.findViewById(R.id.versiontext)).getText().toString());
            // Each row's version is prefixed with "V-", and the New label shows unless the entry's
            // New text contains "Null".
            boolean hasNew = !bundled.get(i).get("New").toString().contains("Null");
            assertEquals(hasNew ? View.VISIBLE : View.GONE, row.findViewById(R.id.newtext).getVisibility());
        }

        // Close removes the fragment once the looper runs.
        fragment.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void aboutAvatarOpensSettings() {
        AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        activity.avatarImage.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The avatar opens SettingsActivity through an explicit component.
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // Back on About, a web link opens its address, not settings again.
        activity.menuItemFour.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        // A web link is an implicit view intent, with no component and only the address as its
        // data.
        assertNull(started.getComponent());
        assertEquals("https://youtube.com/c/exampleteam", started.getDataString());
    }

    @Test
    public void faqRowTogglesItsAnswer() throws Exception {
        // An empty file is enough as the thumbnail, since the test checks toggles and links, not
        // the image.
        File thumb = new File(app.getCacheDir(), "thumb.png");
        Files.write(thumb.toPath(), new byte[0]);
        // The config is set before the activity is created, so FaqActivity reads TutoThumb and
        // TutoLink from the third array entry when it starts.
        ConfigManager.getInstance(app).configJson = "[{},{},{\"TutoThumb\":\"" + thumb.toURI()
                + "\",\"TutoLink\":\"https://video.example/tutorial\"}]";
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();

        // The second answer starts hidden; each click flips its visibility and swaps the arrow
        // icon.
        assertEquals(View.GONE, activity.secondItemTitle.getVisibility());
        activity.secondItemLayout.performClick();
        assertEquals(View.VISIBLE, activity.secondItemTitle.getVisibility());
        assertEquals(R.drawable.arrow_icon, shadowOf(activity.secondItemIcon.getDrawable()).getCreatedFromResId());
        activity.secondItemLayout.performClick();
        assertEquals(View.GONE, activity.secondItemTitle.getVisibility());
        assertEquals(R.drawable.right_arrow_icon, shadowOf(activity.secondItemIcon.getDrawable()).getCreatedFromResId());

        // The first item's starting visibility is not fixed by the test, which only checks that a
        // click flips it.
        int first = activity.firstItemTitle.getVisibility();
        activity.firstItemLayout.performClick();
        assertEquals(first == View.GONE ? View.VISIBLE : View.GONE, activity.firstItemTitle.getVisibility());

        // The tutorial card opens TutoLink with a view intent.
        activity.tutorialCard.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertNotNull(started.getData());
        assertEquals("https://video.example/tutorial", started.getDataString());
    }
}
