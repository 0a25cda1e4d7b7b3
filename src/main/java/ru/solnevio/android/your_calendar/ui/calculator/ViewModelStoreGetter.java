package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.lifecycle.ViewModelStore;

import functions.NoArgFunction;

import jvm.ArityLambda;

import lazy.LazyValue;

import runtime.RuntimeHelpers;

public final class ViewModelStoreGetter extends ArityLambda implements NoArgFunction {

  public final LazyValue owner;

  public ViewModelStoreGetter(LazyValue owner) {
    super(0);
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    // A null store fails here, naming owner.viewModelStore, rather than later inside the view
    // model provider.
    ViewModelStore store = RuntimeHelpers.storeOwnerOf(owner).getViewModelStore();
    RuntimeHelpers.checkValueNotNull(store, "owner.viewModelStore");

    return store;
  }
}
