/*
 * Supplies the ViewModelProvider.Factory that ViewModelLazy uses to build a view model. It prefers
 * the lazy owner's default factory and otherwise falls back to the fragment's own default factory.
 */
package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactoryGetter extends Lambda implements Function0 {

  public final Fragment fragment;
  public final Lazy owner;

  public ViewModelFactoryGetter(Fragment fragment, Lazy owner) {
    super(0);
    this.fragment = fragment;
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    // Reading the lazy here may be the first read, which creates and caches the owner for the
    // other getters too.
    ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.getValue();
    HasDefaultViewModelProviderFactory hasDefaultOwner =
        storeOwner instanceof HasDefaultViewModelProviderFactory
            ? (HasDefaultViewModelProviderFactory) storeOwner
            : null;
    ViewModelProvider.Factory factory =
        hasDefaultOwner != null ? hasDefaultOwner.getDefaultViewModelProviderFactory() : null;

    // Covers both an owner without HasDefaultViewModelProviderFactory and one whose default
    // factory is null.
    if (factory == null) {
      factory = fragment.getDefaultViewModelProviderFactory();
    }

    // Throws if even the fragment's default factory is null, quoting the given expression text in
    // the message.
    Intrinsics.checkNotNullExpressionValue(factory, "(owner as? HasDefaultVie\u2026tViewModelProviderFactory");

    return factory;
  }
}
