// Stands in for the native engine, which is not in this repository: routes the suggestion
// provider's native methods (tips and query parsing) to the plain Engine.
package com.quasafen.stub;

import android.content.Context;

import com.quasafen.search.AnSearchCustomSuggestionsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentProvider;

@Implements(value = AnSearchCustomSuggestionsProvider.class, isInAndroidSdk = false)
public class ShadowAnSearchCustomSuggestionsProvider extends ShadowContentProvider {
	@Implementation protected String[] GetSuggestionsJni(Context context, String query) { return Engine.get().suggestions(query); }
	@Implementation protected static String strParseQueryExternalTextJni(Context context, String query) {
		return query == null ? null : Engine.text(query);
	}
	@Implementation protected static String strParseQueryClassJni(Context context, String query) { return Engine.get().parseClassName(query); }
	@Implementation protected static int qclassParseQueryJni(Context context, String line2) { return Engine.parseStoredClass(line2); }
	@Implementation protected static int qclassParseQueryClassJni(Context context, String query) { return Engine.get().parseClass(query); }
	@Implementation protected static String strFormatQueryExternalExactJni(Context context, boolean textOnly, int queryClass, String query) {
		return Engine.format(queryClass, query);
	}
	@Implementation protected int qclassGetJni() { return Engine.get().queryClass(); }
	@Implementation protected boolean bOfferQueryTipsJni(Context context) { return Engine.get().setting("OfferQueryTips") != 0; }
	@Implementation protected boolean bIncludeQueryTipsJni(Context context) { return Engine.get().setting("IncludeQueryTips") != 0; }
}
