package com.welredex.islamprayertime.activity

import android.content.DialogInterface

// implementation of manual listeners for cancel on AlertDialog
internal object AdjustmentCancelListener : DialogInterface.OnClickListener {
    /**
     * Only dismisses the dialog. The OK handler alone saves the adjustment.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
