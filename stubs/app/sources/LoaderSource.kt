// Stand-in for an unidentified library loader source, not the real library.
package app.sources

interface LoaderSource
