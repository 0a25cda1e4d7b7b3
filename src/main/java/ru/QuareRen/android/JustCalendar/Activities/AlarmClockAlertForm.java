/*
 * Rings a full-screen alarm alert: it wakes the device over the lock screen, loops the alarm sound
 * from the "ALARM_SOUND_URI_TEXT" extra or the default alarm ringtone, and at once books a
 * follow-up alarm five minutes later. Only one of two dismiss buttons is shown, picked at random.
 * Tapping it calls scheduleAlarmClock with -1 and sets actionTaken. The skip view, the screen
 * turning off and a two-minute timeout all go through dismissAlarm, which only stops the sound and
 * closes. onStop reads and resets the static actionTaken to pick which notification to leave, and
 * onDestroy releases what onCreate set up.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier;

import theme.BaseActivity;

import sounds.DelegateFactory;

public class AlarmClockAlertForm
  extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Holds the alert that is showing, from onCreate until onDestroy clears it.
   */
  public static AlarmClockAlertForm instance = null;
  /**
   * Set only by the dismiss buttons and read then reset in onStop, so it carries one click's
   * outcome to the next stop.
   */
  public static boolean actionTaken = false;

  public ScreenOffReceiver screenOffReceiver;

  public Button firstButton;
  public Button secondButton;
  public View skipView;
  public Uri alarmSoundUri;
  public MediaPlayer player;

  public Handler handler;
  public Runnable timeoutRunnable;

  public final void setupWindow()
  {
    // Wakes the screen, shows the alert above the keyguard, dismisses it, and keeps the screen lit
    // while ringing.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  }

  @Override
  public final int getLayoutResId()
  {
    return R.layout.form_alarmclockalert;
  }

  @Override
  public final int getSubtitleResId() { return R.string.strMainMenuAlarms; }

  @Override
  public final int getLogoResId()
  {
    return R.drawable.ico38_alarm;
  }

  @Override
  public final void onThemeApplied()
  {
    this.firstButton.setBackground(appTheme.buildFlatButton());
    this.secondButton.setBackground(appTheme.buildFlatButton());
    this.firstButton.setTextColor(appTheme.colors[9]);
    this.secondButton.setTextColor(appTheme.colors[9]);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // Called before super.onCreate, so the flags are already on the window when the base class
    // sets up the activity.
    setupWindow();
    super.onCreate(savedInstanceState);
    instance = this;

    EventNotifier.showSnoozeNotification(true);

    Bundle extras = getIntent().getExtras();
    // Missing extras and a missing key both fall back to the system default alarm ringtone.
    String alarmSoundUriText = extras != null ? extras.getString("ALARM_SOUND_URI_TEXT") : null;
    if (alarmSoundUriText == null)
      this.alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    else {
      this.alarmSoundUri = DelegateFactory.toUri(alarmSoundUriText);
    }
    // 5 × 60000 = 300000 ms. The follow-up is booked as soon as the alert opens, carrying the same
    // sound URI.
    EventNotifier.scheduleAlarmClock(5L * 60000L, alarmSoundUri.toString());

    this.background = ((ViewGroup)findViewById(R.id.acaf_backgrounf));

    this.skipView = findViewById(R.id.acaf_skip);
    this.skipView.setOnClickListener(this);

    this.firstButton = ((Button)findViewById(R.id.acaf_button1));
    this.secondButton = ((Button)findViewById(R.id.acaf_button2));
    final LinearLayout adPlace1 = (LinearLayout)findViewById(R.id.acaf_adPlace1);
    final LinearLayout adPlace2 = (LinearLayout)findViewById(R.id.acaf_adPlace2);

    // show the dismiss button at a random position
    double r = Math.random();
    // Math.random returns a value in [0, 1). So 0.7 shows firstButton, while 0.3 or exactly 0.5
    // shows secondButton. INVISIBLE keeps the hidden button's space in the layout.
    if (r > .5d) {
      firstButton.setVisibility(View.VISIBLE);
      secondButton.setVisibility(View.INVISIBLE);
    } else {
      firstButton.setVisibility(View.INVISIBLE);
      secondButton.setVisibility(View.VISIBLE);
    }

    this.firstButton.setOnClickListener(this);
    this.secondButton.setOnClickListener(this);
    this.skipView.setOnClickListener(this);

    // onThemeApplied dereferences both buttons, so they must be looked up before the theme is
    // applied here.
    setAppTheme(null);

    // playAlarm does nothing while player is null, so the player is created first.
    this.player = new MediaPlayer();
    playAlarm();

    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        dismissAlarm();
      }
    };
    handler = new Handler();
    // 2 × 60 × 1000 = 120000 ms. Two minutes with no response stops and closes the alert, and the
    // five-minute follow-up stays booked.
    handler.postDelayed(timeoutRunnable, 2L * 60L * 1000L);

    // The receiver's constructor registers it for ACTION_SCREEN_OFF, and onDestroy unregisters it.
    this.screenOffReceiver = new ScreenOffReceiver();
  }

  @Override
  public final void onDestroy()
  {
    unregisterReceiver(this.screenOffReceiver);
    this.player.release();
    this.player = null;
    // Dropping the pending timeout stops dismissAlarm from running after the activity is gone.
    handler.removeCallbacks(timeoutRunnable);
    handler = null;
    instance = null;
    super.onDestroy();
  }

  /**
   * Uses the app-wide context rather than an activity, so FLAG_ACTIVITY_NEW_TASK is set for
   * startActivity. A null text makes onCreate use the default ringtone.
   */
  public static void launch(String alarmSoundUriText)
  {
    Context context = AppClass.instance;
    Intent intent = new Intent(context, AlarmClockAlertForm.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("ALARM_SOUND_URI_TEXT", alarmSoundUriText);
    context.startActivity(intent);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Restarts the sound when the alert returns to the foreground after onStop stopped it.
    playAlarm();
  }

  @Override
  public final void onStop()
  {
    // With no dismiss-button tap, a snooze notification is shown. After a dismiss tap, the
    // alarm-clock notification is cancelled.
    if (!actionTaken) EventNotifier.showSnoozeNotification(false); else {
      EventNotifier.cancelAlarmClockNotification();
    }
    actionTaken = false;
    stopAlarm();
    super.onStop();
  }

  public final void playAlarm()
  {
    if (this.player != null)
      try {
        // reset clears any earlier data source, so this can run on every resume. A bad URI is only
        // printed, and the alert then stays silent.
        this.player.reset();
        this.player.setDataSource(this, this.alarmSoundUri);
        this.player.setAudioStreamType(AudioManager.STREAM_ALARM);
        this.player.setLooping(true);
        this.player.prepare();

        this.player.start();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  public final void dismissAlarm()
  {
    stopAlarm();
    finish();
  }

  public final void stopAlarm() {
    if ((this.player != null) && (this.player.isPlaying()))
      try {
        this.player.stop();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  @Override
  public void onClick(View button)
  {
    if (button == null) {
      return;
    }
    // Only the visible one of the two buttons can be tapped.
    if ((button.equals(this.firstButton)) || (button.equals(this.secondButton))) {
      actionTaken = true;
      // Replaces the five-minute follow-up booked in onCreate. actionTaken makes onStop cancel the
      // notification instead of showing snooze.
      EventNotifier.scheduleAlarmClock(-1L, null);
      EventNotifier.updateAlarmClockNotifications();
      stopAlarm();
      finish();
    }
    else if (button.equals(this.skipView)) {
      // Skip only stops and closes, so the five-minute follow-up stays booked.
      dismissAlarm();
    }
  }

  public final class ScreenOffReceiver extends BroadcastReceiver
  {
    public ScreenOffReceiver()
    {
      AlarmClockAlertForm.this.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        AlarmClockAlertForm.this.dismissAlarm();
    }
  }
}
