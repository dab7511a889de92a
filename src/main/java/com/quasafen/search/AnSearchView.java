/*
 * Extends the platform SearchView with sizing, focus-pulse and teardown behaviour for an
 * AnCommandActivity host. Width comes from dpDetermineWidth as a count of action-bar-height slots,
 * which UpdateMaximumWidth converts to pixels and applies. Attaching to a window binds m_activity
 * and starts an AnSearchViewLooperTask. sendPulseRequest posts a message that SearchViewHandler
 * turns into doPulseRequest, which moves focus onto this view and back. Detaching stops the task,
 * and onDestroyView also drops the activity and unhooks listeners on the framework's internal
 * child views, found by android:id names or by reflection through the shared
 * HiddenSearchViewInvoker.
 */
package com.quasafen.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.quasafen.activity.ActionBarButtons;
import com.quasafen.activity.AnCommandActivity;
import com.quasafen.view.AnView;

import java.lang.reflect.Field;
import java.util.concurrent.CancellationException;

public class AnSearchView extends SearchView
{
  /**
   * Button slots the open search view spans when long and when short; dpDetermineWidth uses them
   * to size the view.
   */
  public static final int D_i_buttonSearchViewOpenLong = 7;
  public static final int D_i_buttonSearchViewOpenShort = 5;

  /**
   * Name given to the message thread that StartLooperTask starts.
   */
  private static final String D_strLooperTask = "LooperTask - AnSearchView";
  private static final String LOG_TAG =         "AnSearchView";
  private static final boolean m_bTrace = false;

  /**
   * Shared by every instance, so the reflective method lookups run once, when the class
   * initialises.
   */
  static HiddenSearchViewInvoker HIDDEN_METHOD_INVOKER = new HiddenSearchViewInvoker();

  /**
   * Width in dp is one action-bar height per button slot. With a 56 dp bar, that is 7 slots = 392
   * dp when long, else 5 slots = 280 dp.
   */
  public static int dpDetermineWidth(boolean bSearchViewLong, int i32ActionBarHeight)
  {
    int i32NumButtons = D_i_buttonSearchViewOpenShort;
    int i32Ret = 0;

    if (bSearchViewLong)
    {
      i32NumButtons = D_i_buttonSearchViewOpenLong;
    }

    i32Ret = i32ActionBarHeight * i32NumButtons;
    return i32Ret;
  }

  /**
   * Gives a one-slot width whenever bSmallestScreenWidthP is true, whatever bSearchViewLong is: a
   * 56 dp bar gives 56. Otherwise the two-argument overload decides, giving 392 or 280 for the
   * same bar.
   */
  public static int dpDetermineWidth(boolean bSmallestScreenWidthP, boolean bSearchViewLong, int i32ActionBarHeight)
  {
    int i32Ret = 0;

    if (bSmallestScreenWidthP)
    {
      i32Ret = i32ActionBarHeight;
    } else
    {
      i32Ret = dpDetermineWidth(bSearchViewLong, i32ActionBarHeight);
    }
    return i32Ret;
  }

  /**
   * Host activity, bound by Initialise and set to null by onDestroyView; viewGetFocus,
   * UpdateMaximumWidth and onActionViewExpanded each check it for null before use.
   */
  protected AnCommandActivity m_activity;

  /**
   * Non-null only between StartLooperTask and StopLooperTask; sendMessageToLooperTask delivers
   * nothing while it is null.
   */
  private AnSearchViewLooperTask m_looper_task;
  /**
   * Read by doPulseRequest and pulseFocus: while it is true, doPulseRequest ignores a pulse
   * request.
   */
  private boolean m_bSubmitButtonVisible = false;
  /**
   * While requestPulse has set it, doPulseRequest ignores every incoming pulse; cancelRequestPulse
   * clears it through finishRequestPulse.
   */
  private boolean m_bRequestPulse = false;
  /**
   * Re-entrancy guard for pulseFocus: the focus changes it causes can run listeners that ask for
   * another pulse, and those nested calls are ignored until the first one finishes.
   */
  private boolean m_bPulseInProgress = false;

