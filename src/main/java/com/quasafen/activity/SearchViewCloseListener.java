/*
 * Logs a close of the search view and returns false, leaving the close to SearchView.
 */
package com.quasafen.activity;

import android.widget.SearchView;

class SearchViewCloseListener implements SearchView.OnCloseListener {

    @Override
    public boolean onClose() {
        AnCommandActivity.logIfEnabled("m_search_view on close ");
        return false;
    }
}
