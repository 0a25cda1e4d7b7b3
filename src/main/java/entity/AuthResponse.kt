package entity

/** Login answer: on success value holds the token, otherwise the error message. */
data class AuthResponse(val success: Boolean, val value: String?)
