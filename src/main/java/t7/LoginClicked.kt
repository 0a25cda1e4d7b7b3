/*
 * Carries the login and password from a button press, sent as Any through onTermsChanged. Equality
 * compares both strings, and the hash is login.hashCode() * 31 + password.hashCode().
 */
package t7

class LoginClicked(
	val login:String,
	val password:String
) : LoginAction {
	override fun equals(other: Any?): Boolean {
		if ( this === other ) return true
		if ( other !is LoginClicked ) return false
		if ( this.login != other.login ) return false
		if ( this.password != other.password ) return false
		return true
	}

	override fun hashCode(): Int {
		return this.login.hashCode()
				.times(31).plus(this.password.hashCode())
	}

	override fun toString(): String {
		return "LoginClicked(login=${this.login}, password=${this.password})"
	}
}
