/*
 * Supplies the ViewModelProvider.Factory for CalendarFragment's ViewModelLazy: it prefers the
 * shared owner's default factory and falls back to the fragment's own default factory.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

/**
 * See {@link CalendarFragment#CalendarFragment()}.
 */
public final class FactoryProvider extends Lambda implements Function0 {
    /**
     * Used only for the fallback, when the owner yields no factory.
     */
    public final Fragment fragment;
    public final Lazy owner;

    public FactoryProvider(Fragment fragment, Lazy owner) {
        super(0);
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        HasDefaultViewModelProviderFactory hasDefaults;
        ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.getValue();
        // With the owner being the fragment itself, which as an androidx Fragment implements
        // HasDefaultViewModelProviderFactory, this branch is the one taken.
        if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
            hasDefaults = (HasDefaultViewModelProviderFactory) storeOwner;
        } else {
            hasDefaults = null;
        }
        ViewModelProvider.Factory factory;
        if (hasDefaults != null) {
            factory = hasDefaults.getDefaultViewModelProviderFactory();
        } else {
            factory = null;
        }
        if (factory == null) factory = fragment.getDefaultViewModelProviderFactory();
        // Throws a NullPointerException if the fallback also yields null, so callers never receive
        // a null factory.
        Intrinsics.checkNotNullExpressionValue(factory, "(owner as? HasDefaultVie\u2026tViewModelProviderFactory");
        return factory;
    }
}
