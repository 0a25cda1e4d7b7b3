package http.response

import F5.a_2

/**
 * Pairs an untyped response with expectedType, so callers must check or cast it themselves.
 */
data class HttpResponseContainer(
    val expectedType: a_2,
    val response: Any
)
