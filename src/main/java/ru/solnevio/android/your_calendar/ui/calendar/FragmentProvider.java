/*
 * Returns the stored fragment unchanged; it is the first step of the owner chain, which
 * StoreOwnerProvider then casts to ViewModelStoreOwner.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Как вручную делегировать вызов {@code viewModels()}.
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class FragmentProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // No copy or lookup happens: the same fragment instance comes back on every call.
        return fragment;
    }
}
