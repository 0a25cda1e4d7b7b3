/*
 * Keeps the login UI state in a writable flow that starts at LoginUiState.DEFAULT and exposes it
 * read-only as uiState. LoginCoroutine reads repository from here.
 */
package t7

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.appset.AppSetManager

class LoginViewModel(
	val repository: AppSetManager
) : ViewModel() {

	val mutableUiState: MutableStateFlow<LoginUiState> = MutableStateFlow(
		LoginUiState.DEFAULT
	)

	val uiState = mutableUiState.asStateFlow()
}
