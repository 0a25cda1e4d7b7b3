/*
 * Shows the main calendar screen: it inflates and checks the layout, then wires the toolbar menu,
 * the period navigation buttons and a today button to handlers and to the view model's data
 * streams. The view model comes from a ViewModelLazy built in the constructor out of the provider
 * classes in this package. All of those providers share one lazily resolved store owner, which is
 * this fragment. onCreateView must run before O and getCalendarView, because it sets binding and
 * both of them read it. A required view that is absent from the layout makes inflation fail with a
 * NullPointerException that names the view's resource.
 */
package ru.solnevio.android.your_calendar.ui.calendar;

import databinding.CalendarMainBinding;

import adapter.ItemAdapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.RecyclerView;

import calendar.CalculatorAction;
import calendar.CalendarClickListener;
import calendar.CalendarModeAction;
import calendar.CalendarObserver;
import calendar.FeedbackAction;
import calendar.ShareAction;
import calendar.ShopAction;
import calendar.ThemeAction;

import ktfunctions.Producer;

import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;
import ru.QuareRen.android.JustCalendar.R;

import base.BaseFragment;
import base.StyleManager;

import ktjvm.ClassRefs;

import androidx.viewbinding.ViewBindings;

/**
 * Фрагмент основного календаря
 */
public final class CalendarFragment extends BaseFragment {

    /**
     * Holds only producers until getViewModel first asks for the value; the view model is created
     * or fetched from the owner's store at that point, not in the constructor.
     */
    public final ViewModelLazy<calendar.CalendarViewModel> viewModel;

    /**
     * Drives the period info list; O creates it, so it is null until O has run.
     */
    public recycler.RecyclerHelper periodInfoHelper;

    /**
     * Created and added to the toolbar by O; click code 3 is attached to it there.
     */
    public Button todayButton;

    /**
     * Set by onCreateView and null before that; O and getCalendarView read it without checking for
     * null.
     */
    public CalendarMainBinding binding;

    public CalendarFragment() {
        // Start of the provider chain: FragmentProvider returns this fragment, and
        // StoreOwnerProvider casts it to ViewModelStoreOwner.
        FragmentProvider getOwner = new FragmentProvider(this);
        // The resolved owner is shared by the store, extras and factory producers below, so all
        // three read the same owner, and the chain runs once on first use.
        final ktcore.LazyValue owner = ktutil.KtHelpers.lazyOf(new StoreOwnerProvider(getOwner));
        // The three producers supply the ViewModelStore, the CreationExtras and the factory that
        // ViewModelLazy uses when the value is first requested.
        this.viewModel = (ViewModelLazy<calendar.CalendarViewModel>) ktutil.KtHelpers.createViewModelLazy(this, ClassRefs.kotlinClassOf(calendar.CalendarViewModel.class), new ViewModelStoreProvider(owner), new CreationExtrasProvider(owner), new FactoryProvider(this, owner));
    }

    public static final int INITIAL_STATE = 0;

