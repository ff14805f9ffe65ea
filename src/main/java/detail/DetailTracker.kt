/*
 * Measures reading time with elapsedRealtime. ON_RESUME stores the time, and ON_PAUSE logs the url
 * extra with the time elapsed since then.
 */
package detail

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * follows an activity's lifecycle and logs how long each visit of its page was read
 */
class DetailTracker : LifecycleEventObserver {

    private var resumedAt = 0L

    fun attach(activity: LifecycleOwner) = activity.lifecycle.addObserver(this)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            resumedAt = SystemClock.elapsedRealtime()
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            // The lifecycle owner must be an Activity. Resuming at 1000 and pausing at 4500 logs
            // 3500 ms.
            val url = (source as Activity).intent.getStringExtra("url")
            Log.i("DetailTracker", "$url read for ${SystemClock.elapsedRealtime() - resumedAt} ms")
        }
    }
}
