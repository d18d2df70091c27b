/*
 * Shows three labelled switches backed by the private preferences file NvS.Settings, plus the app
 * version text. onCreate attaches click listeners to the toolbar and the labels, and attaches
 * change listeners shared as singletons to the switches. onResume then sets each switch from its
 * stored key, so values written elsewhere appear each time the screen returns. View lookups go
 * through a small per-activity cache.
 */
package fr.calrevio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.settings.MoveOverrideSwitchListener;
import app.settings.RosetteOverrideSwitchListener;
import app.settings.ScreenOverrideSwitchListener;
import app.settings.SettingsClickListener;

import fr.calrevio.player.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingsActivity extends AppCompatActivity {
    public static final int DEFAULT_VERSION_CODE = 0;

    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * Returns the cached view for an id, otherwise searches the content view through the AppCompat
     * delegate and stores a hit. A miss returns null without caching, so a later call retries. In
     * this class it is only called after setContentView.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = getDelegate().findViewById(id);
            if (view == null) {
                return null;
            }
            viewCache.put(id, view);
        }
        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));
        ((TextView) findCachedViewById(R.id.moveOverrideLabel)).setOnClickListener(new SettingsClickListener(this, 1));
        ((SwitchCompat) findCachedViewById(R.id.moveOverrideSwitch)).setOnCheckedChangeListener(MoveOverrideSwitchListener.INSTANCE);
        ((TextView) findCachedViewById(R.id.moveRosetteOverrideLabel)).setOnClickListener(new SettingsClickListener(this, 2));
        ((SwitchCompat) findCachedViewById(R.id.moveRosetteOverrideSwitch)).setOnCheckedChangeListener(RosetteOverrideSwitchListener.INSTANCE);
        ((TextView) findCachedViewById(R.id.screenOverrideLabel)).setOnClickListener(new SettingsClickListener(this, 3));
        ((SwitchCompat) findCachedViewById(R.id.screenOverrideSwitch)).setOnCheckedChangeListener(ScreenOverrideSwitchListener.INSTANCE);
        ((TextView) findCachedViewById(R.id.appVersion)).setText(getString(R.string.settings_version, "2.0.7"));
    }

    /**
     * Setting a switch here fires the change listener attached in onCreate whenever the stored
     * value differs from the switch's current state. Absent keys give false for both move
     * overrides and true for the screen override.
     */
    @Override public void onResume() {
        super.onResume();
        ((SwitchCompat) findCachedViewById(R.id.moveOverrideSwitch)).setChecked(getSharedPreferences("NvS.Settings", MODE_PRIVATE).getBoolean("NvS.MoveOverride", false));
        ((SwitchCompat) findCachedViewById(R.id.moveRosetteOverrideSwitch)).setChecked(getSharedPreferences("NvS.Settings", MODE_PRIVATE).getBoolean("NvS.RosetteMoveOverride", false));
        ((SwitchCompat) findCachedViewById(R.id.screenOverrideSwitch)).setChecked(getSharedPreferences("NvS.Settings", MODE_PRIVATE).getBoolean("NvS.ScreenOverride", true));
    }
}
