/*
 * Holds app-wide settings in the settings SharedPreferences. init must run before getInstance or
 * the lateinit instance throws, and App.onCreate makes sure of this.
 */
package setting

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData

class SettingManager private constructor(private val settings: Settings) {

    fun getSettings() = settings

    companion object {
        private lateinit var instance: SettingManager

        fun init(context: Context) {
            instance = SettingManager(Settings(context.getSharedPreferences("settings", Context.MODE_PRIVATE)))
        }

        fun getInstance() = instance
    }
}

class Settings(private val prefs: SharedPreferences) {

    /** the simple reading layout for news pages */
    val useOrigin get() = prefs.getBoolean("useOrigin", true)

    val newsPush get() = prefs.getBoolean("newsPush", true)

    /**
     * Defaults to 0, 0 and is written as two floats in one edit.
     */
    var goHomePosition: Pair<Float, Float>
        get() = prefs.getFloat("goHomeX", 0f) to prefs.getFloat("goHomeY", 0f)
        set(value) = prefs.edit().putFloat("goHomeX", value.first).putFloat("goHomeY", value.second).apply()

    /**
     * Starts from the stored value or 150. setValue also persists the value, so every writer saves
     * the zoom, and postValue ends in setValue as well.
     */
    val textZoom: MutableLiveData<Int> = object : MutableLiveData<Int>(prefs.getInt("textZoom", 150)) {
        override fun setValue(value: Int) {
            super.setValue(value)
            prefs.edit().putInt("textZoom", value).apply()
        }
    }
}
