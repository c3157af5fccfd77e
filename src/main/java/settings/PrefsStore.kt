package settings

/** The calculation settings' store, as Koin hands it out; [CalculationPrefs] is the one kind. */
interface PrefsStore
