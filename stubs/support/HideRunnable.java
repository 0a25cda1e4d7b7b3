// Stand-in for the ads library task that shows a closed banner again (renamed support.HideRunnable), not the real library.
package support;

import android.view.View;

import banners.Banner;

public final class HideRunnable implements Runnable {
    private final Banner banner;

    public HideRunnable(Banner banner, int kind) {
        this.banner = banner;
    }

    @Override
    public void run() {
        banner.container.setVisibility(View.VISIBLE);
    }
}
