// Stand-in for Material's clear-text end icon delegate (a library internal, renamed textinput.SearchBox), not the real library.
package textinput;

import android.widget.EditText;

public class SearchBox {
    public EditText input;

    public void onCleared() {
    }
}
