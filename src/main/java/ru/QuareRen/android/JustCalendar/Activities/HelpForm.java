package ru.QuareRen.android.JustCalendar.Activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.QuareRen.android.JustCalendar.R;

import theme.BaseActivity;

public class HelpForm extends BaseActivity {
	@Override
	public final void onThemeApplied() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		background = (ViewGroup) findViewById(R.id.layHelpForm);

		WebView webView = (WebView) findViewById(R.id.webClickableHelp);
		webView.loadUrl("file:///android_asset/about.html");
		// The theme is applied after background is assigned, in the same order the other forms
		// use; onThemeApplied adds nothing here.
		setAppTheme(null);
	}

	@Override
	public final int getLogoResId() {
		return R.drawable.logo;
	}

	@Override
	public final int getSubtitleResId() {
		return R.string.appHelp;
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_help_form;
	}
}
