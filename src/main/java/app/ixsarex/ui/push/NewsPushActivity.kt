/*
 * Shows a news title and url taken from its intent extras, with a button that hands both to
 * PushServer and closes the screen. start builds that intent.
 */
package app.ixsarex.ui.push

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import push.PushServer

/**
 * shows the news' title and url and pushes it
 */
class NewsPushActivity : Activity() {

    companion object {
        fun start(context: Context, url: String, title: String) = context.startActivity(
            Intent(context, NewsPushActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later, notifications need the POST_NOTIFICATIONS runtime permission, so it
        // is requested on every start.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        // Missing extras become empty strings.
        val url = intent.getStringExtra("url").orEmpty()
        val title = intent.getStringExtra("title").orEmpty()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "$title\n$url" })
            // The button is the layout's second child, after the text.
            addView(Button(context).apply {
                text = "推送"
                setOnClickListener {
                    PushServer.push(context, url, title)
                    finish()
                }
            })
        })
    }
}
