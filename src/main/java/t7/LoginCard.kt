package t7

import B.O_2
import androidx.compose.foundation.layout.Arrangement

import androidx.compose.foundation.layout.ColumnScope

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding

import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/** Runs a composable lambda from this compiled-down code: at run time it is a (Composer, Int) -> R. */
@Suppress("UNCHECKED_CAST")
internal fun <R> Composer.call(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)

/**
 * Both text fields, the terms checkbox and the button read and write through the state objects
 * passed in here.
 */
@OptIn(InternalComposeApi::class)
class LoginCard(
	val padding:Float,
	val loginState:MutableState<String>,
	val passwordState:MutableState<String>,
	val uiState:LoginUiState,
	val onTermsChanged: (Any) -> Unit
) : (ColumnScope, Composer, Int) -> Unit {

	override fun invoke(scope:ColumnScope, composer:Composer, i:Int) {

		// nothing changed since the last composition: skip the group
		if ((i and 0x11) == 16 && composer.skipping) {
			composer.skipToGroupEnd()
			return
		}

		val modifier = Modifier
		// The same 16f spacing is used for the column and below each text field.
		val spacing = 16f

		// column node
		val columnModifier = modifier.padding(spacing.dp)
		val columnPolicy = B.p_2.a(composer)
		val columnKey = composer.compoundKeyHash
		val columnLocals = composer.currentCompositionLocalMap
		val columnMaterialized = composer.materialize(columnModifier)
		val nodeConstructor = I0.f_2.b
		composer.startReusableNode()
		if (composer.inserting) {
			composer.createNode(nodeConstructor)
		} else {
			composer.useNode()
		}
		val setMeasurePolicy = I0.f_2.e
		X.b.r(composer, setMeasurePolicy, columnPolicy)
		val setLocals = I0.f_2.d
		X.b.r(composer, setLocals, columnLocals)
		val setCompositeKey = I0.f_2.f
		if (composer.inserting || composer.rememberedValue() != columnKey) {
			composer.updateRememberedValue(columnKey); composer.apply(columnKey, setCompositeKey)
		}
		val setModifier = I0.f_2.c
		X.b.r(composer, setModifier, columnMaterialized)

		val login = loginState
		// The value must be a String or the cast throws.
		val loginValue = login.value as String
		val loginModifier = modifier.padding(bottom = spacing.dp).fillMaxWidth(
			padding
		)
		composer.startReplaceGroup(5004770)
		val loginChanged = composer.changed(login)
		var onLoginChange: Any? = composer.rememberedValue()
		val empty = Composer.Empty
		// A new callback is built and stored only when login differs or the slot holds the empty
		// marker; otherwise the stored one is reused.
		if (loginChanged || onLoginChange == empty) {
			onLoginChange = { value: String -> login.value = value }
			composer.updateRememberedValue(onLoginChange)
		}
		composer.endReplaceGroup()
		composer.call { OutlinedTextField(
			loginValue,
			onLoginChange as (String) -> Unit,
			loginModifier,
			label = LoginFieldLabels.loginLabel,
			singleLine = true
		)
		}

		val password = passwordState
		val passwordValue = password.value as String
		val passwordTransformation = PasswordVisualTransformation()
		val passwordModifier = modifier.padding(bottom = spacing.dp).fillMaxWidth(
			padding
		)
		composer.startReplaceGroup(5004770)
		val passwordChanged = composer.changed(password)
		var onPasswordChange: Any? = composer.rememberedValue()
		if (passwordChanged || onPasswordChange == empty) {
			onPasswordChange = { value: String -> password.value = value }
			composer.updateRememberedValue(onPasswordChange)
		}
		composer.endReplaceGroup()
		composer.call { OutlinedTextField(
			passwordValue,
			onPasswordChange as (String) -> Unit,
			passwordModifier,
			label = LoginFieldLabels.passwordLabel,
			visualTransformation = passwordTransformation,
			singleLine = true
		)
		}

		// terms text with two links
		composer.startReplaceGroup(-421641865)
		val address = AnnotatedString.Builder()
		val proceedings = (address as Appendable).append(composer.call { stringResource(2131951759) })
		address.pushLink(LinkAnnotation.Url("https://vendor.example/"))
		composer.startReplaceGroup(-421636473)
		val linkColor = composer.call { MaterialTheme.colorScheme }
		val firstStyle = address.pushStyle(
			SpanStyle(
				linkColor.primary
			)
		)
		// The finally block always pairs c(firstStyle) with the e call above, even if append
		// throws.
		val afterFirstLink = try {
			proceedings.append(composer.call { stringResource(2131951760) })
		} finally {
			address.pop(firstStyle)
		}
		composer.endReplaceGroup()
		// Each d(...) link is followed by b() once its styled text is appended.
		address.pop()
		val beforeSecondLink = afterFirstLink.append(composer.call { stringResource(2131951761) })
		address.pushLink(LinkAnnotation.Url("https://studio.example/"))
		composer.startReplaceGroup(-421624921)
		val secondStyle = address.pushStyle(
			SpanStyle(
				linkColor.primary
			)
		)
		// Same pairing for the second link: c(secondStyle) runs even if append fails.
		try {
			beforeSecondLink.append(composer.call { stringResource(2131951762) })
		} finally {
			address.pop(secondStyle)
		}
		composer.endReplaceGroup()
		address.pop()
		val termsText = address.toAnnotatedString()
		composer.endReplaceGroup()

		// checkbox row
		val rowModifier = modifier.fillMaxWidth(padding)
		val rowPolicy = O_2.a(Arrangement.Start, Alignment.CenterVertically, composer, 48)
		val rowKey = composer.compoundKeyHash
		val rowLocals = composer.currentCompositionLocalMap
		val rowMaterialized = composer.materialize(rowModifier)
		composer.startReusableNode()
		if (composer.inserting) {
			composer.createNode(nodeConstructor)
		} else {
			composer.useNode()
		}
		X.b.r(composer, setMeasurePolicy, rowPolicy)
		X.b.r(composer, setLocals, rowLocals)
		if (composer.inserting || composer.rememberedValue() != rowKey) {
			composer.updateRememberedValue(rowKey); composer.apply(rowKey, setCompositeKey)
		}
		X.b.r(composer, setModifier, rowMaterialized)

		val state = uiState
		val termsAccepted = state.termsAccepted
		composer.startReplaceGroup(5004770)
		val handler = onTermsChanged
		val handlerChanged = composer.changed(handler)
		var onCheckedChange: Any? = composer.rememberedValue()
		if (handlerChanged || onCheckedChange == empty) {
			// The same handler also receives LoginClicked, so it must accept both Boolean and
			// LoginClicked arguments.
			onCheckedChange = { checked: Boolean -> handler(checked) }
			composer.updateRememberedValue(onCheckedChange)
		}
		composer.endReplaceGroup()
		composer.call { Checkbox(termsAccepted, onCheckedChange as (Boolean) -> Unit) }
		composer.call { Text(termsText) }
		// Pairs with the row's X() call; the column's matching call is the last statement.
		composer.endNode()

		// login button
		val enabled = state.termsAccepted
				&& (login.value as String).length > 5
				&& (password.value as String).length > 5
		val buttonModifier = with(scope) { modifier.align(Alignment.CenterHorizontally) }
		composer.startReplaceGroup(-1746271574)
		// Using `or` rather than `||` means all three f checks always run.
		val clickChanged = composer.changed(handler) or composer.changed(login) or composer.changed(password)
		var onClick: Any? = composer.rememberedValue()
		if (clickChanged || onClick == empty) {
			// Reads the field values at click time, not at composition.
			onClick = { handler(LoginClicked(login.value as String, password.value as String)) }
			composer.updateRememberedValue(onClick)
		}
		composer.endReplaceGroup()
		// Enabled only when terms are accepted and both fields exceed five characters; six
		// characters pass.
		composer.call { Button(onClick as () -> Unit, buttonModifier, enabled, content = { TextButtonLabel(this, currentComposer, 0) }) }
		composer.endNode()
	}
}
