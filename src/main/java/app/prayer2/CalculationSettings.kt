/*
 * Reads and writes the prayer calculation settings in SharedPreferences, reached by casting the
 * injected PrefsStore to CalculationPrefs. The stored names are turned into enums with valueOf,
 * falling back to "MWL" and "STANDARD" when a key is absent. Changing the juristic method saves it
 * and then emits on settingsChanged, which reaches only current subscribers.
 */
package app.prayer2

import app.model.CalculationMethod
import app.model.JuristicMethod
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.CalculationPrefs
import settings.PrefsStore

class CalculationSettings : KoinComponent {

    @JvmField
    val prefs: PrefsStore = get<PrefsStore>()
    @JvmField
    val settingsChanged = PublishSubject.create<Unit>()

    fun getCalculationMethod(): CalculationMethod {
        val string = (prefs as CalculationPrefs).sharedPreferences.getString("calc_method", "MWL")
        // The !! cannot fail while a key is absent, because the default is returned. A stored name
        // that matches no enum constant makes valueOf throw IllegalArgumentException.
        return CalculationMethod.valueOf(string!!)
    }

    fun getJuristicMethod(): JuristicMethod {
        val string = (prefs as CalculationPrefs).sharedPreferences.getString("juristic_method", "STANDARD")
        return JuristicMethod.valueOf(string!!)
    }

    fun setJuristicMethod(method: JuristicMethod) {
        (prefs as CalculationPrefs).sharedPreferences.edit().putString("juristic_method", method.name).apply()
        // apply updates the in-memory preferences at once, so subscribers that react here already
        // read the new method.
        settingsChanged.onNext(Unit)
    }
}
