/*
 * Supplies values for the setup screen according to variant: the requested screen variant from the
 * launching intent, the step list chosen by return mode, or the full catalogue of UndoStep
 * entries. Any other variant finishes the activity. Each UndoStep combines a key, a title and a
 * text resource, a status check, and a list of labelled actions built with
 * SetupActivity.createStepPair. The checks and actions are SettingsCheckFunction or SetupCallback
 * instances picked by number, so each number must match a kind that its class handles.
 */
package app.ui

import android.app.admin.DevicePolicyManager
import android.content.Context
import app.valnolio.R
import app.valnolio.SetupActivity

class SetupStepProvider(
    val activity: SetupActivity,
    val variant: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (variant) {
            // When the intent has no "variant" extra, the value is "setup".
            0 -> activity.intent.getStringExtra("variant") ?: "setup"

            1 -> {
                // "emergency" keeps only the steps whose key is in SETUP_KEYS, and "undo" switches
                // to the revert list. Any other mode uses all undo steps.
                val mode = activity.getReturnMode()
                if (mode == "emergency") {
                    activity.undoStepsLazy.value.filter { it.key in SetupActivity.SETUP_KEYS }
                } else if (mode == "undo") {
                    activity.revertStepsLazy.value
                } else {
                    activity.undoStepsLazy.value
                }
            }

            // Twelve steps, in display order. The airplane and location checks are SetupCallback
            // kinds 11 and 12, which read the system setting directly, while the other steps use
            // SettingsCheckFunction. The pin step offers two actions.
            2 -> listOf(
                UndoStep("airplane", R.string.setup_airplane, R.string.setup_airplane_text, SetupCallback(11), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(13)))),
                UndoStep("brightness", R.string.setup_brightness, R.string.setup_brightness_text, SettingsCheckFunction(19), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(20)))),
                UndoStep("dim", R.string.setup_dim, R.string.setup_dim_text, SettingsCheckFunction(21), listOf(
                            SetupActivity.createStepPair(R.string.setup_dim_toggle, SettingsCheckFunction(22)))),
                UndoStep("timeout", R.string.setup_timeout, R.string.setup_timeout_text, SettingsCheckFunction(23), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(24)))),
                UndoStep("powersave", R.string.setup_powersave, R.string.setup_powersave_text, SettingsCheckFunction(25), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(26)))),
                UndoStep("location", R.string.setup_location, R.string.setup_location_text, SetupCallback(12), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(4)))),
                UndoStep("sync", R.string.setup_sync, R.string.setup_sync_text, SettingsCheckFunction(5), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(6)))),
                UndoStep("apps", R.string.setup_apps, R.string.setup_apps_text, SettingsCheckFunction(7), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(8)))),
                UndoStep("home", R.string.setup_home, R.string.setup_home_text, SettingsCheckFunction(9), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(10)))),
                UndoStep("pin", R.string.setup_pin, R.string.setup_pin_text, SettingsCheckFunction(11), listOf(
                            SetupActivity.createStepPair(R.string.open_settings, SettingsCheckFunction(12)),
                            SetupActivity.createStepPair(R.string.setup_pin_now, SettingsCheckFunction(14)))),
                UndoStep("charge", R.string.setup_charge, R.string.setup_charge_text, SettingsCheckFunction(15), listOf(
                            SetupActivity.createStepPair(R.string.setup_charge_calendar, SettingsCheckFunction(16)))),
                UndoStep("kiosk", R.string.setup_kiosk, R.string.setup_kiosk_text, SettingsCheckFunction(17),
                    // The "leave kiosk" action is only offered while this app is device owner
                    if ((activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
                            .isDeviceOwnerApp(activity.packageName)) {
                        // When this app is not device owner, the kiosk step gets an empty action
                        // list.
                        listOf(
                            SetupActivity.createStepPair(
                                R.string.setup_kiosk_leave, SettingsCheckFunction(18)))
                    } else emptyList())
            )

            else -> activity.finish()
        }
    }
}
