/*
 * Runs a named message thread for one AnSearchView. It creates a SearchViewHandler once the looper
 * is ready and drops the view reference on quit.
 */
package com.quasafen.search;

import com.quasafen.activity.MessageThread;

class AnSearchViewLooperTask extends MessageThread {
  private AnSearchView searchView;

  public AnSearchViewLooperTask(AnSearchView searchView, String name)
  {
    super(name);
    this.searchView = searchView;
  }

  @Override
  public void onLooperPrepared()
  {
    handler = new SearchViewHandler(searchView);
  }

  @Override
  public boolean quit()
  {
    searchView = null;
    return super.quit();
  }
}
