/*
 * Gives the app's dialogs a shared themed frame and shared close behaviour. setupViews() must
 * assign headerView, buttonContainer, backButton and okButton before initBaseViews() runs, which
 * otherwise fails on null. initBaseViews() themes those views and makes this dialog their click
 * handler.
 */
package theme;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Base of the app's dialogs: a header, a caption, back and OK buttons. The subclass builds its
 * views in setupViews(), which the constructor calls; OK runs listener, then closes the dialog.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public TextView headerView;
    public TextView caption;
    public ImageButton backButton;
    public ImageButton okButton;
    public ViewGroup buttonContainer;
    public Runnable listener;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        // This runs inside the super-constructor chain, before the subclass's field initialisers.
        // setupViews() therefore cannot rely on those fields.
        setupViews();
    }

    public abstract void setupViews();

    public void initBaseViews() {
        ThemePalette theme = ThemeManager.getCurrentTheme();
        ThemeManager.applyThemeToViews(buttonContainer, theme);
        // Palette slot 0 is the button bar background and slot 9 the header text colour.
        buttonContainer.setBackgroundColor(theme.colors[0]);
        headerView.setBackground(theme.buildTextColors());
        headerView.setTextColor(theme.colors[9]);
        backButton.setBackground(theme.buildToggleDrawable(false));
        okButton.setBackground(theme.buildToggleDrawable(false));
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and OK both dismiss. Only OK runs listener, and it runs before dismiss().
        if (v == okButton && listener != null)
            listener.run();
        dismiss();
    }
}
