/*
 * Edits or shows one DateRecord: its date, title, note, optional birth year, reminder time and
 * icon. launchEditor stores the record in the static pendingRecord and starts the form with
 * request code 9734. onCreate loads the record from the Intent or from saved state, adapts the
 * layout to the record type and fills the fields under the updating flag. The time button opens a
 * dialog whose latest allowed time is the picked date, the icon button opens a list of asset
 * icons, and updateDateView refreshes the time label and the button's visibility.
 * onSaveInstanceState writes the record back under the keys onCreate reads.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import app.ui.actions.ClickHandler;
import handlers.CheckedChangeHandler;

import app.actions.MenuItemClickListener;

import app.calendar.ui.ConfirmClickListener;
import app.calendar.ui.ConfirmDialogListener;
import app.calendar.ui.DatePickedListener;
import app.calendar.ui.DialogCancelListener;

import ru.QuareRen.android.JustCalendar.data.DateRecord;

import calendar.view.EventType;
import calendar.view.ImageGridAdapter;

import images.ImageUtils;

import info.AppInfoUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import theme.BaseActivity;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker;

import utils.CalendarUtils;

/**
 * Editor for one DateRecord, taken from the "RECORD" extra or saved state. In read-only mode the
 * values are shown but input is disabled.
 */
public class EventEditForm extends BaseActivity implements OnClickListener {
	/**
	 * Static, so it keeps the last launched record across instances; it is set by launchEditor or
	 * from the RECORD extra in onCreate, and nothing here clears it.
	 */
	public static DateRecord pendingRecord;
	public static void launchEditor(Activity activity, DateRecord record, boolean readOnly) {
		Intent intent = new Intent(activity, EventEditForm.class);
		intent.putExtra("RECORD", record);
		intent.putExtra("ReadOnly", readOnly);
		EventEditForm.pendingRecord = record;
		// 9734 is the request code the caller's onActivityResult receives for this editor.
		activity.startActivityForResult(intent, 9734);
	}

	public ViewGroup dateRow;
	public Button dateButton;
	public TextView dateText;
	public ViewGroup yearRow;
	public ViewGroup iconRow;
	public ImageButton iconButton;
	public TextView noteLabel;
	public TextView titleLabel;
	public EditText noteEdit;
	public EditText titleEdit;
	public CheckBox hasYearCheck;
	public AtomarDatePicker datePicker;

	public DateRecord record;
	public boolean readOnly;
	/**
	 * True while the fields are filled from record or the date label is rebuilt; each writer
	 * resets it in a finally block, so an exception cannot leave it stuck.
	 */
	public boolean updating = false;

	@Override
	public final void onThemeApplied() {
		dateButton.setBackgroundDrawable(appTheme.buildFlatButton());
		dateButton.setTextColor(appTheme.colors[9]);

		this.findViewById(R.id.layEventEditTitleRow).setBackgroundDrawable(appTheme.buildButtonColors());
		this.findViewById(R.id.layEventEditNoteRow).setBackgroundDrawable(appTheme.buildButtonColors());
		this.findViewById(R.id.layEventEditCalendar).setBackgroundDrawable(appTheme.buildButtonColors());
		this.findViewById(R.id.layEventEditDateRow).setBackgroundDrawable(appTheme.buildButtonColors());
		yearRow.setBackgroundDrawable(appTheme.buildButtonColors());
		iconRow.setBackgroundDrawable(appTheme.primaryColorDrawable());

		titleEdit.setHintTextColor(appTheme.colors[20]);
		noteEdit.setHintTextColor(appTheme.colors[20]);
	}

