/*
 * Exercises PremiumActivity's login, membership check and logout, plus the ad-free status
 * provider, against a local MockWebServer whose requests billing answers. setUp builds a fresh
 * ConfigManager with encrypted preferences and loads a config whose URLs point at that server.
 * Each test starts the activity and clicks login to get the OAuth state, then feeds a redirect
 * back through newIntent. await runs the main looper while network threads answer. Outcomes are
 * checked on the screen, in ConfigManager and through a freshly built StatusProvider.
 */
package com.lorriLio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidKeyStoreStandIn;
import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * KEY is both the key billing expects and the config's A_KEY, so the verify request's
     * X-API-Key header can be checked against it.
     */
    private static final String KEY = "test-api-key";
    /**
     * REDIRECT is set as Red_URI and also builds the callback intents, so the login URL and the
     * redirects agree.
     */
    private static final String REDIRECT = "com.pixl.store://oauthredirect";
    private MockWebServer server;
    private BillingStandIn billing;
    private ConfigManager manager;
    private ActivityController<PremiumActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The keystore is installed before ConfigManager is built, and the assertion below
        // confirms the encrypted preferences came up.
        AndroidKeyStoreStandIn.install();
        billing = new BillingStandIn(KEY);
        server = new MockWebServer();
        // Every request to the server is answered by billing, which holds the paid and revoked
        // tokens each test sets.
        server.setDispatcher(billing);
        server.start();
        // Clearing the singleton makes getInstance build a new manager for this test instead of
        // reusing the previous test's state.
        ConfigManager.instance = null;
        manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(manager.encryptedPrefs);
        // The join, verify and refresh URLs all point at the local server; the first test expects
        // verification on /verify.
        String entry = "{\"C_ID\":\"client-1\",\"Red_URI\":\"" + REDIRECT + "\",\"C_URL\":\"" + server.url("/join")
                + "\",\"V_URL\":\"" + server.url("/verify") + "\",\"Ref_URL\":\"" + server.url("/") + "\",\"A_KEY\":\"" + KEY + "\"}";
        // The entry goes third, after two empty objects; configLoaded being true afterwards shows
        // parseConfig accepted that layout.
        ConfigManager.parseConfig(manager, "[{},{}," + entry + "]");
        assertTrue(manager.configLoaded);
    }

    @After
    public void tearDown() throws Exception {
        // The activity's lifecycle is ended before the server stops, so no screen work outlives
        // the server.
        if (controller != null) controller.pause().stop().destroy();
        server.shutdown();
    }

    private PremiumActivity start() {
        // setup() runs create, start and resume, so the views exist and are clickable when the
        // test uses them.
        controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        return controller.get();
    }

    /** Clicks the login button and returns the state the login stored; the custom tab must open. */
    private String login(PremiumActivity activity) {
        // The state is read from the manager after the click because the click creates it; the tab
        // URL must carry the same value, which redirect() then echoes back.
        activity.loginButton.performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertNotNull(tab);
        String state = manager.getState();
        assertNotNull(state);
        assertTrue(tab.getData().toString().contains("client_id=client-1&redirect_uri=" + REDIRECT));
        assertEquals(state, tab.getData().getQueryParameter("state"));
        return state;
    }

    private void redirect(String query) {
        // The callback goes through newIntent, the way a browser redirect reaches the already
        // running activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?" + query)));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // runs the retries' delays too
            // The short sleep lets network threads answer between looper passes; the final
            // assertion fails the test when the condition never held.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String dialogText(int id) {
        // Reads the most recently shown dialog, so callers must call this only after the dialog
        // they mean has appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String inDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Produces a UTC ISO-8601 time with milliseconds, the given days ahead plus one hour;
        // inDays(2) taken at time t gives t + 49 h, so the full day count survives the seconds a
        // test takes.
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L + 3600000L));
    }

    private int providerStatus() {
        ConfigManager.instance = null; // the provider reads the stored status afresh
        // A freshly built StatusProvider answers from the stored status, as another app querying
        // it would see it.
        StatusProvider provider = Robolectric.buildContentProvider(StatusProvider.class).create().get();
        try (Cursor cursor = provider.query(Uri.parse("content://com.pixl.store.provider/status"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // is_ad_free is 1 for an ad-free account and 0 otherwise, as the tests assert.
            return cursor.getInt(cursor.getColumnIndexOrThrow("is_ad_free"));
        }
    }

    @Test
    public void loginRedirectWithPaidMembershipShowsActiveTimeAndProviderReportsAdFree() throws Exception {
        PremiumActivity activity = start();
        assertFalse(manager.isLoggedIn());
        assertEquals(View.GONE, activity.statusText.getVisibility());
        String state = login(activity);
        // The token is marked paid before the redirect, so the verify call that the redirect
        // triggers finds the membership.
        billing.setPaid("access-1", inDays(10));

        redirect("state=" + state + "&accessToken=access-1&refreshToken=refresh-1");
        await(() -> "Status : Active".equals(activity.statusText.getText().toString()));

        assertEquals("Time Remaining: 10 days", activity.timeRemainingText.getText().toString());
        assertEquals(View.VISIBLE, activity.timeRemainingText.getVisibility());
        assertEquals("Log Out", activity.loginButton.getText().toString());
        // takeRequest returns the first request the server received, so verification must be the
        // first call after the redirect, sending the access token as JSON with the API key header.
        okhttp3.mockwebserver.RecordedRequest check = server.takeRequest();
        assertEquals("/verify", check.getPath());
        assertEquals(KEY, check.getHeader("X-API-Key"));
        assertEquals("{\"accessToken\":\"access-1\"}", check.getBody().readUtf8());
        assertTrue(manager.isAdFree());
        assertEquals(1, providerStatus());
    }

    @Test
    public void unpaidAccountShowsNoSubscriptionDialogAndInactive() throws Exception {
        PremiumActivity activity = start();
        String state = login(activity);
        // access-2 was never marked paid, so the account ends up logged in but neither active nor
        // ad free.
        redirect("state=" + state + "&accessToken=access-2&refreshToken=refresh-2");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);

        assertEquals("No Subscription Found", dialogText(R.id.tvTitle));
        assertTrue(dialogText(R.id.tvMessage).endsWith("Reason : No active membership found for this account."));
        assertEquals("Status : Inactive", activity.statusText.getText().toString());
        assertEquals(View.GONE, activity.timeRemainingText.getVisibility());
        assertTrue(manager.isLoggedIn());
        assertFalse(manager.isAdFree());
        assertEquals(0, providerStatus());
    }

    @Test
    public void expiredSessionClearsThePreferences() throws Exception {
        PremiumActivity activity = start();
        String state = login(activity);
        billing.setPaid("access-3", inDays(10));
        // Revoking after marking paid makes the token rejected; the activity then ends the session
        // and every stored preference is cleared.
        billing.revoke("access-3");
        redirect("state=" + state + "&accessToken=access-3&refreshToken=refresh-3");
        await(() -> !manager.isLoggedIn());

        assertNull(manager.encryptedPrefs.getString("refresh_token", null));
        assertTrue(manager.encryptedPrefs.getAll().isEmpty());
        // The retry after the failure finds no login and resets the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Status : Inactive", activity.statusText.getText().toString());
        assertNotEquals("Log Out", activity.loginButton.getText().toString());
        assertEquals(0, providerStatus());
    }

    @Test
    public void unreachableServerRetriesThenShowsTheError() throws Exception {
        PremiumActivity activity = start();
        String state = login(activity);
        // With the server down every request fails; await lets the retries' delays elapse until
        // the status turns to Error, while the tokens stay stored.
        server.shutdown();
        redirect("state=" + state + "&accessToken=access-6&refreshToken=refresh-6");
        await(() -> "Status : Error".equals(activity.statusText.getText().toString()));

        assertEquals("Network error. Please check your connection and try again.", dialogText(R.id.message));
        assertEquals(View.GONE, activity.timeRemainingText.getVisibility());
        assertTrue(manager.isLoggedIn());
        assertEquals(0, providerStatus());
    }

    @Test
    public void stateMismatchShowsErrorAndStaysLoggedOut() throws Exception {
        PremiumActivity activity = start();
        login(activity);
        redirect("state=forged&accessToken=access-4&refreshToken=refresh-4");
        // No network work is expected, so one idle pass suffices; a request count of zero shows
        // the forged state stopped the flow before verification.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("OAuth state mismatch or missing. Please try again.", dialogText(R.id.message));
        assertFalse(manager.isLoggedIn());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void errorParameterShowsItsMessageAndOkayLogsInAgain() throws Exception {
        PremiumActivity activity = start();
        login(activity);
        redirect("error=login_cancelled");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Login cancelled by user.", dialogText(R.id.message));
        // Okay starts a new login, so another tab intent is started while the user stays logged
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.Okay).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void loginBeforeTheConfigLoadsAsksToWaitAndClosesTheLoader() {
        PremiumActivity activity = start();
        // Set after start, so the screen is up but the click sees the config as not loaded.
        manager.configLoaded = false;
        activity.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Loading, Please Wait...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getDialogProgress().isShowing());
    }

    @Test
    public void logoutClearsTheSessionAndSaysSo() throws Exception {
        // Tokens stored before start make the activity check the membership as it opens.
        manager.saveTokenAndResetStatus("access-5", "refresh-5");
        billing.setPaid("access-5", inDays(2));
        PremiumActivity activity = start();
        await(() -> "Status : Active".equals(activity.statusText.getText().toString()));
        assertTrue(activity.timeRemainingText.getText().toString().startsWith("Time Remaining: 2 days, "));

        activity.loginButton.performClick();
        // 200 ms of looper time lets the logout steps and their toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("Successfully Logged Out.", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isLoggedIn());
        assertEquals(View.GONE, activity.statusText.getVisibility());
        assertNotEquals("Log Out", activity.loginButton.getText().toString());
        assertEquals(0, providerStatus());
    }
}
