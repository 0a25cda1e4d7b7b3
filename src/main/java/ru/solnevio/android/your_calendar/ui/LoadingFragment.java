/*
 * Inflates the form_loading layout and checks that five named child views exist before returning
 * it. Once the view exists, it schedules a DelayedLoadingTask on the main thread half a second
 * later.
 */
package ru.solnevio.android.your_calendar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import loading.DelayedLoadingTask;

import ru.QuareRen.android.JustCalendar.R;

import androidx.viewbinding.ViewBindings;

public final class LoadingFragment extends Fragment {
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.form_loading, container, false);

    // Every expected child view must exist; the first missing one is reported.
    int i = R.id.fl_atomarProgressBar1;
    // The ids are checked in a fixed order, so if several are absent, only the earliest in this
    // chain is named.
    if (ViewBindings.findChildViewById(root, R.id.fl_atomarProgressBar1) != null) {
      i = R.id.fl_imageView1;
      if (ViewBindings.findChildViewById(root, R.id.fl_imageView1) != null) {
        i = R.id.fl_loadingMessage;
        if (ViewBindings.findChildViewById(root, R.id.fl_loadingMessage) != null) {
          i = R.id.fl_shopGroupCaptionImage;
          if (ViewBindings.findChildViewById(root, R.id.fl_shopGroupCaptionImage) != null) {
            // The root is cast before the last check, so a root that isn't a RelativeLayout throws
            // ClassCastException even when all views are present.
            RelativeLayout layout = (RelativeLayout) root;
            if (ViewBindings.findChildViewById(root, R.id.sam_groupListSpacer) != null) {
              return layout;
            }
            i = R.id.sam_groupListSpacer;
          }
        }
      }
    }
    // getResourceName gives the full "package:type/entry" form of the id recorded last in i.
    String missingId = root.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {

    // Each call to onViewCreated posts a new task 500 ms later on the main looper.
    new Handler(Looper.getMainLooper())
        .postDelayed(
            new DelayedLoadingTask(),
            500);
  }
}
