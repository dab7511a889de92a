// Stands in for the native engine, which is not in this repository: routes AnCommandActivity's
// native methods to the plain Engine.
package com.quasafen.stub;

import android.content.Context;
import android.view.View;

import com.quasafen.activity.AnCommandActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AnCommandActivity.class, isInAndroidSdk = false)
public class ShadowAnCommandActivity extends ShadowAnViewerActivity {
	@Implementation protected static boolean bFindEllipsisJni(Context context, String text) {
		return text != null && (text.endsWith("...") || text.endsWith("\u2026"));
	}
	@Implementation protected static boolean bFindTextInternalEqualJni(Context context, String text, String other) {
		return text == null ? other == null : text.equalsIgnoreCase(other);
	}
	@Implementation protected static boolean bTipSetCompleteJni(Context context, String query) { return Engine.get().tipSetComplete(query); }
	@Implementation protected static String strGetFindTextJni(Context context) { return Engine.get().query(); }
	@Implementation protected View GetFocusJni() { return Engine.get().focus(); }
	@Implementation protected void SetQueryClassJni(int queryClass) { Engine.get().setQueryClass(queryClass); }
	@Implementation protected int qclassGetJni() { return Engine.get().queryClass(); }
}
