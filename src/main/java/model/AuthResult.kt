package model

/** Outcome of a login attempt; message is set only on failure. */
data class AuthResult(val success: Boolean, val message: String?)
