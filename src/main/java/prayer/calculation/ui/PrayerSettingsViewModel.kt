/*
 * Stores the user's prayer-calculation choices and maps each calculation method to a display name
 * and icon. Each setter casts settingsRepository.prefs to CalculationPrefs and writes the enum's
 * name under its own key with apply(). It then emits Unit on settingsChanged so subscribers can
 * recompute times from the new value. The selection dialog reads the current method from
 * settingsRepository and builds its rows from the name table. A tap goes through
 * setCalculationMethod, so it takes the same store-then-notify path. Both collaborators are
 * fetched from Koin when the view model is constructed.
 */
package prayer.calculation.ui

import android.app.Application
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import app.model.CalculationMethod
import app.model.HighLatMethod
import app.model.IshaMethod
import app.model.MaghribMethod
import app.model.MidnightMethod
import app.preferences.AppPreferences
import app.prayer2.CalculationSettings
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.CalculationPrefs

/**
 * Both dependencies are pulled from Koin in the property initializers, so they must be registered
 * before the first instance is created.
 */
class PrayerSettingsViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {
    @JvmField
    val settingsRepository: CalculationSettings = get<CalculationSettings>()

    /**
     * Despite its name, this holds AppPreferences, and here it is read only for the accent
     * colours.
     */
    private val calculator = get<AppPreferences>()

    /**
     * The accent colour's fourth shade, the screens' highlight; recomputed on each read.
     */
    val asrTime: Int
        get() = calculator.colors[3]

    /**
     * A null method fails at the non-null assertion before anything is written or signalled.
     * Otherwise its name is stored under "calc_method".
     */
    fun setCalculationMethod(method: CalculationMethod?) {
        (settingsRepository.prefs as CalculationPrefs).preferences
            .edit()
            .putString("calc_method", method!!.name)
            .apply()

        // apply() updates the in-memory preferences at once and writes to disk later, so
        // subscribers reacting to this signal already read the new value.
        settingsRepository.settingsChanged.onNext(Unit)
    }

    /**
     * Same store-then-notify pattern, with the Isha choice under "isha_method_custom".
     */
    fun setIshaMethod(method: IshaMethod?) {
        (settingsRepository.prefs as CalculationPrefs).preferences
            .edit()
            .putString("isha_method_custom", method!!.name)
            .apply()

        settingsRepository.settingsChanged.onNext(Unit)
    }

    /**
     * Same pattern, with the Maghrib choice under "maghrib_method_custom".
     */
    fun setMaghribMethod(method: MaghribMethod?) {
        (settingsRepository.prefs as CalculationPrefs).preferences
            .edit()
            .putString("maghrib_method_custom", method!!.name)
            .apply()

        settingsRepository.settingsChanged.onNext(Unit)
    }

    /**
     * Same pattern, with the high-latitude rule under "high_lat_adj_method".
     */
    fun setHighLatitudeAdjustment(method: HighLatMethod?) {
        (settingsRepository.prefs as CalculationPrefs).preferences
            .edit()
            .putString("high_lat_adj_method", method!!.name)
            .apply()

        settingsRepository.settingsChanged.onNext(Unit)
    }

    /**
     * Same pattern, with the midnight rule under "midnight_time_method".
     */
    fun setMidnightMethod(method: MidnightMethod?) {
        (settingsRepository.prefs as CalculationPrefs).preferences
            .edit()
            .putString("midnight_time_method", method!!.name)
            .apply()

        settingsRepository.settingsChanged.onNext(Unit)
    }

    /**
     * The method-choice dialog (onboarding): one row per method with the stored one checked. The
     * chosen method is stored, then handed back as its name and icon.
     */
    fun showCalculationMethodSelectionDialog(context: Context, onMethodChosen: (String, Int) -> Unit) {
        // Row order follows the enum's declaration order, so a row index maps straight back to a
        // CalculationMethod.
        val methods = CalculationMethod.entries
        val names = methods.map { getCalculationMethodName(context, it) }.toTypedArray()
        // The checked row is the stored method's index. If indexOf returns -1, no row starts
        // checked.
        AlertDialog.Builder(context)
            .setTitle(R.string.calculation_method)
            .setSingleChoiceItems(names, methods.indexOf(settingsRepository.getCalculationMethod())) { dialog, which ->
                setCalculationMethod(methods[which])
                // The name and icon both come from the tapped index, so the callback gets the same
                // method that was just stored.
                onMethodChosen(names[which], getCalculationMethodIcon(methods[which]))
                // Dismissing after the callback closes the dialog on the first tap, so there is no
                // confirm button.
                dialog.dismiss()
            }
            .show()
    }

