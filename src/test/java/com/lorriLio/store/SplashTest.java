/*
 * Checks the splash screen's path from fetching the remote config to its outcome: the home screen,
 * an update offer, a maintenance loop, a server error or a connection alert. HostStandIn serves
 * scripted answers per host and counts requests, and each test sets its answers before start().
 * OkHttp and the Timer answer on their own threads, so until alternates main-looper time with real
 * sleeps, and started and dialog build on it.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AndroidKeyStoreStandIn;
import standin.HostStandIn;

/** The splash: the remote config (from the host stand-in) leads to the home screen or a dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The running splash, from which started() reads the activities it launched.
     */
    private MainActivity splash;

    @Before
    public void setUp() throws Exception {
        // Both are installed before the singleton is cleared, so the ConfigManager each test
        // builds fetches through the host answers and can use the keystore.
        HostStandIn.install();
        AndroidKeyStoreStandIn.install();
        ConfigManager.instance = null;
    }

    /** A refetch still under way must not reach this test's splash from the next test. */
    @After
    public void tearDown() {
        if (ConfigManager.instance != null) ConfigManager.instance.listener = null;
    }

    /** Runs the main looper (OkHttp and the Timer answer on their own threads) until done, at most 20 s. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms looper time plus a 50 ms sleep cap the wait near 20 s; the result is
        // returned rather than asserted, so callers decide what a timeout means.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private MainActivity start() {
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        return splash;
    }

    private Intent started() throws InterruptedException {
        // peek waits without consuming; get then takes the intent, so a later call sees the next
        // start.
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private AlertDialog dialog(String title) throws InterruptedException {
        // A null title accepts any showing dialog; otherwise tvTitle must hold that exact text.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && (title == null || title.equals(text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tvTitle)))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the dialog lacks the view, so a title check inside the wait just fails
        // that round.
        return view == null ? null : view.getText().toString();
    }

    private static String installedVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private static String withVersion(String version) throws Exception {
        // Swaps the installed version in the served config for the given one; the match needs the
        // exact spacing shown, or replace returns the config unchanged.
        return HostStandIn.config().replace("\"Version\": \"" + installedVersion() + "\"", "\"Version\": \"" + version + "\"");
    }

    @Test
    public void launcherShowsSplash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.spOne));
        assertNotNull(activity.loadingLayout);
        assertNotNull(activity.versionText);
        assertNotNull(activity.bannerLayout);
        // The splash writes Animation=True to appPrefs as it opens.
        assertEquals("True", activity.appPrefs.getString("Animation", ""));
    }

    @Test
    public void servedConfigOpensHome() throws Exception {
        start();
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen receives the served config unchanged in the values extra.
        assertEquals(HostStandIn.config(), home.getStringExtra("values"));
        assertEquals("Made By Sample Studio", splash.versionText.getText().toString());
        assertEquals(View.VISIBLE, splash.bannerLayout.getVisibility());
        assertTrue(splash.isFinishing());
        // A single host asked means the first host's answer was used, and nothing else was started
        // afterwards.
        assertEquals(1, HostStandIn.hostsAsked());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void alternateUrlUsedWhenFirstFails() throws Exception {
        // The first host ("#0") answers with status 0 and no body, so the second host serves the
        // config and two hosts are asked.
        HostStandIn.answer("#0", 0, null);
        start();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(2, HostStandIn.hostsAsked());
    }

    @Test
    public void versionMismatchOpensUpdate() throws Exception {
        // "*" gives every host a config carrying a different version, so a dialog offers the
        // update.
        HostStandIn.answer("*", 200, withVersion("99.0"));
        start();
        AlertDialog dialog = dialog(null);
        assertEquals("99.0", text(dialog, R.id.clientName));
        // OK starts UpdateActivity with the version, notes, size, file name and link from the
        // config, and the splash finishes.
        dialog.findViewById(R.id.okButton).performClick();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("99.0", update.getStringExtra("Version"));
        assertEquals("Fixes and improvements.", update.getStringExtra("New"));
        assertEquals("8 MB", update.getStringExtra("Size"));
        assertEquals("update.apk", update.getStringExtra("Name"));
        assertTrue(update.getStringExtra("Link").endsWith("/files/update.apk"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceRetriesThenCancelCloses() throws Exception {
        HostStandIn.answer("*", 200, HostStandIn.config().replace("\"Maintenance\": \"False\"", "\"Maintenance\": \"True\""));
        start();
        AlertDialog first = dialog("Maintenance Underway");
        first.findViewById(R.id.btnOk).performClick();
        // OK refetches, and the wait holds until a second request has gone out and a new dialog
        // has replaced the first.
        assertTrue(until(() -> HostStandIn.requests().size() == 2 && ShadowAlertDialog.getLatestAlertDialog() != first));
        AlertDialog second = dialog("Maintenance Underway");
        // Cancel closes the splash without starting any screen.
        second.findViewById(R.id.btnCancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configWithoutVersionEntryIsServerError() throws Exception {
        List<Map<String, Object>> entries = new Gson().fromJson(HostStandIn.config(), new TypeToken<List<Map<String, Object>>>() { }.getType());
        // Only the first three config entries are served, and the splash reports a Server Error.
        HostStandIn.answer("*", 200, new Gson().toJson(entries.subList(0, 3)));
        start();
        assertEquals("Unable To Connect To The Server, Please Try Again Later.", text(dialog("Server Error"), R.id.tvMessage));
    }

    @Test
    public void bothUrlsFailingShowsAlertAndOkRefetches() throws Exception {
        // The first host answers 500 and the second answers with status 0, so the splash shows an
        // Alert.
        HostStandIn.answer("#0", 500, "");
        HostStandIn.answer("#1", 0, null);
        start();
        AlertDialog alert = dialog("Alert");
        assertEquals("Could not connect to the server. Please check your internet connection.", text(alert, R.id.tvMessage));
        // reset() restores the default answers before OK, so the refetch succeeds and home opens.
        HostStandIn.reset();
        alert.findViewById(R.id.btnOk).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
    }
}
