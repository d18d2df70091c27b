package app.form;

/**
 * Holder for the server time last read from the game page, shared through static access.
 */
public final class AppConstants {

    /**
     * Not final and has no initializer, so it stays null until something assigns it.
     */
    public static String serverTime;

}
