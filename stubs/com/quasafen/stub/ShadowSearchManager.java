// Stands in for the host's SearchManager lookup, for which Robolectric answers null: gives the
// searchable that an activity's android.app.searchable meta-data describes, as the platform does.
package com.quasafen.stub;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SearchManager.class)
public class ShadowSearchManager extends org.robolectric.shadows.ShadowSearchManager {
	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName name) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			// Reads the meta-data directly; the platform asks the search service.
			return SearchableInfo.getActivityMetaData(context,
				context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
