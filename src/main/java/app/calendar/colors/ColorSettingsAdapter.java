/*
 * Builds and shows a two-level list of theme colour slots in an ExpandableListView: the
 * constructor creates group nodes holding leaf rows that each point at a palette slot, binds
 * itself to the list and keeps every group expanded. Group headers and colour rows both come from
 * one row layout via inflateRow, with a RowHolder stored in the view tag. Each colour row previews
 * the current palette at its leaf's slot and prints the hex value, or an unavailable label when
 * its group's expanded flag is false. Calling setAppTheme and then refresh swaps the previewed
 * palette and redraws the list.
 */
package app.calendar.colors;

import app.ui.actions.ClickHandler;
import theme.ThemeManager;
import theme.ThemePalette;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;

public final class ColorSettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the palette slot of a tapped colour row.
     */
    public interface ColorSelectListener {
        void onColorSelected(int colorIndex);
    }

    public ColorSelectListener colorListener;

    public final ArrayList<BranchNode> groups = new ArrayList<>();
    /**
     * Scratch buffer for Color.colorToHSV in getChildView; it is overwritten on each child bind,
     * so its contents mean nothing between calls.
     */
    public final float[] hsv = new float[3];
    public final ClickHandler clickHandler;
    /**
     * Used for the rows' own background and title colours, so the list keeps a fixed look while
     * the previewed palette changes.
     */
    public final ThemePalette defaultPalette;
    /**
     * The palette whose slots are previewed; it starts as the default and is replaced through
     * setAppTheme.
     */
    public ThemePalette palette;
    public final LayoutInflater inflater;
    public ExpandableListView listView;

    public ColorSettingsAdapter(ExpandableListView lv) {
        super();
        defaultPalette = ThemeManager.buildTheme(1, true);
        palette = defaultPalette;

        // Whether the theme tuner product is available decides which groups count as usable.
        boolean showTuner = AppClass.appState.isProductAvailable("v2.function.theme_tuner.1");

        // Items that stay locked without the theme tuner are collected here as well
        BranchNode noTuner = new BranchNode("Доступные элементы");
        // The expanded flag also marks availability: getChildView prints a hex value only for
        // children of groups where it is true, so without the tuner only this group's rows show
        // values.
        noTuner.expanded = !showTuner;
        BranchNode n0 = new BranchNode("Фон, Панели, Кнопки");
        n0.expanded = showTuner;
        groups.add(n0);
        LeafNode l0 = new LeafNode();
        l0.title = "Цвет основного фона";
        l0.colorIndex = 0;
        n0.children.add(l0);
        l0 = new LeafNode();
        l0.title = "Цвет кнопок";
        l0.colorIndex = 1;
        n0.children.add(l0);
        l0 = new LeafNode();
        l0.title = "Цвет панели инструментов";
        l0.colorIndex = 2;
        n0.children.add(l0);
        l0 = new LeafNode();
        l0.title = "Цвет панели";
        l0.colorIndex = 3;
        n0.children.add(l0);
        l0 = new LeafNode();
        l0.title = "Цвет фона поля ввода";
        l0.colorIndex = 18;
        n0.children.add(l0);

        BranchNode n30 = new BranchNode("Календарь");
        n30.expanded = showTuner;
        groups.add(n30);
        LeafNode l30 = new LeafNode();
        l30.title = "Цвет подложки календаря";
        l30.colorIndex = 4;
        n30.children.add(l30);
        l30 = new LeafNode();
        l30.title = "Основной цвет календаря";
        l30.colorIndex = 5;
        n30.children.add(l30);
        l30 = new LeafNode();
        l30.title = "Цвет линий календаря";
        l30.colorIndex = 6;
        n30.children.add(l30);

        BranchNode n40 = new BranchNode("Текст, метки");
        n40.expanded = showTuner;
        groups.add(n40);
        LeafNode l40 = new LeafNode();
        l40.title = "Основной цвет текста";
        l40.colorIndex = 8;
        n40.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет дней другого месяца";
        l40.colorIndex = 10;
        n40.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет рабочих дней";
        l40.colorIndex = 11;
        n40.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет выходных дней";
        l40.colorIndex = 12;
        n40.children.add(l40);
        // The same leaf object goes into both the text group and the available group, so both rows
        // share one title and slot; six leaves, slots 12 to 17, are added this way.
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет выходных праздничных дней";
        l40.colorIndex = 13;
        n40.children.add(l40);
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет сокращенных дней";
        l40.colorIndex = 14;
        n40.children.add(l40);
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет метки праздника";
        l40.colorIndex = 15;
        n40.children.add(l40);
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет метки дня рождения";
        l40.colorIndex = 16;
        n40.children.add(l40);
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет метки заметки";
        l40.colorIndex = 17;
        n40.children.add(l40);
        if (showTuner == false) noTuner.children.add(l40);
        l40 = new LeafNode();
        l40.title = "Цвет рамки сегодняшнего дня";
        l40.colorIndex = 19;
        n40.children.add(l40);

        // True only when the tuner is missing. Two inserts at index 0 leave the order: available
        // group, the childless notice group, then the three regular groups.
        if (noTuner.children.size() > 0) {
            groups.add(0, new BranchNode("Полный список. Что бы получить доступ к настройке этих элементов, необходимо преобрести полную версию или расширение настройщика тем."));
            groups.add(0, noTuner);
        }

        // Every row container later uses this handler as its click listener.
        clickHandler = new ClickHandler(11, this);
        inflater = (LayoutInflater) lv.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = lv;
        listView.setAdapter(this);
        listView.setGroupIndicator(null);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        // Any collapse is undone at once, so with the group indicator removed the groups act as
        // fixed headers.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listView.expandGroup(groupPosition);
            }
        });
        expandAll();
    }

    public final void setAppTheme(ThemePalette theme) {
        palette = theme;
    }

    /**
     * Does nothing unless groups has entries and listView is set; re-expanding afterwards keeps
     * every group open after the data change.
     */
    public final void refresh() {
        if (groups.size() > 0) {
            if (listView != null) {
                listView.invalidateViews();
                notifyDataSetChanged();
                expandAll();
            }
        }
    }

    /**
     * Needs listView to be set; the constructor calls it only after assigning it.
     */
    public final void expandAll() {
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * The RowHolder is stored both on the row view, where the bind methods read it back, and on
     * the container, which is the view the click handler receives.
     */
    public final View inflateRow(ViewGroup parent) {
        RowHolder row;
        View v = inflater.inflate(R.layout.colors_row, parent, false);
        row = new RowHolder();
        v.setTag(row);
        row.rowView = v;

        row.container = (ViewGroup) v.findViewById(R.id.colors_container);
        row.titleView = (TextView) v.findViewById(R.id.colors_title);
        row.separatorView = v.findViewById(R.id.colors_separator);
        row.arrowView = v.findViewById(R.id.colors_arrow);
        row.indicatorView = v.findViewById(R.id.colors_indicator);
        row.countView = (TextView) v.findViewById(R.id.colors_count);

        ThemeManager.applyThemeToViews(row.container, palette);

        row.container.setOnClickListener(clickHandler);
        row.container.setTag(row);

        return v;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return (groups.get(groupPosition)).children.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // The palette slot serves as the id, so a leaf listed in two groups gets the same id in
        // both.
        return (groups.get(groupPosition)).children.get(childPosition).colorIndex;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflateRow(parent);
        }

        BranchNode group = groups.get(groupPosition);
        LeafNode leaf = group.children.get(childPosition);

        RowHolder row = (RowHolder) v.getTag();
        row.data = leaf;
        row.group = group;

        // Background and title follow the default palette while the separator and value text
        // follow the current palette, so only the preview changes with setAppTheme.
        row.container.setBackground(defaultPalette.buildButtonColors());
        row.titleView.setTextColor(defaultPalette.colors[8]);
        row.titleView.setText(leaf.title);
        row.separatorView.setBackgroundColor(palette.colors[leaf.colorIndex]);
        row.arrowView.setVisibility(View.VISIBLE);
        row.indicatorView.setVisibility(View.GONE);

        int color = palette.colors[leaf.colorIndex];
        int contrastColor;

        // Grey-free black or white, whichever contrasts with the swatch
        float[] local = hsv;
        Color.colorToHSV(color, local);
        // Example: for 0x3366CC the largest channel is 0xCC, so value is 204/255, about 0.8, above
        // 0.5, and the text turns black; a dark swatch such as 0x202020 gets white text.
        if (local[2] > 0.5) {
            local[2] = (float) 0;
        } else {
            local[2] = (float) 1;
        }
        local[1] = (float) 0;

        // Both branches compute the same contrast colour and differ only in the text. For
        // 0xFF3366CC the mask drops alpha and the format gives "#3366CC"; rows in groups whose
        // expanded flag is false show the unavailable label instead.
        if (row.group != null && row.group.expanded) {
            contrastColor = Color.HSVToColor(local);
            row.countView.setText(String.format("#%06X", (color & 0xFFFFFF)));
        } else {
            contrastColor = Color.HSVToColor(local);
            row.countView.setText("недоступно");
        }
        row.countView.setTextColor(contrastColor);
        row.countView.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return (groups.get(groupPosition)).children.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflateRow(parent);
        }

        BranchNode group = groups.get(groupPosition);

        RowHolder row = (RowHolder) v.getTag();
        row.data = group;
        // A null group marks the holder as a header row, whereas child rows store their own group
        // here.
        row.group = null;

        row.container.setBackground(defaultPalette.buildTextColors());
        row.titleView.setTextColor(defaultPalette.colors[9]);
        row.titleView.setText(group.title);
        // Every visibility is reset on each bind because headers and colour rows share one layout
        // and a recycled view may come from the other kind.
        row.arrowView.setVisibility(View.INVISIBLE);
        row.indicatorView.setVisibility(View.VISIBLE);
        row.countView.setVisibility(View.GONE);

        return v;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not list-selectable; taps reach the container's click listener set in
        // inflateRow instead.
        return false;
    }

}
