package ru.solnevio.android.your_calendar.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ru.QuareRen.android.JustCalendar.Activities.CalendarForm;
import ru.solnevio.android.your_calendar.ui.LoadingFragment;

public final class LaunchActivity extends AppCompatActivity {
  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The wait screen shown during the 500 ms before CalendarForm opens.
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoadingFragment()).commit();
  }

  @Override
  public final void onStart() {
    super.onStart();
    final Intent intent = new Intent(this, CalendarForm.class);
    intent.putExtras(getIntent());
    // Opens CalendarForm 500 ms later with the launching intent's extras, then finishes. onStop
    // cancels it, and the next onStart posts it again.
    handler
        .postDelayed(
            new Runnable() {
              @Override
              public final void run() {
                startActivity(intent);
                finish();
              }
            },
            500);
  }

  @Override
  public final void onStop() {
    handler.removeCallbacksAndMessages(null);
    super.onStop();
  }
}
