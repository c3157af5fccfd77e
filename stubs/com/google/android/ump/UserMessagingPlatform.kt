// Stand-in for Google's User Messaging Platform (com.google.android.ump), which asks Google's
// servers whether a consent form must be shown. It keeps the calls the app makes and answers that
// consent is not required: an update stores that status (kept in the app's private storage as the
// real library keeps its own), after which ads may be requested; no form is ever shown. Callbacks
// arrive on the main thread, later, as from the real library.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = StandInConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        // Consent is never required here, so there is no form to show.
        Handler(Looper.getMainLooper()).post { listener.onConsentFormDismissed(null) }
    }
}

interface ConsentInformation {
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )

    fun getConsentStatus(): Int

    fun canRequestAds(): Boolean

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var underAge = false
        fun setTagForUnderAgeOfConsent(underAge: Boolean): Builder = apply { this.underAge = underAge }
        fun build(): ConsentRequestParameters = ConsentRequestParameters(underAge)
    }
}

private class StandInConsentInformation(context: Context) : ConsentInformation {
    private val store = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    /**
     * The params are ignored, so the under-age tag changes nothing, and onFailure is never called;
     * the real library weighs the tag and reports failed requests through onFailure.
     */
    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
    ) {
        store.edit().putInt("consent_status", ConsentInformation.ConsentStatus.NOT_REQUIRED).apply()
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }

    override fun getConsentStatus(): Int = store.getInt("consent_status", ConsentInformation.ConsentStatus.UNKNOWN)

    override fun canRequestAds(): Boolean =
        getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
            getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
}
