// Stand-in for Material's password-toggle end icon delegate (a library internal, renamed textinput.PasswordBox), not the real library.
package textinput;

import android.widget.EditText;

public class PasswordBox {
    public EditText textView;

    public void onToggled() {
    }
}
