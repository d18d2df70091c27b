/*
 * Click handler for the main activity whose kind selects between the drawer and the store. The
 * store branch builds a market URI from this app's package name. If no installed app can handle
 * that URI, it falls back to the web store address for the same package.
 */
package app.form;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.calrevio.player.MainActivity;
import fr.calrevio.player.R;

public final class MainClickListener implements View.OnClickListener {
    // 0: opens the navigation drawer, otherwise opens the store page
    public final int kind;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    DrawerLayout layout = (DrawerLayout) activity.findCachedViewById(R.id.drawerLayout);
                    // GravityCompat.START resolves to the left or right edge according to the
                    // layout direction.
                    layout.openDrawer(GravityCompat.START);
                    return;
                }
            default:
                {
                    Activity activity = this.activity;
                    String packageName = activity.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles market URIs; the same package name
                        // goes into the https store address instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    return;
                }
        }
    }

    public MainClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
