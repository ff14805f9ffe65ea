package favorite

import android.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.ixsarex.helper.dialog.BuiltDialog
import app.ixsarex.helper.dialog.PendingDialog

/**
 * asks whether to remove the favorite and runs [onRemove] on yes
 */
fun showRemoveFavoriteDialog(fm: FragmentManager, onRemove: () -> Unit) = PendingDialog(fm, BuiltDialog { context ->
    AlertDialog.Builder(context)
        .setMessage("要移除這則收藏嗎？")
        .setPositiveButton("移除") { _, _ -> onRemove() }
        .setNegativeButton("取消", null)
        .create()
})
