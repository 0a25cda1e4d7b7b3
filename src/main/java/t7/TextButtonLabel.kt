package t7

import B.S
import U.w0_2
import X.p_2
import x2.A_2

/**
 * Captures nothing, so this single shared instance serves every call.
 */
object TextButtonLabel : (S, p_2, Int) -> Unit {
	override fun invoke(scope: S, composer: p_2, i: Int) {

		// nothing changed since the last composition: skip the group
		if ( (i and 0x11) == 16 && composer.z() ) {
			composer.Q()
		} else {
			w0_2.b(
				A_2.D(2131951758, composer),
				null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0, 131070
			)
		}
	}
}
