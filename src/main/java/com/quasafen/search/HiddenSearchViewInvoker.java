/*
 * Looks up hidden SearchView$SearchAutoComplete and AutoCompleteTextView methods when an instance
 * is created and makes them callable through reflection. Each lookup is separate, so a method
 * missing on this platform leaves only its own field null while the rest still load. The invoke
 * methods skip a method that is null and swallow every exception from the call, so a failed call
 * never reaches the caller.
 */
package com.quasafen.search;

import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.quasafen.activity.NoOp;

import java.lang.reflect.Method;

class HiddenSearchViewInvoker {

  private Class searchAutoCompleteClass;

  private Method doAfterTextChangedMethod;

  private Method doBeforeTextChangedMethod;

  private Method ensureImeVisibleMethod;

  private Method performFilteringMethod;

  private Method setSearchViewMethod;

  private Method showSoftInputUncheckedMethod;

  {
    // getDeclaredMethod finds methods declared in that exact class at any access level. getMethod,
    // used below for ensureImeVisible and showSoftInputUnchecked, finds only public methods,
    // inherited ones included.
    try {
      searchAutoCompleteClass = Class
          .forName("android.widget.SearchView$SearchAutoComplete");
    } catch (ClassNotFoundException e) {
      NoOp.doNothing();
    }
    try {
      setSearchViewMethod = searchAutoCompleteClass.getDeclaredMethod("setSearchView", SearchView.class);
      setSearchViewMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
    try {
      performFilteringMethod = AutoCompleteTextView.class.getDeclaredMethod("performFiltering", CharSequence.class, int.class);
      performFilteringMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
    try {
      doBeforeTextChangedMethod = AutoCompleteTextView.class.getDeclaredMethod("doBeforeTextChanged");
      doBeforeTextChangedMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
    try {
      doAfterTextChangedMethod = AutoCompleteTextView.class.getDeclaredMethod("doAfterTextChanged");
      doAfterTextChangedMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
    try {
      ensureImeVisibleMethod = AutoCompleteTextView.class.getMethod("ensureImeVisible", boolean.class);
      ensureImeVisibleMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
    try {
      showSoftInputUncheckedMethod = InputMethodManager.class.getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
      showSoftInputUncheckedMethod.setAccessible(true);
    } catch (NoSuchMethodException e) {
      NoOp.doNothing();
    }
  }

  /**
   * Does nothing when performFiltering was not found; any failure of the call, a null view
   * included, is swallowed.
   */
  void invokePerformFiltering(AutoCompleteTextView view, CharSequence text, int keyCode)
  {
    if (performFilteringMethod != null)
    {
      try {
        performFilteringMethod.invoke(view, text, keyCode);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Passing a null searchView detaches the text view from its SearchView. Errors are swallowed.
   */
  void invokeSetSearchView(AutoCompleteTextView view, SearchView searchView)
  {
    if (setSearchViewMethod != null)
    { try
      {
        setSearchViewMethod.invoke(view, searchView);
      } catch (Exception e)
      {
      }
    }

  }
}
