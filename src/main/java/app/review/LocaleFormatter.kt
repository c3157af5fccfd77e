package app.review

/** The review prompt's store as Koin hands it out; [settings.ReviewPreferences] is the one kind. */
interface LocaleFormatter
