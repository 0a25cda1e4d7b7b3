// Stand-in for an unidentified library loader factory, not the real library.
package app.loading

import app.sources.LoaderSource

interface LoaderFactory {
    fun create(source: LoaderSource): Loader
}

class LoaderOptions {
    companion object {
        @JvmField
        val DEFAULT = LoaderOptions()
    }
}

class Loader(@JvmField val source: LoaderSource, @JvmField val options: LoaderOptions)
