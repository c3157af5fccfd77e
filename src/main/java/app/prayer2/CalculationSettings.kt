package app.prayer2

import app.model.CalculationMethod
import app.model.JuristicMethod
import fe.a_2
import settings.CalculationPrefs
import settings.PrefsStore
import v2.f_2

class CalculationSettings : a_2 {

    val prefs: PrefsStore = f_2.n().a.b.a(PrefsStore::class) as PrefsStore
    val settingsChanged = hc.d_2<Unit>()

    fun getCalculationMethod(): CalculationMethod {
        val string = (prefs as CalculationPrefs).sharedPreferences.getString("calc_method", "MWL")
        // A missing key falls back to MWL; a stored name that matches no constant makes valueOf
        // throw.
        return CalculationMethod.valueOf(string!!)
    }

    fun getJuristicMethod(): JuristicMethod {
        val string = (prefs as CalculationPrefs).sharedPreferences.getString("juristic_method", "STANDARD")
        return JuristicMethod.valueOf(string!!)
    }

    /**
     * Stored by enum name, which getJuristicMethod parses back with valueOf.
     */
    fun setJuristicMethod(method: JuristicMethod) {
        (prefs as CalculationPrefs).sharedPreferences.edit().putString("juristic_method", method.name).apply()
        settingsChanged.h(Unit)
    }
}
