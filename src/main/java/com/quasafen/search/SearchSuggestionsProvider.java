/*
 * Keeps recent search queries, with a second line each, as search suggestions under the fixed
 * authority that getAuthority returns.
 */
package com.quasafen.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{
  public static String getAuthority()
  {
    return "com.quasafen.pbx1.kjv.AnSearchRecentSuggestionsProvider";
  }

  public SearchSuggestionsProvider()
  {
    super();

    setupSuggestions(
      SearchSuggestionsProvider.getAuthority(),
      DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES
    );
  }
}
