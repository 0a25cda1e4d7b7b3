/*
 * Pairs a Ktor Sender with a coroutine context, letting the pair serve as a CoroutineScope.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import io.ktor.client.plugins.Sender
import kotlin.coroutines.CoroutineContext

class CoroutineContextHolder(val httpSendSender: Sender, override val coroutineContext: CoroutineContext) :
    CoroutineScope
