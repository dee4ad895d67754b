/*
 * Keeps one shared store of login tokens and subscription status in encrypted preferences, and
 * loads a remote JSON config that supplies client ids, server URLs and an API key. fetchConfig
 * starts an asynchronous download handled by ConfigCallback. parseConfig fills the config fields
 * and sets configLoaded, which checkSubscriptionStatus requires before verifyToken posts the token
 * to versionUrl. Each storage access goes through ensureInitialized, which throws
 * IllegalStateException when the encrypted preferences could not be created; the status getters
 * turn that into a default value, while state and remainingSubscriptionTime let it propagate.
 * Results reach listeners on the main thread through mainHandler.
 */
package com.lorriLio.store

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import callbacks.ErrorCallback
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class ConfigManager(context: Context) {
    /**
     * Only the application context is held, so the singleton keeps no activity alive.
     */
    val context: Context = context.applicationContext
    @JvmField var clientId: String? = null
    @JvmField var redirectUri: String? = null
    @JvmField var clientUrl: String? = null
    var versionUrl: String? = null
    var refererUrl: String? = null
    var apiKey: String? = null
    @JvmField var configJson: String? = null
    /**
     * Set to true only by parseConfig after all six config keys were read; checkSubscriptionStatus
     * will not contact the server while it is false.
     */
    @JvmField var configLoaded: Boolean = false
    /**
     * Calls to this listener are posted to mainHandler, so they run on the main thread even though
     * OkHttp delivers responses on its own background threads.
     */
    @JvmField var listener: AuthListener? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One client is shared by the config downloads and token verification.
     */
    val httpClient: OkHttpClient =
        OkHttpClient.Builder().apply {
            // 10 second connect, read and write timeouts
            val unit = TimeUnit.SECONDS
            connectTimeout(10L, unit)
            readTimeout(10L, unit)
            writeTimeout(10L, unit)
        }
    .build()
    /**
     * Stays null when creation fails in init, and ensureInitialized checks it before any read or
     * write.
     */
    @JvmField var encryptedPrefs: SharedPreferences? = null

    init {
        try {
            // Uses the same file name, master key and schemes as the retry in clearPreferences, so
            // both open the same store.
            encryptedPrefs = EncryptedSharedPreferences.create(
                "secure_prefs",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this.context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            Log.d("DataManager", "EncryptedSharedPreferences initialized successfully")
        } catch (e: Exception) {
            Log.e("PatreonAuth", "Failed to initialize EncryptedSharedPreferences: ${e.message}")
            configLoaded = false
            listener?.let { l -> mainHandler.post { l.onError("Failed to access secure storage: ${e.message}") } }
        }
    }

    fun clearPreferences() {
        try {
            // When storage is missing, creation is tried once more and, if it works, the new store
            // is cleared; a second failure is only logged.
            ensureInitialized()
        } catch (_: IllegalStateException) {
            Log.e("DataManager", "EncryptedPrefs is null, attempting to reinitialize")
            try {
                encryptedPrefs = EncryptedSharedPreferences.create(
                    "secure_prefs",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                Log.d("DataManager", "Reinitialized EncryptedSharedPreferences after null")
                encryptedPrefs!!.edit().clear().apply()
                Log.d("DataManager", "Preferences cleared after reinitialization")
            } catch (resetError: Exception) {
                Log.e("PatreonAuth", "Failed to reinitialize EncryptedSharedPreferences: ${resetError.message}")
            }
            // Returning here keeps the clear below from running a second time on the new store.
            return
        }
        encryptedPrefs!!.edit().clear().apply()
        Log.d("DataManager", "Preferences cleared")
    }

    fun fetchConfig() {
        // Both addresses are decoded here, but only the primary one is requested now.
        val primaryUrl = String(
            Base64.decode(
                "aHR0cHM6Ly9waXhsY29yZS5wYWdlcy5kZXYvQXBwX0RhdGEuanNvbg",
                Base64.DEFAULT
            )
        )
        val encodedAlternateUrl = "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2Jyb3RoZXJ6Z2cvUGl4TENvcmUvcmVmcy9oZWFkcy9tYWluL0FwcF9EYXRhLmpzb24"
        val alternateUrl = String(Base64.decode(encodedAlternateUrl, Base64.DEFAULT))

        val requestBuilder = Request.Builder()
        requestBuilder.url(primaryUrl)
        val request = requestBuilder.build()

        // The callback receives the alternate URL for a second attempt
        httpClient.newCall(request)
                .enqueue(ConfigCallback(this, alternateUrl, 0))
    }

    val isAdFree: Boolean
        get() {
            try {
                ensureInitialized()
            } catch (e: IllegalStateException) {
                Log.e("DataManager", "Cannot check ad-free status: ${e.message}")
                return false
            }
            // Both values must agree. A stored true with expiration 0, as left by
            // saveTokenAndResetStatus, reads as false, and so does any expiration already in the
            // past.
            val isAdFree = encryptedPrefs!!.getBoolean("is_ad_free", false)
            val expiration = encryptedPrefs!!.getLong("expiration", 0)
            return isAdFree && System.currentTimeMillis() < expiration
        }

    val isLoggedIn: Boolean
        get() {
            try {
                ensureInitialized()
            } catch (e: IllegalStateException) {
                Log.e("DataManager", "Cannot check login status: ${e.message}")
                return false
            }
            // Only the presence of a token counts; its age is not checked here.
            val accessToken = encryptedPrefs!!.getString("access_token", null)
            Log.d("DataManager", "isLoggedIn: accessToken present = ${accessToken != null}")
            return accessToken != null
        }

    val isTokenStale: Boolean
        get() {
            try {
                ensureInitialized()
            } catch (e: IllegalStateException) {
                Log.e("DataManager", "Cannot check token staleness: ${e.message}")
                // Missing storage is reported as stale.
                return true
            }
            val lastRefreshTime = encryptedPrefs!!.getLong("last_refresh_time", 0L)
            // 30 * 24 * 60 * 60 is an Int (2,592,000), and the final 1000L makes the product the
            // Long 2,592,000,000 ms. A missing last_refresh_time reads as 0, so the elapsed time
            // is the whole epoch time and the token counts as stale.
            return System.currentTimeMillis() - lastRefreshTime > 30 * 24 * 60 * 60 * 1000L // 30 days
        }

    fun verifyToken(accessToken: String, callback: ErrorCallback) {
        val json = JSONObject()
        try {
            // If building the body fails, the error goes to the callback and no request is sent.
            json.put("accessToken", accessToken)
        } catch (e: Exception) {
            Log.e("PatreonAuth", "Error creating verification request body: ${e.message}")
            callback.showError("Unable to process your request. Please try again.")
            return
        }

        // The literal already declares UTF-8, so the else branch runs and the charset stays UTF-8.
        // The append branch runs only for a type without a charset. If parsing fails, mediaType is
        // null and the body is sent without a content type.
        var mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val content = json.toString()
        var charset = Charsets.UTF_8
        if (mediaType != null) {
            // Append a UTF-8 charset when the media type declares none
            val declaredCharset = mediaType.charset(null)
            if (declaredCharset == null) {
                mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = declaredCharset
            }
        }
        val bytes = content.toByteArray(charset)
        val length = bytes.size
        val body = bytes.toRequestBody(mediaType, 0, length)

        val requestBuilder = Request.Builder()
        // Needs versionUrl and apiKey from parseConfig, or the !! throws NullPointerException.
        // checkSubscriptionStatus checks configLoaded before it calls this method.
        requestBuilder.url(versionUrl!!)
        requestBuilder.header("X-API-Key", apiKey!!)
        requestBuilder.method("POST", body)
        val request = requestBuilder.build()

        // SubscriptionCallback receives this manager and the caller's callback to handle the
        // server's reply.
        httpClient.newCall(request).enqueue(SubscriptionCallback(this, callback))
    }

    /**
     * This is the one guard for storage access; callers either catch the exception or let it
     * propagate.
     */
    fun ensureInitialized() {
        if (encryptedPrefs == null) {
            Log.e("DataManager", "EncryptedPrefs is null, cannot proceed")
            throw IllegalStateException(
                "Secure storage is not initialized. Please reinitialize the DataManager."
            )
        }
    }

    /** The OAuth state saved when the login started; throws when storage is missing. */
    val state: String?
        get() {
            ensureInitialized()
            return encryptedPrefs!!.getString("state", null)
        }

    /** Stores a new login and forgets the status verified for the previous one. */
    fun saveTokenAndResetStatus(accessToken: String, refreshToken: String) {
        ensureInitialized()
        // Setting expiration and last_verification_time to 0 makes isAdFree false. It also makes
        // the next checkSubscriptionStatus ask the server, because the current time minus 0 is
        // more than an hour.
        encryptedPrefs!!.edit()
            .putString("access_token", accessToken)
            .putString("refresh_token", refreshToken)
            .putLong("last_refresh_time", System.currentTimeMillis())
            .putBoolean("is_ad_free", false)
            .putLong("expiration", 0L)
            .putLong("last_verification_time", 0L)
            .apply()
        Log.d("DataManager", "Tokens saved, subscription status reset")
    }

    /**
     * Reports the subscription status to the callback's activity. Unless forced, a status verified
     * within the last hour is reported from storage; otherwise the server is asked.
     */
    fun checkSubscriptionStatus(force: Boolean, callback: ErrorCallback) {
        val accessToken = try {
            ensureInitialized()
            encryptedPrefs!!.getString("access_token", null)
        } catch (e: IllegalStateException) {
            callback.showError("Could not set up secure storage. Please try again.")
            return
        }
        if (accessToken == null) {
            callback.showError("Your session has expired. Please log in again.")
            return
        }
        val lastVerification = encryptedPrefs!!.getLong("last_verification_time", 0L)
        // 60 * 60 * 1000L is 3,600,000 ms. For example, a verification 10 minutes old (600,000 ms)
        // is reused unless force is true.
        if (!force && System.currentTimeMillis() - lastVerification < 60 * 60 * 1000L) {
            Log.d("DataManager", "Using the subscription status verified recently")
            // The stored path reports isAdFree with a null error and passes the callback's attempt
            // count as a Double.
            callback.activity.handleSubscriptionResult(isAdFree, null, callback.attempt.toDouble())
            return
        }
        // The server's address and key come from the config.
        if (!configLoaded) {
            // This check comes after the stored-status path, so a recent status is still reported
            // before the config has loaded.
            callback.showError("Failed to parse configuration")
            return
        }
        verifyToken(accessToken, callback)
    }

    /** Milliseconds until the stored expiration (negative once passed); throws when storage is missing. */
    val remainingSubscriptionTime: Long
        get() {
            ensureInitialized()
            // With expiration 0 the result is minus the current time, a large negative value.
            return encryptedPrefs!!.getLong("expiration", 0L) - System.currentTimeMillis()
        }

    /** The remaining-time display keeps refreshing while a logged-in user holds the ad-free flag. */
    fun isTimerActive(): Boolean {
        // isLoggedIn returns false when encryptedPrefs is null, so the read below runs only on an
        // existing store.
        if (!isLoggedIn) return false
        // Unlike isAdFree, this does not compare the expiration, so the flag alone decides.
        return encryptedPrefs!!.getBoolean("is_ad_free", false)
    }

    companion object {
        @JvmField
        var instance: ConfigManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConfigManager {
            if (instance == null) {
                instance = ConfigManager(context)
            }
            return instance!!
        }

        @JvmStatic
        fun parseConfig(manager: ConfigManager, jsonResponse: String) {
            val mainHandler = manager.mainHandler
            try {
                // Parse the JSON array wrapper
                val jsonArray = JSONArray(jsonResponse)
                // The third element (index 2) contains the config data
                val config = jsonArray.getJSONObject(2)
                manager.clientId = config.getString("C_ID")
                manager.redirectUri = config.getString("Red_URI")
                manager.clientUrl = config.getString("C_URL")
                manager.versionUrl = config.getString("V_URL")
                manager.refererUrl = config.getString("Ref_URL")
                manager.apiKey = config.getString("A_KEY")
                manager.configLoaded = true
                Log.d("PatreonAuth", "Configuration loaded successfully")
                // With a null listener, the result is only logged.
                manager.listener?.let { it ->
                    mainHandler.post { it.onSuccess() }
                }
            } catch (e: Exception) {
                Log.e("PatreonAuth", "Failed to parse config data: ${e.message}")
                manager.configLoaded = false
                manager.listener?.let { it ->
                    mainHandler.post { it.onError("Failed to parse configuration") }
                }
            }
        }

        @JvmStatic
        fun enqueueGet(manager: ConfigManager, url: String, firstError: String) {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            val request = requestBuilder.build()

            manager.httpClient.newCall(request)
                    .enqueue(ConfigCallback(manager, firstError, 1))
        }
    }
}
