/*
 * Handles a click in a shop row. Only the apply and try buttons act: they look up the product's
 * theme by its id, save it, store it for the opener, restyle the shop activity and then report the
 * product's type to the adapter's callback.
 */
package app.calendar.colors;

import android.view.View;
import android.widget.Button;

import products.Product;
import ru.QuareRen.android.JustCalendar.Activities.ShopForm;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * A shop row's buttons (kind 0). Apply (an owned theme) and try (an unowned one) both save the
 * product's theme: ThemeManager keeps an unavailable theme only as a preview that runs out. The
 * chosen theme is left in ShopForm.chosenTheme for the screen that opened the shop. The buy
 * button is never shown, so it does nothing.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final ShopAdapter adapter;
    public final Button buyButton;
    public final Button applyButton;
    public final Button tryButton;
    public final Product product;
    public final int kind;

    public ButtonClickHandler(ShopAdapter adapter, Button buyButton, Button applyButton, Button tryButton,
                              Product product, int kind) {
        this.adapter = adapter;
        this.buyButton = buyButton;
        this.applyButton = applyButton;
        this.tryButton = tryButton;
        this.product = product;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Clicks from any other view, the buy button included, end here with no effect.
        if (view != applyButton && view != tryButton)
            return;
        ThemePalette theme = ThemeManager.getThemeByCode(product.id);
        ThemeManager.saveTheme(theme);
        ShopForm.chosenTheme = theme;
        // The shop activity is reached through the adapter's callback. It restyles itself at once,
        // before onChoice is told the product type.
        ShopForm form = adapter.callback.activity;
        form.setAppTheme(theme);
        adapter.callback.onChoice(product.type);
    }
}
