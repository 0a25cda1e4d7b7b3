package t7

import app.auth.TokenSaver
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import model.AuthResult

/**
 * Each call builds a new flow from these credentials.
 */
suspend fun LoginCoroutine(
	viewModel:LoginViewModel,
	email:String,
	password: String,
	uiState:LoginUiState
) {

	val repository = viewModel.repository
	val loginFlow = flow {
		TokenSaver(repository, email, password)(this)
	}

	// LoginEvent and LoginEffect both receive the same uiState snapshot.
	val withEvent = loginFlow.onStart(LoginEvent(viewModel, uiState))
	val withEffect = withEvent.onEach(LoginEffect(viewModel, uiState))

	// A failed request (no answer, or an error status) ends the busy state as a refused login does.
	withEffect.catch { viewModel.mutableUiState.value = uiState.copy(communicating = false) }.collect(
	)
}

/** onStart block: the request is under way. */
class LoginEvent(val viewModel: LoginViewModel, val uiState: LoginUiState) : suspend (FlowCollector<AuthResult>) -> Unit {
	override suspend fun invoke(collector: FlowCollector<AuthResult>) {
		viewModel.mutableUiState.value = uiState.copy(communicating = true)
	}
}

/** onEach block: the answer came (the token, if any, is already saved by TokenSaver). */
class LoginEffect(val viewModel: LoginViewModel, val uiState: LoginUiState) : suspend (AuthResult) -> Unit {
	override suspend fun invoke(result: AuthResult) {
		viewModel.mutableUiState.value = uiState.copy(communicating = false)
	}
}
