/*
 * Answers each request after checks made in a fixed order: a non-POST gets 405, a missing or wrong
 * X-API-Key 401, an unreadable body 400, and a missing or revoked token 401. Only then does the
 * paid map choose between an unsubscribed and a subscribed 200 answer.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the membership check server (the config's V_URL), for runs and tests. Set it as a
 * MockWebServer's dispatcher. It takes a POST of {"accessToken": ...} with the X-API-Key header
 * and answers as the app's SubscriptionCallback reads it:
 * {"isSubscribed": false, "reason": ...} for every token (unpaid), unless the caller's own
 * {@link #setPaid} marked that token paid: {"isSubscribed": true, "pledgeStart", "nextChargeDate"};
 * 401 for a wrong API key or a token the caller {@link #revoke}d.
 */
public final class BillingStandIn extends Dispatcher {
    private final String apiKey;
    private final Map<String, String> paid = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();

    public BillingStandIn(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Marks the token's account paid until nextChargeDate (e.g. "2030-01-01T00:00:00.000Z"). */
    public void setPaid(String accessToken, String nextChargeDate) {
        paid.put(accessToken, nextChargeDate);
    }

    /** Makes the token invalid (the server answers 401 for it). */
    public void revoke(String accessToken) {
        revoked.add(accessToken);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        if (apiKey == null || !apiKey.equals(request.getHeader("X-API-Key"))) {
            return json(401, "{\"error\":\"Invalid API key\"}");
        }
        String token;
        try {
            JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
            token = body.has("accessToken") ? body.get("accessToken").getAsString() : null;
        } catch (RuntimeException e) {
            return json(400, "{\"error\":\"Bad request\"}");
        }
        if (token == null || revoked.contains(token)) {
            return json(401, "{\"error\":\"Invalid token\"}");
        }
        String nextChargeDate = paid.get(token);
        if (nextChargeDate == null) {
            return json(200, "{\"isSubscribed\":false,\"reason\":\"No active membership found for this account.\"}");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isSubscribed", true);
        answer.addProperty("pledgeStart", "2024-01-01T00:00:00.000Z");
        answer.addProperty("nextChargeDate", nextChargeDate);
        return json(200, answer.toString());
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json").setBody(body);
    }
}
