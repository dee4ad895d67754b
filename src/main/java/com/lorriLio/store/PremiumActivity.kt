/*
 * Runs a premium-membership screen that signs the user in through Patreon OAuth and shows whether
 * their subscription is active and how long it has left. onCreate binds and styles the views, then
 * either starts a subscription check (logged in) or shows an inactive status; onResume repeats
 * that unless an OAuth return is in progress. A redirect URI arriving in onCreate or onNewIntent
 * is checked against the stored state, its tokens are saved, and verifySubscription runs with a
 * forced check. verifySubscription loads config first when needed, checkSubscriptionStatus hands
 * off to ConfigManager, and results come back through handleSubscriptionResult, which posts UI
 * updates to the main thread. One reusable ProgressDialog and the isReturningFromOAuth flag are
 * the state these steps share.
 */
package com.lorriLio.store

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.firebase.FirebaseApp

import callbacks.ErrorCallback
import insets.WindowInsetsListener
import listeners.SubscriptionCallback

/**
 * The suppression covers the deprecated APIs used throughout the class, such as ProgressDialog,
 * windowManager.defaultDisplay and onBackPressed.
 */
@Suppress("DEPRECATION")
class PremiumActivity : app.savedstate.BaseActivity() {
    /**
     * These helpers use no activity state, so they can style any view or builder passed in.
     */
    companion object {
        /**
         * Appends a section to a SpannableStringBuilder with a title and body, styled accordingly.
         * @param spannable The SpannableStringBuilder to append to.
         * @param title The title of the section (will be bold and larger).
         * @param body The body text of the section (will be colored).
         * @param bodyColor The color for the body text.
         */
        fun appendSection(spannable: SpannableStringBuilder, title: String, body: String, bodyColor: Int) {
            // Append and style the title
            val titleStart = spannable.length
            // The three-argument append puts the bold span on just the appended text. The title's
            // trailing newline falls inside every title span, so an empty title, as in the
            // membership dialog's closing line, still yields one styled blank line.
            spannable.append("$title\n", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The colour and size spans reuse titleStart, so they cover exactly the range of the
            // bold span; 1.15f makes the title 15% larger than the surrounding text.
            spannable.setSpan(ForegroundColorSpan(Color.WHITE), titleStart, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(RelativeSizeSpan(1.15f), titleStart, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Append and style the body
            val bodyStart = spannable.length
            // The body ends with a blank line, so consecutive sections are separated without the
            // caller adding newlines.
            spannable.append("$body\n\n")
            // Only the body takes bodyColor; the title stays white whatever colour is passed.
            spannable.setSpan(ForegroundColorSpan(bodyColor), bodyStart, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Applies a ripple effect to a view.
         * @param button The view to style.
         * @param backgroundColor The background color of the view.
         * @param pressedColor The ripple color used when the view is pressed.
         * @param strokeWidthDp The width of the stroke in pixels.
         * @param strokeColor The color of the stroke.
         */
        fun styleRippleButton(button: View, backgroundColor: String, pressedColor: String, strokeWidthDp: Double, strokeColor: String) {
            // The stroke width is used as raw pixels. toInt() truncates, so 2.0 gives a 2 px
            // border and 0.0 gives width 0.
            val shape = GradientDrawable()
            shape.setColor(Color.parseColor(backgroundColor))
            shape.cornerRadius = 20f
            // Any '#' is stripped and one is prepended, so both "EEEEEE" and "#EEEEEE" parse. The
            // other colour strings must already carry '#', and Color.parseColor throws
            // IllegalArgumentException on a value it cannot parse.
            shape.setStroke(strokeWidthDp.toInt(), Color.parseColor("#${strokeColor.replace("#", "")}"))

            // A single empty state set matches every view state, so pressedColor is the ripple
            // colour in all states.
            val colorList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(Color.parseColor(pressedColor)))
            // With a null mask, the ripple is bounded by the rounded shape it wraps.
            val rippleDrawable = RippleDrawable(colorList, shape, null)
            button.background = rippleDrawable
        }
    }
    /**
     * This is the ConfigManager instance obtained in onCreate. Every login and subscription check
     * reads or drives it, so it must be set before onResume or any callback runs.
     */
    lateinit var dataManager: ConfigManager
    /**
     * These view references are bound in onCreate. They are lateinit, so reading one before
     * findViewById assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var loginButton: TextView
    lateinit var statusText: TextView
    lateinit var timeRemainingText: TextView
    lateinit var premiumCard: LinearLayout
    lateinit var closeButton: ImageView
    lateinit var infoButton: ImageView
    lateinit var scrollView: ScrollView
    lateinit var contentLayout: LinearLayout
    lateinit var focusLayout: LinearLayout
    /**
     * Holds whichever membership or error dialog was built last; each show method replaces it.
     */
    lateinit var dialog: AlertDialog
    lateinit var tierLayout1: LinearLayout
    lateinit var tierLayout2: LinearLayout
    lateinit var tierLayout3: LinearLayout
    lateinit var tierLayout4: LinearLayout
    /**
     * The handler uses the main looper, so anything posted to it runs on the UI thread.
     * timeoutRunnable is removed from it on pause, when onResume finds the user logged out, and
     * when a check finds no login.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    val timeoutRunnable = ActionRunnable(this, 6)
    /**
     * Set while an OAuth redirect is being processed, so onResume does not start a second,
     * unforced verification. It is cleared when the redirect fails the state/token test or a check
     * finds the user logged out.
     */
    var isReturningFromOAuth: Boolean = false
    /**
     * Created lazily by setLoading and then reused; it stays null until the first loading request.
     */
    var dialogProgress: ProgressDialog? = null

    /**
     * Handles the back button press.
     */
    override fun onBackPressed() {
        // finishAfterTransition lets a shared-element transition, such as the one on premiumCard,
        // play in reverse before the activity closes.
        androidx.core.app.ActivityCompat.finishAfterTransition(this)
    }

    /**
     * Initializes the activity, setting up UI components and handling OAuth redirects.
     * @param savedInstanceState The saved state of the activity, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_premium)

        contentLayout = findViewById(R.id.contentLayout)
        scrollView = findViewById(R.id.ScrollView)
        closeButton = findViewById(R.id.close_button)
        val activityTitleTextView = findViewById<TextView>(R.id.loginText)
        infoButton = findViewById(R.id.IMNPremium)
        focusLayout = findViewById(R.id.focusLayout)
        premiumCard = findViewById(R.id.circle)
        statusText = findViewById(R.id.status_text)
        timeRemainingText = findViewById(R.id.time_remaining)
        val premiumIcon = findViewById<ImageView>(R.id.premiumIcon)
        val membershipTitle = findViewById<TextView>(R.id.membership)
        val membershipDesc = findViewById<TextView>(R.id.membershipDesc)
        val adFreeOption = findViewById<LinearLayout>(R.id.adfreeoption)
        val adFreeLayout = findViewById<LinearLayout>(R.id.adfreelayout)
        val premiumOption = findViewById<LinearLayout>(R.id.PremiumOption)
        val premiumLayout = findViewById<LinearLayout>(R.id.Premium)
        val priorityOption = findViewById<LinearLayout>(R.id.PriorityOption)
        val priorityLayout = findViewById<LinearLayout>(R.id.PriorityLayout)
        val unlimitedOption = findViewById<LinearLayout>(R.id.UnlimitedOption)
        val extraLayout = findViewById<LinearLayout>(R.id.Extra)
        val creditRowLayout = findViewById<LinearLayout>(R.id.creditRowLayout)
        loginButton = findViewById(R.id.login_button)
        tierLayout1 = findViewById(R.id.tierLayout1)
        val label1 = findViewById<TextView>(R.id.label1)
        tierLayout2 = findViewById(R.id.tierLayout2)
        val label2 = findViewById<TextView>(R.id.label2)
        tierLayout3 = findViewById(R.id.tierLayout3)
        val label3 = findViewById<TextView>(R.id.label3)
        tierLayout4 = findViewById(R.id.tierLayout4)
        val label4 = findViewById<TextView>(R.id.label4)

        // On API 35 and above the window is drawn edge to edge, so padding comes from the insets
        // listener on the content view. Older versions let the decor fit system windows instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
            findViewById<View?>(android.R.id.content)?.let { androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(it, WindowInsetsListener(this, 7)) }
        } else {
            androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, true)
        }

        closeButton.setOnClickListener(PremiumButtonClickListener(this, 1))

        infoButton.setOnClickListener(PremiumButtonClickListener(this, 2))

        loginButton.setOnClickListener(PremiumButtonClickListener(this, 3))

        FirebaseApp.initializeApp(this)

        val display = windowManager.defaultDisplay
        val supportedModes = display.supportedModes
        // Highest refresh rate, never below 60 Hz
        val highestRefreshRate: Float = supportedModes.maxOfOrNull { it.refreshRate }?.coerceAtLeast(60f) ?: 60f
        val layoutParams = window.attributes
        // With modes at 60, 90 and 120 Hz, the 120 Hz mode's id is chosen. If every mode is below
        // 60 Hz, say only 50 Hz, the coerced target of 60 matches no mode and the id falls back to
        // 0, which the platform treats as no preference.
        layoutParams.preferredDisplayModeId = supportedModes.find { it.refreshRate == highestRefreshRate }?.modeId ?: 0
        // Reassigning the attributes is what applies the changed mode id to the window.
        window.attributes = layoutParams

        // Shared-element transitions pair views by transition name; the card takes part under this
        // one.
        premiumCard.transitionName = "Prem"

        // The card gets a near-black fill, a light 2 px border and a light ripple. The login
        // button below gets a blue fill, a translucent white ripple and a zero-width stroke.
        styleRippleButton(premiumCard, "#FF141414", "#EEEEEE", 2.0, "#EEEEEE")
        styleOptionLayout(tierLayout1)
        styleOptionLayout(tierLayout2)
        styleOptionLayout(tierLayout3)
        styleOptionLayout(tierLayout4)
        styleRippleButton(loginButton, "#FF191AE6", "#40FFFFFF", 0.0, "#000000")

        scrollView.isVerticalScrollBarEnabled = false
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.overScrollMode = View.OVER_SCROLL_NEVER

        // Obtained before the status branch, because isLoggedIn and every check read it.
        dataManager = ConfigManager.getInstance(this)

        // When logged in, show the loading dialog and placeholder text, then start an unforced
        // check. The time row stays hidden until a result fills it.
        if (dataManager.isLoggedIn) {
            setLoading(true)
            statusText.text = "Status : Loading..."
            timeRemainingText.visibility = View.GONE
            timeRemainingText.text = "Time Remaining: N/A"
            verifySubscription(false)
        } else {
            // When logged out, no dialog is shown and the status is fixed as inactive.
            setLoading(false)
            statusText.text = "Status : Inactive"
            timeRemainingText.visibility = View.GONE
            timeRemainingText.text = "Time Remaining: N/A"
        }

        // The button label is synced to the stored login state. handleOAuthRedirect runs last, so
        // a launch by redirect replaces the placeholder state set above.
        updateAuthUiState()
        handleOAuthRedirect(intent)
    }

    /**
     * Handles new intents such as OAuth redirects.
     * @param intent The new Intent to process.
     */
    override fun onNewIntent(intent: Intent) {
        // A redirect delivered to an instance that is already running arrives here instead of
        // onCreate, so it goes through the same handler.
        super.onNewIntent(intent)
        focusLayout.requestFocus()
        handleOAuthRedirect(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing when the activity is destroyed would leak its window, so the
        // loading dialog is dismissed here.
        dialogProgress?.dismiss()
    }

    /**
     * Removes pending callbacks when the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        // Stops the pending timeout from firing while the activity is not in the foreground.
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Updates authentication state and subscription status when the activity resumes.
     */
    public override fun onResume() {
        super.onResume()
        // The button label is refreshed first, since the login state may have changed while the
        // activity was paused.
        updateAuthUiState()
        // When the user is logged in and an OAuth return is in progress, neither branch runs. The
        // redirect's own forced verification is then the only check.
        if (dataManager.isLoggedIn && !isReturningFromOAuth) {
            setLoading(true)
            statusText.text = "Status : Loading..."
            timeRemainingText.visibility = View.GONE
            timeRemainingText.text = "Time Remaining: N/A"
            verifySubscription(false)
        } else if (!dataManager.isLoggedIn) {
            setLoading(false)
            statusText.text = "Status : Inactive"
            timeRemainingText.visibility = View.GONE
            timeRemainingText.text = "Time Remaining: N/A"
            // With no login, nothing should time out, so any pending timeout is cancelled.
            handler.removeCallbacks(timeoutRunnable)
        }
    }

    /**
     * Shows or hides a loading progress dialog.
     * @param isLoading Boolean indicating whether to show or hide the dialog.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // The dialog is built once and reused on later calls, so repeated loading requests do
            // not stack dialogs.
            if (dialogProgress == null) {
                dialogProgress = ProgressDialog(this).apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    // The no-title feature has to be requested before the dialog's content is
                    // created, which happens on the first show.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // A transparent window background leaves only the custom layout visible.
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            }
            dialogProgress?.show()
            // The custom layout is set after show(), replacing the content ProgressDialog installs
            // when first shown; it is reapplied on every call.
            dialogProgress?.setContentView(R.layout.prem_dialog_progress)
        } else {
            // Hiding does nothing if the dialog was never created.
            dialogProgress?.dismiss()
        }
    }

    /**
     * Styles an option layout with a rounded background and stroke.
     * @param layout The view to style.
     */
    fun styleOptionLayout(layout: View) {
        // The shape is a pill: light fill, 100 px corner radius and a zero-width stroke.
        val shape = GradientDrawable().apply {
            setColor(Color.parseColor("#EEEEEE"))
            cornerRadius = 100f
            setStroke(0, Color.parseColor("#FF5252"))
        }
        layout.background = shape
    }

    /**
     * Checks the subscription status with the server.
     * @param attempt Value passed on to the result callback.
     * @param forceCheck Boolean indicating whether to force a new check.
     */
    fun checkSubscriptionStatus(attempt: Int, forceCheck: Boolean) {
        // Without a login there is nothing to check. The UI is reset on the UI thread, and
        // loading, the timeout and the OAuth flag are cleared before returning.
        if (!dataManager.isLoggedIn) {
            runOnUiThread(PremiumActionRunnable(this, 0))
            setLoading(false)
            handler.removeCallbacks(timeoutRunnable)
            isReturningFromOAuth = false
            return
        }

        // The result arrives later through the ErrorCallback, which carries attempt and
        // forceCheck.
        dataManager.checkSubscriptionStatus(forceCheck, ErrorCallback(this, attempt, forceCheck))
    }

    /**
     * Updates the UI based on the subscription check result.
     * @param isAdFree Boolean indicating if the user is subscribed.
     * @param message The result message to display (optional).
     * @param attempt The check's attempt, forwarded to the UI update.
     */
    fun handleSubscriptionResult(isAdFree: Boolean, message: String?, attempt: Double) {
        // runOnUiThread lets this method be called from any thread. When it is called off the main
        // thread, the two posts run in order, so the login UI updates before the result runnable.
        runOnUiThread { updateAuthUiState() }
        Log.d("PremiumActivity", "_handleSubscriptionResult called. isAdFree: $isAdFree, message: $message")
        runOnUiThread(SubscriptionCheckRunnable(this, message, attempt, isAdFree))
    }

    /**
     * Updates the remaining subscription time display.
     */
    fun updateRemainingTimeDisplay() {
        // A getter failure is logged and treated as 0, which takes the expired branch below.
        val remainingTime: Long = try {
            dataManager.remainingSubscriptionTime
        } catch (e: IllegalStateException) {
            Log.e("DataManager", "Cannot get remaining subscription time: ${e.message}")
            0L
        }
        Log.d("PremiumActivity", "_updateRemainingTimeDisplay called. Remaining time: $remainingTime ms")
        if (remainingTime > 0) {
            // For example, 90,000,000 ms gives 1 day, 1 hour and 0 minutes, shown as "1 days, 1
            // hours". 5,400,000 ms gives 0 days, 1 hour and 30 minutes, shown as "1 hours, 30
            // minutes".
            val days: Long = remainingTime / (24 * 3600000L)
            val hours: Long = (remainingTime % (24 * 3600000L)) / 3600000L
            val minutes: Long = (remainingTime % 3600000L) / 60000L
            // Precision drops as time grows. More than 3 days shows days only, 1 to 3 days adds
            // hours, under a day shows hours and minutes, and under an hour shows minutes alone.
            val formattedTime: String = when {
                days > 3 -> String.format("%d days", days)
                days > 0 -> String.format("%d days, %d hours", days, hours)
                hours > 0 -> String.format("%d hours, %d minutes", hours, minutes)
                else -> String.format("%d minutes", minutes)
            }
            timeRemainingText.text = "Time Remaining: $formattedTime"
            timeRemainingText.visibility = View.VISIBLE
            Log.d("PremiumActivity", "Time remaining > 0. Set to VISIBLE. Text: $formattedTime")
        } else {
            timeRemainingText.text = "Time Remaining: Expired"
            timeRemainingText.visibility = View.VISIBLE
            Log.d("PremiumActivity", "Time remaining is expired. Set to VISIBLE.")
            // An expired time while the loaded config still reports ad-free triggers a forced
            // re-check with attempt 0.
            if (dataManager.isLoggedIn && dataManager.configLoaded && dataManager.isAdFree) {
                Log.d("PremiumActivity", "Logged in and Ad-Free, but time expired. Forcing re-check.")
                checkSubscriptionStatus(0, true)
            }
        }
    }

    /**
     * Shows a membership information dialog.
     */
    fun showMembershipDialog() {
        // Each call builds a new dialog and stores it in the dialog field, replacing the previous
        // reference.
        dialog = AlertDialog.Builder(this).create()
        val view = layoutInflater.inflate(R.layout.prem_membership, null)
        // This transparent background is replaced by the rounded_corners drawable set further
        // down.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(view)

        val alertLayout = view.findViewById<LinearLayout>(R.id.alert)
        val titleTextView = view.findViewById<TextView>(R.id.Title)
        val messageTextView = view.findViewById<TextView>(R.id.message)
        val okayButton = view.findViewById<TextView>(R.id.Okay)
        val cancelButton = view.findViewById<TextView>(R.id.Cancel)
        val scrollView = view.findViewById<ScrollView>(R.id.scrollViewMessage)

        scrollView.isVerticalScrollBarEnabled = false
        scrollView.isHorizontalScrollBarEnabled = false

        // The palette is a dark rounded panel, a blue confirm button and a dark grey cancel
        // button, the same as in the error dialog.
        val alertBackground = GradientDrawable()
        alertBackground.cornerRadius = 15f
        alertBackground.setColor(Color.parseColor("#121212"))
        alertLayout.background = alertBackground
        val okayBackground = GradientDrawable()
        okayBackground.cornerRadius = 15f
        okayBackground.setColor(Color.parseColor("#191AE6"))
        okayButton.background = okayBackground
        val cancelBackground = GradientDrawable()
        cancelBackground.cornerRadius = 15f
        cancelBackground.setColor(Color.parseColor("#1E1E1E"))
        cancelButton.background = cancelBackground

        titleTextView.text = "How To Get VoiD Legion Membership?"

        val membershipMessage = SpannableStringBuilder()

        val gray = Color.parseColor("#CCCCCC")

        // The heading uses the same bold, white and resized span pattern as appendSection, but at
        // 1.2x and without a body.
        val start = membershipMessage.length
        membershipMessage.append("Support Us for $1/Month & Unlock Premium\n", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        membershipMessage.setSpan(ForegroundColorSpan(Color.WHITE), start, membershipMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        membershipMessage.setSpan(RelativeSizeSpan(1.2f), start, membershipMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Instructions
        membershipMessage.append("\n")
        appendSection(membershipMessage,  "1. Tap “Subscribe”", "You’ll be taken to our Patreon page.", gray)
        appendSection(membershipMessage, "2. Log In or Sign Up", "Use your Patreon account or create one.", gray)
        appendSection(membershipMessage, "3. Head To The Membership Section.", "Go To The Membership Section Of Our Page.", gray)
        appendSection(membershipMessage, "4. Subscribe to the $1 Plan", "We offer one simple plan:\n$1/month = all benefits unlocked!", gray)
        appendSection(membershipMessage, "5. Return to the App", "As soon as you subscribe, our app automatically syncs your status—no need to restore or log in again manually!", gray)

        // VoiD Legion Perks
        val headerStart = membershipMessage.length
        membershipMessage.append("VoiD Legion\n", StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        membershipMessage.setSpan(ForegroundColorSpan(Color.WHITE), headerStart, membershipMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        membershipMessage.setSpan(RelativeSizeSpan(1.2f), headerStart, membershipMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        membershipMessage.append("\n")
        appendSection(membershipMessage, "Join the elite ranks of the VoiD Legionnaire.", "Unlock a premium experience across both PixL and VoiD FX with this exclusive membership tier:", gray)
        appendSection(membershipMessage, "• Ad-Free Access", "Enjoy all features in PixL and VoiD FX without any interruptions.", gray)
        appendSection(membershipMessage, "• Premium Support", "Get prioritized help and troubleshooting directly from the devs.", gray)
        appendSection(membershipMessage, "• Exclusive Requests", "Have a feature or tool in mind? Legionnaires can request anything related to PixL or VoiD FX — and we listen.", gray)
        appendSection(membershipMessage, "• Faster Downloads", "Enjoy Uncapped Download Speeds In PixL App", gray)

        appendSection(membershipMessage, "", "As a VoiD Legionnaire, you're not just supporting development — you're shaping the future of both apps.", gray)

        messageTextView.text = membershipMessage
        okayButton.text = "Subscribe"
        cancelButton.text = "Cancel"

        okayButton.setOnClickListener(PremiumDismissClickListener(this, 0))
        cancelButton.setOnClickListener(PremiumDismissClickListener(this, 1))

        val window = dialog.window
        if (window != null) {
            // The width is 90% of the system display width, e.g. 972 px on a 1080 px wide screen.
            // Resources.getSystem() reports the whole display rather than this window.
            val screenWidth = (Resources.getSystem().displayMetrics.widthPixels * 0.90).toInt()
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            val wlp = window.attributes
            // The dialog is anchored to the bottom and lifted 50 px, and the content behind it is
            // dimmed to 70%.
            wlp.gravity = Gravity.BOTTOM
            wlp.y = 50
            wlp.flags = wlp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wlp.dimAmount = 0.7f
            window.attributes = wlp
            window.setBackgroundDrawableResource(R.drawable.rounded_corners)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setElevation(20f)
            }
        }

        // The dialog is not cancelable, so neither back nor a tap outside closes it; only its
        // buttons can.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows an error dialog with a custom message.
     * @param message The error message to display.
     * @param action Runnable handed to the confirm button's listener.
     */
    fun showErrorDialog(message: String, action: Runnable) {
        // Built the same way as the membership dialog, except that the confirm button carries the
        // caller's action.
        dialog = AlertDialog.Builder(this).create()
        val dialogView = layoutInflater.inflate(R.layout.prem_error, null)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(dialogView)

        val alertLayout = dialogView.findViewById<LinearLayout>(R.id.alert)
        val titleTextView = dialogView.findViewById<TextView>(R.id.Title)
        val messageTextView = dialogView.findViewById<TextView>(R.id.message)
        val okayButton = dialogView.findViewById<TextView>(R.id.Okay)
        val cancelButton = dialogView.findViewById<TextView>(R.id.Cancel)

        val alertBackground = GradientDrawable()
        alertBackground.cornerRadius = 15f
        alertBackground.setColor(Color.parseColor("#121212"))
        alertLayout.background = alertBackground
        val okayBackground = GradientDrawable()
        okayBackground.cornerRadius = 15f
        okayBackground.setColor(Color.parseColor("#191AE6"))
        okayButton.background = okayBackground
        val cancelBackground = GradientDrawable()
        cancelBackground.cornerRadius = 15f
        cancelBackground.setColor(Color.parseColor("#1E1E1E"))
        cancelButton.background = cancelBackground

        okayButton.visibility = View.VISIBLE
        titleTextView.text = "Error"
        messageTextView.text = message
        // action reaches the confirm button only through DialogButtonClickListener, so what a
        // confirm does depends on the runnable each caller passes.
        okayButton.setOnClickListener(DialogButtonClickListener(this, action, 3))
        cancelButton.setOnClickListener(PremiumButtonClickListener(this, 0))

        val window = dialog.window
        if (window != null) {
            val screenWidth = (Resources.getSystem().displayMetrics.widthPixels * 0.90).toInt()
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            val wlp = window.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.y = 50
            window.attributes = wlp
            window.setBackgroundDrawableResource(R.drawable.rounded_corners)
            wlp.flags = wlp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            wlp.dimAmount = 0.7f
            // The second assignment applies the dim flag and dim amount added after the first one.
            window.attributes = wlp
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setElevation(20f)
            }
        }

        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Verifies the subscription status with Patreon.
     * @param forceCheck Boolean indicating whether to force a re-check.
     */
    fun verifySubscription(forceCheck: Boolean) {
        // With config already loaded, the check starts at once with attempt 0. Otherwise the
        // listener is registered before fetchConfig, so the callback is in place, with forceCheck,
        // when loading completes.
        if (dataManager.configLoaded) {
            checkSubscriptionStatus(0, forceCheck)
        } else {
            dataManager.listener = SubscriptionCallback(this, forceCheck)
            dataManager.fetchConfig()
        }
    }

    /**
     * Handles the OAuth redirect from Patreon after login attempt.
     * @param intent The Intent containing redirect data.
     */
    fun handleOAuthRedirect(intent: Intent) {
        val uri = intent.getData()
        // Only intents whose data URI starts with the app's redirect prefix are handled; ordinary
        // launches pass through with no effect.
        if (uri != null && uri.toString().startsWith("com.pixl.store://oauthredirect")) {
            // The flag is set before anything else, so an onResume that follows does not start its
            // own check.
            isReturningFromOAuth = true
            setLoading(true)
            statusText.text = "Status : Loading..."
            timeRemainingText.visibility = View.GONE
            timeRemainingText.text = "Time Remaining: N/A"

            // All query values are read up front, and any that is absent is null.
            val error = uri.getQueryParameter("error")
            val errorDetails = uri.getQueryParameter("details")
            val state = uri.getQueryParameter("state")
            // A failure reading the stored state is logged instead of thrown.
            val expectedState = try {
                dataManager.state
            } catch (e: IllegalStateException) {
                Log.e("DataManager", "Failed to get state: ${e.message}")
                ""
            }
            val accessToken = uri.getQueryParameter("accessToken")
            val refreshToken = uri.getQueryParameter("refreshToken")

            // A server-reported error takes priority over everything else. Known codes get
            // specific messages, any other value gets a generic one, and nothing is saved;
            // isReturningFromOAuth stays set on this path.
            if (error != null) {
                setLoading(false)
                when (error) {
                    "server_config_error" -> showErrorDialog("Server configuration error. Please try again later.", PremiumActionRunnable(this, 3))
                    "token_exchange_failed" -> showErrorDialog("Failed to authenticate with Patreon. Please try again.", PremiumActionRunnable(this, 4))
                    "login_cancelled" -> showErrorDialog("Login cancelled by user.", PremiumActionRunnable(this, 2))
                    else -> showErrorDialog("An unexpected error occurred. Please try again.", PremiumActionRunnable(this, 5))
                }
                return
            }

            // Tokens are accepted only when both are present and the returned state equals the
            // stored one. This is the standard OAuth state check that ties the redirect to the
            // request this app started.
            if (state != null && state == expectedState && accessToken != null && refreshToken != null) {
                try {
                    // A save failure is logged, and verification still runs afterwards with
                    // forceCheck true.
                    dataManager.saveTokenAndResetStatus(accessToken, refreshToken)
                } catch (e: IllegalStateException) {
                    Log.e("DataManager", "Failed to save OAuth data: ${e.message}")
                }
                verifySubscription(true)
            } else {
                setLoading(false)
                isReturningFromOAuth = false
                // State problems are reported before token problems. For example, a matching state
                // with only accessToken present gives the invalid-response message.
                if (state == null || state != expectedState) {
                    showErrorDialog("OAuth state mismatch or missing. Please try again.", PremiumActionRunnable(this, 6))
                } else if (accessToken == null || refreshToken == null) {
                    showErrorDialog("Invalid response from server. Please try again.", PremiumActionRunnable(this, 7))
                }
            }
        }
    }

    /**
     * Updates the authentication UI state (login button and status text).
     */
    fun updateAuthUiState() {
        // When logged in, the status row shows and the button reads as logout. When logged out,
        // the status row is hidden entirely, so the inactive text set elsewhere is not visible.
        if (dataManager.isLoggedIn) {
            statusText.visibility = View.VISIBLE
            loginButton.text = "Log Out"
        } else {
            statusText.visibility = View.GONE
            loginButton.text = "Log In With Patreon"
        }
    }
}
