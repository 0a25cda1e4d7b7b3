/*
 * Draws a login form by calling Compose directly with a Composer, since the class itself is the
 * (ColumnScope, Composer, Int) content function. It emits one column holding a login field, a
 * password field, a row with a checkbox and a terms text with two links, and a centered button.
 * The text fields write into the shared MutableState objects, while the checkbox and the button
 * both report through onTermsChanged: the checkbox sends a Boolean and the button sends a
 * LoginClicked. Each node start must be matched by endNode in the same order, and every replace
 * group must close before its parent does.
 */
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
import ru.QuareRen.android.JustCalendar.R

/** Runs a composable lambda from this compiled-down code: at run time it is a (Composer, Int) -> R. */
@Suppress("UNCHECKED_CAST")
internal fun <R> Composer.call(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)

/**
 * padding is a width fraction for fillMaxWidth, not a dp amount. uiState is a val read during
 * invoke, so a new state needs a new LoginCard.
 */
@OptIn(InternalComposeApi::class)
class LoginCard(
	val padding:Float,
	val loginState:MutableState<String>,
	val passwordState:MutableState<String>,
	val uiState:LoginUiState,
	val onTermsChanged: (Any) -> Unit
) : (ColumnScope, Composer, Int) -> Unit {

	override fun invoke(scope:ColumnScope, composer:Composer, changed:Int) {

		// nothing changed since the last composition: skip the group
		if ((changed and 0x11) == 16 && composer.skipping) {
			composer.skipToGroupEnd()
			return
		}

		// This 16 becomes 16.dp for the column's padding and for the bottom gap under each text
		// field.
		val spacing = 16f

		// column node
		val columnModifier = Modifier.padding(spacing.dp)
		val columnPolicy = B.p_2.columnMeasurePolicy(composer)
		val columnKey = composer.compoundKeyHash
		val columnLocals = composer.currentCompositionLocalMap
		val columnMaterialized = composer.materialize(columnModifier)
		val nodeConstructor = I0.f_2.Constructor
		// This opens the column node that the final endNode closes. The node is created only while
		// inserting; on recomposition the existing node is reused.
		composer.startReusableNode()
		if (composer.inserting) {
			composer.createNode(nodeConstructor)
		} else {
			composer.useNode()
		}
		val setMeasurePolicy = I0.f_2.SetMeasurePolicy
		X.b.set(composer, setMeasurePolicy, columnPolicy)
		val setLocals = I0.f_2.SetResolvedCompositionLocals
		X.b.set(composer, setLocals, columnLocals)
		val setCompositeKey = I0.f_2.SetCompositeKeyHash
		// The key is applied only on first insertion or when it differs from the remembered slot,
		// and storing it stops later passes from reapplying it.
		if (composer.inserting || composer.rememberedValue() != columnKey) {
			composer.updateRememberedValue(columnKey); composer.apply(columnKey, setCompositeKey)
		}
		val setModifier = I0.f_2.SetModifier
		X.b.set(composer, setModifier, columnMaterialized)

		val loginValue = loginState.value
		// With padding 0.8, for example, the field takes 80% of the column's width.
		val loginModifier = Modifier.padding(bottom = spacing.dp).fillMaxWidth(
			padding
		)
		// The group gives the remembered lambda its own slot, so the rememberedValue read below
		// finds the lambda and not another value.
		composer.startReplaceGroup(5004770)
		val loginChanged = composer.changed(loginState)
		var onLoginChange: Any? = composer.rememberedValue()
		val empty = Composer.Empty
		// The slot holds Empty on first composition. After that the lambda is rebuilt only when a
		// different loginState object arrives, so OutlinedTextField keeps getting the same
		// callback.
		if (loginChanged || onLoginChange == empty) {
			onLoginChange = { value: String -> loginState.value = value }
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

		val passwordValue = passwordState.value
		// A new masking transformation is made on every composition.
		val passwordTransformation = PasswordVisualTransformation()
		val passwordModifier = Modifier.padding(bottom = spacing.dp).fillMaxWidth(
			padding
		)
		composer.startReplaceGroup(5004770)
		val passwordChanged = composer.changed(passwordState)
		var onPasswordChange: Any? = composer.rememberedValue()
		if (passwordChanged || onPasswordChange == empty) {
			onPasswordChange = { value: String -> passwordState.value = value }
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
		// The text is built in the order start text, first link, middle text, second link. Each
		// link is a pushLink with a primary-colored style nested inside it, and the style is
		// popped before the link.
		val termsBuilder = AnnotatedString.Builder()
		val afterStart = (termsBuilder as Appendable).append(composer.call { stringResource(R.string.login_terms_start) })
		termsBuilder.pushLink(LinkAnnotation.Url("https://vendor.example/"))
		composer.startReplaceGroup(-421636473)
		// The color scheme is read once inside the first link's group and reused for the second
		// link's style.
		val colorScheme = composer.call { MaterialTheme.colorScheme }
		val firstStyle = termsBuilder.pushStyle(
			SpanStyle(
				colorScheme.primary
			)
		)
		// The finally block always pairs pop(firstStyle) with the pushStyle call above, even if append
		// throws.
		val afterFirstLink = try {
			afterStart.append(composer.call { stringResource(R.string.login_terms_link1) })
		} finally {
			termsBuilder.pop(firstStyle)
		}
		composer.endReplaceGroup()
		// Each pushLink(...) link is followed by pop() once its styled text is appended.
		termsBuilder.pop()
		val beforeSecondLink = afterFirstLink.append(composer.call { stringResource(R.string.login_terms_middle) })
		termsBuilder.pushLink(LinkAnnotation.Url("https://studio.example/"))
		composer.startReplaceGroup(-421624921)
		val secondStyle = termsBuilder.pushStyle(
			SpanStyle(
				colorScheme.primary
			)
		)
		// Same pairing for the second link: pop(secondStyle) runs even if append fails.
		try {
			beforeSecondLink.append(composer.call { stringResource(R.string.login_terms_link2) })
		} finally {
			termsBuilder.pop(secondStyle)
		}
		composer.endReplaceGroup()
		termsBuilder.pop()
		val termsText = termsBuilder.toAnnotatedString()
		composer.endReplaceGroup()

		// checkbox row
		val rowModifier = Modifier.fillMaxWidth(padding)
		// Children sit from the start edge and are centered vertically.
		val rowPolicy = O_2.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
		val rowKey = composer.compoundKeyHash
		val rowLocals = composer.currentCompositionLocalMap
		val rowMaterialized = composer.materialize(rowModifier)
		composer.startReusableNode()
		if (composer.inserting) {
			composer.createNode(nodeConstructor)
		} else {
			composer.useNode()
		}
		X.b.set(composer, setMeasurePolicy, rowPolicy)
		X.b.set(composer, setLocals, rowLocals)
		if (composer.inserting || composer.rememberedValue() != rowKey) {
			composer.updateRememberedValue(rowKey); composer.apply(rowKey, setCompositeKey)
		}
		X.b.set(composer, setModifier, rowMaterialized)

		// The box shows only what uiState says, so ticking it changes nothing until the owner
		// passes in a new uiState after onTermsChanged.
		val termsAccepted = uiState.termsAccepted
		composer.startReplaceGroup(5004770)
		val handlerChanged = composer.changed(onTermsChanged)
		var onCheckedChange: Any? = composer.rememberedValue()
		if (handlerChanged || onCheckedChange == empty) {
			onCheckedChange = { checked: Boolean -> onTermsChanged(checked) }
			composer.updateRememberedValue(onCheckedChange)
		}
		composer.endReplaceGroup()
		composer.call { Checkbox(termsAccepted, onCheckedChange as (Boolean) -> Unit) }
		composer.call { Text(termsText) }
		// Pairs with the row's startReusableNode() call; the column's matching call is the last statement.
		composer.endNode()

		// login button
		val enabled = uiState.termsAccepted
				&& loginState.value.length > 5
				&& passwordState.value.length > 5
		// align needs the ColumnScope, which is why scope is passed into invoke.
		val buttonModifier = with(scope) { Modifier.align(Alignment.CenterHorizontally) }
		composer.startReplaceGroup(-1746271574)
		// Using `or` rather than `||` means all three changed checks always run.
		val clickChanged = composer.changed(onTermsChanged) or composer.changed(loginState) or composer.changed(passwordState)
		var onClick: Any? = composer.rememberedValue()
		if (clickChanged || onClick == empty) {
			// The values are read when the button is clicked, not during composition, so the
			// latest typed text is sent.
			onClick = { onTermsChanged(LoginClicked(loginState.value, passwordState.value)) }
			composer.updateRememberedValue(onClick)
		}
		composer.endReplaceGroup()
		// The label is called with changed 0, and since (0 and 0x11) is 0, not 16, it never takes
		// its skip branch.
		composer.call { Button(onClick as () -> Unit, buttonModifier, enabled, content = { TextButtonLabel(this, currentComposer, 0) }) }
		// This closes the column node opened by the first startReusableNode.
		composer.endNode()
	}
}
