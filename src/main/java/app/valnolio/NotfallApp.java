/*
 * An Application subclass with no behaviour beyond the platform default.
 */
package app.valnolio;

import android.app.Application;

public final class NotfallApp extends Application {}
