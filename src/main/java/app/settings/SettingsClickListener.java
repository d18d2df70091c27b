/*
 * Routes clicks in SettingsActivity by the index given at construction. 0 closes the activity, 1
 * and 2 toggle the move and rosette override switches, and any other value toggles the screen
 * override switch.
 */
package app.settings;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import fr.calrevio.player.R;
import fr.calrevio.settings.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int index;

    public SettingsClickListener(SettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    public final void onClick(View it) {
        switch (this.index) {
            case 0:
                this.activity.finish();
                return;
            // setChecked flips the state and notifies any OnCheckedChangeListener on that switch,
            // so a click on the row acts like a tap on the switch itself.
            case 1:
                ((SwitchCompat) this.activity.findCachedViewById(R.id.moveOverrideSwitch)).setChecked(!((SwitchCompat) this.activity.findCachedViewById(R.id.moveOverrideSwitch)).isChecked());
                return;
            case 2:
                ((SwitchCompat) this.activity.findCachedViewById(R.id.moveRosetteOverrideSwitch)).setChecked(!((SwitchCompat) this.activity.findCachedViewById(R.id.moveRosetteOverrideSwitch)).isChecked());
                return;
            default:
                ((SwitchCompat) this.activity.findCachedViewById(R.id.screenOverrideSwitch)).setChecked(!((SwitchCompat) this.activity.findCachedViewById(R.id.screenOverrideSwitch)).isChecked());
                return;
        }
    }
}
