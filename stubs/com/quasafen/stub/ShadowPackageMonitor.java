// Stands in for the host's package monitor, which Robolectric's package manager does not take
// (registerPackageMonitorCallback): the share items' ShareActionProvider registers none here.
package com.quasafen.stub;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PackageMonitor.class, isInAndroidSdk = false)
public class ShadowPackageMonitor {
	/**
	 * Registers nothing, unlike the platform's listener.
	 */
	@Implementation protected void register(Context context, UserHandle user, Handler handler) {
	}
}
