// Stand-in for an unidentified Compose state value, not the real library.
package state

open class StateValue
