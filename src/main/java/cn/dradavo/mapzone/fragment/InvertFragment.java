/*
 * Builds the inversion settings screen, whose values live in the "MAPZONE_3_SETTING" shared
 * preferences file. Each of the three color pickers is tied to a matching style preference: when a
 * color changes, the listener looks up that style preference by key and passes it the new color.
 * Returning true from the listener lets the preference system save the color.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.ColorPickerPreference;
import cn.dradavo.mapzone.view.InvertStylePreference;

import com.calvira.dradavo.base.MzPreferenceFragment;
import com.calvira.dradavo.error.TryRunMethod;

public class InvertFragment extends MzPreferenceFragment {

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        // Set before the XML is loaded so the preferences read and write this named file, not the
        // default one.
        preferenceManager.setSharedPreferencesName("MAPZONE_3_SETTING");

        addPreferencesFromResource(R.xml.fragment_invert_preference);
        ColorPickerPreference invertSetColorI = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_i");
        ColorPickerPreference invertSetColorEditing = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_editing");
        ColorPickerPreference invertSetColorMainly = (ColorPickerPreference) preferenceManager.findPreference("invert_set_color_mainly");

        invertSetColorI.setOnPreferenceChangeListener(changeListen);
        invertSetColorEditing.setOnPreferenceChangeListener(changeListen);
        invertSetColorMainly.setOnPreferenceChangeListener(changeListen);
    }

    private Preference.OnPreferenceChangeListener changeListen = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object value) {
            // One-element array so the anonymous TryRunMethod body can set the key it picks.
            final String[] str = {""};
            new TryRunMethod(getActivity()) {
                @Override
                public void run_try(Context activity) throws Exception {
                    // Maps each color key to its style key, e.g. "invert_set_color_i" to
                    // "invert_set_style_i"; an unknown key leaves the string empty and nothing is
                    // updated.
                    switch (preference.getKey()) {
                        case "invert_set_color_i":
                            str[0] = "invert_set_style_i";
                            break;
                        case "invert_set_color_editing":
                            str[0] = "invert_set_style_editing";
                            break;
                        case "invert_set_color_mainly":
                            str[0] = "invert_set_style_mainly";
                            break;
                    }

                    if (!TextUtils.isEmpty(str[0])) {
                        InvertStylePreference invertSetStyle = (InvertStylePreference) getPreferenceManager().findPreference(str[0]);
                        // The color picker's new value is expected to be an Integer color.
                        invertSetStyle.setColor((Integer) value);
                    }
                }
            };
            return true;
        }
    };
}
