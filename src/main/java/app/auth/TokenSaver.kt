package app.auth

import android.content.SharedPreferences
import app.appset.AppSetManager
import app.serializers.AuthRequest
import kotlinx.coroutines.flow.FlowCollector
import model.AuthResult

/**
 * Requests authorization from the server. Also saves the token from the response. storage holds
 * the auth API (a TaggedHolder) in first and the preferences store (AppSetManager) in second.
 */
class TokenSaver(
    private val storage: AppSetManager,
    private val login: String,
    private val password: String
) {
    suspend operator fun invoke(result: FlowCollector<AuthResult>) {
        val response = (storage.first as TaggedHolder).authorize(AuthRequest(login, password))
        val token = response.value

        // A successful response with a null token is still reported as a failure, with a fixed
        // message.
        if (response.success) {
            if (token != null) {
                // The token is saved under the "value" key; apply() writes it asynchronously, so
                // success is emitted before the write reaches disk.
                val editor = ((storage.second as AppSetManager).first as SharedPreferences).edit()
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
