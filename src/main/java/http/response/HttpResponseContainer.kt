/*
 * Pairs a response object with the Ktor TypeInfo of the type it is expected to have.
 */
package http.response

import io.ktor.util.reflect.TypeInfo

data class HttpResponseContainer(
    val expectedType: TypeInfo,
    val response: Any
)
