package app.serializers

/** Body of the login request, sent as JSON {login, password}. */
data class AuthRequest(val login: String, val password: String)
