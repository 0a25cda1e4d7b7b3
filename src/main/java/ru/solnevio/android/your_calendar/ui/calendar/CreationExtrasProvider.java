/*
 * Supplies the CreationExtras for CalendarFragment's ViewModelLazy: it uses the shared owner's
 * default extras when the owner offers them and CreationExtras.Empty otherwise.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class CreationExtrasProvider extends Lambda implements Function0 {
    public final Lazy owner;

    public CreationExtrasProvider(Lazy owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        HasDefaultViewModelProviderFactory hasExtras;
        // Reading the shared lazy may be what first resolves the owner chain, if this producer
        // runs before the others.
        ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.getValue();
        if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
            hasExtras = (HasDefaultViewModelProviderFactory) storeOwner;
        } else {
            hasExtras = null;
        }
        androidx.lifecycle.viewmodel.CreationExtras extras;
        if (hasExtras != null) {
            extras = hasExtras.getDefaultViewModelCreationExtras();
        } else {
            extras = null;
        }
        // Covers both a non-HasDefaultViewModelProviderFactory owner and a null result, so the
        // return value is never null.
        if (extras == null) extras = androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
        return extras;
    }
}
