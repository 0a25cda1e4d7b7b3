/*
 * A composable login screen that collects the view model's UI state and keeps the typed login and
 * password in remembered state. LoginCard reports every action through one lambda. A Boolean
 * updates termsAccepted, and a LoginClicked starts LoginCoroutine in the view model's scope with
 * the state read at the time of the click.
 */
package ru.QuareRen.android.services.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import t7.LoginCard
import t7.LoginClicked
import t7.LoginCoroutine
import t7.LoginViewModel

/** The login screen: LoginCard in a Card; the checkbox sets termsAccepted, the button runs the request. */
@Composable
fun NavGraph1(loginViewModel: LoginViewModel, context: Context) {
    val uiState by loginViewModel.uiState.collectAsState()
    // The text is remembered across recompositions, so typed input is kept while the screen stays
    // composed.
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    Card(Modifier.padding(16.dp)) {
        LoginCard(1f, login, password, uiState) { action ->
            val state = loginViewModel.uiState.value
            if (action is Boolean) loginViewModel.mutableUiState.value = state.copy(termsAccepted = action)
            // viewModelScope ties the request to the view model, not to the composition, so
            // leaving the screen does not cancel it.
            if (action is LoginClicked) loginViewModel.viewModelScope.launch {
                LoginCoroutine(loginViewModel, action.login, action.password, state)
            }
        }(this, currentComposer, 0)
    }
}
