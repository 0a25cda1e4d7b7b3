/*
 * One shared long-click listener that shows a short toast hint. Returning true consumes the press,
 * so no click follows it.
 */
package u4;

import android.view.View;
import android.widget.Toast;

/**
 * Long-press hints for buttons that show only an icon.
 */
public final class LongClickHandlers {
    public static final View.OnLongClickListener listener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Toast.makeText(view.getContext(), "Добавить новый будильник", Toast.LENGTH_SHORT).show();
            return true;
        }
    };
}