    /**
     * Inflates the layout, then looks up each required child in a fixed order; the first missing
     * one selects the else branch that throws. For example, with the calendar view present but
     * caf_message absent, the error names caf_message's resource and no later view is looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ktutil.KtHelpers.checkParameterNotNull(inflater, "inflater");
        // attachToRoot is false, so the view is not added to the container here; the container
        // only supplies layout parameters.
        final View inflate = inflater.inflate(R.layout.form_calendarmain, container, false);
        // The banner include must exist; its reference is not kept, and its absence leads to the
        // final else branch.
        final View findViewById = ViewBindings.findChildViewById(inflate, R.id.bannerViewInclude);
        if (findViewById != null) {
            // The layout's root must be a RelativeLayout, otherwise this cast throws
            // ClassCastException; the same object is returned as the fragment's view.
            final RelativeLayout relativeLayout = (RelativeLayout) inflate;
            ViewBindings.findChildViewById(inflate, R.id.caf_bottomView);
            final TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.caf_infoControlBirthdayText);
            final TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.caf_infoControlListText);
            final TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, R.id.caf_infoControlNoteText);
            final RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(inflate, R.id.caf_infoControlPanel);
            final JustCalendarView justCalendarView = (JustCalendarView) ViewBindings.findChildViewById(inflate, R.id.caf_justCalendarView);
            if (justCalendarView != null) {
                final TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, R.id.caf_message);
                if (textView4 != null) {
                    final RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, R.id.caf_periodInfo);
                    if (recyclerView != null) {
                        final ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.caf_periodLeftButton);
                        if (imageButton != null) {
                            final RelativeLayout relativeLayout4 = (RelativeLayout) ViewBindings.findChildViewById(inflate, R.id.caf_periodPanel);
                            if (relativeLayout4 != null) {
                                final ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.caf_periodRightButton);
                                if (imageButton2 != null) {
                                    final Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.caf_periodText);
                                    if (button != null) {
                                        // The views of the included info panel are looked up
                                        // inside this include rather than from the root, so their
                                        // IDs only need to resolve within the panel.
                                        final View findViewById2 = ViewBindings.findChildViewById(inflate, R.id.include_caf_infoControlPanel);
                                        if (findViewById2 != null) {
                                            // Each of n2 to n9 keeps a child ID so that the
                                            // matching else branch can put that ID's resource name
                                            // in its error.
                                            final int n2 = R.id.infoControlBirthdayButton;
                                            // These panel children are only checked for presence;
                                            // none of them is stored in the binding.
                                            if ((ImageButton) ViewBindings.findChildViewById(findViewById2, R.id.infoControlBirthdayButton) != null) {
                                                final int n3 = R.id.infoControlBirthdayText;
                                                if ((TextView) ViewBindings.findChildViewById(findViewById2, R.id.infoControlBirthdayText) != null) {
                                                    final int n4 = R.id.infoControlFullScreenText;
                                                    if ((TextView) ViewBindings.findChildViewById(findViewById2, R.id.infoControlFullScreenText) != null) {
                                                        final int n5 = R.id.infoControlGroupMode;
                                                        if ((ImageButton) ViewBindings.findChildViewById(findViewById2, R.id.infoControlGroupMode) != null) {
                                                            final int n6 = R.id.infoControlListButton;
                                                            if ((ImageButton) ViewBindings.findChildViewById(findViewById2, R.id.infoControlListButton) != null) {
                                                                final int n7 = R.id.infoControlListText;
                                                                if ((TextView) ViewBindings.findChildViewById(findViewById2, R.id.infoControlListText) != null) {
                                                                    final int n8 = R.id.infoControlNoteButton;
                                                                    if ((ImageButton) ViewBindings.findChildViewById(findViewById2, R.id.infoControlNoteButton) != null) {
                                                                        final int n9 = R.id.infoControlNoteText;
                                                                        if ((TextView) ViewBindings.findChildViewById(findViewById2, R.id.infoControlNoteText) != null) {
                                                                            final RelativeLayout relativeLayout5 = (RelativeLayout) findViewById2;
                                                                            final Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, R.id.toolbar);
                                                                            if (toolbar != null) {
                                                                                // The binding stores seven views: the root, the
                                                                                // calendar view, the period list, the left and right
                                                                                // buttons, the period text button and the toolbar;
                                                                                // the other views checked above are not stored in
                                                                                // it.
                                                                                this.binding = new CalendarMainBinding(relativeLayout, justCalendarView, recyclerView, imageButton, imageButton2, button, toolbar);

                                                                                ktutil.KtHelpers.checkExpressionNotNull(relativeLayout, "binding.root");
                                                                                // Returns the same root object that the binding
                                                                                // holds.
                                                                                return relativeLayout;
                                                                            }
                                                                            final int n1 = R.id.toolbar;
                                                                            // The message is this prefix followed by the full
                                                                            // name that getResourceName returns in
                                                                            // package:type/entry form, for example the prefix
                                                                            // followed by <package>:id/toolbar.
                                                                            final String concat = "Missing required view with ID: ";
                                                                            final Resources resources = inflate.getResources();
                                                                            final String s = resources.getResourceName(n1);
                                                                            throw new NullPointerException(concat.concat(s));
                                                                        } else {
                                                                            // For views inside the included panel, the name is
                                                                            // resolved through the panel view's resources
                                                                            // instead of the root's.
                                                                            final int n10 = n9;
                                                                            final String concat2 = "Missing required view with ID: ";
                                                                            final Resources resources2 = findViewById2.getResources();
                                                                            final String s2 = resources2.getResourceName(n10);
                                                                            throw new NullPointerException(concat2.concat(s2));
                                                                        }
                                                                    } else {
                                                                        final int n11 = n8;
                                                                        final String concat3 = "Missing required view with ID: ";
                                                                        final Resources resources3 = findViewById2.getResources();
                                                                        final String s3 = resources3.getResourceName(n11);
                                                                        throw new NullPointerException(concat3.concat(s3));
                                                                    }
                                                                } else {
                                                                    final int n12 = n7;
                                                                    final String concat4 = "Missing required view with ID: ";
                                                                    final Resources resources4 = findViewById2.getResources();
                                                                    final String s4 = resources4.getResourceName(n12);
                                                                    throw new NullPointerException(concat4.concat(s4));
                                                                }
                                                            } else {
                                                                final int n13 = n6;
                                                                final String concat5 = "Missing required view with ID: ";
                                                                final Resources resources5 = findViewById2.getResources();
                                                                final String s5 = resources5.getResourceName(n13);
                                                                throw new NullPointerException(concat5.concat(s5));
                                                            }
                                                        } else {
                                                            final int n14 = n5;
                                                            final String concat6 = "Missing required view with ID: ";
                                                            final Resources resources6 = findViewById2.getResources();
                                                            final String s6 = resources6.getResourceName(n14);
                                                            throw new NullPointerException(concat6.concat(s6));
                                                        }
                                                    } else {
                                                        final int n15 = n4;
                                                        final String concat7 = "Missing required view with ID: ";
                                                        final Resources resources7 = findViewById2.getResources();
                                                        final String s7 = resources7.getResourceName(n15);
                                                        throw new NullPointerException(concat7.concat(s7));
                                                    }
                                                } else {
                                                    final int n16 = n3;
                                                    final String concat8 = "Missing required view with ID: ";
                                                    final Resources resources8 = findViewById2.getResources();
                                                    final String s8 = resources8.getResourceName(n16);
                                                    throw new NullPointerException(concat8.concat(s8));
                                                }
                                            } else {
                                                final int n17 = n2;
                                                final String concat9 = "Missing required view with ID: ";
                                                final Resources resources9 = findViewById2.getResources();
                                                final String s9 = resources9.getResourceName(n17);
                                                throw new NullPointerException(concat9.concat(s9));
                                            }
                                        } else {
                                            final String concat10 = "Missing required view with ID: ";
                                            final Resources resources10 = inflate.getResources();
                                            final String s10 = resources10.getResourceName(R.id.include_caf_infoControlPanel);
                                            throw new NullPointerException(concat10.concat(s10));
                                        }
                                    } else {
                                        final String concat11 = "Missing required view with ID: ";
                                        final Resources resources11 = inflate.getResources();
                                        final String s11 = resources11.getResourceName(R.id.caf_periodText);
                                        throw new NullPointerException(concat11.concat(s11));
                                    }
                                } else {
                                    final String concat12 = "Missing required view with ID: ";
                                    final Resources resources12 = inflate.getResources();
                                    final String s12 = resources12.getResourceName(R.id.caf_periodRightButton);
                                    throw new NullPointerException(concat12.concat(s12));
                                }
                            } else {
                                final String concat13 = "Missing required view with ID: ";
                                final Resources resources13 = inflate.getResources();
                                final String s13 = resources13.getResourceName(R.id.caf_periodPanel);
                                throw new NullPointerException(concat13.concat(s13));
                            }
                        } else {
                            final String concat14 = "Missing required view with ID: ";
                            final Resources resources14 = inflate.getResources();
                            final String s14 = resources14.getResourceName(R.id.caf_periodLeftButton);
                            throw new NullPointerException(concat14.concat(s14));
                        }
                    } else {
                        final String concat15 = "Missing required view with ID: ";
                        final Resources resources15 = inflate.getResources();
                        final String s15 = resources15.getResourceName(R.id.caf_periodInfo);
                        throw new NullPointerException(concat15.concat(s15));
                    }
                } else {
                    final String concat16 = "Missing required view with ID: ";
                    final Resources resources16 = inflate.getResources();
                    final String s16 = resources16.getResourceName(R.id.caf_message);
                    throw new NullPointerException(concat16.concat(s16));
                }
            } else {
                final String concat17 = "Missing required view with ID: ";
                final Resources resources17 = inflate.getResources();
                final String s17 = resources17.getResourceName(R.id.caf_justCalendarView);
                throw new NullPointerException(concat17.concat(s17));
            }
        } else {
            final String concat18 = "Missing required view with ID: ";
            final Resources resources18 = inflate.getResources();
            // This is the same R class as the imported one, written with its full name.
            final String s18 = resources18.getResourceName(ru.QuareRen.android.JustCalendar.R.id.bannerViewInclude);
            throw new NullPointerException(concat18.concat(s18));
        }
    }

    /**
     * Текущий календарь
     */
    public JustCalendarView getCalendarView() {
        // Throws a NullPointerException if called before onCreateView has set binding.
        JustCalendarView calendarView = binding.cafJustCalendarView;
        ktutil.KtHelpers.checkExpressionNotNull(calendarView, "binding.cafJustCalendarView");
        return calendarView;
    }

