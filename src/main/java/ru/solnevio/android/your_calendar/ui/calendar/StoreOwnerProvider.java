/*
 * Calls the wrapped producer and casts its result to ViewModelStoreOwner, throwing
 * ClassCastException if it is not one.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class StoreOwnerProvider extends Lambda implements Function0 {
    /**
     * In CalendarFragment this is a FragmentProvider, so the owner is the fragment.
     */
    public final Function0 provider;

    public StoreOwnerProvider(Function0 provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public final Object invoke() {
        return (ViewModelStoreOwner) provider.invoke();
    }
}
