package t7

import androidx.lifecycle.ViewModel
import p6.P_2
import p6.g0_2
import app.appset.AppSetManager

class LoginViewModel(
	val repository: AppSetManager
) : ViewModel() {

	/**
	 * Starts at LoginUiState.DEFAULT; uiState wraps this same object.
	 */
	val mutableUiState: g0_2 = p6.n_2.b(
		LoginUiState.DEFAULT
	)

	val uiState = P_2(mutableUiState)
}
