/*
 * Builds the app's shared login objects once and reuses them. These are a ktor CIO client whose
 * requests default to baseUrl and whose bodies go through Jackson, plus an auth repository that
 * wraps that client and the app's preference store. getInstance creates the container from the
 * application context on its first call and returns the same one after that. loginViewModel starts
 * as null, and nothing in this class sets it.
 */
package appcontainer

import android.content.Context
import android.content.SharedPreferences
import app.appset.AppSetManager
import app.auth.TaggedHolder
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.jackson.jackson
import t7.LoginViewModel

/**
 * App-wide login objects: the ktor client of the sign-in server, the auth repository and the
 * login screen's view model. The server's base URL is the "auth_base_url" preference, else the
 * "justcalendar.auth.url" system property, else this machine.
 */
class AppContainer(context: Context) {
    val baseUrl: String = (AppSetManager.getInstance().first as SharedPreferences).getString("auth_base_url", null)
        ?: System.getProperty("justcalendar.auth.url", "http://127.0.0.1:8765/")

    val httpClient = HttpClient(CIO) {
        install(ContentNegotiation) { jackson() }
        defaultRequest { url(baseUrl) }
    }

    // first: the auth API, second: the preferences store the token goes to (see TokenSaver).
    val authRepository = AppSetManager(11, TaggedHolder(11, httpClient), AppSetManager.getInstance())

    var loginViewModel: LoginViewModel? = null

    companion object {
        var instance: AppContainer? = null

        @JvmStatic
        fun getInstance(context: Context): AppContainer =
            instance ?: AppContainer(context.applicationContext).also { instance = it }
    }
}
