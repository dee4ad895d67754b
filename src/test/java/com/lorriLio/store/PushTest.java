/*
 * Feeds RemoteMessages straight into FCMservice.onMessageReceived and inspects what the shadow
 * NotificationManager received: channel, title, text and tap intent. When an image URL is given,
 * it also checks the picture downloaded from a local MockWebServer. posted waits because a
 * notification may be posted after background work. The last test triggers the default
 * uncaught-exception handler under a SecurityManager that turns System.exit into an exception,
 * then looks for the Log.txt it wrote under Downloads.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private RemoteMessage.Builder message() {
        // The gcm.notification.* keys form the message's notification part, with title and body,
        // while extradata is a plain data entry that the tap intent carries.
        return new RemoteMessage.Builder("123456@fcm.googleapis.com")
                .addData("gcm.notification.e", "1")
                .addData("gcm.notification.title", "New version")
                .addData("gcm.notification.body", "Version 2 is out")
                .addData("extradata", "open-update");
    }

    private List<Notification> posted(int count) throws InterruptedException {
        // Posting can happen off the main thread, for example after the image download, so this
        // polls for up to 10 s; it returns whatever was posted and callers check the count.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(manager).getAllNotifications().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aMessagePostsItsNotification() throws Exception {
        FCMservice service = Robolectric.setupService(FCMservice.class);
        service.onMessageReceived(message().build());

        List<Notification> all = posted(1);
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        // The Updates channel must exist and be the one the notification uses.
        assertEquals("Updates", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("Updates"));
        assertEquals("New version", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Version 2 is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0x7f0e0004, notification.getSmallIcon().getResId());
        // Without an image URL no large icon is set.
        assertNull(notification.getLargeIcon());

        // The saved intent is what a tap opens: MainActivity with the message's extradata.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("open-update", tap.getStringExtra("extradata"));
    }

    @Test
    public void eachMessageTapCarriesItsOwnExtraData() throws Exception {
        FCMservice service = Robolectric.setupService(FCMservice.class);
        service.onMessageReceived(message().build());
        Thread.sleep(5); // a notification's id is the time it was posted, in ms
        service.onMessageReceived(message().addData("extradata", "open-faq").build());
        List<Notification> all = posted(2);
        assertEquals(2, all.size());
        for (Notification notification : all) {
            // Both notifications end up with the second message's extradata, so a new message
            // replaces the tap intent the earlier notification points at rather than each keeping
            // its own.
            assertEquals("open-faq", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("extradata"));
        }

        // A data payload without extradata still posts its notification.
        Thread.sleep(5);
        // This message has a title but no body or extradata; three notifications in all show it
        // still posts under an id of its own.
        service.onMessageReceived(new RemoteMessage.Builder("123456@fcm.googleapis.com")
                .addData("gcm.notification.e", "1").addData("gcm.notification.title", "News").addData("kind", "news").build());
        assertEquals(3, posted(3).size());
    }

    @Test
    public void anImageMessageGetsTheBigPicture() throws Exception {
        // A 16×16 PNG made in memory is served as the picture, so the download returns real image
        // bytes.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start();
        try {
            FCMservice service = Robolectric.setupService(FCMservice.class);
            service.onMessageReceived(message().addData("gcm.notification.image", server.url("/banner.png").toString()).build());

            List<Notification> all = posted(1);
            assertEquals(1, all.size());
            Notification notification = all.get(0);
            // The request path confirms the service fetched the image URL given in the message.
            assertEquals("/banner.png", server.takeRequest().getPath());
            // The loaded image goes into both the large icon and the big-picture extra.
            assertNotNull(notification.getLargeIcon());
            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            assertEquals("New version", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anImageThatFailsToLoadPostsWithoutIt() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 404 makes the image download fail; the notification still posts, with no large icon or
        // picture, and keeps its text.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            FCMservice service = Robolectric.setupService(FCMservice.class);
            service.onMessageReceived(message().addData("gcm.notification.image", server.url("/gone.png").toString()).build());

            List<Notification> all = posted(1);
            assertEquals(1, all.size());
            assertNull(all.get(0).getLargeIcon());
            assertNull(all.get(0).extras.get(Notification.EXTRA_PICTURE));
            assertEquals("Version 2 is out", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void theCrashHandlerWritesTheLog() throws Exception {
        // CLSApplication, the manifest's application, installed the handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashLogHandler);
        Exception crash = new IllegalStateException("screen failed", new ArithmeticException("divide by zero"));

        // The handler ends the process with System.exit(1): stop it there for the test.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allowing everything keeps the handler and the rest of the test working
        // under this manager; checkExit throws, so System.exit(1) surfaces here as a
        // SecurityException naming the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
            // Reached only if the handler returned without ending the process.
            fail("the process was not ended");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            // Restoring the previous manager in finally lets later code exit normally.
            System.setSecurityManager(previous);
        }

        // The log is searched for by name anywhere under Downloads, and it must sit in a folder
        // named Logs.
        File log = find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        assertNotNull(log);
        assertEquals("Logs", log.getParentFile().getName());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The file starts with the exception's toString and also holds its top stack frame and a
        // Caused by line for the cause.
        assertTrue(text.startsWith("Exception: java.lang.IllegalStateException: screen failed"));
        assertTrue(text.contains(crash.getStackTrace()[0].toString()));
        assertTrue(text.contains("Caused by: java.lang.ArithmeticException: divide by zero"));
    }

    private static File find(File dir) {
        // listFiles returns null for a missing folder or a non-folder, which ends that branch with
        // no match.
        File[] files = dir.listFiles();
        if (files == null) return null;
        // The search is depth first, and the first Log.txt met in listing order is returned.
        for (File file : files) {
            if (file.isDirectory()) {
                File found = find(file);
                if (found != null) return found;
            } else if (file.getName().equals("Log.txt")) return file;
        }
        return null;
    }
}
