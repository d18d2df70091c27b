/*
 * Saves each change of the move-override switch at once as the boolean NvS.MoveOverride in the
 * private NvS.Settings preferences; commit writes synchronously before the listener returns.
 */
package app.settings;

import android.content.Context;
import android.widget.CompoundButton;

public final class MoveOverrideSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public static final MoveOverrideSwitchListener INSTANCE = new MoveOverrideSwitchListener();

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Context context = compoundButton.getContext();
        context.getSharedPreferences("NvS.Settings", Context.MODE_PRIVATE).edit().putBoolean("NvS.MoveOverride", isChecked).commit();
    }
}
