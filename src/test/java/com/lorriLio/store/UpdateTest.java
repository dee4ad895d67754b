/*
 * Drives UpdateActivity under Robolectric with an intent whose link points at a local
 * MockWebServer, so each test chooses what the download receives. open builds the activity through
 * its start lifecycle, optionally after granting READ_EXTERNAL_STORAGE. download clicks the frame,
 * runs the DownloadService that was started by hand, then pumps the main looper until the worker
 * thread ends and the button text settles. StatusNotifier is a shared singleton, so its listeners
 * and message are cleared around every test.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import storage.FileChecker;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final MockWebServer server = new MockWebServer();
    private ActivityController<UpdateActivity> screen;

    @Before
    public void setUp() throws Exception {
        server.start();
        // StatusNotifier.INSTANCE outlives each test in the same process, so a listener or message
        // left by an earlier activity would otherwise carry over;
        // closedScreenNoLongerListensForProgress counts on starting from zero listeners.
        StatusNotifier.INSTANCE.listeners.clear();
        StatusNotifier.INSTANCE.message = null;
        DownloadTest.clearFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        StatusNotifier.INSTANCE.listeners.clear();
        StatusNotifier.INSTANCE.message = null;
    }

    private UpdateActivity open(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra("Version", "2.0")
                .putExtra("Link", server.url("/store.apk").toString())
                .putExtra("New", "Faster downloads")
                .putExtra("Size", "1 MB")
                .putExtra("Name", "store.apk");
        // setup() runs create, start, postCreate, resume and visible, so whatever the activity
        // does on resume, such as noticing an existing file, has already happened when this
        // returns.
        screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        return screen.get();
    }

    /** Clicks DownloadFrame, runs the service that was started, and waits for the UI to settle. */
    private void download(UpdateActivity activity, String settled) throws Exception {
        activity.downloadFrame.performClick();
        assertEquals("Downloading...", activity.actionText.getText().toString());
        Intent started = DownloadTest.nextStart(app);
        assertEquals(server.url("/store.apk").toString(), started.getStringExtra("premiumUrl"));
        assertFalse(started.getBooleanExtra("isPremium", true));
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        // The download runs on the service's own thread, while UI updates are posted to the main
        // looper, which Robolectric runs only when idled; the loop keeps idling until the thread
        // has ended and the button shows the expected text, or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (service.downloadThread.isAlive() || !settled.equals(activity.actionText.getText().toString()))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the loop ended by timeout, this join gives the thread up to ten more seconds before
        // the assertion fails; the final idle applies any update posted as the thread finished.
        service.downloadThread.join(10000);
        assertFalse(service.downloadThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheUpdateIntoUpdatesAndOffersInstall() throws Exception {
        // The body is 300000 bytes of (byte) i, so the pattern restarts at 0 every 256 bytes; the
        // length check below compares against this exact size.
        byte[] body = new byte[300000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        UpdateActivity activity = open(true);
        assertEquals("Version - 2.0", activity.versionText.getText().toString());
        assertEquals("Faster downloads", activity.changelogText.getText().toString());
        assertEquals("Size - 1 MB", activity.sizeText.getText().toString());
        assertEquals("Download", activity.actionText.getText().toString());

        download(activity, "Install");

        File file = new File(FileChecker.getBasePath(app), "Updates/store.apk");
        assertTrue(file.exists());
        assertEquals(body.length, file.length());
        assertEquals("Install", activity.actionText.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals("/store.apk", server.takeRequest().getPath());
    }

    @Test
    public void closedScreenNoLongerListensForProgress() {
        open(true);
        assertEquals(1, StatusNotifier.INSTANCE.listeners.size());
        screen.pause().stop().destroy();
        assertTrue(StatusNotifier.INSTANCE.listeners.isEmpty());
    }

    @Test
    public void failedDownloadTurnsTheButtonBackToDownload() throws Exception {
        // Three 404 responses are queued, and the test expects exactly three requests, so it pins
        // the number of attempts made before the button goes back to Download.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setResponseCode(404));
        UpdateActivity activity = open(true);

        download(activity, "Download");

        assertEquals("Download", activity.actionText.getText().toString());
        assertFalse(new File(FileChecker.getBasePath(app), "Updates/store.apk").exists());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void fileAlreadyThereOnResumeShowsInstallWithAFullBar() throws Exception {
        File dir = new File(FileChecker.getBasePath(app), "Updates");
        dir.mkdirs();
        Files.write(new File(dir, "store.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        UpdateActivity activity = open(true);

        assertEquals("Install", activity.actionText.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());

        activity.downloadFrame.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
        // While the file exists, a click must open the installer through the FileProvider
        // authority and start no download service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        activity.actionButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForStoragePermissionWhenNotGranted() {
        UpdateActivity activity = open(false);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Without the permission, the test expects a request with code 1000 and an empty version
        // text, so the fields are not filled from the intent.
        assertEquals("", activity.versionText.getText().toString());
    }
}
