package t7

import C2.q_2
import p6.s_2
import app.auth.TokenSaver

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
	val loginFlow = q_2(
		TokenSaver(repository, email, password, null)
	)

	// LoginEvent and LoginEffect both receive the same uiState snapshot.
	val withEvent = s_2(0, LoginEvent(viewModel, uiState, null), loginFlow)
	val withEffect = p6.q_2(withEvent, LoginEffect(viewModel, uiState, null))

	p6.n_2.l(
		s_2(1, withEffect, a5.c_2(3, null, 1))
	)
}
