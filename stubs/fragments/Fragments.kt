// Stand-in for androidx.fragment internals (Fragment.mSavedViewRegistryState, FragmentViewLifecycleOwner), not the real library.
package fragments

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryController

class HostFragment(@JvmField val viewLifecycleOwner: ViewOwner) {
    class ViewOwner(@JvmField val savedStateController: SavedStateRegistryController)

    @JvmField var savedViewState: Bundle? = null
}

class FragmentCoordinator {
    @JvmField val callbacks = ArrayList<Any?>()
}
