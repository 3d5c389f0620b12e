// Stand-in for the platform SDK (sign-in and billing service): its Application base class.
package com.s.plugin.platform;

import android.app.Application;

public class SPlatformApplication extends Application {
}
