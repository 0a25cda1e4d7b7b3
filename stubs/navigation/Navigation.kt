// Stand-in for an unidentified navigation item-selected callback (material), not the real library.
package navigation

import com.google.android.material.navigation.NavigationView

interface NavigationItem

interface NavigationListener {
    fun onItemSelected(item: NavigationItem, view: NavigationView, selected: Boolean)
}
