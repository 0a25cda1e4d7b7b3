// Stand-in for io.appmetrica.analytics:analytics-modules-api ClientContext (not on the class path), not the real library.
package io.appmetrica.analytics.modulesapi.internal.client

interface ClientContext
