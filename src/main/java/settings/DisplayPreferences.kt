package settings

/** The display settings' store, as Koin hands it out; [DisplayPrefs] is the one kind. */
interface DisplayPreferences
