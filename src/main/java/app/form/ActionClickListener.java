/*
 * Runs one of two click actions, chosen by the constructor used. The MainActivity form opens a web
 * page picked from the saved team. The TargetOptionAdapter form passes the target option to the
 * adapter's onOptionClick callback. Both payloads share the untyped first and second fields, so
 * onClick casts them according to kind.
 */
package app.form;

import android.view.View;

import app.list.TargetOptionAdapter;
import app.target.TargetOption;
import fr.calrevio.player.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    // 0: opens the map for the saved team, 1: reports a picked target option
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(View view) {
        // Only kind 0 gets its own branch; every other value, which the constructors limit to 1,
        // takes the adapter branch.
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) this.first;
                    String team = (String) this.second;
                    // Only the exact string "sud" selects the first address; any other team,
                    // including null, opens the viewer page.
                    activity.openInBrowser("sud".equals(team) ? "https://server-a.example/" : "https://viewer.example/game/view.php");
                    return;
                }
            default:
                {
                    TargetOptionAdapter adapter = (TargetOptionAdapter) this.first;
                    TargetOption target = (TargetOption) this.second;
                    adapter.onOptionClick.invoke(target);
                    return;
                }
        }
    }

    public ActionClickListener(MainActivity first, String second) {
        kind = 0;
        this.first = first;
        this.second = second;
    }

    public ActionClickListener(TargetOptionAdapter first, TargetOption second) {
        kind = 1;
        this.first = first;
        this.second = second;
    }
}
