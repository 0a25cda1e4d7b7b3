package app.auth

import app.serializers.AuthRequest
import holder.StoragesHolder
import kotlinx.coroutines.flow.FlowCollector
import model.AuthResult
import prefs.PreferencesStorage

/**
 * Requests authorization from the server. Also saves the token from the response
 */
class TokenSaver(
    private val storage: StoragesHolder,
    private val login: String,
    private val password: String
) {
    suspend operator fun invoke(result: FlowCollector<AuthResult>) {
        val response = (storage.apiAuthStorage as TaggedHolder).authorize(AuthRequest(login, password))
        val token = response.value

        // A successful response with a null token is still reported as a failure, with a fixed
        // message.
        if (response.success) {
            if (token != null) {
                // The token is saved under the "value" key; apply() writes it asynchronously, so
                // success is emitted before the write reaches disk.
                val editor = (storage.preferencesStorage as PreferencesStorage).preferences.edit()
                editor.putString("value", token)
                editor.apply()
                result.emit(AuthResult(true, null))
            } else {
                result.emit(AuthResult(false, "Неизвестная ошибка"))
            }
        }
        else {
            // On failure the response carries the error message
            result.emit(AuthResult(false, token))
        }
    }
}
