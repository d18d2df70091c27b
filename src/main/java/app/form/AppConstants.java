package app.form;

/**
 * Holder for a single mutable string shared through static access.
 */
public final class AppConstants {

    /**
     * Not final and has no initializer, so it stays null until something assigns it.
     */
    public static String tag;

}
