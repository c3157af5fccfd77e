package app.prayer.reminder

import android.content.Context

/** Gives the screens the application context for the network check before the review prompt. */
class ReminderHelper(val context: Context)
