package engine

import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.util.AttributeKey

/** The attribute key ktor engines store their capability map under (ktor's ENGINE_CAPABILITIES_KEY is internal). */
val CLIENT_CAPABILITIES_KEY = AttributeKey<MutableMap<HttpClientEngineCapability<*>, Any>>("EngineCapabilities")
