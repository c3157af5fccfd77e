// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which fetches
// ads from Google's servers. It keeps the calls the app makes. The ad view shows nothing: no ad
// is served here, so each request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL, on the main
// thread, later, as from the real SDK.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener = object : AdListener() {}
    var adSize: AdSize? = null

    /**
     * No ad size or ad unit id is required here; the SDK's loadAd throws when either is unset.
     */
    fun loadAd(request: AdRequest) {
        val listener = adListener
        Handler(Looper.getMainLooper()).post {
            listener.onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.", "com.google.android.gms.ads"))
        }
    }

    fun pause() {
    }

    fun resume() {
    }
}

abstract class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(adError: LoadAdError) {
    }
}

class LoadAdError(val code: Int, val message: String, val domain: String)

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
