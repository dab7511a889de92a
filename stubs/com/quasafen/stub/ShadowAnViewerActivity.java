// Stands in for the native engine, which is not in this repository: routes AnViewerActivity's
// native methods to the plain Engine.
package com.quasafen.stub;

import android.content.Context;

import com.quasafen.activity.AnViewerActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = AnViewerActivity.class, isInAndroidSdk = false)
public class ShadowAnViewerActivity extends ShadowActivity {
	@RealObject AnViewerActivity self;

	@Implementation protected void OnCreateJni() { Engine.get().attach(self); }
	@Implementation protected void OnDestroyJni() { Engine.get().detach(self); }
	@Implementation protected int intSendMessageToDocumentJni(int message, int wParam, int lParam) {
		return Engine.get().command(null, message, wParam, lParam);
	}
	@Implementation protected void SetQueryJni(String text) { Engine.get().setQuery(text); }
	@Implementation protected static void QueryResetJni(Context context) { Engine.get().resetQuery(); }
	@Implementation protected static void ResetIniJni(Context context) { Engine.get().resetIni(); }
	@Implementation protected static String strGetQueryJni(Context context) { return Engine.get().query(); }
	@Implementation protected static String strSubstituteJni(Context context, String text) { return Engine.get().substitute(text); }
}
