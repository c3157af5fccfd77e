/*
 * Maps each bundled adhan recording to its raw audio resource. Choices are saved by constant name,
 * so renaming a constant loses the saved choices.
 */
package app.model

import com.welredex.islamprayertime.R

/** The bundled adhans, stored by name; [resId] is the raw sound played. */
enum class Adhan(val resId: Int) {
    ADHAN_SUNNI_NASSER(R.raw.adhan_sunni_nasser),
    ADHAN_SUNNI_MISHARY(R.raw.adhan_sunni_mishary),
    ADHAN_SUNNI_GHAZI(R.raw.adhan_sunni_ghazi),
    ADHAN_SUNNI_HAMAD(R.raw.adhan_sunni_hamad),
    ADHAN_SUNNI_MALEK(R.raw.adhan_sunni_malek),
    ADHAN_SUNNI_SURAYHI(R.raw.adhan_sunni_surayhi)
}
