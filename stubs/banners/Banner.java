// Stand-in for an ad banner with a close button (ads library internal, renamed banners.Banner), not the real library.
package banners;

import android.view.View;

public class Banner {
    public View container;
    public View label;
}
