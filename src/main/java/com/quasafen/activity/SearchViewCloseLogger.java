/*
 * Logs each close of the search view; returning false keeps SearchView's default close handling.
 */
package com.quasafen.activity;

import android.widget.SearchView;

class SearchViewCloseLogger implements SearchView.OnCloseListener {

    @Override
    public boolean onClose() {
        AnCommandActivity.logIfEnabled("mSearchView on close ");
        return false;
    }
}// end of class SearchViewCloseLogger implements..
