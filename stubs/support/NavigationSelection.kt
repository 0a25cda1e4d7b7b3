// Stand-in for an unidentified material navigation selection holder, not the real library.
package support

class NavigationSelection(@JvmField val listener: Any?, @JvmField val item: Any?, @JvmField val view: Any?)
