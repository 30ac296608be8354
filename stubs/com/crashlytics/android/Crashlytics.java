// Stand-in for Crashlytics (com.crashlytics.android), the crash reporting kit started through
// Fabric. It does no network and reports nothing.
package com.crashlytics.android;

/**
 * The crash reporting kit handed to Fabric.with.
 */
public class Crashlytics {
}
