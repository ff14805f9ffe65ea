// Replacement for the maker's share module, which is not served: its dialog hands the text to Android's
// share sheet.
package com.pikolive.module.share

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ShareManager private constructor() {

    fun showShareDialog(fm: FragmentManager, title: String, text: String) =
        ShareDialog().apply { arguments = bundleOf("title" to title, "text" to text) }.show(fm, "ShareDialog")

    companion object {
        private val instance = ShareManager()

        fun getInstance() = instance
    }
}

class ShareDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString("title")
        val text = requireArguments().getString("text")
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("分享") { _, _ ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                startActivity(Intent.createChooser(send, title))
            }
            .create()
    }
}
