/*
 * A compact integer picker made of a minus button, a centered number text and a plus button,
 * styled from the ThemeManager palette. setValue clamps input into [minVal, maxVal] and calls
 * updateDisplay, which refreshes the text and enables each button only while a step in its
 * direction stays within bounds. onLayout splits the width into thirds, and the value is carried
 * across instance-state saves inside a Bundle. init must build the child views before the theme is
 * applied and before updateDisplay reads them.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.actions.ClickHandler;
import theme.ColorTriple;
import theme.ThemeManager;
import theme.ThemePalette;

import pickers.NumberPickerListener;

import ru.QuareRen.android.JustCalendar.R;

public class AtomarNumberPicker extends FrameLayout {

    public Context hostContext;

    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public TextView valueText;

    /**
     * Stays null until setValue or a restore with a saved value; null shows empty text (or "null"
     * in the editor preview) and leaves the buttons' enabled states untouched.
     */
    public Integer value;

    public float density;

    /**
     * Read by setValue for clamping and by updateDisplay for button enabling; setMinVal and
     * setMaxVal only store the bound, so the shown value and buttons change on the next setValue
     * or updateDisplay.
     */
    public int minVal = 0;
    public int maxVal = 1000;

    public NumberPickerListener valueChangeListener;

    public ThemePalette colorScheme;

    public AtomarNumberPicker(Context context) {
        super(context);
        init(context);
    }

    public AtomarNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.hostContext = context;

        Resources res = getResources();
        density = res.getDisplayMetrics().density;

        increaseButton = new ImageButton(context);
        valueText = new TextView(context);
        decreaseButton = new ImageButton(context);

        addView(decreaseButton);
        addView(valueText);
        addView(increaseButton);

        valueText.setGravity(Gravity.CENTER);

        ClickHandler handler = new ClickHandler(15, this);
        decreaseButton.setOnClickListener(handler);
        valueText.setOnClickListener(handler);
        increaseButton.setOnClickListener(handler);

        // The layout editor preview uses the fixed theme with id 1 instead of the current theme.
        if (isInEditMode()) {
            colorScheme = ThemeManager.getThemeById(1);
        } else {
            colorScheme = ThemeManager.getCurrentTheme();
        }

        ColorTriple background = new ColorTriple(colorScheme.colors[18], 0, 0);
        background.rounded = true;
        background.cornerRadius = 20;
        background.stroked = false;
        setBackgroundDrawable(background);
        setPadding(0, 0, 0, 0);


        increaseButton.setBackgroundDrawable(colorScheme.buildPressedButton());
        increaseButton.setImageResource(R.drawable.plus_sign);

        decreaseButton.setBackgroundDrawable(colorScheme.buildPressedButton());
        decreaseButton.setImageResource(R.drawable.minus_sign);

        valueText.setTypeface(ThemeManager.regularTypeface);
        valueText.setTextColor(colorScheme.colors[8]);

        updateDisplay(false);
    }

    public final void updateDisplay(boolean withAnimation) {
        // Captured before the text is replaced, so the animation runs only when the displayed
        // string actually changes.
        String oldText = valueText.getText().toString();

        if (value == null) {
            valueText.setText("");

            if (isInEditMode()) {
                valueText.setText("null");
            }
        } else {
            valueText.setText(String.valueOf(value));
        }

        // Bound checks apply only while enabled; when disabled, setEnabled has already turned off
        // all three children. For example, with value 0 and minVal 0 the decrease button is
        // disabled.
        if (isEnabled()) {

            if (value != null) {
                increaseButton.setEnabled(value < maxVal);
                decreaseButton.setEnabled(value > minVal);
            }
        }

        if (withAnimation && !oldText.equals(valueText.getText().toString())) {
            // Shrinks the text from double size back to normal around its center over 100 ms.
            Animation animation = new ScaleAnimation(2, 1, 2, 1, valueText.getWidth() / 2f, valueText.getHeight() / 2f);
            animation.setDuration(100);

            valueText.startAnimation(animation);
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        // For w = 300 each button gets 100 and the text 100; for w = 301 the text takes the
        // remainder, 101. Below 3 px buttonPart is 0, so all three parts fall back to 45 dp, wider
        // than the view.
        int buttonPart = (int) Math.floor(w / 3.0);

        int valuePart;

        if (buttonPart == 0) {
            valuePart = buttonPart = (int) (45 * density);
        } else {
            valuePart = w - buttonPart * 2;
        }

        decreaseButton.layout(0, 0, buttonPart, h);
        valueText.layout(buttonPart, 0, buttonPart + valuePart, h);
        increaseButton.layout(buttonPart + valuePart, 0, w, h);

        // Forces the text view to exactly fill its slot so the centered gravity applies to that
        // area.
        valueText.measure(MeasureSpec.makeMeasureSpec(valuePart, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the parent's state nested under
        // "Parcelable".
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("Parcelable"));

        // A missing key means no value had been set when saving, so the current value is kept.
        if (bundle.containsKey("mValue")) {
            value = bundle.getInt("mValue");
        }
        updateDisplay(false);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // no value has been set yet
        if (value != null) {
            bundle.putInt("mValue", value);
        }
        bundle.putParcelable("Parcelable", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Children are toggled directly; updateDisplay then re-disables any button whose bound is
        // reached.
        increaseButton.setEnabled(enabled);
        valueText.setEnabled(enabled);
        decreaseButton.setEnabled(enabled);
        updateDisplay(false);

        valueText.requestLayout();
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
    }

    public void setMinVal(int minVal) {
        this.minVal = minVal;
    }

    public void setValue(int newVal) {
        // The minimum is applied first, then the maximum, so the result never exceeds maxVal; with
        // 0..1000, 1500 becomes 1000 and -5 becomes 0.
        newVal = Math.max(newVal, minVal);
        newVal = Math.min(newVal, maxVal);

        value = newVal;

        updateDisplay(false);
    }

    public void setValueChangeListener(NumberPickerListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
