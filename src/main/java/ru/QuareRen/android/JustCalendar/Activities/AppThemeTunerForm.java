/*
 * Lets the user edit a theme's colours while a live preview shows the result. onCreate builds a
 * sample month of random events for the preview calendar, wires the colour list and puts a copy of
 * the current theme into the static tempTheme. Tapping a colour slot passes its value and index to
 * ColorPickerForm through that class's static fields and starts it with request code 9749.
 * onActivityResult writes the picked colour back into appTheme and re-applies it. onThemeApplied
 * repaints the preview views from appTheme, and the restore header rebuilds tempTheme from the
 * current theme id.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import app.actions.MenuItemClickListener;
import app.calendar.colors.ColorSettingsAdapter;
import app.calendar.db.DayInfo;
import ru.QuareRen.android.JustCalendar.data.DateRecord;
import app.calendar.db.MonthGrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import calendar.view.CycleLength;
import calendar.view.EventType;

import theme.BaseActivity;
import theme.ThemeManager;
import theme.ThemePalette;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

import utils.CalendarUtils;

public class AppThemeTunerForm extends BaseActivity implements OnClickListener {
	/**
	 * Static, so it outlives this instance and is shared with code outside it; onCreate and the
	 * restore button each replace it with a freshly built theme.
	 */
	public static ThemePalette tempTheme;

	/**
	 * Built once from theme id 1 with flag true and used only to style the restore button, so that
	 * button keeps its look while the edited colours change.
	 */
	public ThemePalette originalTheme;
	public Button restoreButton;
	public JustCalendarView calendarView;

	public View previewView;
	public ImageButton leftButton;
	public TextView leftLabel;
	public ImageButton rightButton;
	public TextView rightLabel;

	public ExpandableListView themeList;
	public ColorSettingsAdapter themeAdapter;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and Intent are ignored, because the outcome travels in ColorPickerForm's
		// statics. The listener clears hasPickedColor before launch, so the slot at pickedIndex
		// changes only if something sets the flag true while the picker runs.
		if (requestCode == 9749) {
			if (ColorPickerForm.hasPickedColor) {
				appTheme.colors[ColorPickerForm.pickedIndex] = ColorPickerForm.pickedColor;
				applyTheme();
				calendarView.setAppTheme(appTheme);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onThemeApplied() {
		previewView.setBackground(appTheme.primaryColorDrawable());
		leftButton.setBackground(appTheme.buildCheckedDrawable());

		leftButton.setImageResource(R.drawable.ico_left);
		leftLabel.setBackground(appTheme.buildCheckedDrawable());
		leftLabel.setTextColor(appTheme.colors[9]);
		rightButton.setBackground(appTheme.buildCheckedDrawable());
		rightButton.setImageResource(R.drawable.ico_right);
		rightLabel.setBackground(appTheme.buildButtonColors());

		themeAdapter.setAppTheme(appTheme);
		themeAdapter.refresh();

		calendarView.setAppTheme(appTheme);

		// restoreButton stays null if createRestoreHeader threw before creating it; the catch in
		// onCreate lets the form run without the header.
		if (restoreButton != null) {
			restoreButton.setBackground(originalTheme.buildFlatButton());
			restoreButton.setTextColor(originalTheme.colors[9]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// The restore button is the only view this listener acts on. Rebuilding with flag true
			// drops every edit made to the previous tempTheme, and the new theme is passed to
			// setAppTheme.
			if (v.equals(restoreButton)) {
				tempTheme = ThemeManager.buildTheme(ThemeManager.getCurrentTheme().theme.id, true);
				setAppTheme(tempTheme);
			}
		}
	}

	/**
	 * Display density, read in onCreate before the header is built; createRestoreHeader multiplies
	 * dp sizes by it, so a zero scale would give a zero-height button.
	 */
	public float scale;

	public final LinearLayout createRestoreHeader(ExpandableListView listView) {
		Context context = listView.getContext();
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setGravity(Gravity.CENTER);
		// 35 dp in pixels: at density 2.0 the button is (int)(35 * 2.0) = 70 px tall. The margins
		// are raw pixels and are not scaled.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (35f * scale));
		lParams.setMargins(5, 5, 5, 5);

		restoreButton = new Button(context);
		restoreButton.setText("Восстановить исходные значения");
		restoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		restoreButton.setLayoutParams(lParams);
		restoreButton.setOnClickListener(this);

		result.addView(restoreButton);

		// Styles the header with originalTheme, not the edited theme, matching how onThemeApplied
		// repaints the button.
		ThemeManager.applyThemeToViews(result, originalTheme);
		return result;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		originalTheme = ThemeManager.buildTheme(1, true);

		background = (ViewGroup) findViewById(R.id.layAppThemeTunerForm);

		Calendar day = CalendarUtils.getCalendar(Calendar.HOUR, false);
		// sample month with random events for the preview calendar
		MonthGrid grid = new MonthGrid(1, 2016, CycleLength.FIVEDAYS);
		// Fills the first 28 days. Each event type is added independently with probability 0.3,
		// since Math.random() > 0.7 holds 30% of the time. The id -10 * i - 1 is negative and
		// differs per day (day 0 gets -1, day 3 gets -31), and all three events of one day share
		// it.
		for (int i = 0; i < 28; ++i) {
			DayInfo dayInfo = grid.days.get(i);
			// Calendar months are zero-based, so month 1 is February 2016 and i + 1 is the day of
			// the month.
			day.set(2016, 1, i + 1);
			if (Math.random() > 0.7d)
				dayInfo.addEvent(new DateRecord(-10 * i - 1, EventType.holiday, day));
			if (Math.random() > 0.7d)
				dayInfo.addEvent(new DateRecord(-10 * i - 1, EventType.birthday, day));
			if (Math.random() > 0.7d)
				dayInfo.addEvent(new DateRecord(-10 * i - 1, EventType.note, day));
			if (i == 19)
				dayInfo.bgType = 3;
			else if (i == 21)
				dayInfo.bgType = 4;
			else if (i == 22)
				dayInfo.bgType = 5;
		}
		calendarView = (JustCalendarView) findViewById(R.id.calAppThemeCalendar);
		calendarView.setDummyPeriodInfo(grid);

		previewView = findViewById(R.id.clrPreviewRoot);
		leftButton = (ImageButton) findViewById(R.id.ibtPreviewLeft);
		rightButton = (ImageButton) findViewById(R.id.ibtPreviewRight);
		leftLabel = (TextView) findViewById(R.id.clrPreviewLeftLabel);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftLabel.setOnClickListener(this);

		rightLabel = (TextView) findViewById(R.id.clrPreviewRightLabel);

		themeList = (ExpandableListView) findViewById(R.id.elvAppThemeColorList);
		scale = themeList.getContext().getResources().getDisplayMetrics().density;
		try {
			// A failure while building the header is logged, and the list is then used without it.
			themeList.addHeaderView(createRestoreHeader(themeList));
		} catch (Exception e) {
			e.printStackTrace();
		}
		themeAdapter = new ColorSettingsAdapter(themeList);

		// Seeds the picker with the colour of the tapped slot, so the picker opens on the current
		// value and the result is written back to the same slot.
		themeAdapter.colorListener = new ColorSettingsAdapter.ColorSelectListener() {
			@Override
			public void onColorSelected(int index) {
				Intent intent = new Intent(AppThemeTunerForm.this, ColorPickerForm.class);
				ColorPickerForm.pickedColor = appTheme.colors[index];
				ColorPickerForm.pickedIndex = index;
				ColorPickerForm.hasPickedColor = false;
				AppThemeTunerForm.this.startActivityForResult(intent, 9749);
			}
		};
		// The edits go to a copy of the current theme, the one the Check item saves.
		tempTheme = ThemeManager.buildTheme(ThemeManager.getCurrentTheme().theme.id, false);
		// Runs after every view and themeAdapter are assigned, because onThemeApplied dereferences
		// all of them.
		setAppTheme(tempTheme);
	}

	@Override
	public final int getLogoResId() {
		return 0;
	}

	@Override
	public final int getSubtitleResId() {
		return R.string.SegmentName_ThemeEditor;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_app_theme_tuner_form;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		SubMenu checkMenu = menu.addSubMenu(10, 1, 1, R.string.Check);
		checkMenu.getItem().setIcon(R.drawable.check);
		checkMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		checkMenu.getItem().setOnMenuItemClickListener(new MenuItemClickListener(2, this));

		return true;
	}
}
