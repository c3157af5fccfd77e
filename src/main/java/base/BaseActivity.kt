package base

import androidx.appcompat.app.AppCompatActivity

/** The screens' common superclass. */
open class BaseActivity : AppCompatActivity()
