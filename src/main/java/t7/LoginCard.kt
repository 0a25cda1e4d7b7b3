package t7

import B.O_2
import B.s_2

import T0.E_2

import U.r0_2
import U.w0_2

import X.X_2
import X.p_2

import androidx.compose.foundation.layout.HorizontalAlignElement

import r.D_2

/**
 * Both text fields, the terms checkbox and the button read and write through the state objects
 * passed in here.
 */
class LoginCard(
	val padding:Float,
	val loginState:X_2,
	val passwordState:X_2,
	val uiState:LoginUiState,
	val onTermsChanged: (Any) -> Unit
) : (s_2, p_2, Int) -> Unit {

	override fun invoke(scope:s_2, composer:p_2, i:Int) {

		// nothing changed since the last composition: skip the group
		if ((i and 0x11) == 16 && composer.z()) {
			composer.Q()
			return
		}

		val modifier = j0.n_2.a
		// The same 16f spacing is used for the column and below each text field.
		val spacing = 16f

		// column node
		val columnModifier = androidx.compose.foundation.layout.b.c(modifier, spacing)
		val columnPolicy = B.p_2.a(composer)
		val columnKey = composer.R.hashCode()
		val columnLocals = composer.l()
		val columnMaterialized = j0.a_2.c(composer, columnModifier)
		val nodeConstructor = I0.f_2.b
		composer.X()
		if (composer.Q) {
			composer.k(nodeConstructor)
		} else {
			composer.h0()
		}
		val setMeasurePolicy = I0.f_2.e
		X.b.r(composer, setMeasurePolicy, columnPolicy)
		val setLocals = I0.f_2.d
		X.b.r(composer, setLocals, columnLocals)
		val setCompositeKey = I0.f_2.f
		if (composer.Q || composer.K() != columnKey) {
			D_2.k(columnKey, composer, columnKey, setCompositeKey)
		}
		val setModifier = I0.f_2.c
		X.b.r(composer, setModifier, columnMaterialized)

		val login = loginState
		// The value must be a String or the cast throws.
		val loginValue = login.value as String
		val loginModifier = androidx.compose.foundation.layout.c_2.j(
			androidx.compose.foundation.layout.b.e(modifier, 0f, 0f, spacing, 7),
			padding
		)
		composer.V(5004770)
		val loginChanged = composer.f(login)
		var onLoginChange: Any? = composer.K()
		val empty = X.k_2.a
		// A new callback is built and stored only when login differs or the slot holds the empty
		// marker; otherwise the stored one is reused.
		if (loginChanged || onLoginChange == empty) {
			onLoginChange = { value: String -> login.value = value }
			composer.e0(onLoginChange)
		}
		composer.q(false)
		r0_2.a(
			loginValue,
			onLoginChange as (String) -> Unit,
			loginModifier,
			false,
			null,
			LoginFieldLabels.loginLabel,
			null, null, null,
			true,
			0, 0, null, null,
			composer, 1573248, 8257464
		)

		val password = passwordState
		val passwordValue = password.value as String
		val passwordTransformation = Y0.q_2()
		val passwordModifier = androidx.compose.foundation.layout.c_2.j(
			androidx.compose.foundation.layout.b.e(modifier, 0f, 0f, spacing, 7),
			padding
		)
		composer.V(5004770)
		val passwordChanged = composer.f(password)
		var onPasswordChange: Any? = composer.K()
		if (passwordChanged || onPasswordChange == empty) {
			onPasswordChange = { value: String -> password.value = value }
			composer.e0(onPasswordChange)
		}
		composer.q(false)
		r0_2.a(
			passwordValue,
			onPasswordChange as (String) -> Unit,
			passwordModifier,
			false,
			null,
			LoginFieldLabels.passwordLabel,
			passwordTransformation,
			null, null,
			true,
			0, 0, null, null,
			composer, 1573248, 8241080
		)

		// terms text with two links
		composer.V(-421641865)
		val address = T0.d_2()
		val proceedings = address.b.append(x2.A_2.D(2131951759, composer))
		address.d(T0.l_2("https://vendor.example/", null, 6))
		composer.V(-421636473)
		val linkColor = U.D_2.a
		val firstStyle = address.e(
			E_2(
				(composer.j(linkColor) as U.B_2).a,
				0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534
			)
		)
		// The finally block always pairs c(firstStyle) with the e call above, even if append
		// throws.
		val afterFirstLink = try {
			proceedings.append(x2.A_2.D(2131951760, composer))
		} finally {
			address.c(firstStyle)
		}
		composer.q(false)
		// Each d(...) link is followed by b() once its styled text is appended.
		address.b()
		val beforeSecondLink = afterFirstLink.append(x2.A_2.D(2131951761, composer))
		address.d(T0.l_2("https://studio.example/", null, 6))
		composer.V(-421624921)
		val secondStyle = address.e(
			E_2(
				(composer.j(linkColor) as U.B_2).a,
				0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, 65534
			)
		)
		// Same pairing for the second link: c(secondStyle) runs even if append fails.
		try {
			beforeSecondLink.append(x2.A_2.D(2131951762, composer))
		} finally {
			address.c(secondStyle)
		}
		composer.q(false)
		address.b()
		val termsText = address.f()
		composer.q(false)

		// checkbox row
		val rowModifier = androidx.compose.foundation.layout.c_2.j(modifier, padding)
		val rowPolicy = O_2.a(B.i_2.a, j0.d_2.l, composer, 48)
		val rowKey = composer.R.hashCode()
		val rowLocals = composer.l()
		val rowMaterialized = j0.a_2.c(composer, rowModifier)
		composer.X()
		if (composer.Q) {
			composer.k(nodeConstructor)
		} else {
			composer.h0()
		}
		X.b.r(composer, setMeasurePolicy, rowPolicy)
		X.b.r(composer, setLocals, rowLocals)
		if (composer.Q || composer.K() != rowKey) {
			D_2.k(rowKey, composer, rowKey, setCompositeKey)
		}
		X.b.r(composer, setModifier, rowMaterialized)

		val state = uiState
		val termsAccepted = state.termsAccepted
		composer.V(5004770)
		val handler = onTermsChanged
		val handlerChanged = composer.f(handler)
		var onCheckedChange: Any? = composer.K()
		if (handlerChanged || onCheckedChange == empty) {
			// The same handler also receives LoginClicked, so it must accept both Boolean and
			// LoginClicked arguments.
			onCheckedChange = { checked: Boolean -> handler(checked) }
			composer.e0(onCheckedChange)
		}
		composer.q(false)
		U.A_2.a(termsAccepted, onCheckedChange as (Boolean) -> Unit, null, false, null, composer, 0)
		w0_2.c(termsText, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, null, null, composer, 48)
		// Pairs with the row's X() call; the column's matching call is the last statement.
		composer.q(true)

		// login button
		val enabled = state.termsAccepted
				&& (login.value as String).length > 5
				&& (password.value as String).length > 5
		val buttonModifier = HorizontalAlignElement()
		composer.V(-1746271574)
		// Using `or` rather than `||` means all three f checks always run.
		val clickChanged = composer.f(handler) or composer.f(login) or composer.f(password)
		var onClick: Any? = composer.K()
		if (clickChanged || onClick == empty) {
			// Reads the field values at click time, not at composition.
			onClick = { handler(LoginClicked(login.value as String, password.value as String)) }
			composer.e0(onClick)
		}
		composer.q(false)
		// Enabled only when terms are accepted and both fields exceed five characters; six
		// characters pass.
		U.X_2.d(onClick as () -> Unit, buttonModifier, enabled, null, null, null, composer, 805306368)
		composer.q(true)
	}
}
