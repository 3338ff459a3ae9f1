/*
 * Packs the checklist and setup-screen callbacks into one function object whose kind picks the
 * behaviour. Kinds 0 to 3 transform a View, list, InlineText or search term. Status kinds read
 * system or preference state and return a Pair of text and an ok flag, mostly through
 * SetupActivity.createStatusPair, or null. Action kinds open settings screens, toggle lock-task or
 * kiosk state, or edit preferences, then return Unit. Kinds 14 and 18 post ActionTask kind 4 on
 * setup.list after 600 ms.
 */
package app.ui

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import app.valnolio.ChecklistActivity
import app.valnolio.KioskAdmin
import app.valnolio.R
import app.valnolio.SetupActivity
import app.valnolio.support.AppUtils
import app.core.InlineText
import java.text.DateFormat
import java.util.Date

/** Shared callback for the checklist and setup screens; [kind] selects what it does. */
class SettingsCheckFunction(val kind: Int) : (Any?) -> Any? {
    /**
     * The type of value depends on kind: View for 0, List for 1, InlineText for 2, String for
     * 3, and SetupActivity otherwise. A wrong type throws ClassCastException. Status kinds return
     * a Pair of text and an ok flag, or null; action kinds return Unit.
     */
    override fun invoke(value: Any?): Any? {
        // Each branch casts value before doing anything else, so a wrong argument type throws
        // before any setting or preference is touched.
        return when (kind) {
            // Kind 0 only checks that value is a View and returns Unit.
            0 -> {
                val view = value as View
                Unit
            }
            1 -> {
                val list = value as List<*>
                "\u2022  " + ChecklistActivity.formatItems(list)
            }
            2 -> {
                val item = value as InlineText
                item.text
            }
            3 -> {
                val term = value as String
                "(f.title || ' ' || f.keywords || ' ' || f.body) LIKE ?"
            }
            4 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                Unit
            }
            5 -> {
                val setup = value as SetupActivity
                null
            }
            6 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_SYNC_SETTINGS)
                Unit
            }
            7 -> {
                val setup = value as SetupActivity
                null
            }
            8 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(
                    Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS,
                    Settings.ACTION_APPLICATION_SETTINGS,
                )
                Unit
            }
            9 -> {
                val setup = value as SetupActivity
                setup.createStatusPair(setup.isHomeLauncherDefault())
            }
            10 -> {
                val setup = value as SetupActivity
                // The HomeAlias component is enabled with DONT_KILL_APP so the app keeps running;
                // a failure here is ignored and the home settings screen still opens.
                val alias = ComponentName(setup.packageName, "app.valnolio.HomeAlias")
                try {
                    setup.packageManager.setComponentEnabledSetting(
                        alias,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP,
                    )
                } catch (e: Exception) {
                }
                setup.openSettingsScreen(Settings.ACTION_HOME_SETTINGS, Settings.ACTION_SETTINGS)
                Unit
            }
            11 -> {
                val setup = value as SetupActivity
                val activityManager = setup.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // From API 23 both the locked and the pinned lock-task states count as locked;
                // older versions use the deprecated boolean.
                val locked = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
                else
                    @Suppress("DEPRECATION") activityManager.isInLockTaskMode
                setup.createStatusPair(locked)
            }
            12 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_SECURITY_SETTINGS)
                Unit
            }
            13 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS)
                Unit
            }
            14 -> {
                val setup = value as SetupActivity
                // Kind 14 toggles: an active lock task is stopped, ignoring errors, and otherwise
                // the kiosk lock is turned on.
                if (AppUtils.isLockTaskActive(setup)) {
                    try {
                        setup.stopLockTask()
                    } catch (e: Exception) {
                    }
                } else {
                    AppUtils.enableKioskLock(setup)
                }
                // Posted with a 600 ms delay on setup.list rather than run at once.
                setup.list.postDelayed(ActionTask(4, setup), 600L)
                Unit
            }
            15 -> {
                val context: Context = value as SetupActivity
                val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                val lastFull = settings.getLong("last_full", 0L)
                // A stored value of 0, the default when last_full was never written, means no full
                // charge was recorded.
                if (lastFull == 0L) {
                    Pair(context.getString(R.string.status_charge_never), false)
                } else {
                    val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
                    // The next full charge is due 90 days after the last one
                    val dueDate = lastFull + 7_776_000_000L
                    val text = context.getString(
                        R.string.status_charge,
                        format.format(Date(lastFull)),
                        format.format(Date(dueDate)),
                    )
                    Pair(text, System.currentTimeMillis() < dueDate)
                }
            }
            16 -> {
                val setup = value as SetupActivity
                // The reminder starts 90 days from now and repeats every three months through the
                // RRULE.
                val beginTime = System.currentTimeMillis() + 7_776_000_000L
                val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra("beginTime", beginTime)
                    .putExtra("allDay", true)
                    .putExtra("title", setup.getString(R.string.calendar_title))
                    .putExtra("description", setup.getString(R.string.calendar_text))
                    .putExtra("rrule", "FREQ=MONTHLY;INTERVAL=3")
                // Without an app for the insert intent, or without permission, nothing happens and
                // Unit is still returned.
                try {
                    setup.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                } catch (e: SecurityException) {
                }
                Unit
            }
            17 -> {
                val context: Context = value as SetupActivity
                val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                // Only a device-owner app gets a status pair; otherwise the result is null.
                if (policyManager.isDeviceOwnerApp(context.packageName)) {
                    Pair(context.getString(R.string.status_kiosk_on), true)
                } else {
                    null
                }
            }
            18 -> {
                val setup = value as SetupActivity
                try {
                    setup.stopLockTask()
                } catch (e: Exception) {
                }
                // Lock-task packages are cleared to an empty list before device ownership is
                // dropped, because setLockTaskPackages is only allowed for the device owner.
                if (AppUtils.isDeviceOwner(setup)) {
                    AppUtils.devicePolicyManager(setup)
                        .setLockTaskPackages(ComponentName(setup, KioskAdmin::class.java), arrayOf())
                    AppUtils.devicePolicyManager(setup).clearDeviceOwnerApp(setup.packageName)
                }
                setup.list.postDelayed(ActionTask(4, setup), 600L)
                Unit
            }
            19 -> {
                val context: Context = value as SetupActivity
                try {
                    val autoMode = Settings.System.getInt(
                        context.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                    ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    // The 0–255 level is scaled with integer math: 77 × 100 / 255 is 30 and 128
                    // gives 50.
                    val percentage = Settings.System.getInt(
                        context.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS,
                    ) * 100 / 255
                    // The flag is true only for manual mode at 30% or below; automatic mode is
                    // never flagged true, whatever its level.
                    val manualAndDim = !autoMode && percentage <= 30
                    val messageResource = if (autoMode) R.string.status_brightness_auto else R.string.status_brightness
                    val brightness = context.getString(messageResource, percentage)
                    Pair(brightness, manualAndDim)
                } catch (e: Exception) {
                    // Reading an unset system setting throws, and this case reports no status.
                    null
                }
            }
            20 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_DISPLAY_SETTINGS)
                Unit
            }
            21 -> {
                val setup = value as SetupActivity
                setup.createStatusPair(
                    setup.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("dim", false)
                )
            }
            22 -> {
                val setup = value as SetupActivity
                // The dim preference is flipped, not set; apply updates the in-memory value at
                // once, so applyBrightness and refreshStepList already see the new state.
                val dim = !setup.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("dim", false)
                setup.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("dim", dim).apply()
                setup.applyBrightness()
                setup.refreshStepList()
                Unit
            }
            23 -> {
                val context: Context = value as SetupActivity
                try {
                    // The timeout is stored in milliseconds: 30,000 becomes 30 s and counts as ok,
                    // while 60,000 becomes 60 s and does not.
                    val timeout = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT) / 1000
                    val text = context.getString(R.string.status_timeout, timeout)
                    Pair(text, timeout <= 30)
                } catch (e: Exception) {
                    null
                }
            }
            24 -> {
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_DISPLAY_SETTINGS)
                Unit
            }
            25 -> {
                val setup = value as SetupActivity
                val manager = setup.getSystemService(Context.POWER_SERVICE) as PowerManager
                setup.createStatusPair(manager.isPowerSaveMode)
            }
            26 -> {
                val setup = value as SetupActivity
                // The battery saver settings action only exists from API 22, so older versions
                // open only the power usage summary.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    setup.openSettingsScreen(Settings.ACTION_BATTERY_SAVER_SETTINGS, Intent.ACTION_POWER_USAGE_SUMMARY)
                } else {
                    setup.openSettingsScreen(Intent.ACTION_POWER_USAGE_SUMMARY)
                }
                Unit
            }
            27 -> {
                val setup = value as SetupActivity
                // The flag is true while airplane mode is off, with 0 also used when the setting
                // is absent.
                setup.createStatusPair(
                    Settings.Global.getInt(setup.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 0
                )
            }
            28 -> {
                val setup = value as SetupActivity
                null
            }
            else -> {
                // Any kind not listed above, negatives included, opens the sync settings like kind
                // 6.
                val setup = value as SetupActivity
                setup.openSettingsScreen(Settings.ACTION_SYNC_SETTINGS)
                Unit
            }
        }
    }

    /**
     * A checklist screen always gets kind 1, the bullet formatter.
     */
    constructor(activity: ChecklistActivity) : this(1)
}
