/*
 * Shows the location screen: it inflates activity_location and makes the toolbar's navigation
 * button perform the activity's back action.
 */
package com.welredex.prayerlibrary.ui.location

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.welredex.prayerlibrary.R
import com.welredex.prayerlibrary.ui.BaseActivity

class LocationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }
}
