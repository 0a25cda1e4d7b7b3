package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import functions.NoArgFunction;

import jvm.ArityLambda;

import lazy.LazyValue;

import runtime.RuntimeHelpers;

import viewmodel.ModelCreationExtras;

/**
 * Supplies creation extras for the lazily created view model.
 */
public final class CreationExtrasGetter extends ArityLambda implements NoArgFunction {

  public final LazyValue owner;

  public CreationExtrasGetter(LazyValue owner) {
    super(0);
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    // Never returns null: owners without HasDefaultViewModelProviderFactory, or ones that return
    // null extras, get NoExtras.INSTANCE instead.
    ViewModelStoreOwner storeOwner = RuntimeHelpers.storeOwnerOf(owner);
    HasDefaultViewModelProviderFactory hasDefaultOwner =
        storeOwner instanceof HasDefaultViewModelProviderFactory
            ? (HasDefaultViewModelProviderFactory) storeOwner
            : null;
    ModelCreationExtras extras =
        hasDefaultOwner != null ? hasDefaultOwner.getDefaultViewModelCreationExtras() : null;

    if (extras == null) {
      extras = ModelCreationExtras.NoExtras.INSTANCE;
    }

    return extras;
  }
}
