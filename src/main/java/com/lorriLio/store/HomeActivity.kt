/*
 * Runs the store's home screen. onCreate binds the views, styles them, wires the click and refresh
 * handlers, shows a blocking loading dialog and then calls loadHomeContent. loadHomeContent parses
 * the JSON held by ConfigManager into homeItems, loads the two feature cards and the optional
 * advert image with Glide, enables the controls and hands over to sendAdRequest. sendAdRequest
 * either closes the loading dialog at once when ads are off, or sends a GET request with a
 * 10-second timer that ends the screen through showConfirmDialog. adsStatus, adsDisabled and
 * progressDialog are the state these steps share.
 */
package com.lorriLio.store

import android.app.ActivityOptions
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.WindowCompat
import okhttp3.Headers
import insets.WindowInsetsListener
import com.google.gson.Gson
import network.RequestCallback
import okhttp3.OkHttpClient
import okhttp3.Request.Builder as RequestBuilder
import app.savedstate.BaseActivity
import app.tasks.DispatchRunnable
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.FirebaseApp
import com.bumptech.glide.Glide
import java.util.Timer

class HomeActivity : BaseActivity() {

    /**
     * Views and configManager are lateinit and set in onCreate, so any method touching them must
     * run after onCreate has assigned them; loadHomeContent needs configManager, which is assigned
     * near the end of onCreate.
     */
    lateinit var contentLayout: LinearLayout
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var firstCardLayout: LinearLayout
    lateinit var advertLayout: LinearLayout
    lateinit var secondCardLayout: LinearLayout
    lateinit var backButton: ImageView
    lateinit var shareButton: ImageView
    lateinit var fabAction: FloatingActionButton
    lateinit var firstBannerImage: ImageView
    lateinit var firstBannerLayout: LinearLayout
    lateinit var firstIconImage: ImageView
    lateinit var advertImage: ImageView
    lateinit var secondBannerImage: ImageView
    lateinit var secondBannerLayout: LinearLayout
    lateinit var secondIconImage: ImageView
    lateinit var appPrefs: SharedPreferences
    lateinit var alertDialog: AlertDialog
    /**
     * Created the first time the dialog is shown and reused after that; while it is still null,
     * hiding does nothing.
     */
    var progressDialog: ProgressDialog? = null
    lateinit var configManager: ConfigManager

    /**
     * Holds "" at start, "Disabled" once the config's Ads list starts with "False", and "Ready"
     * after loadAds; sendAdRequest skips the request only for "Disabled".
     */
    @JvmField
    var adsStatus = ""
    /**
     * Copied from ConfigManager.isAdFree in onCreate; when true, sendAdRequest sends nothing
     * whatever adsStatus holds.
     */
    var adsDisabled = false
    @JvmField
    var homeItems = ArrayList<HashMap<String, Any>>()
    @JvmField
    var adsList = ArrayList<String>()

