/*
 * Holds the note icon paths and turns an asset path into a Drawable. loadIcon never returns null:
 * an empty path, a failed open or undecodable data all give a transparent ColorDrawable, so
 * callers can use the result directly. Try-with-resources closes the stream in every case.
 */
package images;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.AppClass;

/**
 * Icons of notes: asset paths ("" first, then "addicos/<file>") and their drawables.
 */
public final class ImageUtils {
	public static ArrayList<String> iconPaths;

	/**
	 * Loads an asset image; an empty, null or unreadable path gives a transparent drawable.
	 */
	public static Drawable loadIcon(String assetPath) {
		if (assetPath != null && !assetPath.equals("")) {
			try (InputStream in = AppClass.instance.getAssets().open(assetPath)) {
				Drawable d = Drawable.createFromStream(in, assetPath);
				if (d != null)
					return d;
			} catch (Exception ignored) {
			}
		}
		return new ColorDrawable(Color.TRANSPARENT);
	}
}
