/*
 * Click listener that only dismisses its dialog; the Hijri method dialog's Cancel button uses it.
 */
package com.welredex.islamprayertime.activity

import android.content.DialogInterface

internal object MethodCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
