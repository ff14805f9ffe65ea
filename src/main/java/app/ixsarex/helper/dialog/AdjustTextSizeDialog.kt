/*
 * Builds a list dialog of text zoom percentages and writes the picked one to the shared textZoom
 * setting, whose observers then see it. showAdjustTextSizeDialog wraps the dialog and its
 * arguments in a PendingDialog.
 */
package app.ixsarex.helper.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlin.math.roundToInt
import setting.SettingManager

/**
 * offers a few text sizes and, unless disableAutoAdjust, one that follows the system font scale;
 * the choice becomes the text zoom setting
 */
class AdjustTextSizeDialog : DialogFragment() {

    data class Option(val disableAutoAdjust: Boolean)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sizes = mutableListOf("小" to 100, "中" to 150, "大" to 200)
        /**
         * Arguments are required, so the dialog must come from showAdjustTextSizeDialog.
         */
        if (!requireArguments().getBoolean("disableAutoAdjust")) {
            // This extra entry follows the system font scale; a scale of 1.3 gives 130.
            sizes += "自動" to (resources.configuration.fontScale * 100).roundToInt()
        }
        /**
         * Picking an entry indexes the same list the labels came from. Its percentage goes to
         * textZoom, whose overridden setValue also persists it.
         */
        return AlertDialog.Builder(requireContext())
            .setTitle("文字大小")
            .setItems(sizes.map { it.first }.toTypedArray()) { _, which ->
                SettingManager.getInstance().getSettings().textZoom.value = sizes[which].second
            }
            .create()
    }
}

fun showAdjustTextSizeDialog(fm: FragmentManager, option: AdjustTextSizeDialog.Option) = PendingDialog(
    fm, AdjustTextSizeDialog().apply { arguments = bundleOf("disableAutoAdjust" to option.disableAutoAdjust) }
)
