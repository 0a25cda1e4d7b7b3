/*
 * Returns the ViewModelStore of the owner held in the shared lazy, so ViewModelLazy keeps its view
 * model in that store.
 */
package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelStoreGetter extends Lambda implements Function0 {

  public final Lazy owner;

  public ViewModelStoreGetter(Lazy owner) {
    super(0);
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    // Throws ClassCastException if the lazy's value isn't a ViewModelStoreOwner.
    ViewModelStore store = ((ViewModelStoreOwner) owner.getValue()).getViewModelStore();
    // A null store throws here, with the given expression text in the message.
    Intrinsics.checkNotNullExpressionValue(store, "owner.viewModelStore");

    return store;
  }
}
