/*
 * Exercises the download flow end to end. A test opens DownloadActivity with extras pointing at a
 * local MockWebServer and clicks the screen's action, then plays the system by building
 * DownloadService from the start the screen sent. It waits on the service's download thread while
 * idling the main looper, then checks the files in downloadDirectory, the DownloadPrefs status,
 * StatusNotifier's message, toasts and notifications. setUp resets the process-wide state these
 * checks rely on, and every opened screen is kept so that tearDown can stop it.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.unity3d.ads.UnityAds;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import app.signing.PackageSignatures;
import standin.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The download screen and DownloadService, with the download links on a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The action that DownloadService treats as a cancel request; one test sends it directly,
     * another checks that the confirm button sends it.
     */
    private static final String CANCEL = "com.lorriLio.store.ACTION_CANCEL_DOWNLOAD";
    /**
     * Every controller that open creates, kept so tearDown reaches each screen even when an
     * assertion fails midway.
     */
    private final List<ActivityController<DownloadActivity>> screens = new ArrayList<>();
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = new MockWebServer();
        server.start();
        // ConfigManager is a process-wide singleton; clearing it makes each test build a fresh one
        // from its own app.
        ConfigManager.instance = null;
        // StatusNotifier.INSTANCE keeps its last message across tests, so the checks on "100" and
        // "-2" start from null.
        StatusNotifier.INSTANCE.message = null;
        clearFileProviderRoots();
        // Granted up front, so the service finds the notification permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The device's package installer, which takes APK files from a content URI.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The filter matches the install intent the member test expects: ACTION_VIEW, a content
        // URI and the APK MIME type.
        pm.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        pm.addIntentFilterForActivity(installer, filter);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<DownloadActivity> screen : screens) {
            // The timer is cancelled before teardown, so none of its tasks run against a destroyed
            // screen.
            screen.get().timer.cancel();
            screen.pause().stop().destroy();
        }
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Real time passes for the screen's timer and the worker threads, then idle runs what they
     * posted that is already due; for example, settle(1300) gives a 1 s timer 300 ms of margin.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as a home card does; the install state shows 1 s after resume. */
    private DownloadActivity open(String name, String ads, String link, String link2, String memberLink) throws Exception {
        // Link2 and P_Link may be null; AS set to "Enabled" makes a non-member go through the ad
        // dialog first.
        Intent intent = new Intent(app, DownloadActivity.class)
                .putExtra("Name", name).putExtra("Img", "file:///none.png").putExtra("Description", "About it")
                .putExtra("Updated", "01/01/2026").putExtra("Version", "1.0").putExtra("BVersion", "2.0")
                .putExtra("Link", link).putExtra("Link2", link2).putExtra("P_Link", memberLink)
                .putExtra("Size", "64 KB").putExtra("FileName", "pack.apk").putExtra("AS", ads);
        // setup takes the screen through create, start, resume and visible.
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        screens.add(screen);
        settle(1300);
        return screen.get();
    }

    private static String label(DownloadActivity screen) {
        return screen.statusText.getText().toString();
    }

    /** Plays the system's part: creates the service the screen asked for and delivers the start. */
    private DownloadService startService() {
        Intent start = nextStart(app);
        // nextStart returns null when nothing was started, and this line then throws.
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Delivers the start with id 1; later starts in these tests use id 2.
        return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
    }

    /** FileProvider keeps its roots per authority for the process; each test has a new files dir. */
    static void clearFileProviderRoots() throws Exception {
        // Reflection on FileProvider's private static sCache; an entry left there would resolve
        // URIs against an earlier test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The next start of this app's DownloadService (the analytics SDK starts its own services too). */
    static Intent nextStart(Application app) {
        Intent start;
        // getNextStartedService consumes each start, so this skips other classes' starts and
        // returns null once none are left.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !DownloadService.class.getName().equals(start.getComponent().getClassName()));
        return start;
    }

    /** Waits for the download thread while the main looper runs what it posts. */
    private static void finish(DownloadService service) throws Exception {
        // At most 1000 joins of 20 ms, about 20 s, each preceded by an idle, so that posts from
        // the download thread don't pile up.
        for (int i = 0; i < 1000 && service.downloadThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            service.downloadThread.join(20);
        }
        assertFalse(service.downloadThread.isAlive());
        // A last idle runs what the thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences downloadPrefs() {
        // Mode 0 is private; these prefs hold the DStatus value the service writes.
        return app.getSharedPreferences("DownloadPrefs", 0);
    }

    private static Buffer body(int size) {
        // The cast wraps, so bytes cycle through 0 to 255; body(64 * 1024) is that cycle repeated
        // 256 times.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        return new Buffer().write(bytes);
    }

    /** A member, written into the secure store the way the premium flow writes it. */
    private void makeMember() {
        // Installed before getInstance, since ConfigManager builds encryptedPrefs.
        AndroidKeyStoreStandIn.install();
        ConfigManager manager = ConfigManager.getInstance(app);
        // commit writes synchronously, so isAdFree sees it at once; the expiration is 86,400,000
        // ms, one day, ahead.
        manager.encryptedPrefs.edit().putBoolean("is_ad_free", true)
                .putLong("expiration", System.currentTimeMillis() + 86_400_000L).commit();
        assertTrue(manager.isAdFree());
    }

    @Test
    public void memberDownloadEndsInPackagesWithTheInstaller() throws Exception {
        makeMember();
        // The 500 ms body delay keeps the service in the foreground while its notification is
        // read.
        server.enqueue(new MockResponse().setBody(body(64 * 1024)).setBodyDelay(500, TimeUnit.MILLISECONDS));
        // Ads are enabled, but the member skips the ad dialog and gets the member link.
        DownloadActivity screen = open("VoiD FX", "Enabled", url("/link"), url("/link2"), url("/member"));
        assertEquals("Download", label(screen));

        screen.scanLayout.performClick();
        DownloadService service = startService();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Cancel", foreground.actions[0].title.toString());
        finish(service);

        // The first request went to P_Link, not to Link.
        assertEquals("/member", server.takeRequest().getPath());
        File apk = new File(screen.downloadDirectory, "pack.apk");
        assertEquals(64 * 1024, apk.length());
        // The part file pack.apk.temp is gone once pack.apk is complete.
        assertFalse(new File(apk.getPath() + ".temp").exists());
        assertEquals("Complete", downloadPrefs().getString("DStatus", ""));
        assertEquals("100", StatusNotifier.INSTANCE.message);
        // The install intent's URI comes from FileProvider under the package name plus
        // ".provider".
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        assertEquals("Install", label(screen));
    }

    @Test
    public void nonMemberFallsBackToTheSecondLink() throws Exception {
        // Link answers 404, so the service moves on to Link2, which serves 32 KB.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(body(32 * 1024)));
        DownloadActivity screen = open("VoiD FX", "Disabled", url("/link"), url("/link2"), url("/member"));
        screen.scanLayout.performClick();
        DownloadService service = startService();
        // AS "Disabled" lets a non-member start at once; the start carries isPremium as false.
        assertFalse(service.isPremium);
        finish(service);

        assertEquals("/link", server.takeRequest().getPath());
        assertEquals("/link2", server.takeRequest().getPath());
        // Exactly two requests: P_Link is never tried for a non-member.
        assertEquals(2, server.getRequestCount());
        assertEquals(32 * 1024, new File(screen.downloadDirectory, "pack.apk").length());
        assertEquals("Complete", downloadPrefs().getString("DStatus", ""));
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesThePart() throws Exception {
        // 1 MB throttled to 8 KB per 100 ms takes about 12.8 s, so the download is still running
        // at the cancel.
        server.enqueue(new MockResponse().setBody(body(1024 * 1024)).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
        DownloadActivity screen = open("VoiD FX", "Disabled", url("/link"), null, null);
        screen.scanLayout.performClick();
        DownloadService service = startService();
        File part = new File(screen.downloadDirectory, "pack.apk.temp");
        // Waits up to 5 s (100 times 50 ms) for the first bytes to reach the part file.
        for (int i = 0; i < 100 && part.length() == 0; i++) Thread.sleep(50);
        assertTrue(part.length() > 0);

        // A click on the progress area during a download opens the cancel confirmation.
        screen.progressLayout.performClick();
        TextView confirm = screen.alertDialog.findViewById(R.id.btn_farfetched);
        assertEquals("Confirm", confirm.getText().toString());
        confirm.performClick();
        // The confirm button sends the cancel as a service start; the test delivers it to the
        // running service itself.
        Intent cancel = nextStart(app);
        assertEquals(CANCEL, cancel.getAction());
        service.onStartCommand(cancel, 0, 2);
        finish(service);

        // The cancel removes the part, leaves no finished file, resets the label, shows a toast
        // and posts notification 2 with the cancelled title.
        assertFalse(part.exists());
        assertFalse(new File(screen.downloadDirectory, "pack.apk").exists());
        assertEquals("Download", label(screen));
        assertEquals("Download cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("pack.apk Download Cancelled",
                shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(2)
                        .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewStartReplacesTheRunningDownload() throws Exception {
        // The first response keeps the first download running; the second serves other.apk.
        server.enqueue(new MockResponse().setBody(body(1024 * 1024)).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(body(32 * 1024)));
        DownloadActivity screen = open("VoiD FX", "Disabled", url("/link"), null, null);
        screen.scanLayout.performClick();
        DownloadService service = startService();
        File part = new File(screen.downloadDirectory, "pack.apk.temp");
        for (int i = 0; i < 100 && part.length() == 0; i++) Thread.sleep(50);
        // Kept to check that the replaced download's thread ends.
        Thread first = service.downloadThread;

        // A relaunch clears the stored download state, so the screens let a new download start.
        DownloadService.startDownload(app, screen.downloadDirectory, "other.apk", new String[] {url("/other")}, null, false);
        // The new start must end the first thread within 5 s; the service then runs the new
        // download on a new downloadThread.
        service.onStartCommand(nextStart(app), 0, 2);
        first.join(5000);
        assertFalse(first.isAlive());
        finish(service);
        assertEquals(32 * 1024, new File(screen.downloadDirectory, "other.apk").length());
        assertEquals("Complete", downloadPrefs().getString("DStatus", ""));
    }

    @Test
    public void failedDownloadReportsAndRemovesItsFiles() throws Exception {
        // Both links fail with server errors, so no source is left.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        DownloadActivity screen = open("VoiD FX", "Disabled", url("/link"), url("/link2"), null);
        File part = new File(screen.downloadDirectory, "pack.apk.temp");
        // A 10-byte part left from an earlier run; the failure must remove it as well.
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[10]);
        screen.scanLayout.performClick();
        DownloadService service = startService();
        // Joins without idling, so the failure toast posted to the main looper shows only after
        // the idle below.
        service.downloadThread.join(20000);

        assertEquals("Failed", downloadPrefs().getString("DStatus", ""));
        assertEquals("-2", StatusNotifier.INSTANCE.message);
        assertFalse(part.exists());
        assertFalse(new File(screen.downloadDirectory, "pack.apk").exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed To Download The File.", ShadowToast.getTextOfLatestToast());
        assertEquals("Download", label(screen));
    }

    @Test
    public void secondDownloadIsRefusedWhileOneRuns() throws Exception {
        // Keeps the first download running while the second screen tries to start.
        server.enqueue(new MockResponse().setBody(body(1024 * 1024)).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
        DownloadActivity first = open("VoiD FX", "Disabled", url("/link"), null, null);
        DownloadActivity second = open("Fortnite", "Disabled", url("/other"), null, null);
        first.scanLayout.performClick();
        DownloadService service = startService();

        second.scanLayout.performClick();
        assertEquals("Another download is already in progress. Please wait or cancel it.", ShadowToast.getTextOfLatestToast());
        // The refused click starts no service at all.
        assertNull(nextStart(app));
        // Cancels directly, so the first download's thread ends before teardown.
        service.onStartCommand(new Intent(CANCEL), 0, 2);
        finish(service);
    }

    @Test
    public void packageNotInstalledOffersDownloadOrTheDownloadedFile() throws Exception {
        // No package is installed for this item, so mainText stays hidden.
        DownloadActivity screen = open("Fortnite", "Disabled", url("/link"), null, null);
        assertEquals("Download", label(screen));
        assertEquals(View.GONE, screen.mainText.getVisibility());

        // A pack.apk already in the download folder turns the offer into Install once delayedStart
        // runs the check again.
        new File(screen.downloadDirectory).mkdirs();
        assertTrue(new File(screen.downloadDirectory, "pack.apk").createNewFile());
        screen.delayedStart();
        settle(1300);
        assertEquals("Install", label(screen));
    }

    @Test
    public void packageSignedByAnotherKeyOffersUninstall() throws Exception {
        // A new certificate on each run, unrelated to any key the screen expects.
        byte[] cert = new HeldCertificate.Builder().build().certificate().getEncoded();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.epicgames.fortnite";
        info.versionName = "1.0";
        info.signatures = new Signature[] {new Signature(cert)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Fortnite";
        shadowOf(app.getPackageManager()).installPackage(info);

        DownloadActivity screen = open("Fortnite", "Disabled", url("/link"), null, null);
        StringBuilder hex = new StringBuilder();
        // The expected value is the SHA-256 of the encoded certificate in uppercase hex, two
        // digits per byte, 64 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) hex.append(String.format("%02X", b));
        assertEquals(hex.toString(), screen.packageSignatures.signatureHash);
        assertEquals("Fortnite", screen.installedLabel);
        assertEquals(View.VISIBLE, screen.mainText.getVisibility());
        assertEquals("Uninstall", label(screen));

        screen.scanLayout.performClick();
        // The click starts the system uninstall for the package.
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.epicgames.fortnite", delete.getDataString());
    }

    @Test
    public void packageSignaturesReadTheArchiveAtArchivePath() {
        PackageSignatures archive = new PackageSignatures();
        archive.context = app;
        // archivePath names an APK file; loadPackageInfo must fill packageInfo from that file,
        // which is this app's own package.
        archive.archivePath = new File("target/app-resources.apk").getAbsolutePath();
        archive.loadPackageInfo(0);
        assertEquals(app.getPackageName(), archive.packageInfo.packageName);
    }

    @Test
    public void nonMemberWatchesAnAdBeforeTheDownload() throws Exception {
        // Initialises UnityAds in test mode with no listener, before the screen tries to load an
        // ad.
        UnityAds.initialize(app, "test-game", true, null);
        DownloadActivity screen = open("VoiD FX", "Enabled", url("/link"), null, url("/member"));
        // Ads enabled and not a member: the click shows the ad dialog instead of starting the
        // service.
        screen.scanLayout.performClick();
        assertNull(nextStart(app));
        TextView title = screen.alertDialog.findViewById(R.id.title_txt);
        TextView load = screen.alertDialog.findViewById(R.id.btn_farfetched);
        assertEquals("Action Required", title.getText().toString());
        assertEquals("Load AD", load.getText().toString());

        load.performClick();
        // Idled twice before checking, so callbacks that are posted from work run by the first
        // idle also run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.dialogShown);
        Intent start = nextStart(app);
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The default of true makes a missing extra fail this check, so isPremium must be sent as
        // false.
        assertFalse(start.getBooleanExtra("isPremium", true));
    }
}
