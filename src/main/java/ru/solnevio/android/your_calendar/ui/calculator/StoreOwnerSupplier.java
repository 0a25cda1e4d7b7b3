package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.lifecycle.ViewModelStoreOwner;

import functions.NoArgFunction;

import jvm.ArityLambda;

public final class StoreOwnerSupplier extends ArityLambda implements NoArgFunction {

  public final NoArgFunction supplier;

  public StoreOwnerSupplier(NoArgFunction supplier) {
    super(0);
    this.supplier = supplier;
  }

  @Override
  public final Object invoke() {
    // Throws ClassCastException if the supplier returns something that is not a
    // ViewModelStoreOwner. A Fragment always is one.
    return (ViewModelStoreOwner) supplier.invoke();
  }
}
