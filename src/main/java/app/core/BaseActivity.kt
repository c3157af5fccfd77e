package app.core

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's own activities: an AppCompat activity (Material views need it). */
open class BaseActivity : AppCompatActivity()
