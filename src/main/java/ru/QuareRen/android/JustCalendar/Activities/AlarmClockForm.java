/*
 * Shows the stored alarms in a list through AlarmListAdapter, with an add button. Adding opens
 * AlarmClockEditForm for a result when fewer than three alarms exist or the alarm-clock product is
 * purchased. Otherwise it opens a confirm dialog explaining that the free limit has been reached
 * and offering the store. Any returning result reloads AlarmList, redraws the list and rebuilds
 * the alarm notifications.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier;

import calendar.view.AlarmList;
import callbacks.ActionCallback;
import dialogs.DialogHelper;
import u4.LongClickHandlers;

import v4.AlarmListAdapter;

import theme.BaseActivity;

public class AlarmClockForm
  extends BaseActivity
  implements View.OnClickListener
{
  public AlarmListAdapter adapter;
  public Button addButton;

  public ListView listView;

  @Override
  public final int getLayoutResId()
  {
    return R.layout.form_alarmsclock;
  }

  @Override
  public final int getSubtitleResId() {
    return R.string.strMainMenuAlarms;
  }

  @Override
  public final int getLogoResId()
  {
    return R.drawable.ico38_alarm;
  }

  @Override
  public final void onThemeApplied()
  {
    // Both views are found in onCreate before setAppTheme runs, so they exist when this is called.
    this.addButton.setBackgroundDrawable(appTheme.buildPressedButton());
    findViewById(R.id.asf_panel).setBackgroundDrawable(appTheme.buildButtonColors());
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.background = ((ViewGroup)findViewById(R.id.asf_backgrounf));

    this.listView = ((ListView)findViewById(R.id.asf_list));

    this.addButton = ((Button)findViewById(R.id.asf_addNew));
    this.addButton.setOnClickListener(this);
    // Long presses go to the shared LongClickHandlers listener, while short presses come to
    // onClick.
    this.addButton.setOnLongClickListener(LongClickHandlers.listener);

    this.adapter = new AlarmListAdapter(this, this.listView, AlarmList.load());
    this.adapter.callback = new ActionCallback(0, this);

    setAppTheme(null);
  }

  public final void refreshAlarms()
  {
    // The list is reloaded from storage before the adapter redraws, and notifications are rebuilt
    // afterwards from the reloaded alarms.
    AlarmList.reload();
    this.adapter.notifyDataSetChanged();

    EventNotifier.updateAlarmClockNotifications();
  }

  @Override
  public void onClick(View button)
  {
    if (this.addButton.equals(button)) {
      List<?> list = AlarmList.load();
      // With two alarms, 2 < 3 allows adding. At three or more, adding depends only on the
      // purchase check.
      Boolean available = (list.size() < 3) || (AppClass.appState.isProductPurchased("v2.function.alarmclock.1")) ? Boolean.valueOf(true) : Boolean.valueOf(false);
      if (available.booleanValue())
      {
        // Clearing the static initialAlarm stops an alarm left from an earlier edit being handed
        // to the new form.
        AlarmClockEditForm.initialAlarm = null;
        Intent intent = new Intent(this, AlarmClockEditForm.class);
        startActivityForResult(intent, 9734);
      }
      else {
        DialogHelper.showConfirm(this, "Невозможно создать новый будильник", "Перейти в магазин", "Достигнут максимум по количеству будильников для бесплатной версии. Купите расширение функций будильника или полную версию приложения, для создания нового будильника.", "Закрыть", new ActionCallback(0, this));
      }
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Runs for every request and result code, including a cancelled edit, so the list always
    // reflects storage after returning.
    refreshAlarms();
    super.onActivityResult(requestCode, resultCode, data);
  }
}
