/*
 * Runs HomeActivity under Robolectric. The config it reads is placed on ConfigManager before
 * setup, and every image URL in that config is served by a MockWebServer whose dispatcher answers
 * any path. HostStandIn is installed with the server's base URL and records the ad host requests
 * the screen makes. The tests idle the main looper until background image loads or the ad check
 * have posted back, then read the screen's fields, started intents and latest dialog.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import network.RequestCallback;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;
import standin.HostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MockWebServer images;
    /**
     * Set by start; tearDown stops and destroys it only when a test built one.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        images = new MockWebServer();
        // A dispatcher, rather than queued responses, so any number of image requests in any order
        // get an answer.
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A 1x1 PNG for every icon, banner and advert.
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(ByteString.decodeBase64(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")));
            }
        });
        images.start();
        HostStandIn.install();
        HostStandIn.base(images.url("/").toString().replaceAll("/$", ""));
        // Clears the singleton, so start sets configJson on a fresh ConfigManager.
        ConfigManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        images.shutdown();
    }

    /** The served config data, with entry 2's Ads and Service set as the test needs. */
    private String config(String ads, String service) throws Exception {
        // Plain text replacement: the first replace swaps entry 2's Ads pair, the second its
        // Service flag; a pattern that isn't found leaves the config unchanged.
        return HostStandIn.config().replace("[\"True\", \"1234567\"]", ads).replace("\"Service\": \"True\"", "\"Service\": \"" + service + "\"");
    }

    private HomeActivity start(String ads, String service) throws Exception {
        // Set before setup, so the screen's creation finds this config.
        ConfigManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).configJson = config(ads, service);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of real time, idling every 20 ms so background posts can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dialog_title);
        // null when the latest dialog has no dialog_title view.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void homeShowsBothItemsAndFirstCardOpensDownload() throws Exception {
        HomeActivity home = start("[\"False\", \"\"]", "True");
        await(() -> home.firstIconImage.getDrawable() != null && home.secondIconImage.getDrawable() != null
                && home.firstBannerImage.getDrawable() != null && home.secondBannerImage.getDrawable() != null
                && home.advertImage.getDrawable() != null);
        // Five images (two icons, two banners and one advert), one request each.
        assertEquals(5, images.getRequestCount());
        assertTrue(home.firstCardLayout.isEnabled() && home.secondCardLayout.isEnabled());
        assertEquals(android.view.View.VISIBLE, home.advertLayout.getVisibility());

        home.firstCardLayout.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Fortnite", intent.getStringExtra("Name"));
        assertEquals(images.url("/img/first-icon.png").toString(), intent.getStringExtra("Img"));
        assertEquals("1.2.0", intent.getStringExtra("Version"));
        assertEquals("1.2.0-beta", intent.getStringExtra("BVersion"));
        assertEquals("01-01-2026", intent.getStringExtra("Updated"));
        assertEquals(images.url("/files/first-member.apk").toString(), intent.getStringExtra("P_Link"));
        assertEquals("com.example.first", intent.getStringExtra("FileName"));
        assertEquals("Disabled", intent.getStringExtra("AS"));
    }

    @Test
    public void adsDisabledClosesLoadingWithoutRequest() throws Exception {
        HomeActivity home = start("[\"False\", \"\"]", "True");
        // Ads "False" in the config gives adsStatus "Disabled", and the loading dialog is not
        // showing.
        assertEquals("Disabled", home.adsStatus);
        assertFalse(home.getProgressDialog().isShowing());
        // Advances the looper clock 11 s, so any delayed task due in that span runs; there is
        // still no host request and no Network Error dialog.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals(0, HostStandIn.hostsAsked());
        assertFalse("Network Error".equals(latestDialogTitle()));
    }

    @Test
    public void adHostAnsweringInitialisesUnity() throws Exception {
        HomeActivity home = start("[\"True\", \"1234567\"]", "True");
        // The loading dialog stays up while the ad check runs.
        assertTrue(home.getProgressDialog().isShowing());
        await(() -> "Ready".equals(home.adsStatus));
        assertTrue(UnityAds.isInitialized());
        assertFalse(home.getProgressDialog().isShowing());
        // Exactly one ad host request is recorded, compared by its text form.
        assertEquals("[#0 GET ]", HostStandIn.requests().toString());
    }

    @Test
    public void failingAdHostShowsItsDialog() throws Exception {
        HomeActivity home = start("[\"False\", \"\"]", "True");
        // The two failures the ad check tells apart, with the messages a device's network stack gives.
        Handler handler = new Handler(Looper.getMainLooper());
        // The same pair the screen builds: mode 12 wraps a LaunchStateCallback, mode 13 wraps mode
        // 12; the empty runnables leave removeCallbacks nothing to clear.
        RequestCallback screen = new RequestCallback(handler, () -> { }, new LaunchStateCallback(home, 0), 12);
        // onFailure goes to mode 13's onError, then to mode 12's, which posts
        // handleConnectionError to the main looper; the idle below runs it.
        new RequestCallback(handler, () -> { }, screen, 13)
                .onFailure(null, new ConnectException("Failed to connect to applovin.com/[::]:443"));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed connection gives the AdBlock dialog.
        assertEquals("AdBlock Detected!", latestDialogTitle());

        new RequestCallback(handler, () -> { }, screen, 13)
                .onFailure(null, new UnknownHostException("Unable to resolve host \"applovin.com\": No address associated with hostname"));
        shadowOf(Looper.getMainLooper()).idle();
        // A host that can't be resolved gives the no-connection dialog.
        assertEquals("No Internet Connection", latestDialogTitle());
    }

    @Test
    public void serviceTrueOpensPremium() throws Exception {
        HomeActivity home = start("[\"False\", \"\"]", "True");
        home.fabAction.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void serviceOffShowsUnavailableDialogWhoseOkClicksTheFabAgain() throws Exception {
        HomeActivity home = start("[\"False\", \"\"]", "False");
        home.fabAction.performClick();
        assertEquals("Service Unavailable", latestDialogTitle());
        Dialog first = ShadowDialog.getLatestDialog();
        // OK clicks the fab again; with Service still "False", a new dialog with the same title
        // opens.
        first.findViewById(R.id.yesbutton).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("Service Unavailable", latestDialogTitle());
        // No screen was started along the way.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