	@Override
	public void onClick(View v) {
		// v must not be null, since equals is called on it.
		if (v.equals(dateButton)) {
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialogue_timeselect);
			AtomarDatePicker calendar = (AtomarDatePicker) dialog.findViewById(R.id.timeCalendar);
			calendar.setAllowSelectTime(true);
			calendar.setAllowSelectDay(true);
			// The reminder can be set no later than the event date currently picked in the form.
			calendar.setMaxDate(datePicker.getDate());
			calendar.setMinDate(CalendarUtils.getCalendar(-1, false));
			// With no reminder stored (alarmMs == 0), the dialog opens 3,600,000 ms, one hour,
			// before the picked date: an event at 18:00 starts the dialog at 17:00.
			if (record.alarmMs == 0)
				calendar.setDate(datePicker.getTimeInMillis() - 3600000);
			else
				calendar.setDate(record.alarmMs);
			ImageButton confirmButton = (ImageButton) dialog.findViewById(R.id.btnConfirmTime);
			confirmButton.setOnClickListener(new ConfirmClickListener(this, calendar, dialog));

			ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btnCancelTime);
			cancelButton.setOnClickListener(new ClickHandler(8, dialog));

			Button deleteButton = (Button) dialog.findViewById(R.id.btnDeleteTime);
			deleteButton.setOnClickListener(new app.calendar.ui.ClickHandler(1, this, dialog));
			deleteButton.setVisibility(View.VISIBLE);

			ViewGroup topRow = (ViewGroup) dialog.findViewById(R.id.layTimeDialogTopRow);
			ThemeManager.applyThemeToViews(topRow, appTheme);
			topRow.setBackgroundColor(appTheme.colors[0]);
			TextView dateViewLabel = (TextView) dialog.findViewById(R.id.tvwTimeDialogTitle);
			dateViewLabel.setTextColor(appTheme.colors[9]);
			dateViewLabel.setText(getResources().getString(R.string.SelectTime));

			cancelButton.setBackgroundDrawable(appTheme.buildToggleDrawable(false));
			cancelButton.setImageResource(R.drawable.cancel);
			confirmButton.setBackgroundDrawable(appTheme.buildToggleDrawable(false));
			confirmButton.setImageResource(R.drawable.check);
			dialog.findViewById(R.id.layTimeDialogButtons).setBackgroundDrawable(appTheme.buildTextColors());
			deleteButton.setBackgroundDrawable(appTheme.buildFlatButton());
			deleteButton.setTextColor(appTheme.colors[9]);