  /**
   * Clears a pending pulse request; when none is pending it does nothing.
   */
  private void cancelRequestPulse()
  {
    traceStart("cancelRequestPulse");
    if (!m_bRequestPulse)
    {
      traceIgnore();
    } else
    {
      traceError("cancelRequestPulse: pulse request cancelled");
      finishRequestPulse();
    }
    traceFinish("cancelRequestPulse");
  }

  /**
   * Reads SearchView's private mDropDownAnchor view by reflection and clears its layout-change
   * listener list. A missing field or denied access is only printed.
   */
  private void clearDropDownAnchorListenerInfoMembers()
  {
    try
    {
      Field fieldDropDownAnchor = SearchView.class.getDeclaredField("mDropDownAnchor");
      fieldDropDownAnchor.setAccessible(true);
      Object objDropDownAnchor = fieldDropDownAnchor.get(this);
      clearListenerInfoMembers(objDropDownAnchor);
    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  private void clearLinearLayoutMembers()
  {
  }

  /**
   * Looks up View's private mListenerInfo on objParam and sets that holder's
   * mOnLayoutChangeListeners to null, dropping every layout-change listener registered on
   * objParam.
   */
  private void clearListenerInfoMembers(Object objParam)
  {
    try
    {
      Object objListenerInfo = null;
      Class classView = Class.forName("android.view.View");
      Class classListenerInfo = Class.forName("android.view.View$ListenerInfo");
      Field fieldListenerInfo = classView.getDeclaredField("mListenerInfo");
      fieldListenerInfo.setAccessible(true);
      objListenerInfo = fieldListenerInfo.get(objParam);
      clearField(classListenerInfo, objListenerInfo, "mOnLayoutChangeListeners");

    } catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Detaches the internal query text view from this SearchView: it nulls the view's mSearchView
   * back-reference, removes SearchView's own mTextWatcher from it, then clears its editor, item,
   * key and focus listeners.
   */
  private void clearSearchAutoCompleteMembers()
  {
    try
    {
      Object objQueryTextView = null;
      Class classSearchAutoComplete = Class.forName("android.widget.SearchView$SearchAutoComplete");
      Class classSearchView = Class.forName("android.widget.SearchView");
      Field fieldQueryTextView = classSearchView.getDeclaredField("mQueryTextView");
      fieldQueryTextView.setAccessible(true);
      objQueryTextView = fieldQueryTextView.get(this);
      clearField(classSearchAutoComplete, objQueryTextView, "mSearchView");
      // The helper returns null for anything other than the two exact framework classes, and then
      // the listener removal is skipped.
      AutoCompleteTextView auto_complete_text_view = auto_complete_text_viewFromObject(objQueryTextView);
      if (auto_complete_text_view == null)
      {
        trace("mQueryTextView == null");
      } else
      {
        // removeTextChangedListener needs the same watcher instance that SearchView registered, so
        // it is read from the private field.
        Field fieldTextWatcher = classSearchView.getDeclaredField("mTextWatcher");
        fieldTextWatcher.setAccessible(true);
        Object objTextWatcher = fieldTextWatcher.get(this);
        TextWatcher text_watcher_text_view = text_watcherFromObject(objTextWatcher);
        if (text_watcher_text_view == null)
        {
          trace("mTextWatcher == null");
        } else
        {
          auto_complete_text_view.removeTextChangedListener(text_watcher_text_view);
        }
        auto_complete_text_view.setOnEditorActionListener(null);
        auto_complete_text_view.setOnItemClickListener(null);
        auto_complete_text_view.setOnItemSelectedListener(null);
        auto_complete_text_view.setOnKeyListener(null);
        auto_complete_text_view.setOnFocusChangeListener(null);
      }
    } catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  private void clearSearchView()
  {
  }

  /**
   * Nulls ViewGroup's private mLayoutTransitionListener on this view.
   */
  private void clearViewGroupMembers()
  {
    try
    {
      clearField(ViewGroup.class, "mLayoutTransitionListener");

    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Nulls View's private mInputEventConsistencyVerifier on this view.
   */
  private void clearViewMembers()
  {
    try
    {
      clearField(View.class, "mInputEventConsistencyVerifier");

    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Runs for what_pulse_request messages from SearchViewHandler. It pulses focus only when no
   * pulse request is pending and the submit-button flag is false.
   */
  final void doPulseRequest()
  {
    if (m_bRequestPulse)
    {
      traceState("doPulseRequest: pulse requested");
      traceError("doPulseRequest: another pulse requested");
      traceIgnore();
    } else
    { if (m_bSubmitButtonVisible)
      {
      traceError("doPulseRequest: submit button shown");
      traceIgnore();
      } else
      {
        traceState("doPulseRequest: submit button not shown");
        traceAction("doPulseRequest: pulsing focus");
        pulseFocus();
      }
    }
  }

  private void finishRequestPulse()
  {
    m_bRequestPulse = false;
  }

  /**
   * Moves focus to this view and straight back to the previously focused view, so focus-change
   * handling runs on both.
   */
  private void pulseFocus()
  {
    traceStart("pulseFocus");
    if (m_bSubmitButtonVisible)
    {
      traceError("pulseFocus: submit button already shown");
    } else
    {
      traceState("pulseFocus: submit button not shown");
    }
    if (m_bPulseInProgress)
    {
      traceError("pulseFocus: pulse already in progress");
      traceIgnore();
    } else
    {
      m_bPulseInProgress = true;
      // No pulse happens when there is no activity, when nothing has focus, or when this view
      // already holds focus, since moving focus to itself would change nothing.
      View viewCurrentFocus = viewGetFocus();
      if (viewCurrentFocus == null)
      {
        traceError("pulseFocus: viewCurrentFocus == null");
      } else
      {
        if (viewCurrentFocus == this)
        {
          traceError("pulseFocus: viewCurrentFocus == this");
        } else
        {
          // Focus goes back to the earlier view only if this view accepted focus first.
          if (!requestFocus())
          {
            traceError("pulseFocus: requestFocus() failed");
          } else
          {
            if (!viewCurrentFocus.requestFocus())
            {
              traceError("pulseFocus: viewCurrentFocus.requestFocus() failed");
            } else
            {
              trace("pulseFocus: complete");
              if (m_bSubmitButtonVisible)
              {
                traceState("pulseFocus: success: submit button shown");
              } else
              {
                traceError("pulseFocus: failure: submit button not shown");
              }
            }
          }
        }
      }
      // The flag is cleared on every path through the pulse, so a later request is not blocked.
      if (m_bPulseInProgress)
      {
        m_bPulseInProgress = false;
      } else
      {
        traceError("pulseFocus: pulse should have been in progress");
      }
    }
    traceFinish("pulseFocus");
  }

  /**
   * Marks a pulse as requested. While it is marked, doPulseRequest ignores pulse messages until
   * cancelRequestPulse clears it.
   */
  private void requestPulse()
  {
    traceStart("requestPulse");
    if (m_bRequestPulse)
    {
      traceError("requestPulse: pulse already requested");
    } else
    {
      m_bRequestPulse = true;
    }
    traceFinish("requestPulse");
  }

  private final void traceIgnore()
  {
    traceAction("ignore");
  }

  public static void traceStatic(String s)
  {
  }

  /**
   * Returns the activity's focused view, or null when there is no activity or nothing in its
   * window has focus.
   */
  private View viewGetFocus()
  {
    View viewReturnValue = null;

    if (m_activity == null)
    {
    } else
    {
      viewReturnValue = m_activity.getCurrentFocus();
    }
    return viewReturnValue;
  }

  public AnSearchView(Context context)
  {
    super(context);
    Initialise();
  }

  public AnSearchView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Initialise();
  }

  /**
   * Called from both constructors and again on every attach, so m_activity comes back after
   * onDestroyView clears it. The context must be an AnCommandActivity; any other context makes the
   * cast throw ClassCastException.
   */
  protected void Initialise()
  {
    traceState("Initialise");
    m_activity = (AnCommandActivity) this.getContext();
  }

  /**
   * Creates and starts a task only when none exists, so repeated attaches do not start a second
   * thread. An IllegalThreadStateException from start is printed, not thrown.
   */
  private void StartLooperTask()
  {
    if (m_looper_task == null)
    {
      try
      {
        m_looper_task = new AnSearchViewLooperTask(this, D_strLooperTask);
        m_looper_task.start();
      } catch(IllegalThreadStateException e)
      {
        e.printStackTrace();
        trace("LooperTask: IllegalThreadStateException");
      }
    }
  }

  /**
   * Quits the task and forgets it, so the next attach creates a fresh one. Both
   * onDetachedFromWindow and onDestroyView call it, and the null check makes the second call a
   * no-op.
   */
  public void StopLooperTask()
  {
    if (m_looper_task != null)
    {
      try
      {
        m_looper_task.quit();
      } catch (CancellationException e)
      {
        e.printStackTrace();
      }
      m_looper_task = null;
    }
  }

  /**
   * Example: bSearchViewLong true with a 56 dp bar gives 7 × 56 = 392 dp, which pixelsFromDp
   * converts, because setMaxWidth takes pixels. Without an activity nothing changes.
   */
  public void UpdateMaximumWidth(boolean bSearchViewLong)
  {
    if (m_activity == null)
    {
      trace("m_activity == null");
    } else
    {
      int i32MaximumWidth = 0;
      final int i32ActionBarHeight = ActionBarButtons.calculateActionBarHeight(m_activity);

      i32MaximumWidth = dpDetermineWidth(bSearchViewLong, i32ActionBarHeight);
      i32MaximumWidth = m_activity.pixelsFromDp(i32MaximumWidth);
      setMaxWidth(i32MaximumWidth);
    }
  }

  /**
   * Returns obj cast to AutoCompleteTextView only when its runtime class name is exactly
   * AutoCompleteTextView or SearchView$SearchAutoComplete, compared ignoring case. Null, other
   * types and other subclasses give null.
   */
  public AutoCompleteTextView auto_complete_text_viewFromObject(Object obj)
  {
    AutoCompleteTextView view = null;

    if (obj == null)
    {
      trace("obj == null");
    } else if (!(obj instanceof AutoCompleteTextView))
    {
      trace("!(obj instanceof AutoCompleteTextView)");
    } else
    {
      String strClassName = obj.getClass().getName();
      if (strClassName.equalsIgnoreCase("android.widget.AutoCompleteTextView"))
      {
        view = (AutoCompleteTextView)obj;
      } else if(strClassName.equalsIgnoreCase("android.widget.SearchView$SearchAutoComplete"))
      {
        view = (AutoCompleteTextView) obj;
      } else
      {
        trace("!(view.getClass().getName().equalsIgnoreCase(\"android.widget.AutoCompleteTextView\"))");
        trace("!(view.getClass().getName().equalsIgnoreCase(\"android.widget.SearchView$SearchAutoComplete\"))");
      }
    }
    return view;
  }

  /**
   * getDeclaredField searches only classParam itself, so classParam must be the class that
   * declares the field, not a subclass of it. The field must be a reference type to accept null.
   */
  public void clearField(Class classParam, Object objParam, String strFieldName)
          throws IllegalAccessException, NoSuchFieldException
  {
    Field fieldParam = classParam.getDeclaredField(strFieldName);
    fieldParam.setAccessible(true);
    fieldParam.set(objParam, null);
  }

  /**
   * Clears the named field on this view.
   */
  public void clearField(Class classParam, String strFieldName)
          throws IllegalAccessException, NoSuchFieldException
  {
    clearField(classParam, this, strFieldName);
  }

  /**
   * Nulls SearchView's private child views, runnables and listeners on this view. One try covers
   * all twenty calls, so the first missing field stops the sequence and the fields after it keep
   * their values.
   */
  public void clearSearchViewMembers()
  {
    try
    {
      clearField(SearchView.class, "mSuggestionsAdapter");
      clearField(SearchView.class, "mSearchButton");
      clearField(SearchView.class, "mSubmitButton");
      clearField(SearchView.class, "mSearchPlate");
      clearField(SearchView.class, "mSubmitArea");
      clearField(SearchView.class, "mCloseButton");
      clearField(SearchView.class, "mSearchEditFrame");
      clearField(SearchView.class, "mVoiceButton");
      clearField(SearchView.class, "mQueryTextView");
      clearField(SearchView.class, "mDropDownAnchor");
      clearField(SearchView.class, "mSearchHintIcon");
      clearField(SearchView.class, "mShowImeRunnable");
      clearField(SearchView.class, "mUpdateDrawableStateRunnable");
      clearField(SearchView.class, "mReleaseCursorRunnable");
      clearField(SearchView.class, "mOnClickListener");
      clearField(SearchView.class, "mTextKeyListener");
      clearField(SearchView.class, "mOnItemClickListener");
      clearField(SearchView.class, "mOnItemSelectedListener");
      clearField(SearchView.class, "mOnEditorActionListener");
      clearField(SearchView.class, "mTextWatcher");
    } catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Logs the collection of this view; the finally block runs super.finalize even if the logging
   * throws.
   */
  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      AnView.LOG_LIFECYCLE(LOG_TAG);
    } finally
    {
      super.finalize();
    }
  }

  /**
   * Returns view as an ImageView only when its runtime class is exactly android.widget.ImageView;
   * null, non-ImageViews and ImageView subclasses give null.
   */
  public ImageView image_viewFromView(View view)
  {
    ImageView image_view = null;

    if (view == null)
    {
      trace("view == null");
    } else if(!(view instanceof ImageView))
    {
      trace("!(view instanceof ImageView)");
    } else if(!view.getClass().getName().equalsIgnoreCase("android.widget.ImageView"))
    {
      trace("!(view.getClass().getName().equalsIgnoreCase(\"android.widget.ImageView\"))");
    } else
    {
      image_view = (ImageView) view;
    }
    return image_view;
  }

  /**
   * Returns the inherited isIconfiedByDefault result.
   */
  @Override
  public boolean isIconifiedByDefault()
  {
    return isIconfiedByDefault();
  }

  /**
   * The query is saved before super() and restored afterward without submitting, so the text
   * survives expansion. The activity's m_bSuppressQueryUpdate flag is held true during this and
   * then put back to its earlier value rather than forced false.
   */
  @Override
  public void onActionViewExpanded()
  {
    // Without an activity there is no flag to hold, so expansion goes straight to super and the
    // query is not restored.
    if(m_activity == null)
    {
      trace("m_activity == null");
      super.onActionViewExpanded();
    } else
    {
      Boolean bQueryUpdateSuppressed = m_activity.m_bSuppressQueryUpdate;
      m_activity.m_bSuppressQueryUpdate = true;

      CharSequence charSequenceQuery = getQuery();

      super.onActionViewExpanded();
      setQuery(charSequenceQuery, false);
      m_activity.m_bSuppressQueryUpdate = bQueryUpdateSuppressed;
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // Rebinds the activity and starts the thread each time the view enters a window, pairing with
    // StopLooperTask in onDetachedFromWindow.
    Initialise();
    StartLooperTask();
  }

  /**
   * Tears the view down. It stops the message thread first, so no pulse runs during teardown. Then
   * it clears m_activity and the public listeners, and unhooks listeners from internal child views
   * found by their framework ids.
   */
  public void onDestroyView()
  {
    StopLooperTask();

    m_activity = null;
    setOnCloseListener(null);
    setOnQueryTextFocusChangeListener(null);
    setOnQueryTextListener(null);
    setOnSearchClickListener(null);
    setOnSuggestionListener(null);
    setSearchableInfo(null);
    setSuggestionsAdapter(null);
    setOnClickListener(null);
    setOnLongClickListener(null);

    Resources resources = getResources();
    View view_search_button_base_view = null;
    // getIdentifier returns 0 when the framework has no such id; the view then stays null and its
    // listener is not cleared.
    int id_viewSearchButton = resources.getIdentifier("android:id/search_button",null, null);
    if (id_viewSearchButton == 0)
    {
      trace("id_viewSearchButton == 0");
    } else
    {
      view_search_button_base_view = findViewById(id_viewSearchButton);
    }

    View view_query_text_view_base_view = null;
    int id_viewQueryTextView = resources.getIdentifier("android:id/search_src_text",null, null);
    if (id_viewQueryTextView == 0)
    {
      trace("id_viewQueryTextView == 0");
    } else
    {
      view_query_text_view_base_view = findViewById(id_viewQueryTextView);
    }
    AutoCompleteTextView auto_complete_text_view_query_text_view = auto_complete_text_viewFromObject(view_query_text_view_base_view);

    // Passing null detaches the query text view from this SearchView. If the text view is null,
    // the reflective call fails and the error is swallowed.
    HIDDEN_METHOD_INVOKER.invokeSetSearchView(auto_complete_text_view_query_text_view, null);

    View view_search_edit_frame = null;
    int id_viewSearchEditFrame = resources.getIdentifier("android:id/search_edit_frame",null, null);
    if (id_viewSearchEditFrame == 0)
    {
      trace("id_viewSearchEditFrame == 0");
    } else
    {
      view_search_edit_frame = findViewById(id_viewSearchEditFrame);
    }
    View view_search_plate = null;
    int id_viewSearchPlate = resources.getIdentifier("android:id/search_plate",null, null);
    if (id_viewSearchPlate == 0)
    {
      trace("id_viewSearchPlate == 0");
    } else
    {
      view_search_plate = findViewById(id_viewSearchPlate);
    }
    View view_submit_area = null;
    int id_viewSubmitArea = resources.getIdentifier("android:id/submit_area",null, null);
    if (id_viewSubmitArea == 0)
    {
      trace("id_viewSubmitArea == 0");
    } else
    {
      view_submit_area = findViewById(id_viewSubmitArea);
    }

    View view_submit_button_base_view = null;
    int id_viewSubmitButton = resources.getIdentifier("android:id/search_go_btn",null, null);
    if (id_viewSubmitButton == 0)
    {
      trace("id_viewSubmitButton == 0");
    } else
    {
      view_submit_button_base_view = findViewById(id_viewSubmitButton);
    }

    View view_close_button_base_view = null;
    int id_viewCloseButton = resources.getIdentifier("android:id/search_close_btn",null, null);
    if (id_viewCloseButton == 0)
    {
      trace("id_viewCloseButton == 0");
    } else
    {
      view_close_button_base_view = findViewById(id_viewCloseButton);
    }

    // Only an exact ImageView passes, so a close button that is an ImageView subclass comes back
    // null and keeps its listener.
    ImageView image_view_close_button = image_viewFromView(view_close_button_base_view);

    View view_voice_button_base_view = null;
    int id_viewVoiceButton = resources.getIdentifier("android:id/search_voice_btn",null, null);
    if (id_viewVoiceButton == 0)
    {
      trace("id_viewVoiceButton == 0");
    } else
    {
      view_voice_button_base_view = findViewById(id_viewVoiceButton);
    }

    View view_search_hint_icon_base_view = null;
    int id_viewSearchHintIcon = resources.getIdentifier("android:id/search_mag_icon",null, null);
    if (id_viewSearchHintIcon == 0)
    {
      trace("id_viewSearchHintIcon == 0");
    } else
    {
      view_search_hint_icon_base_view = findViewById(id_viewSearchHintIcon);
    }

    ImageView image_view_search_hint_icon = image_viewFromView(view_search_hint_icon_base_view);

    if (view_search_button_base_view == null)
    {
      trace("mSearchButton == null");
    } else
    {
      view_search_button_base_view.setOnClickListener(null);
    }
    if(image_view_close_button == null)
    {
      trace("mCloseButton == null");
    } else
    {
      image_view_close_button.setOnClickListener(null);
    }
    if (view_submit_button_base_view == null)
    {
      trace("mSubmitButton == null");
    } else
    {
      view_submit_button_base_view.setOnClickListener(null);
    }
    if (view_voice_button_base_view == null)
    {
      trace("mVoiceButton == null");
    } else
    {
      view_voice_button_base_view.setOnClickListener(null);
    }
    if (view_query_text_view_base_view == null)
    {
      trace("mQueryTextViewView == null");
    } else
    {
      view_query_text_view_base_view.setOnClickListener(null);
    }
    if (auto_complete_text_view_query_text_view == null)
    {
      trace("mQueryTextView == null");
    } else
    {
      auto_complete_text_view_query_text_view.removeTextChangedListener(null);
      auto_complete_text_view_query_text_view.setOnEditorActionListener(null);
      auto_complete_text_view_query_text_view.setOnItemClickListener(null);
      auto_complete_text_view_query_text_view.setOnItemSelectedListener(null);
      auto_complete_text_view_query_text_view.setOnKeyListener(null);
      auto_complete_text_view_query_text_view.setOnFocusChangeListener(null);
    }
    clearSearchView();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    StopLooperTask();
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect)
  {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  /**
   * Handles a new search intent as if the submit button were clicked, so overriding
   * onSubmitButtonClicked covers both paths.
   */
  public void onNewSearchIntent()
  {
    traceStart("onNewSearchIntent");
    trace("onNewSearchIntent: assume submit button clicked");
    onSubmitButtonClicked();
    traceFinish("onNewSearchIntent");
  }

  public void onSearchClick()
  {
    traceStart("onSearchClick");
    traceFinish("onSearchClick");
  }

  public void onSubmitButtonClicked()
  {
    traceStart("onSubmitButtonClicked");
    traceFinish("onSubmitButtonClicked");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * Runs the query text view's performFiltering(text, keyCode) by reflection. If the view can't be
   * found, the invoker's call fails and the error is swallowed.
   */
  public void performFiltering(CharSequence text, int keyCode)
  {
    Resources resources = getResources();
    View auto_complete_view = null;
    int id_viewQueryTextView = resources.getIdentifier("android:id/search_src_text",null, null);
    if (id_viewQueryTextView == 0)
    {
      trace("id_viewQueryTextView == 0");
    } else
    {
      auto_complete_view = findViewById(id_viewQueryTextView);
    }
    AutoCompleteTextView auto_complete_text_view = auto_complete_text_viewFromObject(auto_complete_view);

    HIDDEN_METHOD_INVOKER.invokePerformFiltering(auto_complete_text_view, text, keyCode);
  }

  /**
   * Posts msg to the looper task. With no task running, before attach or after detach, the message
   * is only traced and is not delivered.
   */
  public void sendMessageToLooperTask(Message msg)
  {
    if (m_looper_task == null)
    {
      trace("m_looper_task == null");
    } else
    {
      m_looper_task.postMessage(msg);
    }
  }

  /**
   * Takes a what_pulse_request message from the Message pool; SearchViewHandler turns it into
   * doPulseRequest.
   */
  public void sendPulseRequest()
  {
    Message msg = Message.obtain();
    msg.what = SearchViewHandler.what_pulse_request;

    sendMessageToLooperTask(msg);
  }

  /**
   * Casts obj to TextWatcher and returns null for null. A non-null object of another type makes
   * the cast throw ClassCastException.
   */
  public TextWatcher text_watcherFromObject(Object obj)
  {
    TextWatcher text_watcher = null;
    if (obj == null)
    {
      trace("obj == null");
    } else
    {
      text_watcher = (TextWatcher) obj;
    }
    return text_watcher;
  }

  protected void trace(String s)
  {
    if (m_bTrace)
    {
    }else
    {
    }
  }

  /**
   * These helpers add a fixed prefix or suffix to the message and pass it to trace.
   */
  protected final void traceAction(String s)
  {
    trace("action: " + s);
  }

  protected final void traceError(String s)
  {
    trace(s + " (error)");
  }

  protected final void traceFinish(String s)
  {
    trace(s + " finished");
  }

  protected final void traceStart(String s)
  {
    trace(s + " started");
  }

  protected final void traceState(String s)
  {
    trace("state: " + s);
  }

  protected final void traceZoom(String s)
  {
    trace("zoom: " + s);
  }

}
