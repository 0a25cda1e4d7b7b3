/*
 * Supplies the CreationExtras that ViewModelLazy passes when creating a view model. It resolves
 * the shared lazy owner and uses that owner's default extras if it provides them.
 */
package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Lazy;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class CreationExtrasGetter extends Lambda implements Function0 {

  /**
   * The shared lazy holding the ViewModelStoreOwner; reading it may trigger its one-time creation.
   */
  public final Lazy owner;

  public CreationExtrasGetter(Lazy owner) {
    super(0);
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    // Never returns null: owners without HasDefaultViewModelProviderFactory, or ones that return
    // null extras, get CreationExtras.Empty.INSTANCE instead.
    ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.getValue();
    // A plain ViewModelStoreOwner yields null here, which leads to the empty extras below.
    HasDefaultViewModelProviderFactory hasDefaultOwner =
        storeOwner instanceof HasDefaultViewModelProviderFactory
            ? (HasDefaultViewModelProviderFactory) storeOwner
            : null;
    CreationExtras extras =
        hasDefaultOwner != null ? hasDefaultOwner.getDefaultViewModelCreationExtras() : null;

    if (extras == null) {
      extras = CreationExtras.Empty.INSTANCE;
    }

    return extras;
  }
}
