/*
 * Stand-in for the sign-in and billing platform's Application base class; the platform itself is
 * not here. It is a plain Application.
 */
package com.appmaster;

import android.app.Application;

public class AMExtendedApplication extends Application {
}
