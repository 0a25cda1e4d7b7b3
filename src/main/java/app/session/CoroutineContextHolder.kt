package app.session

import kotlinx.coroutines.CoroutineScope
import sender.HttpSendSender
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope over the given context that also carries the sender.
 */
class CoroutineContextHolder(val httpSendSender: HttpSendSender, override val coroutineContext: CoroutineContext) :
    CoroutineScope