			dialog.show();
		} else if (v.equals(iconButton)) {
			DatePickedListener listener = new DatePickedListener(this);
			String iconPath = record.iconPath;
			// The icon list is built once and cached in the static ImageUtils.iconPaths. Entry 0
			// is an empty string, followed by one "addicos/" path per asset file: assets a.png and
			// b.png give ["", "addicos/a.png", "addicos/b.png"].
			if (ImageUtils.iconPaths == null) {
				ImageUtils.iconPaths = new ArrayList<>();
				ImageUtils.iconPaths.add("");
				try {
					AssetManager assetManager = AppClass.instance.getAssets();
					String[] files = assetManager.list("addicos");
					for (int i = 0; i < files.length; ++i) {
						String icoPath = "addicos/" + files[i];
						ImageUtils.iconPaths.add(icoPath);
					}
				} catch (Exception e) {
					// If listing the assets throws, the cache becomes an empty list; because it is
					// non-null, it is kept and the listing is not tried again.
					ImageUtils.iconPaths = new ArrayList<>();
				}
			}
			ListView listView = new ListView(this);
			ImageGridAdapter adapter = new ImageGridAdapter();
			adapter.selectedIndex = -1;
			adapter.scale = 1f;
			int index = -1;
			// Finds the first path equal to record.iconPath, counting two nulls as equal: with the
			// list above, iconPath "addicos/b.png" gives index 2.
			for (int i = 0; i < ImageUtils.iconPaths.size(); ++i) {
				if ((ImageUtils.iconPaths.get(i) == null) && (iconPath == null))
					index = i;
				else if ((ImageUtils.iconPaths.get(i) != null) && ImageUtils.iconPaths.get(i).equals(iconPath))
					index = i;
				if (index != -1)
					break;
			}
			adapter.selectedIndex = index;
			// When nothing matches, including a path that is not among the assets, entry 0 is
			// selected.
			if (index == -1)
				adapter.selectedIndex = 0;
			adapter.scale = listView.getContext().getResources().getDisplayMetrics().density;
			adapter.listView = listView;
			listView.setAdapter(adapter);
			adapter.listView.setDivider(null);
			adapter.listView.setDividerHeight(0);
			adapter.listView.setBackground(ThemeManager.getCurrentTheme().primaryColorDrawable());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Выбор иконки");
			// The dialog cannot be dismissed by back or by an outside touch, so it closes only
			// through its two buttons, which share one DatePickedListener.
			builder.setView(listView).setCancelable(false)
					.setPositiveButton("Выбрать", new ConfirmDialogListener(1, listener, adapter));
			builder.setNegativeButton("Отменить", new DialogCancelListener(listener));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The logo and subtitle come from pendingRecord while super.onCreate runs; a notification
		// starts the editor without launchEditor.
		if (savedInstanceState == null && getIntent().hasExtra("RECORD"))
			pendingRecord = (DateRecord) getIntent().getExtras().get("RECORD");
		super.onCreate(savedInstanceState);
		// A fresh start reads the Intent extras, and a recreation reads the bundle written by
		// onSaveInstanceState. record must end up non-null because the next step dereferences it,
		// so a fresh start needs a RECORD extra.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				record = (DateRecord) extras.get("RECORD");
				readOnly = extras.getBoolean("ReadOnly");
			}
		} else {
			record = (DateRecord) savedInstanceState.get("RECORD");
			readOnly = savedInstanceState.getBoolean("ReadOnly");
		}
		// A birthYear of -1 leaves the date alone; any other value replaces the year, so a
		// birthday with birthYear 1985 is shown in 1985.
		if (record.birthYear != -1)
			record.date.set(Calendar.YEAR, record.birthYear);

		background = (ViewGroup) findViewById(R.id.layEventEditView);
		hasYearCheck = (CheckBox) findViewById(R.id.chkEventEditYear);
		titleEdit = (EditText) findViewById(R.id.edtEventEditTitle);
		noteEdit = (EditText) findViewById(R.id.edtEventEditNote);
		datePicker = (AtomarDatePicker) findViewById(R.id.calEventEditCalendar);
		datePicker.setDate(record.date.getTimeInMillis());
		datePicker.setAtomarDatePickerListener(new DatePickedListener(this));
		titleLabel = (TextView) findViewById(R.id.tvwEventEditTitleLabel);
		noteLabel = (TextView) findViewById(R.id.tvwEventEditNoteLabel);
		dateRow = (ViewGroup) findViewById(R.id.layEventEditDateRow);
		dateButton = (Button) findViewById(R.id.btnEventEditDate);
		dateText = (TextView) findViewById(R.id.tvwEventEditDateLabel);
		yearRow = (ViewGroup) findViewById(R.id.layEventEditIsYear);
		iconButton = (ImageButton) findViewById(R.id.imgEventEditIcon);
		iconRow = (ViewGroup) findViewById(R.id.layEventEditIsIcon);

		dateButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);

		// The year check box stays hidden for every type except birthday, which shows it and hides
		// the date and year rows instead.
		hasYearCheck.setVisibility(View.GONE);

		if (record.type.equals(EventType.note)) {
			titleLabel.setText(getResources().getString(R.string.EventNotePurpose));
		} else if (record.type.equals(EventType.birthday)) {
			titleLabel.setText(getResources().getString(R.string.BirthayPurpose));
			dateRow.setVisibility(View.GONE);
			yearRow.setVisibility(View.GONE);
			datePicker.setAllowSelectYear(false);
			datePicker.setAllowSelectTime(false);
			hasYearCheck.setVisibility(View.VISIBLE);
			// Birthdays cannot go earlier than 1901, which matches the birthYear > 1900 test that
			// checks the box below.
			Calendar minYear = CalendarUtils.getCalendar(Calendar.YEAR, false);
			minYear.set(Calendar.YEAR, 1901);
			datePicker.setMinDate(minYear);
		}
		titleEdit.setHint(titleLabel.getText());
		noteEdit.setHint(noteLabel.getText());
		// Runs after every view that onThemeApplied touches has been found.
		setAppTheme(null);

		// The listener is attached before setChecked below, so loading the record fires it
		// whenever the checked state changes, while updating is still true.
		hasYearCheck.setOnCheckedChangeListener(new CheckedChangeHandler(2, this));

		if (!updating) {
			updating = true;
			try {
				datePicker.setDate(record.date.getTimeInMillis());
				titleEdit.setText(record.title);
				noteEdit.setText(record.description);
				hasYearCheck.setChecked(record.birthYear > 1900);
				iconButton.setBackground(ImageUtils.loadIcon(record.iconPath));
				// updateDateView clears updating in its own finally, so any step placed after this
				// call would run with updating false.
				updateDateView();
			} finally {
				updating = false;
			}
		}

		// Input is disabled only after loading, so the disabled fields still show the record's
		// values.
		if (readOnly) {
			datePicker.setEnabled(false);
			titleEdit.setEnabled(false);
			titleEdit.setFocusable(false);
			noteEdit.setEnabled(false);
			noteEdit.setFocusable(false);
			dateButton.setEnabled(false);
			hasYearCheck.setEnabled(false);
			iconButton.setEnabled(false);
		}
		titleEdit.setSelected(false);
	}

	@Override
	public final int getLogoResId() {
		if (pendingRecord == null)
			return 0;
		// Any type other than birthday, holiday included, gets the notes icon; a null
		// pendingRecord yields 0.
		if (pendingRecord.type.equals(EventType.birthday))
			return R.drawable.birthday;
		return R.drawable.notes;
	}

	@Override
	public final int getSubtitleResId() {
		if (pendingRecord == null)
			return 0;
		if (pendingRecord.type.equals(EventType.birthday))
			return R.string.Birthday;
		return R.string.Note;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_event_edit_form;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys onCreate reads on recreation; pendingRecord is not saved.
		outState.putParcelable("RECORD", record);
		outState.putBoolean("ReadOnly", readOnly);
	}

	/**
	 * Shows the stored time or a "not set" text. The time button is shown only when the picked
	 * date is more than 60,000 ms later than CalendarUtils.getCalendar(-1, false).
	 */
	public final void updateDateView() {
		updating = true;
		try {
			if (record.alarmMs != 0) {
				Calendar time = CalendarUtils.getCalendar(-1, false);
				time.setTimeInMillis(record.alarmMs);
				String timeString = AppInfoUtils.formatDateTime("", time);
				dateText.setText(timeString);
			} else
				dateText.setText(getResources().getString(R.string.TimeNotSet));
			// Example: a picked date 30,000 ms after CalendarUtils.getCalendar(-1, false) fails
			// the 60,000 ms margin and hides the button, while one two minutes after it shows the
			// button.
			if ((CalendarUtils.getCalendar(-1, false).getTimeInMillis() + 60000 < datePicker.getTimeInMillis()))
				dateButton.setVisibility(View.VISIBLE);
			else
				dateButton.setVisibility(View.GONE);
		} finally {
			updating = false;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A read-only record has no save item.
		if (readOnly)
			return true;
		SubMenu checkMenu = menu.addSubMenu(10, 1, 1, R.string.Check);
		checkMenu.getItem().setIcon(R.drawable.check);
		checkMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		checkMenu.getItem().setOnMenuItemClickListener(new MenuItemClickListener(4, this));

		return true;
	}

}
