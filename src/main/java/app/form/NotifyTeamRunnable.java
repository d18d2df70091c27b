/*
 * Holds a loaded character's team, name, image URL and headquarters access so they can be
 * delivered to the fragment's listener when the runnable runs.
 */
package app.form;

public final class NotifyTeamRunnable implements Runnable {
    public final GameWebViewFragment fragment;
    public final String team;
    public final String name;
    public final String imageUrl;
    public final boolean hasAccessToHeadquarter;

    @Override
    public final void run() {
        GameWebViewFragment.Listener listener = fragment.getListener();
        // The listener is read at run time rather than at construction, so if it has been cleared
        // by then the data is dropped without error.
        if (listener != null) {
            listener.onCharacterLoaded(team, name, imageUrl, hasAccessToHeadquarter);
        }
    }

    public NotifyTeamRunnable(GameWebViewFragment fragment, String team, String name, String imageUrl, boolean hasAccessToHeadquarter) {
        this.fragment = fragment;
        this.team = team;
        this.name = name;
        this.imageUrl = imageUrl;
        this.hasAccessToHeadquarter = hasAccessToHeadquarter;
    }
}
