/*
 * Returns the ViewModelStore of the shared owner, so the view model is kept in, and lives as long
 * as, that owner's store.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.internal.Lambda;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final Lazy owner;

    public ViewModelStoreProvider(Lazy owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Casts the resolved owner before calling getViewModelStore on it.
        return ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
    }
}
