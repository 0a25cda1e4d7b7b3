/*
 * Edits one colour as hue, saturation and value on three seek bars, with a live preview swatch.
 * The colour comes in and goes out through the static pickedColor, pickedIndex and hasPickedColor,
 * which the caller seeds before starting this form and reads afterwards. onCreate converts
 * pickedColor to HSV, and updateSliders sets the bars and recomputes pickedColor from hsv.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import app.actions.MenuItemClickListener;
import app.widget.ui.ColorPickerSeekBarListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import ru.QuareRen.android.JustCalendar.R;

import theme.BaseActivity;

public class ColorPickerForm extends BaseActivity {
	public static int pickedColor;
	public static int pickedIndex;
	public static boolean hasPickedColor;

	public View previewView;
	public SeekBar hueBar;
	public SeekBar saturationBar;
	public SeekBar valueBar;
	/**
	 * Hue in degrees and saturation and value in 0..1, as Color.colorToHSV fills them;
	 * updateSliders must not run before this array exists.
	 */
	public float[] hsv;

	public final void updateSliders() {
		// Saturation and value are scaled to 0..100 and truncated: hsv {210.7, 0.5, 0.333} gives
		// progress 210, 50 and 33. pickedColor is rebuilt from the unrounded hsv, not from these
		// integers.
		hueBar.setProgress((int) hsv[0]);
		saturationBar.setProgress((int) (hsv[1] * 100));
		valueBar.setProgress((int) (hsv[2] * 100));

		pickedColor = Color.HSVToColor(hsv);
		previewView.setBackgroundColor(pickedColor);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ColorPickerSeekBarListener listener = new ColorPickerSeekBarListener(this, 2);
		hueBar = (SeekBar) findViewById(R.id.skbHue);
		saturationBar = (SeekBar) findViewById(R.id.skbSaturation);
		valueBar = (SeekBar) findViewById(R.id.skbValue);
		background = (ViewGroup) findViewById(R.id.layColorPickerForm);
		hueBar.setOnSeekBarChangeListener(listener);
		saturationBar.setOnSeekBarChangeListener(listener);
		valueBar.setOnSeekBarChangeListener(listener);

		previewView = findViewById(R.id.ctlColorPreview);
		setAppTheme(null);

		hsv = new float[3];
		Color.colorToHSV(pickedColor, hsv);
		updateSliders();
	}

	@Override
	public final void onThemeApplied() {
	}

	@Override
	public final int getLogoResId() {
		return 0;
	}

	@Override
	public final int getSubtitleResId() {
		return R.string.ChooseColor;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_color_picker_form;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		SubMenu pickMenu = menu.addSubMenu(10, 1, 1, R.string.Check);
		pickMenu.getItem().setIcon(R.drawable.check);
		pickMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		pickMenu.getItem().setOnMenuItemClickListener(new MenuItemClickListener(3, this));

		return true;
	}
}
