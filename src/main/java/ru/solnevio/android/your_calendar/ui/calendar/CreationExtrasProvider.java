package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import ktcore.LazyValue;

import ktfunctions.Producer;

import ktutil.KtHelpers;

import ktjvm.LambdaBase;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class CreationExtrasProvider extends LambdaBase implements Producer {
    public final LazyValue owner;

    public CreationExtrasProvider(LazyValue owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        HasDefaultViewModelProviderFactory hasExtras;
        ViewModelStoreOwner storeOwner = KtHelpers.ownerOf(owner);
        // Only owners implementing HasDefaultViewModelProviderFactory can supply default creation
        // extras.
        if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
            hasExtras = (HasDefaultViewModelProviderFactory) storeOwner;
        } else {
            hasExtras = null;
        }
        viewmodel.ViewModelExtras extras;
        if (hasExtras != null) {
            extras = hasExtras.getDefaultViewModelCreationExtras();
        } else {
            extras = null;
        }
        // An owner without defaults, or one returning null, gets the empty extras object, so this
        // provider never returns null.
        if (extras == null) extras = viewmodel.ViewModelExtras.Empty.INSTANCE;
        return extras;
    }
}