    /**
     * Builds the screen's behaviour on top of the binding. It assigns periodInfoHelper and
     * todayButton before any listener or observer is attached below. Each call adds another button
     * and another set of menu items, because nothing here removes the earlier ones.
     */
    @Override
    public void O(View view) {
        ktutil.KtHelpers.checkParameterNotNull(view, "view");

        final Toolbar toolbar = (Toolbar) S().findViewById(R.id.toolbar);

        RecyclerView recyclerView = binding.cafPeriodInfo;
        ktutil.KtHelpers.checkExpressionNotNull(recyclerView, "binding.cafPeriodInfo");

        // The period list gets a fresh ItemAdapter wrapped in a RecyclerHelper; the false flag is
        // passed as given.
        ItemAdapter fastAdapter = new ItemAdapter();
        periodInfoHelper = new recycler.RecyclerHelper(recyclerView, fastAdapter, false);

        Toolbar toolbarView = binding.toolbar;
        ktutil.KtHelpers.checkExpressionNotNull(toolbarView, "binding.toolbar");

        Menu menu = toolbarView.getMenu();

        final FragmentActivity activity = S();
        // The button is built in code and then added as a child of the toolbar, so it appears
        // inside the toolbar's content area.
        todayButton = new Button(activity);
        todayButton.setTextColor(Color.WHITE);
        todayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        // Uses the toolbar's elevation so that the button sits at the same depth as the toolbar.
        todayButton.setElevation(toolbarView.getElevation());
        // The background comes from the StyleManager singleton, called with false.
        todayButton.setBackground(StyleManager.getInstance().getBackground(false));
        // Allows the button's text to wrap onto several lines.
        todayButton.setSingleLine(false);
        // View.setPadding takes pixels, so this is 8 px on the left only.
        todayButton.setPadding(8, 0, 0, 0);
        toolbarView.addView(todayButton);
        // The title is set to empty after the button has been added.
        toolbarView.setTitle("");

        // The default of false means the feedback item is shown unless the setting is stored as
        // true.
        if (! getViewModel().settings.getBoolean("HideFeedbackButtonFromActionPanel", false)) {
            ktutil.KtHelpers.checkExpressionNotNull(menu, "menu");
            addMenuItem(menu, R.drawable.ico01_feedback, R.string.strMainMenuFeedback, MenuItem.SHOW_AS_ACTION_ALWAYS, FeedbackAction.INSTANCE);
        }

        // This null check sits outside the if, because the check inside it is skipped whenever
        // feedback is hidden.
        ktutil.KtHelpers.checkExpressionNotNull(menu, "menu");
        // Items are added in this order: feedback if shown, calendar mode, calculator, shop,
        // share, theme. SHOW_AS_ACTION_ALWAYS keeps the first ones in the bar, while
        // SHOW_AS_ACTION_NEVER puts the last three in the overflow menu.
        addMenuItem(menu, R.drawable.ico02_calendar, R.string.strCalendarMode, MenuItem.SHOW_AS_ACTION_ALWAYS, CalendarModeAction.INSTANCE);
        addMenuItem(menu, R.drawable.ico03_calculator, R.string.strCalculator, MenuItem.SHOW_AS_ACTION_ALWAYS, CalculatorAction.INSTANCE);
        addMenuItem(menu, R.drawable.ico09_shop, R.string.strShopCaption, MenuItem.SHOW_AS_ACTION_NEVER, ShopAction.INSTANCE);
        addMenuItem(menu, R.drawable.ic_share_white_24dp, R.string.strNavShare, MenuItem.SHOW_AS_ACTION_NEVER, ShareAction.INSTANCE);
        addMenuItem(menu, R.drawable.ico18_themes, R.string.strTuneTheme, MenuItem.SHOW_AS_ACTION_NEVER, ThemeAction.INSTANCE);

        // The second argument selects which action the shared listener class runs: 0 for the left
        // button, 1 for the right button, 2 for the period text and 3 for the today button.
        binding.cafPeriodLeftButton.setOnClickListener(new CalendarClickListener(this, 0));

        binding.cafPeriodRightButton.setOnClickListener(new CalendarClickListener(this, 1));

        binding.cafPeriodText.setOnClickListener(new CalendarClickListener(this, 2));

        todayButton.setOnClickListener(new CalendarClickListener(this, 3));

        // The observer codes 0, 1 and 2 match calendarData, periodData and infoData; each
        // getViewModel call here returns the same instance.
        getViewModel().calendarData.observe(s(), new CalendarObserver(this, 0));
        getViewModel().periodData.observe(s(), new CalendarObserver(this, 1));
        getViewModel().infoData.observe(s(), new CalendarObserver(this, 2));
    }

    /**
     * Adds one item whose title is the string resource nameId, with its icon and show-as-action
     * mode. The click wrapper calls onClickHandler and receives the constant 7 as given.
     */
    public void addMenuItem(Menu menu, int iconId, int nameId, int showAsActionId, Producer<ktcore.UnitResult> onClickHandler) {
        MenuItem menuItem = menu.add(nameId);
        menuItem.setIcon(iconId);
        menuItem.setShowAsAction(showAsActionId);
        menuItem.setOnMenuItemClickListener(new listeners.ActionClickListener(onClickHandler, 7));
    }

    /**
     * The first call resolves the view model through the providers; every later call returns that
     * same instance.
     */
    public calendar.CalendarViewModel getViewModel() {
        return viewModel.getValue();
    }
}
