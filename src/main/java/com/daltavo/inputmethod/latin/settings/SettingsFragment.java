/*
 * An empty PreferenceFragment; the settings screen shows it as its first page.
 */
package com.daltavo.inputmethod.latin.settings;

import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {
}
