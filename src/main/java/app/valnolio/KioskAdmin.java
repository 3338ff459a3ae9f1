/*
 * Device-admin receiver with no overrides, so every callback keeps its default behaviour.
 */
package app.valnolio;

import android.app.admin.DeviceAdminReceiver;

public final class KioskAdmin extends DeviceAdminReceiver {
}
