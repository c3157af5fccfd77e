package app.settings2

/** The screen a custom-sound row belongs to; app.alarm.SoundFragmentHolder is the one kind. */
interface SoundPickerHost
