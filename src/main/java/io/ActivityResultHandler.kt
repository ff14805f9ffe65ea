/*
 * Keeps one callback per request code and runs it once on delivery, removing it first. Registering
 * a code again replaces its callback, and results for unregistered codes are ignored.
 */
package io

import android.content.Intent

class ActivityResultHandler private constructor() {

    private val callbacks = mutableMapOf<Int, (resultCode: Int, data: Intent?) -> Unit>()

    fun register(requestCode: Int, callback: (resultCode: Int, data: Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbacks.remove(requestCode)?.invoke(resultCode, data)
    }

    companion object {
        private val instance = ActivityResultHandler()

        fun getInstance() = instance
    }
}
