// Stand-in for an unidentified Compose state owner, not the real library.
package ui

interface StateOwner
