/*
 * Shows the products of one category from a ProductList as themed cards with three buttons
 * (shop_try, shop_apply, shop_buy). allItems must be assigned and setFilter called before the list
 * shows anything: setFilter copies the non-hidden products whose categories include the given code
 * into visibleItems, and getCount reports zero until then. getView builds a fresh click handler
 * per card and sets button visibility from the product's first category and its purchase state.
 */
package app.calendar.colors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.calendar.ui.ShopResultListener;
import ru.QuareRen.android.JustCalendar.R;

import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.Activities.ShopForm;
import ru.QuareRen.android.JustCalendar.AppClass;
import products.Product;
import products.ProductList;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Store product list adapter.
 */
public final class ShopAdapter extends BaseAdapter {
	public final LayoutInflater inflater;
	public ProductList allItems;
	public int filterMode;
	public ProductList visibleItems;
	public final String allLabel;
	public ShopResultListener callback;
	public final String otherLabel;

	public ShopAdapter(ShopForm shopForm) {
		inflater = (LayoutInflater) shopForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		allLabel = shopForm.getResources().getString(R.string.shop_owned);
		otherLabel = shopForm.getResources().getString(R.string.shop_unavailable);
	}

	public final void setFilter(Integer filter) {
		// filter is unboxed, so a null filter throws NullPointerException; visibleItems is cleared
		// and reused rather than replaced, so holders of the list see the new contents.
		filterMode = filter.intValue();
		if (visibleItems == null)
			visibleItems = new ProductList();
		else
			visibleItems.clear();
		int i = 0;
		while (i < allItems.size()) {
			Product product = (Product) allItems.get(i);
			int j = 0;
			ArrayList categories = product.categories;
			// On the first matching code the inner loop stops, so a product listing the code twice
			// appears once and a hidden match is not searched further; e.g. categories [2, 0, 0]
			// with filter 0 adds the product once.
			while (j < product.categories.size()) {
				if (((Integer) categories.get(j)).intValue() == filterMode) {
					if (!product.hidden)
						visibleItems.add(product);
					break;
				}
				j++;
			}
			i++;
		}
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// visibleItems is null before the first setFilter, which counts as an empty list.
		return visibleItems != null ? visibleItems.size() : 0;
	}

	@Override
	public final Object getItem(int i) {
		return visibleItems.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return (long) i;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		final Product prod = (Product) visibleItems.get(pos);
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.shop_item, parent, false);

		ThemePalette pal;
		// In category 0 each card is drawn in the palette ThemeManager returns for the product id;
		// other categories use the current theme.
		if (filterMode == 0) {
			pal = ThemeManager.getThemeByCode(prod.id);
		} else
			pal = ThemeManager.getCurrentTheme();
		view.findViewById(R.id.shop_item_background).setBackgroundDrawable(pal.buildTextColors());
		ThemeManager.applyThemeToViews((ViewGroup) view.findViewById(R.id.shop_item_body), pal);
		View buttonContainer = view.findViewById(R.id.shop_buttons);
		buttonContainer.setBackgroundDrawable(pal.buildButtonColors());

		final Button alldupbutton = (Button) view.findViewById(R.id.shop_try);
		final Button Extdupbutton = (Button) view.findViewById(R.id.shop_apply);
		final Button goodBuy = (Button) view.findViewById(R.id.shop_buy);
		// A new handler is built on every bind so it carries this card's product, not the product
		// from the view's previous use.
		View.OnClickListener clickHandler = new ButtonClickHandler(this, goodBuy, Extdupbutton, alldupbutton, prod, 0);
		alldupbutton.setOnClickListener(clickHandler);
		Extdupbutton.setOnClickListener(clickHandler);
		goodBuy.setOnClickListener(clickHandler);
		alldupbutton.setBackgroundDrawable(pal.buildFlatButton());
		Extdupbutton.setBackgroundDrawable(pal.buildFlatButton());
		goodBuy.setBackgroundDrawable(pal.buildFlatButton());
		alldupbutton.setTextColor(pal.colors[9]);
		Extdupbutton.setTextColor(pal.colors[9]);
		goodBuy.setTextColor(pal.colors[9]);
		TextView number = (TextView) view.findViewById(R.id.shop_number);
		// Cards are numbered from 1 by visible position, so the numbers change with the filter.
		number.setText(String.valueOf(pos + 1));
		number.setTextColor(pal.colors[9]);
		number.setBackgroundColor(pal.shadeColor(2, -2));
		((TextView) view.findViewById(R.id.shop_caption)).setText(prod.title);
		((TextView) view.findViewById(R.id.shop_caption)).setTextColor(pal.colors[9]);
		((TextView) view.findViewById(R.id.shop_description)).setText(prod.description);
		goodBuy.setVisibility(View.VISIBLE);

		// skus must be non-empty, since its first entry is read.
		if (prod.skus.get(0).equals("fakesku")) {
			goodBuy.setVisibility(View.INVISIBLE);
		} else if ((!prod.price.equals("")) && (!prod.active)) {
			goodBuy.setText(prod.price);
			goodBuy.setEnabled(true);
			goodBuy.setVisibility(View.INVISIBLE);
		} else if (prod.active) {
			goodBuy.setText(allLabel);
			goodBuy.setEnabled(false);
		} else {
			goodBuy.setText(otherLabel);
			goodBuy.setEnabled(false);
			goodBuy.setVisibility(View.INVISIBLE);
		}
		goodBuy.setVisibility(View.INVISIBLE);
		// The product's first category decides the buttons, not filterMode, so categories must be
		// non-empty.
		switch (((Integer) prod.categories.get(0)).intValue()) {
			case 0 :
				// In category 0 an active or already purchased product shows only shop_apply, one
				// carrying the apptheme.freeslot1 sku shows neither, and any other shows only
				// shop_try.
				if ((prod.active) || (AppClass.appState.isProductPurchased(prod.id))) {
					alldupbutton.setVisibility(View.GONE);
					Extdupbutton.setVisibility(View.VISIBLE);
				} else if (prod.skus.contains("apptheme.freeslot1")) {
					alldupbutton.setVisibility(View.GONE);
					Extdupbutton.setVisibility(View.GONE);
				} else {
					alldupbutton.setVisibility(View.VISIBLE);
					Extdupbutton.setVisibility(View.GONE);
				}
				break;
			// Products of any other category show neither of these two buttons.
			default :
				Extdupbutton.setVisibility(View.GONE);
				alldupbutton.setVisibility(View.GONE);
				break;
		}
		return view;
	}
}
