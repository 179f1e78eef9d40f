/*
 * Holds three shared ListItem instances, created in the static initializer and handed out
 * unchanged by the getters. The fields are still null when the initializer runs, so each one gets
 * exactly one instance, each built with a different constructor.
 */
package unnamed;

public final class StyleHolder {
    private static ListItem fullStyle;
    private static ListItem compactStyle;
    private static ListItem defaultStyle;

    public static ListItem getDefaultStyle() {
        return StyleHolder.defaultStyle;
    }

    public static ListItem getFullStyle() {
        return StyleHolder.fullStyle;
    }

    public static ListItem getCompactStyle() {
        return StyleHolder.compactStyle;
    }

    static {
        if (StyleHolder.compactStyle == null) {
            StyleHolder.compactStyle = new ListItem(false, false, false);
        }
        if (StyleHolder.fullStyle == null) {
            StyleHolder.fullStyle = new ListItem(false, false, false, false, false, false, false);
        }
        if (StyleHolder.defaultStyle == null) {
            StyleHolder.defaultStyle = new ListItem();
        }
    }
}
