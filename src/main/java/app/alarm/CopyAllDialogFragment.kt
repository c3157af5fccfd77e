/*
 * Shows a dialog that asks whether to copy one prayer's alarm settings of a given kind. The caller
 * passes the day, the prayer and the copy type as serializable arguments. onCreateView reads them
 * into a fragment-scoped CopySettingsViewModel. onViewCreated then tints the icon and the confirm
 * button from the stored colours, wires both buttons and picks the title from the copy type. The
 * arguments must be set before the dialog is shown.
 */
package app.alarm

import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.model.AlarmDay
import app.model.Prayer
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R

class CopyAllDialogFragment : DialogFragment() {

    /**
     * Gives the dialog window the rounded-corners style instead of the default dialog theme.
     */
    override fun getTheme(): Int = R.style.RoundedCornersDialog
    val viewModel: CopySettingsViewModel by viewModels()

    companion object {
        // This is the base offset into the colour array, so defaultIndex + 3 selects slot 3 for
        // both tints.
        const val defaultIndex = 0
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // From API 33 the class-checked getSerializable is used, and older versions cast the
        // untyped result. Either way, !! throws if the key is missing or holds another type.
        // requireArguments throws if no arguments were set.
        viewModel.copyDay = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_DAY_OF_WEEK",
                    AlarmDay::class.java
                )
        else
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_DAY_OF_WEEK"
                ) as? AlarmDay)!!

        viewModel.copyPrayer = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_PRAYER",
                    Prayer::class.java
                )
        else
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_PRAYER"
                ) as? Prayer)!!

        // It is read here so that it is set before onViewCreated builds the title from it.
        viewModel.copyType = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_TYPE",
                    CopyType::class.java
                )
        else
            requireArguments()
                .getSerializable(
                    "DialogFragmentCopyAll_COPY_TYPE"
                ) as? CopyType)!!

        return inflater.inflate(R.layout.dialog_fragment_copy_all, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val themeColourIntArray = viewModel.prayerStore.getColors()

        view.findViewById<AppCompatImageView>(R.id.imageview_copy_dialog_icon)
            .imageTintList =
            ColorStateList.valueOf(themeColourIntArray[defaultIndex + 3])

        // ScheduleClickHandler 0 closes the dialog; 1 starts the copy on its own thread, then
        // closes it.
        view.findViewById<MaterialButton>(R.id.button_copy_negative).setOnClickListener(ScheduleClickHandler(this, 0))
        view.findViewById<MaterialButton>(R.id.button_copy_positive).apply {
            setBackgroundColor(themeColourIntArray[defaultIndex + 3])
            setOnClickListener(ScheduleClickHandler(this@CopyAllDialogFragment, 1))
        }
        // This when is an expression, so it must cover every CopyType; a new constant needs a
        // title string here.
        view.findViewById<AppCompatTextView>(R.id.textview_copy_title).setText(
            when (viewModel.copyType) {
                CopyType.SOUND -> R.string.copy_sound_settings
                CopyType.REMINDER_SOUND -> R.string.copy_reminder_sound_settings
                CopyType.REMINDER -> R.string.copy_reminder_settings
                CopyType.DND -> R.string.copy_dnd_settings
                CopyType.ALL -> R.string.copy_all_settings
            }
        )
    }
}
