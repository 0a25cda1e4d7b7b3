// Stand-in for the Play services App Set storage exception (play-services-appset), not the real library.
package app.appset

class AppSetStorageException(message: String) : Exception(message)
