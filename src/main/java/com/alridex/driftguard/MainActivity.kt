package com.alridex.driftguard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.app.PendingIntent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.toColorInt
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import app.calibration.AdsInitializedListener
import app.calibration.ArrowVisibilityListener
import app.calibration.BackPressCallback
import app.calibration.BatteryPollingTask
import app.calibration.BillingManager
import app.calibration.CalibrationData
import app.calibration.CalibrationToggleListener
import app.calibration.DismissClickListener
import app.calibration.SplashTimeoutTask
import app.calibration.ControllerDiagnostics
import app.calibration.DialogButtonHandler
import app.calibration.DismissListener
import app.calibration.FileNotFoundRecovery
import app.calibration.GlowRenderer
import app.calibration.GoogleMobileAdsConsentManager
import app.calibration.HexByteFormatter
import app.calibration.InputPollingTask
import app.calibration.InterstitialLoadCallback
import app.calibration.LayoutReadyListener
import app.calibration.LoadErrorRecovery
import app.calibration.BillingCallbacks
import app.calibration.MainTaskRunnable
import app.calibration.MenuClickListener
import app.calibration.ParseErrorRecovery
import app.calibration.WelcomeDialogDismissListener
import app.calibration.RangeCalibrationTask
import app.calibration.PurchaseQueryTask
import app.calibration.StickCenteringTask
import app.constraints.MultiplexReceiver
import app.calibration.ConsentUpdateFailureListener
import app.consent.ConsentFormLoader
import app.input.ContainerTouchListener
import com.google.gson.JsonSyntaxException
import com.google.gson.Gson
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.ConsentRequestParameters
import com.alridex.driftguard.databinding.ActivityMainBinding
import com.alridex.driftguard.glowbutton.GlowButton
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : AppCompatActivity() {

    // Layouts / Views
    lateinit var binding: ActivityMainBinding
    /**
     * The renderer gets the three theme colors in onCreate. updateFaceButton writes its
     * glowSettings flags from the polling side, and onDestroy deletes its GL objects.
     */
    lateinit var glSurfaceView: MyGLSurfaceView
    lateinit var glRenderer: GlowRenderer

    lateinit var toggleButton: CheckBox
    lateinit var toggleButtonRange: CheckBox
    lateinit var saveButton: Button
    lateinit var loadButton: Button
    lateinit var restoreButton: Button
    lateinit var unlockButton: Button
    /**
     * These are nullable, so onCreate colors them and wires their clicks through safe calls. The
     * right button takes the primary color, the center button the secondary and the left button
     * the tertiary.
     */
    @JvmField
    var rightFaceButton: GlowButton? = null
    @JvmField
    var centerFaceButton: GlowButton? = null
    @JvmField
    var leftFaceButton: GlowButton? = null
    lateinit var leftAnalogStick: AnalogStickView
    lateinit var leftStickPositionTextView: TextView
    lateinit var noDeviceImage: ImageView
    lateinit var noDeviceText: TextView
    lateinit var rightAnalogStick: AnalogStickView
    lateinit var rightStickPositionTextView: TextView

    // Banner/Interstitial Ads
    lateinit var adView: AdView
    @JvmField
    var interstitialAd: InterstitialAd? = null
    @JvmField
    var interstitialAdLoaded = false
    lateinit var terminalTextView: TextView
    lateinit var scrollTerminal: ScrollView
    lateinit var connectionIndicator: TextView
    lateinit var batteryIcon: ImageView

    // Data and Variables
    lateinit var mainContainer: View

    /**
     * These are used only by describeBatteryStatus. The first report byte must equal REPORT_ID.
     * The battery byte sits at 0x35 (53) for every non-DualShock 4 type and at 0x1e (30) for the
     * DualShock 4. The two masks and the shift split that byte into a low-nibble charge level and
     * a high-nibble charging status, so 0x15 gives level 5 and status 1.
     */
    val REPORT_ID: Int = 0x01
    val batteryReportOffset: Int = 0x35
    val batteryReportOffsetDs4: Int = 0x1e
    val chargeLevelMask: Int = 0x0F
    val chargeStatusMask: Int = 0xF0
    val chargeStatusShift: Int = 4
    lateinit var batteryStatus: TextView

    lateinit var animatedArrow: ImageView

    /**
     * These hex color strings come from preferences in onCreate, with defaults #FFFFFF, #BB7ADC
     * and #2F327B. The same strings go to the face buttons and to the renderer.
     */
    var primaryColor: String = ""

    var secondaryColor: String = ""

    var tertiaryColor: String = ""

    // Sony vendor ID paired with the supported controller product IDs
    val knownControllerIds = linkedSetOf(
        0x054c to 0x05C4,
        0x054c to 0x09CC,
        0x054c to 0x0CE6,
        0x054c to 0x0DF2,
        0x054c to 0x0E5F,
        0x054c to 0x0E45,
        0x054c to 0x0E46,
    )

    /**
     * calibrationTime is the value picked on the NumberPicker, from 5 to 60 with a default of 15.
     * It is saved under rangeCalibrationTime, and onCreate replaces the initializer below with the
     * stored value before the picker shows it.
     */
    lateinit var numberPicker: NumberPicker
    @JvmField
    var calibrationTime: Int = 15
    lateinit var settingsLayoutFrame: ScrollView

    lateinit var blackOverlay: View

    /**
     * requestUsbPermission sets permissionRequested, and it makes onPause and onStop return early.
     * The three pending flags record which action asked for permission: centering, range
     * calibration or status. This class only ever sets these flags to true.
     */
    @JvmField
    var permissionRequested: Boolean = false
    @JvmField
    var centeringPermissionPending: Boolean = false
    @JvmField
    var rangePermissionPending: Boolean = false
    @JvmField
    var statusPermissionPending: Boolean = false
    /**
     * Set only in handleDeviceAttached, at the moment it hands the controller to the session's
     * device setup.
     */
    @JvmField
    var deviceSetupStarted: Boolean = false
    lateinit var usbManager: UsbManager
    /**
     * usbDevice is the controller found by the last scanUsbDevices, or null if there is none.
     * hidConnection is the open HID link to that controller. controllerSession is created once by
     * openHidDevice and then rebound to each new connection.
     */
    @JvmField
    var usbDevice: UsbDevice? = null
    @JvmField
    var hidConnection: HidConnection? = null
    /**
     * updateDeviceType sets this to one of seven product names or to "Unknown". These exact
     * strings are compared all through this class to pick report offsets, trigger bytes, logged
     * buttons and visible controls, so renaming one means changing every comparison.
     */
    @JvmField
    var deviceType: String = "Unknown"
    @JvmField
    var lastInterstitialTime: Long = 0L
    @JvmField
    val interstitialIntervalMs: Long = 30000L
    /**
     * This guards registration, because onStart and onResume both try to register usbReceiver. It
     * also keeps onStop and onDestroy from unregistering twice, since unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    var receiverRegistered = false
    lateinit var receiver: MultiplexReceiver
    val usbReceiver = MultiplexReceiver(1, this)
    /**
     * true means the controller is free. Opening a DualSense-family device, a pending restore,
     * centering, range calibration and device setup set it to false. disconnectDevice sets it back
     * to true.
     */
    @JvmField
    var deviceReady = true
    @JvmField
    var skipNextInterstitial = false
    /**
     * Loaded from the "prm" preference in onCreate and rewritten by setPremiumUnlocked. It decides
     * whether ads and consent start and which listener the toggle gets. It is also passed to the
     * session when openHidDevice first creates one.
     */
    @JvmField
    var premiumUnlocked: Boolean = false
    @JvmField
    var permanentCalibration: Boolean = false
    lateinit var billingClient: BillingClient
    /**
     * A file chosen for restore waits in these two fields until the next onResume. That method
     * applies the file only when a device is present and clears both fields in either case. While
     * the pending flag is true, openHidDevice skips its DualSense backup.
     */
    @JvmField
    var calibrationFileUri: Uri? = null
    @JvmField
    var calibrationFilePending: Boolean = false
    @JvmField
    var calibrationData: CalibrationData? = null
    @JvmField
    var keepSplashOnScreen = true
    var awaitingFirstBatteryRead = true
    @JvmField
    var privacyOptionsRequired = false
    @JvmField
    var productDetailsList: List<ProductDetails> = emptyList()
    var lastInputReport = ArrayList<Any>()
    var billingWaitCount = 0

    @JvmField
    var controllerSession: ControllerDiagnostics? = null

    var purchaseQueryStarted = false
    /**
     * Assigned only on the non-premium path of onCreate. For premium users it stays uninitialized,
     * and reading it throws.
     */
    lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    lateinit var mSharedPreferences: SharedPreferences
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * onResume posts this runnable 2.5 seconds after each resume, and onStop removes it. So it
     * runs only if the activity stays started for that long.
     */
    val reviewPromptRunnable = MainTaskRunnable(this, 3)
    @JvmField
    var activityVisible = true
    /**
     * The getAndSet in initMobileAds lets MobileAds.initialize run once, however many callers
     * reach it.
     */
    val mobileAdsStarted = AtomicBoolean(false)
    @JvmField
    val adContainerLaidOut = AtomicBoolean(false)
    @JvmField
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
    /**
     * Both launchers are registered in property initializers, which run while the activity is
     * constructed. This meets the rule that registerForActivityResult must be called before the
     * activity reaches STARTED. Results arrive in the BillingCallbacks instances passed here.
     */
    @JvmField
    val saveFileLauncher =
        registerForActivityResult(CreateJsonDocument(), BillingCallbacks(this, 5))
    @JvmField
    val openFileLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument(), BillingCallbacks(this, 6))
    /**
     * This scope is not tied to the lifecycle, so polling jobs launched on Dispatchers.Default end
     * only through stopPolling. onPause, onStop, onDestroy and disconnectDevice all call
     * stopPolling.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    var inputPollJob: Job? = null
    var batteryPollJob: Job? = null
    /**
     * Each field holds the last raw byte seen for its button group. The handle functions write it
     * after comparing, so a button is logged only on the report where it goes from released to
     * pressed. dpadState works differently: it keeps one bit per d-pad direction, in bits 5 to 8.
     */
    var faceButtonState: Int = 0
    var dpadState: Int = 0
    var optionButtonState: Int = 0
    var systemButtonState: Int = 0

    @SuppressLint(
        "SetTextI18n",
        "ClickableViewAccessibility",
        "MissingInflatedId",
        "DefaultLocale"
    )
    /**
     * Builds the whole screen in one pass. installSplashScreen has to run before super.onCreate,
     * and preferences load before any view uses them. Device-related views start hidden, and ads,
     * consent and billing are set up last. No USB device is opened here; the first scan happens in
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        mSharedPreferences =
            this@MainActivity.getSharedPreferences("com.alridex.driftguard_preferences", MODE_PRIVATE)
        // The premium flag is read before any view is wired, because the toggle listener choice
        // and the ads branch below depend on it.
        premiumUnlocked = mSharedPreferences.getBoolean("prm", false)

        // The splash screen stays up for as long as this condition object returns true.
        splashScreen.setKeepOnScreenCondition(BillingCallbacks(this, 3))

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adView = AdView(this)
        binding.adViewContainer.addView(adView)
        mainContainer = findViewById<View>(R.id.mainContainer)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        blackOverlay = findViewById<View>(R.id.blackOverlay)
        blackOverlay.visibility = View.GONE
        noDeviceImage = findViewById<ImageView>(R.id.noDeviceImage)
        noDeviceText = findViewById<TextView>(R.id.noDeviceText)
        numberPicker = findViewById<NumberPicker>(R.id.settings_layout)
        // The picker runs from 5 to 60 and wraps at both ends. The stored value must fall inside
        // that range to show correctly.
        numberPicker.minValue = 5
        numberPicker.maxValue = 60
        numberPicker.wrapSelectorWheel = true
        calibrationTime = mSharedPreferences.getInt("rangeCalibrationTime", 15)
        numberPicker.value = calibrationTime
        val handler: Handler = Handler(Looper.getMainLooper())
        // Each change removes the save that is still queued and posts a new one. Changes that
        // arrive before the main looper runs the post therefore collapse into one preference write
        // of the last value. pendingUpdate is a captured var so the next change can remove the
        // runnable it refers to.
        var pendingUpdate = Runnable { }
        numberPicker.setOnValueChangedListener { _: NumberPicker?, _: Int, newVal: Int ->
            handler.removeCallbacks(pendingUpdate)
            pendingUpdate = Runnable {
                calibrationTime = newVal
                mSharedPreferences.edit().putInt("rangeCalibrationTime", newVal).apply()
            }
            handler.post(pendingUpdate)
        }
        // getString returns a nullable String, so the elvis operator repeats each default.
        primaryColor = mSharedPreferences.getString("staticColor", "#FFFFFF") ?: "#FFFFFF"
        secondaryColor = mSharedPreferences.getString("staticColorTwo", "#BB7ADC") ?: "#BB7ADC"
        tertiaryColor = mSharedPreferences.getString("staticColorThree", "#2F327B") ?: "#2F327B"
        settingsLayoutFrame = findViewById<ScrollView>(R.id.settings_layout_frame)
        settingsLayoutFrame.visibility = View.GONE
        mainContainer.setOnTouchListener(ContainerTouchListener(1, this))
        rightFaceButton = findViewById<GlowButton>(R.id.buttonXStart)
        centerFaceButton = findViewById<GlowButton>(R.id.buttonSquareBack)
        leftFaceButton = findViewById<GlowButton>(R.id.buttonYContinue)
        // Each face button gets its fill and glow from one theme color, in the same order as the
        // renderer colors below.
        applyButtonColors(rightFaceButton, primaryColor)
        rightFaceButton?.setOnClickListener(MenuClickListener(this, 6))
        applyButtonColors(centerFaceButton, secondaryColor)
        centerFaceButton?.setOnClickListener(MenuClickListener(this, 7))
        applyButtonColors(leftFaceButton, tertiaryColor)
        leftFaceButton?.setOnClickListener(MenuClickListener(this, 8))
        leftAnalogStick = findViewById<AnalogStickView>(R.id.leftAnalogStick)
        rightAnalogStick = findViewById<AnalogStickView>(R.id.rightAnalogStick)
        leftStickPositionTextView = findViewById<TextView>(R.id.leftStickPositionText)
        rightStickPositionTextView = findViewById<TextView>(R.id.rightStickPositionText)
        leftAnalogStick.visibility = View.GONE
        rightAnalogStick.visibility = View.GONE
        leftStickPositionTextView.visibility = View.GONE
        rightStickPositionTextView.visibility = View.GONE
        terminalTextView = findViewById<TextView>(R.id.terminalTextView)
        scrollTerminal = findViewById<ScrollView>(R.id.scrollTerminal)
        connectionIndicator = findViewById<TextView>(R.id.connectionIndicator)
        toggleButton = findViewById<CheckBox>(R.id.toggleButton)
        toggleButtonRange = findViewById<CheckBox>(R.id.toggleButtonRange)
        batteryStatus = findViewById<TextView>(R.id.batteryStatus)
        batteryIcon = findViewById<ImageView>(R.id.batteryIcon)
        animatedArrow = findViewById<ImageView>(R.id.animatedArrow)
        // The arrow starts hidden with its animation already running. The scroll listener gets the
        // same Animation object so it can work with that running animation.
        animatedArrow.setVisibility(View.GONE)
        val animation: Animation =
            AnimationUtils.loadAnimation(this@MainActivity, R.anim.arrow_animation)
        animatedArrow.startAnimation(animation)
        val horizontalScrollView: HorizontalScrollView =
            findViewById<HorizontalScrollView>(R.id.terminalScrollContainer)
        horizontalScrollView.setOnScrollChangeListener(ArrowVisibilityListener(this, animation))
        appendTerminal(
            Color.WHITE,
            "Terminal initialized."
        )
        // setEGLContextClientVersion has to come before setRenderer. The colors are set on the
        // renderer before it is attached. Continuous mode redraws every frame, so changes to
        // glowSettings appear without asking for a render.
        glSurfaceView = findViewById<MyGLSurfaceView>(R.id.glSurfaceView)
        glSurfaceView.setEGLContextClientVersion(2)
        glRenderer = GlowRenderer(this)
        glRenderer.setColor1(primaryColor)
        glRenderer.setColor2(secondaryColor)
        glRenderer.setColor3(tertiaryColor)
        glSurfaceView.setRenderer(glRenderer)
        glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        usbManager = this@MainActivity.getSystemService(USB_SERVICE) as UsbManager
        toggleButton.isEnabled = true
        toggleButtonRange.isEnabled = true
        val buttonCalibrate: Button = findViewById<Button>(R.id.buttonCalibrate)
        val buttonRangeAdjust: Button = findViewById<Button>(R.id.buttonRangeAdjust)
        val buttonCenter: Button = findViewById<Button>(R.id.buttonCenter)
        saveButton = findViewById<Button>(R.id.buttonSave)
        loadButton = findViewById<Button>(R.id.buttonLoad)
        restoreButton = findViewById<Button>(R.id.buttonRestore)
        unlockButton = findViewById<Button>(R.id.buttonUnlock)
        // The Save, Load, Restore and Unlock buttons stay hidden until scanUsbDevices chooses
        // their visibility by device type.
        saveButton.visibility = View.GONE
        loadButton.visibility = View.GONE
        restoreButton.visibility = View.GONE
        unlockButton.visibility = View.GONE
        if (!premiumUnlocked) {
            restoreButton.visibility = View.GONE
            unlockButton.visibility = View.GONE
        }
        val attributionIcon: Button =
            findViewById<Button>(R.id.attributionIcon)
        attributionIcon.visibility = View.GONE
        buttonCalibrate.setOnClickListener(MenuClickListener(this, 11))
        buttonRangeAdjust.setOnClickListener(MenuClickListener(this, 12))
        buttonCenter.setOnClickListener(MenuClickListener(this, 0))
        restoreButton.setOnClickListener(MenuClickListener(this, 1))
        unlockButton.setOnClickListener(MenuClickListener(this, 2))
        saveButton.setOnClickListener(MenuClickListener(this, 3))
        loadButton.setOnClickListener(MenuClickListener(this, 4))
        toggleButtonRange.setOnCheckedChangeListener(CalibrationToggleListener(this, 0))
        // Premium users get a checked-change listener on the toggle. Everyone else gets a click
        // listener, which setPremiumUnlocked later removes or replaces.
        if (premiumUnlocked) {
            toggleButton.setOnCheckedChangeListener(CalibrationToggleListener(this, 1))
        } else {
            toggleButton.setOnClickListener(MenuClickListener(this, 5))
        }
        val isInitialDialogShown: Boolean =
            mSharedPreferences.getBoolean("initialDialogShown", false)
        // The dialog shows while the initialDialogShown preference is false. This method only
        // reads that flag.
        if (!isInitialDialogShown) {
            val messageView = layoutInflater.inflate(
                R.layout.dialog_title_bar, findViewById<ViewGroup?>(android.R.id.content),
                false
            )
            (messageView.findViewById<TextView>(R.id.dialogTitleTextView)).text =
                getString(R.string.welcome_dialog_message)
            // The title-bar layout holds the message and becomes the dialog body, while a separate
            // layout becomes the custom title. showDialogWindow sizes the dialog after showing it.
            val welcomeDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
            val headerView = layoutInflater.inflate(
                R.layout.dialog_initial_layout,
                messageView.findViewById<ViewGroup?>(android.R.id.content), false
            )
            welcomeDialogBuilder.setCustomTitle(headerView)
            welcomeDialogBuilder.setView(messageView)
            welcomeDialogBuilder.setPositiveButton("OK", DismissClickListener(0))
            welcomeDialogBuilder.setOnDismissListener(WelcomeDialogDismissListener(this))
            showDialogWindow(welcomeDialogBuilder)
        }
        // The no-device hint is shown by default. onResume fades it out once a scan finds a
        // controller.
        noDeviceImage.visibility = View.VISIBLE
        noDeviceText.visibility = View.VISIBLE
        lifecycleScope.launch(block = SplashTimeoutTask(this))
        // Ads and consent are set up only when premium is locked. The consent manager is a
        // process-wide singleton created under a lock with a second null check, so first callers
        // racing each other share one instance.
        if (!premiumUnlocked) {
            Timber.d("Mobile Ads SDK version: ${MobileAds.getVersion()}")
            val consentManager = GoogleMobileAdsConsentManager.instance
                ?: synchronized(GoogleMobileAdsConsentManager) {
                    GoogleMobileAdsConsentManager.instance
                        ?: GoogleMobileAdsConsentManager(applicationContext).also {
                            GoogleMobileAdsConsentManager.instance = it
                        }
                }
            googleMobileAdsConsentManager = consentManager
            val onConsentGathered = BillingCallbacks(this, 0)
            val consentParams = ConsentRequestParameters.Builder().build()
            // requestConsentInfoUpdate works asynchronously, with its result going to the loader
            // or the failure listener. canRequestAds is checked straight away, so consent stored
            // in an earlier session can start ads without waiting for those callbacks.
            consentManager.consentInformation.requestConsentInfoUpdate(
                this,
                consentParams,
                ConsentFormLoader(this, 5, onConsentGathered),
                ConsentUpdateFailureListener(onConsentGathered)
            )
            if (googleMobileAdsConsentManager.consentInformation.canRequestAds()) {
                initMobileAds()
            }
            // loadBannerAd sizes the banner from the container's width. This listener watches the
            // container's layout so banner loading can wait until that width exists.
            binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener(LayoutReadyListener(this))
        }

        findViewById<Button>(R.id.controller_manager_icon).setOnClickListener(MenuClickListener(this, 9))
        Timber.tag("BillingClient.").e("Setting up billing client")
        // Purchase updates go to the listener given here, and pending one-time purchases are
        // allowed. The connection starts at once when the client is not ready, and onDestroy ends
        // it.
        billingClient = BillingClient.newBuilder(this)
            .setListener(BillingCallbacks(this, 7))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        if (!billingClient.isReady) {
            billingClient.startConnection(BillingManager(this, 3))
        }
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))
    }

    /**
     * Fills the button with the color and gives it a glow of the same color. Pure black, the exact
     * string #000000, is the exception and glows #808080 instead. A null button is skipped. A
     * string that is not a valid color throws IllegalArgumentException from toColorInt.
     */
    fun applyButtonColors(v: GlowButton?, color: String) {
        v?.setBackgroundColor(color.toColorInt())
        if (color == "#000000") {
            v?.setGlowColor("#808080".toColorInt())
        } else {
            v?.setGlowColor(color.toColorInt())
        }
    }

    /**
     * Releases everything in one place: the ad, the receiver if it is still registered, the HID
     * connection, session jobs, polling, the billing connection and the renderer's GL objects.
     * Each GL handle is deleted only when nonzero and is then zeroed, so a second pass deletes
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy: Releasing resources...")

        adView.destroy()

        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }

        hidConnection?.close()
        controllerSession?.cancelJobs()
        stopPolling()
        billingClient.endConnection()

        with(glRenderer) {
            if (screenProgram != 0) {
                GLES20.glDeleteProgram(screenProgram)
                screenProgram = 0
            }
            if (offscreenProgram != 0) {
                GLES20.glDeleteProgram(offscreenProgram)
                offscreenProgram = 0
            }
            if (textures[0] != 0) {
                GLES20.glDeleteTextures(1, textures, 0)
                textures[0] = 0
            }
            if (framebuffers[0] != 0) {
                GLES20.glDeleteFramebuffers(1, framebuffers, 0)
                framebuffers[0] = 0
            }
            if (vertexBufferIds[0] != 0) {
                GLES20.glDeleteBuffers(1, vertexBufferIds, 0)
                vertexBufferIds[0] = 0
            }
            (vertexBuffer as Buffer).clear()
        }
    }

    /**
     * The ad pauses in every case. If the pause comes from a USB permission request, polling and
     * the GL surface keep running so the device is still open when the prompt closes. Otherwise
     * session jobs and polling stop and the GL thread pauses.
     */
    override fun onPause() {
        super.onPause()
        Timber.d("onPause called")
        adView.pause()

        if (permissionRequested) {
            Timber.d("onPause: Pausing due to external USB permission request.")
            return
        }
        controllerSession?.cancelJobs()
        stopPolling()
        glSurfaceView.onPause()
    }

    /**
     * The scan runs before the pending restore, while calibrationFilePending is still true. That
     * makes openHidDevice skip the DualSense backup and leave deviceReady alone during the scan,
     * and the restore then claims the controller by setting deviceReady to false.
     */
    override fun onResume() {
        super.onResume()
        activityVisible = true
        mainHandler.postDelayed(reviewPromptRunnable, 2500L)
        adView.resume()
        Timber.d("onResume called")

        // The purchase query launches once per activity instance, not on every resume.
        if (!purchaseQueryStarted) {
            purchaseQueryStarted = true
            lifecycleScope.launch(block = PurchaseQueryTask(this))
        }

        // Every resume turns off the circularity test on both sticks and unchecks the range
        // toggle, so a range session does not carry over across a pause.
        glRenderer.renderingEnabled = true
        leftAnalogStick.setCircularityTest(false)
        rightAnalogStick.setCircularityTest(false)
        toggleButtonRange.setChecked(false)
        glSurfaceView.onResume()
        // After a pause caused by the permission prompt, onStop skipped unregistering. The flag is
        // then still true, and this block is skipped.
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.apply {
                addAction("com.alridex.driftguard.USB_PERMISSION")
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            receiver = usbReceiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(usbReceiver, filter)
            }
            receiverRegistered = true
        }

        scanUsbDevices()
        if (usbDevice != null) {
            // The restore runs only when both the flag and the URI are set. It happens once,
            // because both are cleared right after the attempt.
            if (calibrationFilePending && calibrationFileUri != null) {
                if (settingsLayoutFrame.visibility == View.VISIBLE) {
                    fadeOut(this, settingsLayoutFrame)
                }

                if (usbDevice != null && blackOverlay.visibility == View.GONE) {
                    fadeIn(this, blackOverlay)
                }
                // This marks the controller busy before the restore starts, so no calibration or
                // device setup can begin during it.
                deviceReady = false

                // calibrationFileUri was checked for null above. If there is no session, the file
                // is dropped without a message and the controller released.
                controllerSession?.let { restoreCalibrationFile(it, calibrationFileUri!!) } ?: postUiUpdate()

                calibrationFilePending = false
                calibrationFileUri = null
            }
            // These views fade out on every resume that has a device. fadeOut starts from alpha 1
            // and ends with GONE, even for views that are already hidden.
            fadeOut(this, noDeviceImage)
            fadeOut(this, noDeviceText)
        } else {
            appendTerminal(Color.WHITE, "No device connected.")
            fadeIn(this, noDeviceImage)
            fadeIn(this, noDeviceText)
            // With no device present, a pending restore file is thrown away, not kept for a later
            // resume.
            calibrationFilePending = false
            calibrationFileUri = null
        }
    }

    /**
     * Reads the whole document as UTF-8 text on the calling thread and parses it with Gson into
     * CalibrationData. The calibrationValues are converted with ControllerDiagnostics.toByteArray
     * and passed to applyCalibration along with true. A null stream from openInputStream skips the
     * block without any message. A failure logs to the controller's terminal and launches a
     * recovery task on the main dispatcher in the controller's scope. The specific catches must
     * stay ahead of the generic Exception, which would otherwise catch them first.
     */
    private fun restoreCalibrationFile(controller: ControllerDiagnostics, fileUri: Uri) {
        val scope = controller.lifecycleScope
        Timber.tag("HID").d("Restoring calibration data from $fileUri")
        try {
            contentResolver.openInputStream(fileUri)?.use { stream ->
                val jsonString = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                    reader.readText()
                }
                // A document whose JSON is the literal null makes fromJson return null. The
                // non-null cast then throws, and the generic catch below handles it.
                val loadedData = Gson().fromJson(jsonString, CalibrationData::class.java) as CalibrationData
                Timber.d("Calibration data: %s", loadedData)
                controller.logColored(Color.WHITE, "Calibration data loaded successfully.")
                controller.applyCalibration(
                    ControllerDiagnostics.toByteArray(loadedData.calibrationValues),
                    true
                )
            }
        } catch (e: FileNotFoundException) {
            Timber.w("File not found: ${e.message}")
            controller.logColored(Color.WHITE, "Calibration data file not found.")
            scope.launch(Dispatchers.Main, block = FileNotFoundRecovery(controller, null) as suspend CoroutineScope.() -> Unit)
        } catch (e: JsonSyntaxException) {
            Timber.w("Error parsing calibration data: ${e.message}")
            controller.logColored(Color.WHITE, "Error parsing calibration data.")
            scope.launch(Dispatchers.Main, block = ParseErrorRecovery(controller, null) as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            Timber.w("An unexpected error occurred during calibration restore: ${e.message}")
            controller.logColored(
                Color.WHITE,
                "An unexpected error occurred while loading calibration data."
            )
            scope.launch(Dispatchers.Main, block = LoadErrorRecovery(controller, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * Registers the same receiver as onResume, behind the same flag. From Android 13 the call
     * takes an export flag, and RECEIVER_NOT_EXPORTED accepts only this app's own and system
     * broadcasts. The permission result is sent as an explicit broadcast to this package, so it
     * still arrives.
     */
    override fun onStart() {
        super.onStart()
        Timber.d("onStart called")
        if (!receiverRegistered) {
            val filter = IntentFilter()
            filter.apply {
                addAction("com.alridex.driftguard.USB_PERMISSION")
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            receiver = usbReceiver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(usbReceiver, filter)
            }
            receiverRegistered = true
        }
    }

    /**
     * The visibility flag and the review-prompt removal come before the permission check, so they
     * happen even while the prompt is up. Otherwise the method stops session jobs and polling,
     * unregisters the receiver and closes the HID connection.
     */
    override fun onStop() {
        super.onStop()
        Timber.d("onStop called")
        activityVisible = false
        mainHandler.removeCallbacks(reviewPromptRunnable)
        if (permissionRequested) {
            Timber.d("onStop: Skipping USB disconnection due to external USB request.")
            return
        }
        controllerSession?.cancelJobs()
        stopPolling()
        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
        hidConnection?.close()
    }

    /**
     * Can be called from onCreate and from other callers. Only the first call does any work. The
     * banner loads here only if the container has already been laid out; if not, it waits for
     * layout.
     */
    fun initMobileAds() {
        if (mobileAdsStarted.getAndSet(true)) return

        MobileAds.initialize(this, AdsInitializedListener())

        // The banner can only be sized once its container has been laid out
        if (adContainerLaidOut.get()) {
            loadBannerAd()
        }
    }

    fun loadInterstitialAd() {
        if (System.currentTimeMillis() < 3_000L) {
            Timber.tag("LOAD_FULL_SCREEN").e("Last load time: %d", 0L)
            Timber.tag("LOAD_FULL_SCREEN").e("Current time: %d", System.currentTimeMillis())
            Timber.tag("LOAD_FULL_SCREEN").e("Current time: %s", System.currentTimeMillis().toString())
            return
        }
        // A new interstitial is requested only when none is held. The load result arrives in
        // InterstitialLoadCallback.
        if (interstitialAd == null) {
            InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/1111111111",
                AdRequest.Builder().build(),
                InterstitialLoadCallback(this)
            )
        } else {
            Timber.tag("ADMOB ").e("Interstitial already loaded, loading: %s", interstitialAdLoaded)
        }
    }

    /**
     * The width in dp is the container's pixel width divided by density, falling back to the
     * screen width when the container has not been measured. For example, a 1080 px container at
     * density 2.75 gives 392 dp, and an anchored adaptive size for that width is requested in the
     * current orientation.
     */
    fun loadBannerAd() {
        Timber.d("Loading banner ad")
        adView.adUnitId = "ca-app-pub-0000000000000000/2222222222"
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val frameWidth = binding.adViewContainer.width.toFloat()
        val adWidthPixels = if (frameWidth == 0f) outMetrics.widthPixels.toFloat() else frameWidth
        val adWidth = (adWidthPixels / density).toInt()
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Logic to handle turning the premium toggle on or off.
     */
    fun setPremiumUnlocked(unlocked: Boolean) {
        // The preference is written first, asynchronously through apply, and then the in-memory
        // flag and toggle behavior change. Unlocking removes the toggle's click listener. Locking
        // installs MenuClickListener 10 in its place.
        mSharedPreferences.edit().putBoolean("prm", unlocked).apply()
        if (unlocked) {
            this.premiumUnlocked = true
            toggleButton.setOnClickListener(null)
            appendTerminal(Color.WHITE, "\nPremium features unlocked.")
        } else {
            this.premiumUnlocked = false
            Timber.d("setPremiumUnlocked: $premiumUnlocked")
            appendTerminal(Color.WHITE, "\nPremium features locked")
            toggleButton.setOnClickListener(MenuClickListener(this, 10))
        }
    }

    @SuppressLint("SetTextI18n")
    fun disconnectDevice() {
        stopPolling()
        controllerSession?.cancelJobs()
        val connection = hidConnection
        if (connection != null) {
            try {
                connection.close()
                Timber.d("USB device closed successfully.")
            } catch (e: Exception) {
                Timber.e("Error closing USB device: ${e.message}")
            } finally {
                hidConnection = null
            }
        }
        usbDevice = null
        connectionIndicator.text = getString(R.string.not_connected)
        connectionIndicator.setTextColor(applicationContext.getColor(R.color.charging_text_color))
        terminalTextView.text = ""
        appendTerminal(Color.WHITE, "\nConnect your controller with a USB cable.")

        // Reset UI elements
        leftAnalogStick.updateStick(0f, 0f)
        rightAnalogStick.updateStick(0f, 0f)
        leftAnalogStick.setCircularityTest(false)
        rightAnalogStick.setCircularityTest(false)
        toggleButtonRange.setChecked(false)
        leftAnalogStick.visibility = View.GONE
        rightAnalogStick.visibility = View.GONE
        leftStickPositionTextView.visibility = View.GONE
        rightStickPositionTextView.visibility = View.GONE
        saveButton.visibility = View.GONE
        loadButton.visibility = View.GONE
        restoreButton.visibility = View.GONE
        unlockButton.visibility = View.GONE
        animatedArrow.visibility = View.GONE
        animatedArrow.clearAnimation()
        deviceReady = true
        terminalTextView.text = ""
        appendTerminal(Color.WHITE, "Device detached.")
    }

    /**
     * Acknowledges a purchased item only if it is not yet acknowledged, and purchases already
     * acknowledged pass through untouched. A pending purchase gets a terminal message, and any
     * other state is ignored. The result of the acknowledgement comes back in BillingCallbacks 2.
     */
    fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, BillingCallbacks(this, 2))
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            appendTerminal(
                Color.WHITE,
                "Your purchase is in progress. This may take several minutes to complete. You will be notified once the purchase is complete."
            )
        }
    }

    /**
     * Maps the product ID to a name, ignoring the vendor ID. The decimal IDs equal the hex pairs
     * in knownControllerIds, for example 1476 is 0x05C4 and 3302 is 0x0CE6. A null device returns
     * "Unknown Device Type" and leaves deviceType unchanged. An unlisted ID stores "Unknown".
     */
    fun updateDeviceType(device: UsbDevice?): String {
        return try {
            device ?: run {
                Timber.d("Device is null, cannot determine device type.")
                return "Unknown Device Type"
            }
            val productId = device.productId
            val type = when (productId) {
                1476 -> "DualShock 4 First Revision"
                2508 -> "DualShock 4 Second Revision"
                3302 -> "DualSense Controller"
                3570 -> "DualSense Edge Controller"
                3679 -> "DualSense Access Controller"
                3653 -> "DualSense VR2 (Left)"
                3654 -> "DualSense VR2 (Right)"
                else -> "Unknown"
            }
            deviceType = type
            Timber.d("Device type updated to $type")
            type
        } catch (e: ClassCastException) {
            Timber.e("ClassCastException: Incorrect type of device provided. Error: ${e.message}")
            "Unknown Device Type"
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showBuyPremiumDialog() {
        val messageView = layoutInflater.inflate(
            R.layout.dialog_title_bar, findViewById<ViewGroup?>(android.R.id.content),
            false
        )

        (messageView.findViewById<TextView>(R.id.dialogTitleTextView)).text =
            getString(R.string.buy_premium_title)

        val premiumDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        val headerView = layoutInflater.inflate(
            R.layout.dialog_calibration_update_positive_button_layout,
            messageView.findViewById<ViewGroup?>(android.R.id.content), false
        )
        premiumDialogBuilder.setCustomTitle(headerView)
        premiumDialogBuilder.setView(messageView)
        premiumDialogBuilder.setPositiveButton("Buy Premium", DialogButtonHandler(this, 14))
        premiumDialogBuilder.setNegativeButton("Cancel", DismissClickListener(1))
        premiumDialogBuilder.setOnDismissListener(DismissListener())
        showDialogWindow(premiumDialogBuilder)
    }

    /**
     * The branch is picked by substring in a fixed order, so the first keyword found wins; a type
     * of "Restore Range" gets the Range dialog. A type with none of the six keywords shows a
     * dialog with no title, body or buttons, because only the branches set them. Each branch pairs
     * its own header layout with an action button and a Cancel handler.
     */
    fun showCalibrationDialog(dialogType: String, dialogMessage: String) {
        val messageView = layoutInflater.inflate(
            R.layout.dialog_title_bar, findViewById<ViewGroup?>(android.R.id.content),
            false
        )

        (messageView.findViewById<TextView>(R.id.dialogTitleTextView)).text = dialogMessage

        val calibrationDialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialogStyle)
        val contentParent = messageView.findViewById<ViewGroup?>(android.R.id.content)
        when {
            dialogType.contains("Range") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_rom_negative_button_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Start", DialogButtonHandler(this, 2))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 8))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
            dialogType.contains("Center") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_one_negative_button_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Start", DialogButtonHandler(this, 9))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 10))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
            dialogType.contains("Restore") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_two_negative_button_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Restore", DialogButtonHandler(this, 11))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 12))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
            dialogType.contains("Save") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_three_negative_button_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Save", DialogButtonHandler(this, 13))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 3))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
            dialogType.contains("Load") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_four_negative_button_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Load", DialogButtonHandler(this, 4))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 5))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
            dialogType.contains("Unlock") -> {
                calibrationDialogBuilder.setCustomTitle(
                    layoutInflater.inflate(R.layout.dialog_calibration_unlock_layout, contentParent, false)
                )
                calibrationDialogBuilder.setView(messageView)
                calibrationDialogBuilder.setPositiveButton("Unlock", DialogButtonHandler(this, 6))
                calibrationDialogBuilder.setNegativeButton("Cancel", DialogButtonHandler(this, 7))
                calibrationDialogBuilder.setOnDismissListener(DismissListener())
            }
        }
        showDialogWindow(calibrationDialogBuilder)
    }

    @SuppressLint("SetTextI18n")
    private fun showDialogWindow(dialogBuilder: AlertDialog.Builder) {
        val dialog = dialogBuilder.create()
        dialog.show()
        val window = dialog.window
        val displayMetrics: DisplayMetrics = getResources().displayMetrics
        // Width: 85% of the screen width
        val newWidth = (displayMetrics.widthPixels * 0.85).toInt()
        window?.setLayout(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Height: the current height, capped at 70% of the screen height
        val maxHeight = (displayMetrics.heightPixels * 0.7).toInt()
        if (window != null) {
            val currentHeight = window.attributes.height
            window.setLayout(newWidth, if (currentHeight <= maxHeight) currentHeight else maxHeight)
        }
    }

    /**
     * Stopping first means this method leaves at most one input job and one battery job running.
     * Both run on Dispatchers.Default, so any view work they do must be posted to the main thread,
     * as appendTerminal and describeBatteryStatus do.
     */
    fun startInputPolling() {
        stopPolling()
        inputPollJob = coroutineScope.launch(block = InputPollingTask(this))
        batteryPollJob = coroutineScope.launch(block = BatteryPollingTask(this))
    }

    /**
     * Cancels only jobs that are still active; a job that has already finished keeps its
     * reference. Cancelling an active input job zeroes the face, option and system states, so
     * buttons still held are logged again as new presses after polling restarts. Because it also
     * hides the battery icon and clears the battery text, this method must run on the main thread.
     */
    fun stopPolling() {
        inputPollJob?.takeIf { it.isActive }?.let { job ->
            job.cancel()
            inputPollJob = null
            faceButtonState = 0
            optionButtonState = 0
            systemButtonState = 0
            Timber.d("Event loop stopped.")
        }
        batteryPollJob?.takeIf { it.isActive }?.let { job ->
            job.cancel()
            batteryPollJob = null
            Timber.d("Battery polling stopped.")
        }
        if (batteryIcon.visibility == View.VISIBLE) {
            batteryIcon.visibility = View.GONE
        }
        batteryStatus.text = ""
    }

    fun postUiUpdate() {
        runOnUiThread(MainTaskRunnable(this, 2))
    }

    @SuppressLint("SetTextI18n")
    fun startStickCentering() {
        leftAnalogStick.updateStick(0f, 0f)
        rightAnalogStick.updateStick(0f, 0f)
        leftStickPositionTextView.text = this@MainActivity.getString(R.string.initial_position)
        rightStickPositionTextView.text = this@MainActivity.getString(R.string.default_centered_position)
        // The block yields null when the session disappears, which falls through to the no-device branch
        usbDevice?.let { device ->
            appendTerminal(Color.WHITE, "Analog sticks centering triggered.")

            if (hasUsbPermission(device)) {
                // deviceReady works as the busy flag. When it is false, centering, range
                // calibration and device setup all refuse to start.
                if (deviceReady) {
                    try {
                        // openHidDevice only logs when it finds no HID interface or fails to open.
                        // If no session exists yet, the session check below is what reports the
                        // failure.
                        if (hidConnection == null) {
                            openHidDevice(device)
                        }
                        if (controllerSession != null) {
                            stopPolling()
                            Timber.d("Polling stopped for calibration.")
                            deviceReady = false
                            controllerSession?.let { session ->
                                Timber.tag("HID").d("Starting stick centering")
                                session.lifecycleScope.launch(session.exceptionHandler, block = StickCenteringTask(session))
                            }
                        } else {
                            Timber.d("Session is null, cannot start stick centering.")
                            appendTerminal(
                                Color.WHITE,
                                "There was an error initializing the calibration."
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e("Error while starting stick centering: ${e.message}")
                    }
                } else {
                    Timber.d("Centering calibration already in progress.")
                    appendTerminal(
                        Color.WHITE,
                        "Calibration already in progress."
                    )
                }
            } else {
                centeringPermissionPending = true
                requestUsbPermission(device)
                appendTerminal(Color.WHITE, "Requesting USB permission for the device.")
                appendTerminal(Color.WHITE, "Please grant the permission to proceed.")
            }
        } ?: run {
            connectionIndicator.text = this@MainActivity.getString(R.string.no_device_connected)
            appendTerminal(
                Color.WHITE,
                "No device connected."
            )
        }
    }

    @SuppressLint("SetTextI18n")
    fun startRangeCalibration() {
        leftAnalogStick.updateStick(0f, 0f)
        rightAnalogStick.updateStick(0f, 0f)
        leftStickPositionTextView.text = this@MainActivity.getString(R.string.initial_position)
        rightStickPositionTextView.text = this@MainActivity.getString(R.string.default_centered_position)
        // The block yields null when the session disappears, which falls through to the no-device branch
        usbDevice?.let { device ->
            appendTerminal(Color.WHITE, "Range adjustment triggered.")
            if (hasUsbPermission(device)) {
                if (deviceReady) {
                    try {
                        if (hidConnection == null) {
                            openHidDevice(device)
                        }
                        if (controllerSession != null) {
                            stopPolling()
                            Timber.d("Polling stopped for calibration.")
                            deviceReady = false
                            controllerSession?.let { session ->
                                session.lifecycleScope.launch(session.exceptionHandler, block = RangeCalibrationTask(session))
                            }
                        } else {
                            Timber.d("Session is null, cannot start range calibration.")
                            appendTerminal(
                                Color.WHITE,
                                "There was an error initializing the calibration."
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e("Error while starting range calibration: ${e.message}")
                    }
                } else {
                    Timber.d("Range calibration already in progress.")
                    appendTerminal(
                        Color.WHITE,
                        "Calibration already in progress."
                    )
                }
            } else {
                rangePermissionPending = true
                requestUsbPermission(device)
                appendTerminal(Color.WHITE, "Requesting USB permission for the device.")
                appendTerminal(Color.WHITE, "Please grant the permission to proceed.")
            }
        } ?: run {
            connectionIndicator.text = getString(R.string.no_device_connected)
            appendTerminal(
                Color.WHITE,
                "No device connected."
            )
        }
    }

    /**
     * Picks the first attached device whose vendor and product pair is in knownControllerIds, in
     * the order UsbManager lists them, so only one of two supported controllers is used. No match
     * calls disconnectDevice. A device without permission gets at most one request per newly found
     * device. A permitted device is named, reopened from scratch and polled, and the control
     * buttons are set by its type.
     */
    fun scanUsbDevices() {
        val deviceList = usbManager.deviceList.values
        val device = deviceList.firstOrNull { device ->
            knownControllerIds.any { (vendorId, productId) ->
                device.vendorId == vendorId && device.productId == productId
            }
        }
        // Only the scan that first finds a device asks for its permission. A rescan of the same
        // device does not, or the resume after a denied prompt would bring the prompt straight back.
        val askedBefore = device == usbDevice
        usbDevice = device
        if (device == null) {
            disconnectDevice()
            deviceType = "Unknown"
            return
        }
        // Without permission, the scan stops after the request. Opening the device and starting
        // polling happen only on a later scan that finds permission granted. The device setup
        // runs after that open, once the controller is free.
        if (!hasUsbPermission(device)) {
            if (!askedBefore) {
                statusPermissionPending = true
                requestUsbPermission(usbDevice!!)
            }
            return
        }
        val selectedDevice = usbDevice
        if (selectedDevice != null) {
            updateDeviceType(selectedDevice)
            try {
                connectionIndicator.text = when (deviceType) {
                    "DualSense Access Controller" -> "PS Access Controller"
                    "DualSense VR2 (Left)" -> "PS VR2 Left Controller"
                    "DualSense VR2 (Right)" -> "PS VR2 Right Controller"
                    else -> deviceType
                }
                connectionIndicator.setTextColor(applicationContext.getColor(R.color.selector_text_color))
                if (hasUsbPermission(selectedDevice)) {
                    // The existing connection is closed before openHidDevice, so every scan with
                    // permission reopens the device and rebinds the session to the new link.
                    val connection = hidConnection
                    if (connection != null) {
                        try {
                            connection.close()
                            hidConnection = null
                        } catch (e: Exception) {
                            Timber.e("Error closing USB device connection: ${e.message}")
                        }
                    }
                    openHidDevice(selectedDevice)
                    if (hidConnection != null) {
                        // The DualShock 4 status refresh runs before polling starts, because
                        // refreshDeviceStatus stops polling itself. startInputPolling then
                        // launches fresh jobs.
                        if (deviceType == "DualShock 4 First Revision" || deviceType == "DualShock 4 Second Revision") {
                            refreshDeviceStatus()
                        }
                        skipNextInterstitial = true
                        startInputPolling()
                    } else {
                        Timber.e("Failed to initialize USB device connection.")
                    }
                } else {
                    requestUsbPermission(selectedDevice)
                    appendTerminal(Color.WHITE, "Requesting USB permission for the device.")
                    appendTerminal(Color.WHITE, "Please grant the permission to proceed.")
                }
                leftAnalogStick.visibility = View.VISIBLE
                rightAnalogStick.visibility = View.VISIBLE
                leftStickPositionTextView.visibility = View.VISIBLE
                rightStickPositionTextView.visibility = View.VISIBLE
                // Save, Load and Restore, plus the hint arrow, are shown only for the DualSense
                // family. The unlock button is shown only for the Edge.
                val dualSenseVisibility =
                    if (deviceType == "DualSense Controller" || deviceType == "DualSense Edge Controller" || deviceType == "DualSense Access Controller" || deviceType == "DualSense VR2 (Left)" || deviceType == "DualSense VR2 (Right)") View.VISIBLE else View.GONE
                saveButton.visibility = dualSenseVisibility
                loadButton.visibility = dualSenseVisibility
                restoreButton.visibility = dualSenseVisibility
                // Of the seven known types, only the Edge shows the unlock button.
                unlockButton.visibility = if (deviceType == "DualSense Edge Controller") View.VISIBLE else View.GONE
                animatedArrow.visibility = dualSenseVisibility
                // The animation is loaded and started again here, because disconnectDevice clears
                // it and hiding the arrow does not stop it.
                if (dualSenseVisibility == View.VISIBLE) {
                    val animation =
                        AnimationUtils.loadAnimation(this@MainActivity, R.anim.arrow_animation)
                    animatedArrow.startAnimation(animation)
                } else {
                    animatedArrow.clearAnimation()
                }
            } catch (e: Exception) {
                Timber.e("Error updating device info: ${e.message}")
                connectionIndicator.setTextColor(applicationContext.getColor(R.color.selector_text_color))
                connectionIndicator.text = deviceType
            }
        } else {
            updateDeviceType(null)
            stopPolling()
            connectionIndicator.text = getString(R.string.no_device_connected)
            connectionIndicator.setTextColor(applicationContext.getColor(R.color.charging_text_color))
            leftAnalogStick.visibility = View.GONE
            rightAnalogStick.visibility = View.GONE
            leftStickPositionTextView.visibility = View.GONE
            rightStickPositionTextView.visibility = View.GONE
            terminalTextView.text = ""
            appendTerminal(Color.WHITE, "\nConnect your controller with a USB cable.")
        }
    }

    fun hasUsbPermission(device: UsbDevice): Boolean {
        return usbManager.hasPermission(device)
    }

    @SuppressLint("SetTextI18n")
    fun refreshDeviceStatus() {
        val device = usbDevice
        if (device != null) {
            Timber.tag("DEBUG").d("Refreshing device status")
            if (hasUsbPermission(device)) {
                if (deviceReady) {
                    try {
                        if (hidConnection == null) {
                            openHidDevice(device)
                        }
                        if (controllerSession != null) {
                            stopPolling()
                            Timber.d("Polling stopped for status refresh.")
                            if (controllerSession?.checkOriginality() == false) {
                                connectionIndicator.setTextColor(
                                    applicationContext.getColor(R.color.unselected_stick_color)
                                )
                                connectionIndicator.text =
                                    deviceType + getString(R.string.connection_status_suffix_connected)
                            }
                        } else {
                            Timber.d("Session is null, cannot refresh device status.")
                        }
                    } catch (e: Exception) {
                        Timber.e("Error while refreshing device status: ${e.message}")
                    }
                } else {
                    Timber.d("Calibration in progress, skipping status refresh.")
                }
            } else {
                statusPermissionPending = true
                requestUsbPermission(device)
                Timber.tag("DEBUG").d("Requesting USB permission for the device.")
            }
        } else {
            connectionIndicator.text = getString(R.string.no_device_connected)
            Timber.tag("DEBUG").d("No device connected.")
        }
    }

    /**
     * Builds an explicit broadcast to this package that carries the device, and usbReceiver's
     * filter includes its action. permissionRequested is set so the pause and stop caused by the
     * system prompt leave the connection alone. On Android 13 and later the PendingIntent is
     * mutable so the system can add the grant result. Android 14 accepts mutable PendingIntents
     * only for explicit intents, so setPackage must stay. Request code 0 makes every request share
     * one PendingIntent.
     */
    fun requestUsbPermission(device: UsbDevice) {
        val intent = Intent("com.alridex.driftguard.USB_PERMISSION").apply {
            setPackage("com.alridex.driftguard")
            putExtra("device", device)
        }
        permissionRequested = true
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        usbManager.requestPermission(device, pendingIntent)
    }

    /**
     * Opens the first interface whose class is HID. If there is none, it returns and keeps any
     * existing connection. An existing connection is closed first, and the session's type is set
     * to the string "null" until it is rebound. The first successful open creates the session with
     * the current deviceType, premium and permanent flags, and later opens give the same session
     * the new link. deviceType must therefore be set before this call, as scanUsbDevices does
     * through updateDeviceType.
     */
    fun openHidDevice(device: UsbDevice) {
        Timber.d("Opening HID device...")
        val hidInterface = (0 until device.interfaceCount)
            .map { device.getInterface(it) }
            .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_HID }
        if (hidInterface == null) {
            Timber.e("No HID interface found for the device.")
            return
        }
        if (hidConnection != null) {
            Timber.d("Closing previous HID connection...")
            hidConnection?.close()
            hidConnection = null
            if (controllerSession != null) {
                Timber.d("Previous HID connection closed for the session.")
            }
            controllerSession?.let {
                it.deviceType = "null"
                Timber.d("Session device type cleared.")
            }
        }
        try {
            // If the HidConnection constructor throws, the catch below logs the error.
            // hidConnection then stays null, because the old link was already cleared.
            val connection = HidConnection(this, device)
            hidConnection = connection
            val session = controllerSession
            if (session == null) {
                Timber.d("Creating a new session since it's null")
                controllerSession = ControllerDiagnostics(
                    this,
                    hidConnection!!,
                    terminalTextView,
                    scrollTerminal,
                    deviceType,
                    lifecycleScope,
                    this,
                    premiumUnlocked,
                    permanentCalibration
                )
            } else {
                session.hidDevice = connection
                Timber.d("Session connection updated.")
                controllerSession?.let {
                    it.deviceType = deviceType
                    Timber.d("Session device type updated.")
                }
            }

            // Append the device type to the terminal
            if (!calibrationFilePending) {
                // While a restore file is pending, both the backup and the device-type line are
                // skipped.
                when (deviceType) {
                    "DualSense Controller",
                    "DualSense Edge Controller",
                    "DualSense Access Controller",
                    "DualSense VR2 (Left)",
                    "DualSense VR2 (Right)" -> {
                        // deviceReady is false while the device info is queried, which blocks
                        // calibration and device setup from starting at the same time.
                        deviceReady = false
                        controllerSession?.backupDefaultCalibration(this)
                    }
                }
                appendTerminal(Color.WHITE, "Device type: $deviceType")
            }
        } catch (e: Exception) {
            Timber.e("Error opening HID device: ${e.localizedMessage}")
        }
    }

    /**
     * Reads an unsigned little-endian 16-bit word and scales it to millivolts with a multiply and
     * a 12-bit shift. Non-DualShock 4 types use offset 4 times 4566, so a raw 4000 gives 18264000
     * shr 12 = 4458 mV, shown as "4.458 V". The DualShock 4 uses offset 6 times 6400, so a raw
     * 3000 gives 4687 mV. Replies shorter than 8 bytes return "0.0V". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    fun parseBatteryVoltage(data: ByteArray): String {
        Timber.d("Parsing battery voltage: %s", data.joinToString(transform = HexByteFormatter(6)))

        if (data.size >= 8) {
            // Raw value is a little-endian 16-bit word at offset 4
            Timber.d(
                "Raw voltage word: %d",
                ByteBuffer.wrap(data, 4, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF
            )
            val batteryVoltage =
                ((ByteBuffer.wrap(data, 4, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF) * 4566) shr 12

            // DualShock 4 reports its voltage at offset 6 with a different scale
            val rawBatteryVoltageValue =
                if ((deviceType == "DualShock 4 First Revision") || (deviceType == "DualShock 4 Second Revision")) {
                    ((ByteBuffer.wrap(data, 6, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xFFFF) * 6400) shr 12
                } else {
                    batteryVoltage
                }
            Timber.d("Voltage in millivolts: $rawBatteryVoltageValue")
            val batteryVoltageValue = rawBatteryVoltageValue / 1000.0
            return String.format("%.3f V", batteryVoltageValue)
        }
        Timber.e("Invalid response from read: too short")
        return "0.0V"
    }

    /**
     * Drops the alpha byte and formats the color as six hex digits, so Color.WHITE (0xFFFFFFFF)
     * becomes #FFFFFF. The text is wrapped in a font tag and appended through runOnUiThread, which
     * runs at once on the main thread and posts from any other. So polling coroutines may call
     * this method directly.
     */
    fun appendTerminal(finalColor: Int, text: String) {
        try {
            val hexColor = String.format("#%06X", 0xFFFFFF and finalColor)
            // The text goes into HTML unescaped, so characters such as "<" or "&" in it are parsed
            // as markup. Each message ends with a line break, because Html.fromHtml turns "\n" into
            // a space.
            val htmlText = "<font color='$hexColor'>$text</font><br>"
            runOnUiThread {
                terminalTextView.append(Html.fromHtml(htmlText))
            }
        } catch (e: Exception) {
            Timber.e("Error updating terminal: ${e.message}")
            scrollTerminal.post(MainTaskRunnable(this, 0))
        }
    }

    companion object {
        @JvmStatic
        fun fadeIn(activity: MainActivity, view: View) {
            view.visibility = View.VISIBLE
            val fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            fadeInAnimator.duration = 300
            fadeInAnimator.start()
        }

        @JvmStatic
        fun fadeOut(activity: MainActivity, view: View) {
            val fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            fadeOutAnimator.duration = 300
            fadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
            fadeOutAnimator.start()
        }

        /**
         * Decodes one report's battery byte into a percentage, a range label and a charging
         * status. For known types it then reads a voltage feature report, writes HTML text and the
         * icon level on the UI thread, and returns a one-line summary. Both families need the
         * first byte to equal REPORT_ID and the report to reach their offset; a failed check
         * returns "Failed to read battery status" without touching the views. The feature-report
         * calls block the caller, so it belongs on the polling side.
         */
        fun describeBatteryStatus(activity: MainActivity, report: ByteArray): String {
            var batteryLevelValue = 100
            Timber.d("Battery report: %s", report.joinToString(transform = HexByteFormatter(3)))

            if (report.isEmpty()) {
                Timber.e("Report is empty")
                return "Failed to read battery status"
            }

            val reportId = report[0].toInt()
            val isDs4 =
                activity.deviceType == "DualShock 4 First Revision" || activity.deviceType == "DualShock 4 Second Revision"
            val offset = if (!isDs4) {
                if (reportId != activity.REPORT_ID) {
                    Timber.e("Unexpected Report ID: %d", reportId)
                    return "Failed to read battery status"
                }
                activity.batteryReportOffset
            } else {
                if (reportId != activity.REPORT_ID) {
                    Timber.e("Unexpected Report ID: %d", reportId)
                    return "Failed to read battery status"
                }
                activity.batteryReportOffsetDs4
            }

            Timber.d("Using offset: %d", offset)

            // Protect against ArrayIndexOutOfBoundsException
            if (report.size <= offset) {
                Timber.e("Report data is too short")
                return "Failed to read battery status"
            }

            val batteryData = report[offset].toInt() and 0xFF
            Timber.d("Raw battery data: %d", batteryData)

            // Low nibble: capacity level, high nibble: charging status
            val chargeLevel = activity.chargeLevelMask and batteryData
            val chargeStatus = (batteryData and activity.chargeStatusMask) shr activity.chargeStatusShift
            Timber.d("Charge level: %d", chargeLevel)

            // Non-DualShock 4 types count eighths: level 5 gives 5 * 100 / 8 = 62, level 8 and
            // above stay at 100, and 0 gives 0. The DualShock 4 counts tenths: level 5 gives 50,
            // while 10 and above stay at 100.
            if (!isDs4) {
                if (chargeLevel > 0) {
                    if (chargeLevel < 8) {
                        batteryLevelValue = (chargeLevel * 100 / 8).coerceAtMost(100)
                    }
                } else {
                    batteryLevelValue = 0
                }
            } else if (chargeLevel > 0) {
                if (chargeLevel < 10) {
                    batteryLevelValue = chargeLevel * 10
                }
            } else {
                batteryLevelValue = 0
            }

            val levelRanges = mapOf(
                0 to "0-9%", 1 to "10-19%", 2 to "20-29%", 3 to "30-39%", 4 to "40-49%",
                5 to "50-59%", 6 to "60-69%", 7 to "70-79%", 8 to "80-89%", 9 to "90-99%", 10 to "100%"
            )
            // The label is looked up by the raw level, not by the percentage. Any level above the
            // family's limit, 8 or 10 for names containing "DualShock 4", uses index 10, "100%".
            val levelIndex =
                if (if (activity.deviceType.contains("DualShock 4")) chargeLevel <= 10 else chargeLevel <= 8) chargeLevel else 10
            val batteryLevelPercentage =
                levelRanges[levelIndex] ?: "Unknown(0x${chargeLevel.toString(16)})"

            var chargingStatus = when (chargeStatus) {
                0x0 -> "Discharging"
                0x1 -> "Charging"
                0x2 -> "Not Charging (full)"
                0xA -> "Not Charging (voltage or temperature out of range)"
                0xB -> "Not Charging (temperature error)"
                0xF -> "Charging Error"
                else -> "Unknown"
            }
            // Two overrides follow the table. Status 2 at level 8 or below is reported as
            // Charging, and status 1 at level 10 or above as Full. For example, byte 0x1B on a
            // DualShock 4 gives level 11 and status 1, which means "Full", a percentage of 100 and
            // the label "100%".
            if (chargeLevel <= 8 && chargeStatus == 0x2) {
                chargingStatus = "Charging"
            } else if (chargeLevel >= 10 && chargeStatus == 0x1) {
                chargingStatus = "Full"
            }

            val hexColor = "#FFFFFF"
            val batteryCapacityHtml = "<font color='$hexColor'>$batteryLevelPercentage</font>"
            var statusHtml = "Battery Capacity: $batteryCapacityHtml"

            // For the DualSense family, a feature report is sent and then read back for the
            // voltage. Only the DualSense and the Edge add the voltage to the text, while the
            // Access and VR2 controllers keep the capacity alone. A null or empty read leaves the
            // capacity-only text.
            if (activity.deviceType == "DualSense Controller"
                || activity.deviceType == "DualSense Edge Controller"
                || activity.deviceType == "DualSense Access Controller"
                || activity.deviceType == "DualSense VR2 (Left)"
                || activity.deviceType == "DualSense VR2 (Right)"
            ) {
                Timber.d("Attempting DualSense voltage feature report read...")
                activity.hidConnection?.sendFeatureReport(byteArrayOf(0x02, 0x06), 0x80, 2)
                val bytesReadDS = activity.hidConnection?.getFeatureReport(0x81, 63)

                if (bytesReadDS != null && bytesReadDS.isNotEmpty()) {
                    Timber.d("DualSense feature report: %s", bytesReadDS.joinToString(transform = HexByteFormatter(4)))
                    val batteryVoltage = activity.parseBatteryVoltage(bytesReadDS)
                    val batteryVoltageDSHtml = "<font color='$hexColor'>$batteryVoltage</font>"
                    Timber.i("Battery Voltage: $batteryVoltage")

                    statusHtml = when (activity.deviceType) {
                        "DualSense Controller", "DualSense Edge Controller" ->
                            "Battery Capacity: $batteryCapacityHtml &nbsp;&nbsp;&nbsp; Voltage: $batteryVoltageDSHtml"

                        "DualSense Access Controller", "DualSense VR2 (Left)", "DualSense VR2 (Right)" ->
                            statusHtml

                        else ->
                            "Battery Capacity: $batteryCapacityHtml &nbsp;&nbsp;&nbsp; Voltage: $batteryVoltageDSHtml"
                    }
                } else {
                    Timber.e("Failed to read DualSense feature report")
                }
            } else if (activity.deviceType == "DualShock 4 First Revision" || activity.deviceType == "DualShock 4 Second Revision") {
                Timber.d("Attempting DS4 feature report read...")
                // The DualShock 4 path uses its own report IDs and sizes. When the read succeeds,
                // it always shows the voltage, under the label "Battery Voltage".
                activity.hidConnection?.sendFeatureReport(byteArrayOf(0x02, 0x01), 0xA0, 2)
                val bytesReadDS4 = activity.hidConnection?.getFeatureReport(0xA4, 0x40)

                if (bytesReadDS4 != null && bytesReadDS4.isNotEmpty()) {
                    Timber.d("DS4 feature report: %s", bytesReadDS4.joinToString(transform = HexByteFormatter(5)))
                    val batteryVoltage = activity.parseBatteryVoltage(bytesReadDS4)
                    val batteryVoltageDS4Html = "<font color='$hexColor'>$batteryVoltage</font>"
                    Timber.i("Battery Voltage: $batteryVoltage")

                    statusHtml =
                        "Battery Capacity: $batteryCapacityHtml &nbsp;&nbsp;&nbsp; Battery Voltage: $batteryVoltageDS4Html"
                } else {
                    Timber.e("Failed to read DS4-specific feature report")
                }
            }

            // The level is copied into a val for the UI lambda. setImageLevel receives it as the
            // drawable level, which is 0 to 100 here.
            val batteryLevel = batteryLevelValue
            activity.runOnUiThread {
                activity.batteryStatus.text = Html.fromHtml(statusHtml, Html.FROM_HTML_MODE_LEGACY)
                activity.batteryIcon.visibility = View.VISIBLE
                activity.batteryIcon.setImageLevel(batteryLevel)
            }

            // Return a summary of the battery status
            return "Battery Status: $chargingStatus, Battery Capacity: $batteryLevel%"
        }

        /**
         * The low nibble of the state is a direction code, and each call owns one code and one bit
         * of dpadState. A direction is logged once when it first appears, and its bit is cleared
         * on any other code, so diagonals and codes other than 0, 2, 4 and 6 clear all four bits.
         * For example, code 2 sets bit 5 (0x20) and logs Dpad Right, and a following report with
         * code 2 logs nothing.
         */
        fun updateDpadButton(
            state: Int,
            activity: MainActivity,
            dirToButton: Int,
            bitPos: Int,
            logText: String,
        ) {
            val dir = state and 0x0F
            val flag: Int = 1 shl bitPos
            if (dir == dirToButton && (activity.dpadState and flag) == 0) {
                activity.appendTerminal(
                    Color.WHITE,
                    "Button: $logText"
                )
            }
            activity.dpadState =
                if (dir == dirToButton) activity.dpadState or flag else activity.dpadState and flag.inv()
        }

        /**
         * Handles button press logging for standard action buttons (e.g., Cross, Circle)
         */
        fun updateFaceButton(
            state: Int,
            activity: MainActivity,
            mask: Int,
            bitPos: Int,
            logText: String,
        ) {
            // Each mask is one high-nibble bit, so the d-pad in the low nibble does not hide a
            // press. For example, states 0x28 and 0x20 both count as Cross (mask 32).
            val isPressed = (state and mask) == mask
            val wasPressed = (activity.faceButtonState and mask) == mask

            // The glow flag is set on the press and cleared on the release, but only a press is
            // logged. wasPressed reads faceButtonState, which handleFaceButtons replaces only
            // after all eight updates, so each check compares against the previous report.
            if (isPressed && !wasPressed) {
                // Update button states for OpenGL rendering
                if (bitPos <= 4) {
                    val v = activity.glRenderer.glowSettings
                    when (bitPos) {
                        1 -> v.aGlow = 1
                        2 -> v.bGlow = 1
                        3 -> v.yGlow = 1
                        4 -> v.xGlow = 1
                    }
                }
                activity.appendTerminal(Color.WHITE, "Button: $logText")
            } else if (!isPressed && wasPressed) {
                // Button was released, reset its state for OpenGL rendering
                if (bitPos <= 4) {
                    val v = activity.glRenderer.glowSettings
                    when (bitPos) {
                        1 -> v.aGlow = 0
                        2 -> v.bGlow = 0
                        3 -> v.yGlow = 0
                        4 -> v.xGlow = 0
                    }
                }
            }
        }

        /**
         * Handles button press logging for option buttons (e.g., Start, Select)
         */
        fun updateOptionButton(
            state: Int,
            activity: MainActivity,
            mask: Int,
            logText: String,
        ) {
            // Only the press is logged; there is no glow or release handling. handleOptionButtons
            // writes optionButtonState after all eight checks.
            val isPressed = (state and mask) == mask
            val wasPressed = (activity.optionButtonState and mask) == mask

            if (isPressed && !wasPressed) {
                activity.appendTerminal(
                    Color.WHITE,
                    "Button: $logText"
                )
            }
        }

        fun updateSystemButton(
            state: Int,
            activity: MainActivity,
            mask: Int,
            logText: String,
        ) {
            // Same press-only rule as the option buttons. handleSystemButtons stores the state
            // after its checks.
            val isPressed = (state and mask) == mask
            val wasPressed = (activity.systemButtonState and mask) == mask

            if (isPressed && !wasPressed) {
                activity.appendTerminal(
                    Color.WHITE,
                    "Button: $logText"
                )
            }
        }

        /**
         * Converts the raw axis bytes of an input report into normalized stick and trigger values.
         */
        fun normalizedAxes(activity: MainActivity, report: ArrayList<*>): List<Float> {
            // Stick elements 1 to 4 map to -1..1, and triggers map to 0..1. Triggers come from
            // elements 5 and 6 for the DualSense family and 8 and 9 for the DualShock 4, and stay
            // 0 for any other type. Every element read must be a Number, and the list must reach
            // the type's trigger indices, or this throws.
            val leftX = normalizeAxis((report[1] as Number).toInt(), -1f)
            val leftY = normalizeAxis((report[2] as Number).toInt(), -1f)
            val rightX = normalizeAxis((report[3] as Number).toInt(), -1f)
            val rightY = normalizeAxis((report[4] as Number).toInt(), -1f)
            var leftTrigger = 0f
            var rightTrigger = 0f

            when (activity.deviceType) {
                "DualSense Controller", "DualSense Edge Controller", "DualSense Access Controller", "DualSense VR2 (Left)", "DualSense VR2 (Right)" -> {
                    leftTrigger = normalizeAxis((report[5] as Number).toInt(), 0f)
                    rightTrigger = normalizeAxis((report[6] as Number).toInt(), 0f)
                }

                "DualShock 4 First Revision", "DualShock 4 Second Revision" -> {
                    leftTrigger = normalizeAxis((report[8] as Number).toInt(), 0f)
                    rightTrigger = normalizeAxis((report[9] as Number).toInt(), 0f)
                }
            }

            return listOf(leftX, leftY, rightX, rightY, leftTrigger, rightTrigger)
        }

        // Maps a raw 0..255 axis value onto the range min..1
        fun normalizeAxis(value: Int, min: Float): Float {
            // With min -1, a raw 0 gives -1, 255 gives 1, and 128 gives 2 * 128 / 255 - 1, about
            // 0.004, so a raw center lands just off zero. With min 0, the result is value / 255.
            return (1f - min) * value / 255 + min
        }

        /**
         * Face masks 16, 32, 64 and 128 are Square, Cross, Circle and Triangle, with glow slots 4,
         * 1, 2 and 3. D-pad codes 0, 2, 4 and 6 are Up, Right, Down and Left, on dpadState bits 7,
         * 5, 8 and 6. The new state is stored last, so each update compares against the previous
         * report.
         */
        fun handleFaceButtons(activity: MainActivity, state: Int) {
            updateFaceButton(state, activity, 32, 1, "Cross")
            updateFaceButton(state, activity, 64, 2, "Circle")
            updateFaceButton(state, activity, 128, 3, "Triangle")
            updateFaceButton(state, activity, 16, 4, "Square")
            updateDpadButton(state, activity, 2, 5, "Dpad Right")
            updateDpadButton(state, activity, 6, 6, "Dpad Left")
            updateDpadButton(state, activity, 0, 7, "Dpad Up")
            updateDpadButton(state, activity, 4, 8, "Dpad Down")

            activity.faceButtonState = state
        }

        fun handleOptionButtons(activity: MainActivity, state: Int) {
            // Masks 1, 2, 4 and 8 are L1, R1, L2 and R2. Masks 16 and 32 are Select and Start, and
            // 64 and 128 are L3 and R3. Every bit of the byte is used.
            updateOptionButton(state, activity, 32, "Start")
            updateOptionButton(state, activity, 16, "Select")
            updateOptionButton(state, activity, 1, "L1")
            updateOptionButton(state, activity, 2, "R1")
            updateOptionButton(state, activity, 4, "L2")
            updateOptionButton(state, activity, 8, "R2")
            updateOptionButton(state, activity, 64, "L3")
            updateOptionButton(state, activity, 128, "R3")

            activity.optionButtonState = state
        }

        fun handleSystemButtons(activity: MainActivity, state: Int) {
            // Home and Touchpad are checked for every type. Mic is checked only for the DualSense
            // and the Edge, and the four extra bits only for the Edge. Bits of other types are
            // stored but never logged.
            updateSystemButton(state, activity, 1, "Home")
            updateSystemButton(state, activity, 2, "Touchpad")

            if (activity.deviceType == "DualSense Controller" || activity.deviceType == "DualSense Edge Controller") {
                updateSystemButton(state, activity, 4, "Mic")
            }
            if (activity.deviceType == "DualSense Edge Controller") {
                updateSystemButton(state, activity, 16, "Fn L")
                updateSystemButton(state, activity, 32, "Fn R")
                updateSystemButton(state, activity, 64, "Shoulder L")
                updateSystemButton(state, activity, 128, "Shoulder R")
            }

            activity.systemButtonState = state
        }

        @JvmStatic
        fun handleDeviceAttached(activity: MainActivity) {
            // The block yields null when the session disappears, which falls through to the no-device branch
            activity.usbDevice?.let { device ->
                Timber.tag("DEBUG").d("Device attached: ${device.vendorId}:${device.productId}")
                if (activity.hasUsbPermission(device)) {
                    // The scan of the resume that follows the prompt opens the device, and opening a
                    // DualSense starts its factory-calibration backup, which clears deviceReady.
                    // Until the device is open and free, the setup stays pending.
                    if (activity.deviceReady && activity.hidConnection != null) {
                        try {
                            if (activity.controllerSession != null) {
                                activity.stopPolling()
                                Timber.d("Polling stopped for dispatch.")
                                // Marks the controller busy and records that device setup was started,
                                // so the calibration entry points refuse to start while it runs.
                                activity.deviceReady = false
                                activity.deviceSetupStarted = true
                                activity.controllerSession?.startDeviceSetup()
                            } else {
                                Timber.d("Session is null, cannot start dispatch polling.")
                            }
                        } catch (e: Exception) {
                            Timber.e("Error while starting dispatch polling: ${e.message}")
                        }
                    } else {
                        // The setup stays pending and runs once the busy flag is released.
                        activity.statusPermissionPending = true
                        Timber.d("Calibration already in progress.")
                    }
                } else {
                    // A missing permission here is recorded as a pending status request, not as a
                    // device setup.
                    activity.statusPermissionPending = true
                    activity.requestUsbPermission(device)
                    Timber.tag("DEBUG").d("Requesting USB permission for the device.")
                }
            } ?: run {
                activity.connectionIndicator.text = activity.getString(R.string.no_device_connected)
                Timber.tag("DEBUG").d("No device connected.")
            }
        }
    }
}

/**
 * The input string is the suggested file name, as in the base CreateDocument. This subclass only
 * sets the intent's MIME type to application/json, so the picker creates a JSON document.
 */
class CreateJsonDocument : ActivityResultContracts.CreateDocument() {
    override fun createIntent(context: Context, input: String): Intent =
        super.createIntent(context, input).setType("application/json")
}
