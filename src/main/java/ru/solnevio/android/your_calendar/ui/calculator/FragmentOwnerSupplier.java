/*
 * A no-argument function that returns the fragment given at construction, the first link in
 * CalculatorFragment's owner chain.
 */
package ru.solnevio.android.your_calendar.ui.calculator;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class FragmentOwnerSupplier extends Lambda implements Function0 {

  public final Fragment fragment;

  public FragmentOwnerSupplier(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    // Returns the same instance every call, without checking its lifecycle state.
    return fragment;
  }
}
