/*
 * Preference key names for the background setup, logout display and edit permission flags.
 */
package com.dorratra.module.oa.base.static_keys;

public interface PreferenceStaticValues {
    String KEY_IS_SETUP_BG = "preference_key_is_setup_bg";
    String KEY_IS_SHOW_LOGOUT = "preference_key_is_show_logout";
    String KEY_IS_CAN_EDITE = "key_is_can_edite";
}
