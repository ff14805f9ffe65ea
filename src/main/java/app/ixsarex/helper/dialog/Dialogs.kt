/*
 * Lets callers build a dialog first and show it later. PendingDialog pairs a fragment manager with
 * a DialogFragment, and BuiltDialog turns a factory lambda into a DialogFragment. showLoginDialog
 * builds the sign-in prompt this way.
 */
package app.ixsarex.helper.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import message.AppMsgUtils
import signin.SignInService
import user.UserManager

/**
 * a dialog ready to be shown on [fm]
 */
class PendingDialog(private val fm: FragmentManager, private val dialog: DialogFragment) {
    /**
     * The tag is the fragment's simple class name, so every dialog of one class shares the same
     * tag.
     */
    fun show() = dialog.show(fm, dialog.javaClass.simpleName)
}

/**
 * a DialogFragment holding the dialog that [create] builds
 */
class BuiltDialog(private val create: (Context) -> Dialog) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) = create(requireContext())
}

/**
 * asks for an account and signs in with it
 */
fun showLoginDialog(activity: Activity, fm: FragmentManager) = PendingDialog(fm, BuiltDialog { context ->
    val account = EditText(context).apply { hint = "帳號" }
    AlertDialog.Builder(context)
        .setTitle("登入")
        .setView(account)
        .setPositiveButton("登入") { _, _ ->
            if (account.text.isBlank()) {
                // A blank account only shows an error, and the dialog still closes because the
                // positive button dismisses it.
                AppMsgUtils.showError(activity, "請輸入帳號")
            } else {
                // Whatever SignInService returns for the typed account becomes the stored account.
                UserManager.getInstance().login(SignInService.signIn(account.text.toString()))
            }
        }
        .setNegativeButton("取消", null)
        .create()
})
