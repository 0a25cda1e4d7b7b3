package t7

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource

/**
 * Captures nothing, so this single shared instance serves every call.
 */
object TextButtonLabel : (RowScope, Composer, Int) -> Unit {
	override fun invoke(scope: RowScope, composer: Composer, i: Int) {

		// nothing changed since the last composition: skip the group
		if ( (i and 0x11) == 16 && composer.skipping ) {
			composer.skipToGroupEnd()
		} else {
			composer.call { Text(
				stringResource(2131951758)
			)
			}
		}
	}
}
