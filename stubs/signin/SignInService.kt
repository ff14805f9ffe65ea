// Stand-in for the sign-in service, which is not rebuilt here: every account signs in as itself.
package signin

object SignInService {
    fun signIn(account: String) = account.trim()
}
