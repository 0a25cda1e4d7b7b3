/*
 * Holds the form values, the terms flag and the busy flag. DEFAULT starts with both strings empty
 * and both flags false.
 */
package t7

data class LoginUiState(
	val login: String,
	val password: String,

	val termsAccepted: Boolean,
	val communicating: Boolean
) {
	companion object {
		val DEFAULT = LoginUiState (
			login = "",
			password = "",
			termsAccepted = false,
			communicating = false
		)
	}
}
