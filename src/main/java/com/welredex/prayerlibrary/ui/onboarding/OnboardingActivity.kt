/*
 * Shows the onboarding screen by inflating activity_onboarding as its content view, with no
 * further logic or state.
 */
package com.welredex.prayerlibrary.ui.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welredex.prayerlibrary.R

class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
    }
}
