/*
 * Holds the two field labels as composable lambdas that read their text from string resources.
 */
package t7

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.QuareRen.android.JustCalendar.R

/** Labels of the two text fields of LoginCard. */
object LoginFieldLabels {
	val loginLabel: @Composable () -> Unit = { Text(stringResource(R.string.login_label)) }
	val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.password_label)) }
}
