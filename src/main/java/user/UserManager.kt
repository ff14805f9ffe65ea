/*
 * Stores the signed-in account in the user SharedPreferences. account stays null until login, and
 * init must run before getInstance.
 */
package user

import android.content.Context
import android.content.SharedPreferences

class UserManager private constructor(private val prefs: SharedPreferences) {

    val account: String? get() = prefs.getString("account", null)

    fun isLogin() = account != null

    /**
     * apply writes in the background, but the new account can be read at once through the same
     * preferences object.
     */
    fun login(account: String) = prefs.edit().putString("account", account).apply()

    companion object {
        private lateinit var instance: UserManager

        fun init(context: Context) {
            instance = UserManager(context.getSharedPreferences("user", Context.MODE_PRIVATE))
        }

        fun getInstance() = instance
    }
}
