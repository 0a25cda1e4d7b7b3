/*
 * Immutable description of one theme: numeric id, code, display title and description. The
 * four-argument constructor leaves the theme enabled with explicitEnabled false. The five-argument
 * one takes enabled from the caller and sets explicitEnabled to true.
 */
package theme;

public final class ThemeInfo {
    public final int id;
    public final String code, title, description;
    public final boolean enabled, explicitEnabled;

    public ThemeInfo(int id, String code, String title, String description) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.description = description;
        this.enabled = true;
        this.explicitEnabled = false;
    }

    public ThemeInfo(int id, String code, String title, String description, boolean enabled) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.explicitEnabled = true;
    }
}
