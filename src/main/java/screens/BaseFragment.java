package screens;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (base.BaseFragment is the same class).
 */
public class BaseFragment extends Fragment {
}
