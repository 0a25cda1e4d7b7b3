// Stand-in for the ads library task that shows a closed banner again, not the real library.
package support;

import android.view.View;

import banners.Banner;

public final class ShowBannerRunnable implements Runnable {
    private final Banner banner;

    public ShowBannerRunnable(Banner banner, int kind) {
        this.banner = banner;
    }

    @Override
    public void run() {
        banner.container.setVisibility(View.VISIBLE);
    }
}
