/*
 * Hosts the game page in a full-screen WebView and links it to native Google sign-in, AdMob
 * rewarded and interstitial ads, and purchases through PurchaseHandler. Page scripts reach the
 * activity through the object registered as "Android", and the activity replies by evaluating
 * window.android* callbacks in the page. Sign-in runs through onLoginClick, onActivityResult,
 * handleSignInResult and onLogin, which hands the ID token to the page;
 * onLoginCompleteGameIdTokenSet then stores the game token and starts the purchase queries. Ads
 * load only after initAdmobAds records consent, and each used or failed ad is cleared and reloaded
 * so a later show call can find a fresh one.
 */
package com.jaldario.battledudesio

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    val TAG = MainActivity::class.qualifiedName
    lateinit var webView: WebView
    /**
     * Request code that onActivityResult matches to pick the sign-in result out from other
     * activity results.
     */
    private val RC_SIGN_IN = 9001
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    var purchaseHandler: PurchaseHandler? = null
    /**
     * Set by initAdmobAds; while it is false, every ad request asks for non-personalized ads.
     */
    private var mHasConsentedToAds = false;
    /**
     * Non-null only between a successful load and the ad's use or failure; onShowRewardedAd checks
     * it to choose between showing the ad and reporting that it is not ready.
     */
    var mRewardedAd : RewardedAd? = null
    var mInterstitialAd: InterstitialAd? = null

    /** Null until onLoginCompleteGameIdTokenSet has run. */
    var gameIdToken : String? = null

    val allowedUrls = arrayOf("192.168.0.100", "game.example", "api.game.example")
    @SuppressLint("NewApi", "JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The check only shows a warning toast; the page still loads while offline.
        val connection = DetectConnection()
        if(!connection.checkInternetConnection(this)) {
            Log.d(TAG, "No internet connection")
            Toast.makeText(this.applicationContext, "ERROR: No Internet!",
                Toast.LENGTH_LONG).show()
        }

        // webview
        webView = findViewById(R.id.webView)
        // The page drives the native bridge from script, so JavaScript must be enabled, and DOM
        // storage lets the page keep its local data.
        webView.settings.setDomStorageEnabled(true)
        webView.settings.javaScriptEnabled = true
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.settings.setSupportZoom(false);
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the URL itself; returning true cancels the
            // in-app load after the URL is handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(!connection.checkInternetConnection(this@MainActivity)) {
                    Log.d(TAG, "No internet connection")
                    Toast.makeText(applicationContext, "ERROR: No Internet!",
                        Toast.LENGTH_LONG).show()
                }
                val uri = Uri.parse(url)
                if (allowedUrls.contains(uri.host)) {
                    // This is my web site, so do not override; let my WebView load the page
                    Log.d(TAG,"App url, load internally");
                    return false
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (view != null) {
                        try {
                            view.context.startActivity(intent)
                            Log.d(TAG, "Non-app url, load externally");
                        } catch (e: ActivityNotFoundException) {
                            // If no app can handle the URL, the failure is only logged and true is
                            // still returned, so the link does nothing.
                            Log.d(TAG, "No app can open $url")
                        }
                    }
                    return true
                }
            }
            // Runs after every finished page load, so the loading image fades each time and a new
            // PurchaseHandler replaces the previous one on each navigation.
            override fun onPageFinished(view: WebView?, url: String?) {
                findViewById<ImageView>(R.id.loadingScreen).animate().alpha(0f)
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie()
                CookieManager.getInstance().flush();
                purchaseHandler = PurchaseHandler(this@MainActivity);
            }

        }
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Exposes WebsiteInterface to page scripts as window.Android; it is added before loadUrl
        // so the first page already sees it.
        webView.addJavascriptInterface(WebsiteInterface(this), "Android")
        webView.loadUrl(getString(R.string.app_website));


        //google login setup
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()
        // The ID token requested with the server client ID is what onLogin later passes to the
        // page; without requestIdToken, account.idToken would be null and the page would get an
        // error.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Initialization only logs its status; ads are first loaded when the page calls
        // initAdmobAds.
        MobileAds.initialize(this) { initializationStatus ->
            Log.d(TAG, "Admob Ads init: " + initializationStatus + ".")
        }

    }

    //  admob ads
    public fun initAdmobAds(consented : Boolean) {
        // Set before the loads below, because each ad request reads it to decide on the
        // non-personalized flag.
        mHasConsentedToAds = consented;

        Log.d(TAG, "Admob Ads init: user consent status: " + consented + ".");
        loadInterstitialAd();
        loadRewardedAd();
    }

    fun loadRewardedAd() {
        val extras = Bundle()
        // The "npa" extra set to "1" asks AdMob for non-personalized ads when consent is absent.
        if (!mHasConsentedToAds) {
            extras.putString("npa", "1")
        }
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

        // Loading is asynchronous, so mRewardedAd keeps its previous value until one of these
        // callbacks sets it.
        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_id), adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, "Admob reward ad failed to load: ${adError.message} Code: ${adError.getCode()}")
                    mRewardedAd = null
                }
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d(TAG, "Rewarded Ad was loaded.")
                    mRewardedAd = rewardedAd
                    mRewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Rewarded Ad was shown.")
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Rewarded Ad failed to show.")
                            mRewardedAd = null
                            loadRewardedAd()
                            // JSONObject.quote wraps the SDK message in a quoted and escaped
                            // string literal, so quotes inside it cannot break the script.
                            webView.evaluateJavascript("window.androidAdmobRewardedAdError(" + JSONObject.quote(adError.message) + ")", null)
                        }
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Reward Ad was dismissed.")
                            // Closed before the reward: the used ad is still held, so replace it.
                            if (mRewardedAd === rewardedAd) {
                                mRewardedAd = null
                                loadRewardedAd()
                            }
                            // The page gets the dismissed callback whether or not a reward was
                            // earned.
                            webView.evaluateJavascript("window.androidAdmobRewardedAdDismissed()", null)
                        }
                    }
                }
            })
    }

    fun onShowRewardedAd() {
        if (mRewardedAd != null) {
            // The reward lambda clears and reloads the ad, so the identity check on dismissal sees
            // a different or null ad and does not load a second time.
            mRewardedAd?.show(this) { rewardItem ->
                Log.d(TAG, "User earned the reward.")
                webView.evaluateJavascript("window.androidAdmobRewardedAdSuccess()", null)
                mRewardedAd = null
                loadRewardedAd()
            }
        } else {
            // With no ad held, the page gets an error and a load starts, so a later call may find
            // an ad.
            webView.evaluateJavascript("window.androidAdmobRewardedAdError('Reward ad wasn\\'t ready yet')", null)
            loadRewardedAd();
        }
    }
    // Interstitial
    fun loadInterstitialAd() {
        val extras = Bundle()
        if (!mHasConsentedToAds) {
            extras.putString("npa", "1")
        }
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, "Admob interstitial ad failed to load: ${adError.message} Code: ${adError.getCode()}")
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                            webView.evaluateJavascript("window.androidAdmobInterstitialFinished()", null)
                            mInterstitialAd = null
                            loadInterstitialAd();
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                            webView.evaluateJavascript("window.androidAdmobInterstitialFinished()", null)
                            mInterstitialAd = null
                            loadInterstitialAd();
                        }
                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                            // Cleared as soon as the ad shows, so a second show call during
                            // display reports not ready instead of reusing it; the reload follows
                            // on dismissal or on a failure to show.
                            mInterstitialAd = null
                        }
                    }
                }
            })
    }

    /**
     * The page always receives androidAdmobInterstitialFinished: on dismissal, on a failure to
     * show, or at once when no ad is ready, so it can resume the game in every case.
     */
    fun onShowInterstitialAd() {
        if (mInterstitialAd != null) {
            Log.d(TAG, "Ad showing interstitial.")
            mInterstitialAd?.show(this);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.")
            webView.evaluateJavascript("window.androidAdmobInterstitialFinished()", null)
            loadInterstitialAd();
        }
    }

    fun onBuyGemsClick(itemSku : String) {
        // Does nothing while purchaseHandler is null, which is the case until the first page
        // finishes loading.
        purchaseHandler?.launchPurchaseFlow(itemSku);
    }

    fun runJavascriptOnUiThread(script: String) {
        // evaluateJavascript must run on the WebView's UI thread, so callers on other threads,
        // such as JavaScript interface methods, post the script through here.
        webView.post{
            webView.evaluateJavascript(script, null)
        }
    }

    private fun onLogin(account: GoogleSignInAccount?) {
        // A null account is only logged, and the page is not told about it.
        if (account != null) {
            if (account.idToken != null) {
                webView.evaluateJavascript("window.androidLoginStart('" + account.idToken + "')", null)
            } else {
                webView.evaluateJavascript("if (window.androidLoginError) window.androidLoginError('Android: Google ID token not found')", null)
            }
        } else {
            Log.d(TAG, "signInResult:nullAccount");
        }
    }

    public fun onLoginCompleteGameIdTokenSet(gameIdToken: String) {
        this.gameIdToken = gameIdToken;
        // Purchase queries start only after the page reports login complete; if no PurchaseHandler
        // exists yet, nothing is queried.
        purchaseHandler?.queryPurchases();
        purchaseHandler?.queryAvailableItems();
    }

    public fun onLoginClick() {
        // Signing out first makes the account chooser appear on each login instead of silently
        // reusing the last account.
        mGoogleSignInClient.signOut();
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that path
            // calls onLogin(null).
            val account = completedTask.getResult(ApiException::class.java)
            onLogin(account);
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode);
            Log.w(TAG, e.toString());
            onLogin(null);
        }
    }

    private fun setImmersiveWindow() {
        // Sticky immersive mode hides both the status bar and the navigation bar; a swipe brings
        // them back only for a short time.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on every focus gain, because dialogs or full-screen ads taking focus can bring
        // the system bars back.
        if (hasFocus)
            setImmersiveWindow()
    }

    override fun onBackPressed() {
        // Back first steps through the WebView's history; only when there is none left are cookies
        // flushed and the activity closed.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            CookieManager.getInstance().flush();
            super.onBackPressed()
        }
    }

    override fun onPause() {
        webView.onPause();
        // Persists cookies before the activity leaves the foreground, after the WebView is paused.
        CookieManager.getInstance().flush();
        super.onPause()
    }

    override fun onResume() {
        webView.onResume();
        // Forwards the resume event to purchaseHandler when one exists.
        purchaseHandler?.onResume();
        super.onResume()
    }

    override fun onDestroy() {
        CookieManager.getInstance().flush();
        // Child views are removed before destroy, and webView must not be used after this.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy()
    }
}