    /**
     * The name is set on the view before the options are built, because
     * makeSceneTransitionAnimation pairs the shared view with that name.
     */
    fun startSharedTransition(view: View, transitionName: String, intent: Intent) {
        view.transitionName = transitionName
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, view, transitionName).toBundle())
    }
    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this).apply {
                    setCancelable(false)
                }
                progressDialog?.setCanceledOnTouchOutside(false)
                // requestWindowFeature must come before the dialog has content, so it runs at
                // creation, before the first show.
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog?.show()
            // Set after show because show builds the dialog's default progress layout; setting
            // content afterwards replaces it with dialog_loading on every show.
            progressDialog?.setContentView(R.layout.dialog_loading)
        } else {
            progressDialog?.dismiss()
        }
    }
    
    @JvmField
    val refreshTimer: Timer = Timer()
    @JvmField
    val downloadIntent = Intent()
    @JvmField
    val aboutIntent = Intent()
    @JvmField
    val settingsIntent = Intent()
    @JvmField
    val linkIntent = Intent()
    @JvmField
    val premiumIntent = Intent()

    fun loadHomeContent() {
        // Without config JSON the method only asks ConfigManager to fetch it and returns; nothing
        // is parsed and the controls are not enabled by this call.
        if(configManager.configJson == null) {
            configManager.fetchConfig()
            return
        }
        
        // The list needs at least three entries and the keys read below must be present, or the
        // indexing and the !! calls throw.
        homeItems = Gson().fromJson(configManager.configJson!!, FeatureListTypeToken().type)
        Glide.with(this.applicationContext).load(Uri.parse(homeItems[0].get("Image")!!.toString())).into(firstIconImage)
        Glide.with(this.applicationContext).load(Uri.parse(homeItems[1].get("Image")!!.toString())).into(secondIconImage)
        Glide.with(this.applicationContext).load(Uri.parse(homeItems[0].get("Banner")!!.toString())).into(firstBannerImage)
        Glide.with(this.applicationContext).load(Uri.parse(homeItems[1].get("Banner")!!.toString())).into(secondBannerImage)
        // Only the exact string "True" shows the advert; any other value makes it INVISIBLE, which
        // keeps its space in the layout, unlike GONE.
        if(homeItems[2].get("Advert")!!.toString() == "True") {
            advertLayout.visibility = View.VISIBLE
            Glide.with(this.applicationContext).load(Uri.parse(homeItems[2].get("ImgLink")!!.toString())).into(advertImage)
        } else {advertLayout.visibility = View.INVISIBLE}

        // Enabling happens only after a successful parse, so until config arrives these views keep
        // the state the layout gave them.
        firstCardLayout.isEnabled = true
        secondCardLayout.isEnabled = true
        shareButton.isEnabled = true
        backButton.isEnabled = true

        // Only the first element of the Ads list is checked: "False" marks ads as Disabled, and an
        // empty list makes adsList[0] throw. adsStatus is not reset here, so Disabled survives
        // refreshes until loadAds changes it.
        adsList = homeItems[2].get("Ads") as ArrayList<String>
        if(adsList[0] == "False") { adsStatus = "Disabled" }

        sendAdRequest()
    }
    /**
     * Builds a fresh bottom-anchored dialog on each call and stores it in alertDialog, replacing
     * any earlier reference.
     */
    fun showConfirmDialog(title: String, message: String, runnable: Runnable) {
        alertDialog = AlertDialog.Builder(this).create()
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_general, null)
            
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setView(dialogView)
        val card: LinearLayout = dialogView.findViewById(R.id.card)
        val dialogTitle: TextView = dialogView.findViewById(R.id.dialog_title)
        val dialogMessage: TextView = dialogView.findViewById(R.id.dialog_message)
        val confirmButton: TextView = dialogView.findViewById(R.id.yesbutton)
        val cancelButton: TextView = dialogView.findViewById(R.id.nobutton)
            
        // All three shapes share this one corner radius, in pixels.
        val radiusCard = 15f        
        val cardDrawable = GradientDrawable()
        cardDrawable.cornerRadius = radiusCard
        cardDrawable.setColor(-15592942)
        card.background = cardDrawable
        val confirmDrawable = GradientDrawable()
        confirmDrawable.cornerRadius = radiusCard
        confirmDrawable.setColor(-15131930)
        confirmButton.background = confirmDrawable
        val cancelDrawable = GradientDrawable()
        cancelDrawable.cornerRadius = radiusCard
        cancelDrawable.setColor(-14803426)
        cancelButton.background = cancelDrawable

        confirmButton.visibility = View.VISIBLE
        dialogTitle.text = title
        dialogMessage.text = message
        // A title containing "Service" makes a dialog the confirm button cannot close: confirm
        // runs the action, and only Cancel dismisses it.
        if(title.contains("Service")) { cancelButton.text = "Cancel" }
        confirmButton.setOnClickListener { view: View? ->
            runnable.run()
            if(!title.contains("Service")) { alertDialog.dismiss() }
        }
        cancelButton.setOnClickListener { view: View? ->
            cancelButton.visibility = View.GONE
            alertDialog.dismiss()
        }
            
        val window = alertDialog.window
        if(window != null) {
            val displayMetrics = Resources.getSystem().displayMetrics
            // Width is 90% of the system display width, so 1080 px gives 972 px; height wraps the
            // content.
            val width = (displayMetrics.widthPixels * 0.90).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            // With BOTTOM gravity, y is an offset in pixels up from the bottom edge.
            layoutParams.y = 50
            window.attributes = layoutParams
            // Replaces the transparent background set earlier.
            window.setBackgroundDrawableResource(R.drawable.style1)
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = 0.7f
            // Assigned a second time so the dim flag and dim amount, added after the first
            // assignment, take effect.
            window.attributes = layoutParams
            window.setElevation(20f)
        }

        // Back presses and outside taps are ignored, so only the buttons close the dialog.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Sends the ad check request unless ads are off. The outcome arrives through the
     * RequestCallback chain, and two 10-second delayed tasks run alongside it.
     */
    fun sendAdRequest() {
        // Either flag is enough to skip the request, and the loading dialog is then closed here
        // directly.
        if(adsStatus == "Disabled" || adsDisabled) { setProgressVisible(false) }
        else {
            val headers: MutableMap<String, String> = HashMap<String, String>()
            headers["Content-Type"] = "application/json"

            val client = OkHttpClient()
            val resultCallback = LaunchStateCallback(this, 0)
            val encodedHeaders = HashMap<String, String>()
            for(key in headers.keys) {
                encodedHeaders[key] = headers[key].toString()
            }
                
            // Handler() binds to the calling thread's Looper, and the timeout below runs there.
            val mainHandler = Handler()
            // After 10 s this hides the loading dialog and shows an error whose confirm button
            // finishes the activity.
            val timeout = Runnable {
                setProgressVisible(false)
                showConfirmDialog("Network Error", "Session Timed-out", Runnable {
                    this@HomeActivity.finish()
                })
            }
                
            mainHandler.postDelayed(timeout, 10000)
                
            val localCallback = RequestCallback(mainHandler, timeout, resultCallback, 12)
            val builder = RequestBuilder()
            builder.url("https://applovin.com/")
                
            // headersOf takes alternating names and values, so the array is twice the map size:
            // the single header gives [Content-Type, application/json]. count steps by 2 to keep
            // each pair aligned.
            val headerList = arrayOfNulls<String>(encodedHeaders.size * 2)
            val headerEntries = encodedHeaders.entries
            var count = 0
            for((key, value) in headerEntries) {
                val headerKey = key.trim()
                val headerValue = value.trim()
                        
                headerList[count] = headerKey
                headerList[count + 1] = headerValue
                count += 2
            }
            // The loop fills every slot, so requireNoNulls passes.
            builder.headers(Headers.headersOf(*headerList.requireNoNulls()))
            // A GET carries no body, hence the null.
            builder.method("GET", null)
                
            val request = builder.build()
            val localHandler = Handler(Looper.getMainLooper())
            val timeoutTask = DispatchRunnable(localCallback, 20)
            val call = client.newCall(request)
                
            // A second delayed task is posted on the main looper with the same 10 s delay.
            localHandler.postDelayed(timeoutTask, 10000)
            val callback = RequestCallback(localHandler, timeoutTask, localCallback, 13)
            // enqueue runs the call on OkHttp's dispatcher threads and reports to callback, so
            // this method returns at once.
            call.enqueue(callback)
        }
    }
    /**
     * Steps run in order: bind views, set up insets and listeners, show the loading dialog, obtain
     * configManager, style the views, pick a display mode, and finally load content.
     */
    public final override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_home)

       contentLayout = findViewById(R.id.contentLayout)
       refreshLayout = findViewById(R.id.refreshLayout)
       firstCardLayout = findViewById(R.id.firstCardLayout)
       advertLayout = findViewById(R.id.advertLayout)
       secondCardLayout = findViewById(R.id.secondCardLayout)
       backButton = findViewById(R.id.backButton)
       shareButton = findViewById(R.id.shareButton)
       fabAction = findViewById(R.id.fabAction)
       firstBannerImage = findViewById(R.id.firstBannerImage)
       firstBannerLayout = findViewById(R.id.firstBannerLayout)
       firstIconImage = findViewById(R.id.firstIconImage)
       advertImage = findViewById(R.id.advertImage)
       secondBannerImage = findViewById(R.id.secondBannerImage)
       secondBannerLayout = findViewById(R.id.secondBannerLayout)
       secondIconImage = findViewById(R.id.secondIconImage)

       getSharedPreferences("DownloadPrefs", MODE_PRIVATE)
       appPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)

       // On API 35 and above the window draws edge to edge and insets go to WindowInsetsListener
       // on the content view; below that, the system fits content inside the bars.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
           WindowCompat.setDecorFitsSystemWindows(this.window, false)
           val content = findViewById<View>(android.R.id.content)
           if(content != null) {
               val insetsListener = WindowInsetsListener(this, 5)
               ViewCompat.setOnApplyWindowInsetsListener(content, insetsListener)
           }
       }
       else { WindowCompat.setDecorFitsSystemWindows(this.window, true)}

       // Each pull reloads the content, then clears the spinner after 1 s whatever the load's
       // result.
       refreshLayout.setOnRefreshListener {
           loadHomeContent()
           val handler = Handler()
           handler.postDelayed({
               refreshLayout.isRefreshing = false
           }, 1000)
       }
        
       backButton.setOnClickListener {
           HomeMenuClickListener(this, 0).onClick(it)
       }
        
       // Sends a plain-text link through the system chooser.
       shareButton.setOnClickListener {
           val link = "downloads.example/app"
           val shareIntent = Intent()
            
           shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
           shareIntent.setAction(Intent.ACTION_SEND)
           shareIntent.putExtra(Intent.EXTRA_TEXT, link)
           shareIntent.setType("text/plain")
           startActivity(Intent.createChooser(shareIntent, "Share"))
       }
        
       // Opens the Link value of homeItems entry 2 in whichever app handles ACTION_VIEW for it.
       advertLayout.setOnClickListener {
           val intent = Intent(Intent.ACTION_VIEW, Uri.parse(homeItems[2].get("Link").toString()))
           startActivity(intent)
       }
        
       firstCardLayout.setOnClickListener {
           HomeMenuClickListener(this, 3).onClick(it)
       }
        
       secondCardLayout.setOnClickListener {
           HomeMenuClickListener(this, 4).onClick(it)
       }
        
       fabAction.setOnClickListener {
           HomeMenuClickListener(this, 5).onClick(it)
       }

       FirebaseApp.initializeApp(this)
       // The dialog shown here is closed by sendAdRequest when ads are off, by its timeout, or by
       // loadAds.
       setProgressVisible(true)

       // Must be set before the refresh listener or loadHomeContent runs, since both read it.
       configManager = ConfigManager.getInstance(this)
       adsDisabled = configManager.isAdFree
        
       configManager.listener = LaunchStateCallback(this, 2)
           
       val themeColor = -15395563
       val backgroundColor = -14606047
       val strokeColor = -14273992
       // Density is truncated to Int before multiplying, so at density 2.75 dp(5) gives 10 px, not
       // 13.75.
       var dp = { value: Int -> applicationContext.resources.displayMetrics.density.toInt() * value }
            
       firstCardLayout.background = GradientDrawable().apply {
           cornerRadius = 20f
           setStroke(3, strokeColor)
           setColor(backgroundColor)
       }
       secondCardLayout.background = GradientDrawable().apply {
           cornerRadius = 20f
           setStroke(3, strokeColor)
           setColor(backgroundColor)
       }
       advertLayout.background = GradientDrawable().apply {
           cornerRadius = 20f
           setStroke(3, strokeColor)
           setColor(backgroundColor)
       }
            
       val topLeftRadius = dp(5).toFloat()
       val topRightRadius = dp(5).toFloat()
       val bottomRightRadius = dp(0).toFloat()
       val bottomLeftRadius = dp(0).toFloat()
            
       // cornerRadii holds an x and a y radius per corner, so with the lower values at 0 only the
       // top corners are rounded; one instance serves both banners.
       val topRoundDrawable = GradientDrawable().apply {
           cornerRadii = floatArrayOf(
                   topLeftRadius,topLeftRadius,topRightRadius,topRightRadius,
                    bottomLeftRadius,bottomLeftRadius,bottomRightRadius,
                    bottomRightRadius
                    )
       }
            
       firstBannerImage.background = topRoundDrawable
       secondBannerImage.background = topRoundDrawable
       // Clipping to the background outline makes the loaded banner follow the rounded top
       // corners.
       firstBannerImage.clipToOutline = true
       firstBannerImage.outlineProvider = ViewOutlineProvider.BACKGROUND
       secondBannerImage.clipToOutline = true
       secondBannerImage.outlineProvider = ViewOutlineProvider.BACKGROUND
       advertImage.background = GradientDrawable().apply {
           cornerRadius = 10f
           // Colour 0 is fully transparent, so this drawable only supplies a rounded outline for
           // clipping.
           setColor(0)
       }
       advertImage.clipToOutline = true
       advertImage.outlineProvider = ViewOutlineProvider.BACKGROUND
                
       val bottomRoundDrawable = GradientDrawable().apply {
             val topLeftRadius = dp(0).toFloat()
             val topRightRadius = dp(0).toFloat()
             val bottomRightRadius = dp(5).toFloat()
             val bottomLeftRadius = dp(5).toFloat()
             val solidColor = themeColor
                        
             setColor(solidColor)
             cornerRadii = floatArrayOf(
                        topLeftRadius, topLeftRadius,
                        topRightRadius, topRightRadius,
                        bottomLeftRadius, bottomLeftRadius,
                        bottomRightRadius, bottomRightRadius
                    )
       }
       firstBannerLayout.background = bottomRoundDrawable
       secondBannerLayout.background = bottomRoundDrawable
        
       fabAction.setPadding(0,0,0,0)
            
       // Prefer the display mode with the highest refresh rate
       val display = this.windowManager.defaultDisplay
       val modes = display.supportedModes
       // Starting at 60 means that if every mode is below 60 Hz, no mode matches the target and
       // the id stays defaultDisplayMode; modes at 60 and 120 Hz give 120.
       var highestRefreshRate = 60f
       for (mode in modes) {
           if (mode.refreshRate > highestRefreshRate) {
               highestRefreshRate = mode.refreshRate
           }
       }

       val layoutParams = window.attributes
       val targetRefreshRate = highestRefreshRate
       var highestRefreshRateModeId: Int = defaultDisplayMode
       for (mode in modes) {
           // The first mode with the top rate wins, so among several modes at that rate the
           // earliest in supportedModes is chosen.
           if (mode.refreshRate == targetRefreshRate) {
               highestRefreshRateModeId = mode.modeId
               break
           }
       }
       layoutParams.preferredDisplayModeId = highestRefreshRateModeId
       window.attributes = layoutParams
       // Runs last, once configManager and every view are ready.
       loadHomeContent()
    }

    /**
     * Unity Ads is already initialised (a later ad check on this screen): the ads are ready at
     * once, and the loading dialog is shown or closed as asked.
     */
    fun loadAds(showProgress: Boolean) {
        setProgressVisible(showProgress)
        // Setting Ready lets a later sendAdRequest proceed, since only Disabled blocks it.
        adsStatus = "Ready"
    }

    companion object {
        /**
         * A preferredDisplayModeId of 0 tells the window it has no preferred display mode.
         */
        const val defaultDisplayMode = 0
    }

}
