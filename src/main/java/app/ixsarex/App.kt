/*
 * Initializes the settings and user singletons at process start, before any screen reads them.
 */
package app.ixsarex

import android.app.Application
import setting.SettingManager
import user.UserManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        SettingManager.init(this)
        UserManager.init(this)
    }
}
