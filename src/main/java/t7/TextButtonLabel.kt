/*
 * Draws the login button's text from the login_button string. It is called as button content with
 * a composer, and when the skip test passes it skips to the group's end, leaving the earlier text
 * in place.
 */
package t7

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import ru.QuareRen.android.JustCalendar.R

object TextButtonLabel : (RowScope, Composer, Int) -> Unit {
	override fun invoke(scope: RowScope, composer: Composer, changed: Int) {

		// nothing changed since the last composition: skip the group
		if ( (changed and 0x11) == 16 && composer.skipping ) {
			composer.skipToGroupEnd()
		} else {
			composer.call { Text(
				stringResource(R.string.login_button)
			)
			}
		}
	}
}
