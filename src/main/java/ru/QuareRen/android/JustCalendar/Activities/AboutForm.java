/*
 * Shows either an about text or a thanks list, depending on an integer mode passed in the
 * launching intent's extras. onCreate reads that mode first, so the base class gets the matching
 * subtitle from getSubtitleResId. It then fills the title and message views for the chosen mode.
 * onThemeApplied paints the title block with the theme's button colors.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import text.DelimitedText;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.AppInfoUtils;

import ru.QuareRen.android.JustCalendar.R;

import theme.BaseActivity;

public class AboutForm extends BaseActivity implements View.OnLongClickListener {
    public TextView messageView;
    // 0x2624 shows the about text, any other mode shows the thanks list
    public int mode = 0x2624;
    public TextView titleView;

    @Override
    public final void onThemeApplied() {
        findViewById(R.id.title_block).setBackground(appTheme.buildButtonColors());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The mode is read before super.onCreate, which asks getSubtitleResId for the title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras exist but lack this key, getInt returns 0, which selects the thanks list
            // rather than the about text.
            mode = extras.getInt("MODE_START_NAME");
        }
        super.onCreate(bundle);
        background = (ViewGroup) findViewById(R.id.background);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        ((TextView) findViewById(R.id.description)).setText(AppInfoUtils.getAppInfoText());
        if (mode == 0x2624) {
            titleView.setText(getString(R.string.Str1104));
            messageView.setText(getString(R.string.Str1105));
            messageView.setGravity(Gravity.CENTER);
            toolbar.setOnLongClickListener(this);
        } else {
            // The array must have at least one entry, or reading index 0 throws. Entry 0 becomes
            // the heading, and each later entry is appended on its own line.
            String[] stringArray = getResources().getStringArray(R.array.thanks);
            StringBuilder thanks = new StringBuilder(DelimitedText.concat(new StringBuilder(), stringArray[0], ":\n"));
            for (int i = 1; i < stringArray.length; i++) {
                thanks.append(stringArray[i]);
                thanks.append("\n");
            }
            // In thanks mode the whole list goes into the title view, and the message view is
            // hidden so it takes no space.
            titleView.setText(thanks.toString());
            messageView.setVisibility(View.GONE);
        }
        setAppTheme(null);
    }

    @Override
    public final int getLogoResId() {
        return R.drawable.icon_full_alt;
    }

    @Override
    public final int getSubtitleResId() {
        return mode == 0x2624 ? R.string.strAbout : R.string.strThanks;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.about_form;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning true marks the toolbar long press as consumed, and nothing else happens.
        return true;
    }
}
