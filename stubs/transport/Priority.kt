// Stand-in for com.google.android.datatransport.Priority (transport-api is not on the class path), not the real library.
package transport

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }
