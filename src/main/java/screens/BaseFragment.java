package screens;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (the out-of-build CalendarFragment imports it as base.BaseFragment).
 */
public class BaseFragment extends Fragment {
}
