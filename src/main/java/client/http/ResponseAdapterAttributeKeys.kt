/*
 * Defines the typed Attributes key under which a ResponseAdapter is stored, opting into
 * InternalAPI for the file.
 */
@file:OptIn(InternalAPI::class)

package client.http

import io.ktor.client.request.ResponseAdapter
import io.ktor.util.AttributeKey
import io.ktor.utils.io.InternalAPI

internal object ResponseAdapterAttributeKeys {
    val responseAdapterKey = AttributeKey<ResponseAdapter>("ResponseAdapterAttributeKey")
}
