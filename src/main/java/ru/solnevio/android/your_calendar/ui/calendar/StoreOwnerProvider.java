package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.lifecycle.ViewModelStoreOwner;

import ktfunctions.Producer;

import ktjvm.LambdaBase;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class StoreOwnerProvider extends LambdaBase implements Producer {
    public final Producer provider;

    public StoreOwnerProvider(Producer provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public final Object invoke() {
        // The wrapped provider must yield a ViewModelStoreOwner; anything else throws
        // ClassCastException here.
        return (ViewModelStoreOwner) provider.invoke();
    }
}
