/*
 * Dispatches messages for an AnSearchView by their what code: 0 is a no-op, 1 runs doPulseRequest,
 * and other codes are only traced. The view is held through a WeakReference, so a queued message
 * does not keep a destroyed view alive. handleMessage resolves the reference and drops the message
 * if the view has been collected.
 */
package com.quasafen.search;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SearchViewHandler extends Handler
{
  final static int what_search_viewNone = 0;
  final static int what_pulse_request = 1;

  private final WeakReference viewReference;

  public SearchViewHandler(AnSearchView searchView)
  {
    super();
    viewReference = new WeakReference<AnSearchView>(searchView);
  }

  public void handleSearchMessage(AnSearchView search_view, Message msg)
  {
    switch(msg.what)
    {
      case what_search_viewNone:
        AnSearchView.traceStatic("what_search_viewNone");
        break;
      case what_pulse_request:
        if(search_view == null)
        {
          AnSearchView.traceStatic("search_view == null");
        } else
        {
          search_view.doPulseRequest();
        }
        break;
      default:
        AnSearchView.traceStatic("unrecognised msg.what");
        break;
    }
  }

  @Override
  public void handleMessage(Message msg)
  {
    AnSearchView search_view = (AnSearchView) viewReference.get();
    if (search_view == null)
    {
      // search_view has been garbage collected
      AnSearchView.traceStatic("search_view == null");
    } else
    {
      handleSearchMessage(search_view, msg);
    }
  }
}
