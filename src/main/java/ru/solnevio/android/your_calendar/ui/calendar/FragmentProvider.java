package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.fragment.app.Fragment;

import ktfunctions.Producer;

import ktjvm.LambdaBase;

/**
 * Как вручную делегировать вызов {@code viewModels()}.
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class FragmentProvider extends LambdaBase implements Producer {
    public final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    /**
     * Returns the fragment itself, which becomes the ViewModelStoreOwner for the calendar view
     * model.
     */
    @Override
    public final Object invoke() {
        return fragment;
    }
}