    companion object {
        @DrawableRes
        fun getCalculationMethodIcon(calculationMethod: CalculationMethod): Int {
            // The when has no else branch, so adding a CalculationMethod constant stops
            // compilation until it gets an icon here.
            return when (calculationMethod) {
                CalculationMethod.CUSTOM -> R.drawable.calc_custom
                CalculationMethod.MWL -> R.drawable.calc_mwl
                CalculationMethod.ISNA -> R.drawable.calc_isna
                CalculationMethod.EGYPT -> R.drawable.calc_egypt
                CalculationMethod.MAKKAH -> R.drawable.calc_makkah
                CalculationMethod.RUSSIA -> R.drawable.calc_russia
                CalculationMethod.RUSSIA_DUM_RF -> R.drawable.calc_russia_dum_rf
                CalculationMethod.TATARSTAN -> R.drawable.calc_tatarstan
                CalculationMethod.CHECHNYA -> R.drawable.calc_chechnya
                CalculationMethod.TURKEY -> R.drawable.calc_turkey
                CalculationMethod.KARACHI -> R.drawable.calc_karachi
                CalculationMethod.FRANCE -> R.drawable.calc_france
                CalculationMethod.K -> R.drawable.calc_algeria
                CalculationMethod.L -> R.drawable.calc_morocco
                CalculationMethod.M -> R.drawable.calc_kuwait
                CalculationMethod.N -> R.drawable.calc_iraq
                CalculationMethod.KURDISTAN -> R.drawable.calc_kurdistan
                CalculationMethod.JORDAN -> R.drawable.calc_jordan
                CalculationMethod.JAKIM -> R.drawable.calc_jakim
                CalculationMethod.SINGAPORE -> R.drawable.calc_singapore
                CalculationMethod.KEMENAG -> R.drawable.calc_kemenag
                CalculationMethod.UAE -> R.drawable.calc_uae
                CalculationMethod.TUNISIA -> R.drawable.calc_tunisia
                CalculationMethod.TEHRAN -> R.drawable.calc_tehran
                CalculationMethod.JAFARI -> R.drawable.calc_jafari
            }
        }

        fun getCalculationMethodName(
            context: Context,
            calculationMethod: CalculationMethod
        ): String {
            // This is exhaustive like the icon table, and its entries line up one-to-one with it.
            // CUSTOM alone uses R.string.custom rather than a calc_ string.
            return when (calculationMethod) {
                CalculationMethod.CUSTOM -> context.getString(R.string.custom)
                CalculationMethod.MWL -> context.getString(R.string.calc_mwl)
                CalculationMethod.ISNA -> context.getString(R.string.calc_isna)
                CalculationMethod.EGYPT -> context.getString(R.string.calc_egypt)
                CalculationMethod.MAKKAH -> context.getString(R.string.calc_makkah)
                CalculationMethod.RUSSIA -> context.getString(R.string.calc_russia)
                CalculationMethod.RUSSIA_DUM_RF -> context.getString(R.string.calc_russia_dum_rf)
                CalculationMethod.TATARSTAN -> context.getString(R.string.calc_tatarstan)
                CalculationMethod.CHECHNYA -> context.getString(R.string.calc_chechnya)
                CalculationMethod.TURKEY -> context.getString(R.string.calc_turkey)
                CalculationMethod.KARACHI -> context.getString(R.string.calc_karachi)
                CalculationMethod.FRANCE -> context.getString(R.string.calc_france)
                CalculationMethod.K -> context.getString(R.string.calc_algeria)
                CalculationMethod.L -> context.getString(R.string.calc_morocco)
                CalculationMethod.M -> context.getString(R.string.calc_kuwait)
                CalculationMethod.N -> context.getString(R.string.calc_iraq)
                CalculationMethod.KURDISTAN -> context.getString(R.string.calc_kurdistan)
                CalculationMethod.JORDAN -> context.getString(R.string.calc_jordan)
                CalculationMethod.JAKIM -> context.getString(R.string.calc_jakim)
                CalculationMethod.SINGAPORE -> context.getString(R.string.calc_singapore)
                CalculationMethod.KEMENAG -> context.getString(R.string.calc_kemenag)
                CalculationMethod.UAE -> context.getString(R.string.calc_uae)
                CalculationMethod.TUNISIA -> context.getString(R.string.calc_tunisia)
                CalculationMethod.TEHRAN -> context.getString(R.string.calc_tehran)
                CalculationMethod.JAFARI -> context.getString(R.string.calc_jafari)
            }
        }
    }
}
