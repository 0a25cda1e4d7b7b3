// Stand-in for AppMetrica ReporterExtensionClientModuleEntryPoint, not the real library.
package io.appmetrica.analytics.reporterextension.internal

import io.appmetrica.analytics.modulesapi.internal.client.ClientContext

object ReporterExtensionClientModuleEntryPoint {
    @JvmStatic
    fun b(context: ClientContext) {}
}
