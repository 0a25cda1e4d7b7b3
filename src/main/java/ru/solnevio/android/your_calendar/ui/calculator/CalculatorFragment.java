/*
 * Shows the form_calculator layout and holds a CalculatorViewModel that is built on first use.
 * onCreateView inflates the layout, checks a fixed list of child ids one after another, and
 * returns the root only when every one is found. Otherwise it throws with the first missing id.
 * The constructor chains the suppliers in this package: FragmentOwnerSupplier yields this
 * fragment, StoreOwnerSupplier casts it to ViewModelStoreOwner, and a Kotlin lazy caches that
 * owner. The store, factory and extras getters then share that lazy when ViewModelLazy asks for
 * them.
 */
package ru.solnevio.android.your_calendar.ui.calculator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelLazy;

import calculator.CalculatorViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Reflection;

import ru.QuareRen.android.JustCalendar.R;

import screens.BaseFragment;

import androidx.viewbinding.ViewBindings;

public final class CalculatorFragment extends BaseFragment {

  /**
   * ViewModelLazy creates or fetches the CalculatorViewModel from the owner's store on first
   * access and returns the same instance afterwards.
   */
  public final ViewModelLazy<CalculatorViewModel> viewModel;

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated detached from container (attachToRoot is false); the fragment manager
    // adds it.
    View root = inflater.inflate(R.layout.form_calculator, container, false);

    // Every expected child view must exist; the first missing one is reported.
    int i;
    // The first two ids are checked before the root is cast, and every later id only after it. If
    // both TextView02 and toolbar are missing, the message names TextView02.
    if (ViewBindings.findChildViewById(root, R.id.TextView02) == null) {
      i = R.id.TextView02;
    } else if (ViewBindings.findChildViewById(root, R.id.caf_workDaysTotal) == null) {
      i = R.id.caf_workDaysTotal;
    } else {
      // This cast throws ClassCastException if the layout's root isn't a LinearLayout, before the
      // remaining ids are checked.
      LinearLayout layout = (LinearLayout) root;
      if (ViewBindings.findChildViewById(root, R.id.calc_dateFrom) == null) {
        i = R.id.calc_dateFrom;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_dateTo) == null) {
        i = R.id.calc_dateTo;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_dayTotalPciker) == null) {
        i = R.id.calc_dayTotalPciker;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_dayWorkPicker) == null) {
        i = R.id.calc_dayWorkPicker;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_hrl1) == null) {
        i = R.id.calc_hrl1;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_hrl2) == null) {
        i = R.id.calc_hrl2;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_hrl3) == null) {
        i = R.id.calc_hrl3;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_mainPanel) == null) {
        i = R.id.calc_mainPanel;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_methodCaption) == null) {
        i = R.id.calc_methodCaption;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_methodSpinner) == null) {
        i = R.id.calc_methodSpinner;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_shortDaysTotal) == null) {
        i = R.id.calc_shortDaysTotal;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvDayHoli) == null) {
        i = R.id.calc_tvDayHoli;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvDayShort) == null) {
        i = R.id.calc_tvDayShort;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour1res) == null) {
        i = R.id.calc_tvHour1res;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour1sp) == null) {
        i = R.id.calc_tvHour1sp;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour2res) == null) {
        i = R.id.calc_tvHour2res;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour2sp) == null) {
        i = R.id.calc_tvHour2sp;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour3res) == null) {
        i = R.id.calc_tvHour3res;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvHour3sp) == null) {
        i = R.id.calc_tvHour3sp;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvStatus) == null) {
        i = R.id.calc_tvStatus;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvTotalDayCaption) == null) {
        i = R.id.calc_tvTotalDayCaption;
      } else if (ViewBindings.findChildViewById(root, R.id.calc_tvhoursCaption1) == null) {
        i = R.id.calc_tvhoursCaption1;
      } else if (ViewBindings.findChildViewById(root, R.id.ee_alatrCaption) == null) {
        i = R.id.ee_alatrCaption;
      } else if (ViewBindings.findChildViewById(root, R.id.scrollView1) == null) {
        i = R.id.scrollView1;
      } else if (ViewBindings.findChildViewById(root, R.id.textView4) == null) {
        i = R.id.textView4;
      } else if (ViewBindings.findChildViewById(root, R.id.toolbar) == null) {
        i = R.id.toolbar;
      } else {
        // Reached only when all twenty-seven ids resolve.
        return layout;
      }
    }
    // For example, a missing calc_dateTo gives a message ending in "id/calc_dateTo" after the
    // package prefix.
    String missingId = root.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Only builds the suppliers here; no owner, store, factory or view model is touched until
   * viewModel is first read.
   */
  public CalculatorFragment() {
    FragmentOwnerSupplier ownerSupplier = new FragmentOwnerSupplier(this);

    // The lazy runs StoreOwnerSupplier once and caches the owner. The three getters below share
    // this instance, so they all see the same owner.
    Lazy ownerProvider = LazyKt.lazy(new StoreOwnerSupplier(ownerSupplier));
    ViewModelStoreGetter storeGetter = new ViewModelStoreGetter(ownerProvider);
    CreationExtrasGetter extrasGetter = new CreationExtrasGetter(ownerProvider);
    // The factory getter also receives this fragment, to fall back to its default factory.
    ViewModelFactoryGetter factoryGetter = new ViewModelFactoryGetter(this, ownerProvider);

    viewModel =
            new ViewModelLazy<CalculatorViewModel>(
                Reflection.getOrCreateKotlinClass(CalculatorViewModel.class),
                storeGetter,
                factoryGetter,
                extrasGetter);
  }
}
