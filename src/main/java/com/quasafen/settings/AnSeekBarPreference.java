/*
 * A preference that picks an integer between a minimum and a maximum with a seek bar and persists
 * it as an int. Range, step and unit labels come from XML attributes in a custom namespace. One
 * SeekBar is created in init and moved into each view the framework binds: onCreateView adds the
 * seek_bar_preference layout below the summary, onBindView reparents the bar into its container,
 * and updateValueView fills the value and unit labels. The bar runs from 0 to max minus min, while
 * progress holds the value in preference units, so the two always differ by minValue.
 */
package com.quasafen.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quasafen.pbx1.kjv.R;
import com.quasafen.view.AnView;

// A preference that shows a seek bar for choosing an integer value.
@SuppressWarnings("deprecation")
public class AnSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener  {
	
	private static boolean debugLogging = false; //!!!!DEBUG
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String logTag = getClass().getName();

	/**
	 * The bar's own maximum is maxValue minus minValue; for min 10 and max 50 the bar runs 0 to
	 * 40.
	 */
	private int maxValue      = 100;
	private int minValue      = 0;
	/**
	 * Step that chosen values are snapped to; 1 means no snapping.
	 */
	private int interval      = 1;
	private String unitsLeft  = "";
	private String unitsRight = "";
	private SeekBar seekBar;
	/**
	 * Assigned only in updateValueView, so it stays null until the preference has been bound to a
	 * view.
	 */
	private TextView valueView;
	/**
	 * Current value in preference units, from minValue to maxValue.
	 */
	private int progress;
	private boolean enabled   = true;

	public AnSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
	public AnSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    private int getIntAttribute(Context context, AttributeSet attrs, String namespace, String attribute, int defaultValue) {
    	String intAttriInString = getStringAttribute(context, attrs, namespace, attribute, "" + defaultValue);
    	return Integer.parseInt(intAttriInString);
    }
    private String getStringAttribute(Context context, AttributeSet attrs, String namespace, String attribute, String defaultValue) {
    	String stringAttribute = defaultValue;
        String stringAttributeOrRes = attrs.getAttributeValue(namespace, attribute);
        if (stringAttributeOrRes != null) {
        	// Only a value beginning with '@' that contains "@string/" is resolved;
        	// "@string/units" becomes the identifier "<package>:string/units", and an unknown name
        	// gives id 0, for which getString throws Resources.NotFoundException.
        	if ( stringAttributeOrRes.length() > 1 && stringAttributeOrRes.charAt(0) == '@' 
        			&& stringAttributeOrRes.contains("@string/") ) {
        		// This is a string resource reference of the form: @string/my_string
        		// Must load the string using a call to context.getResources.getString
        		Resources resources = context.getResources();
        		String packageFullname = context.getPackageName();
        		int resourceId = resources.getIdentifier(packageFullname + ":" + stringAttributeOrRes.substring(1), null, null);
        		stringAttribute = resources.getString(resourceId);
        	}
        	else {
        		// Any other text, plain numbers included, is returned as written.
        		stringAttribute = stringAttributeOrRes;
        	}
        }
        return stringAttribute;
    }
    private void init(Context context, AttributeSet attrs) {
    	logStart("initPreference");
		readXmlValues(context, attrs);     
        // readXmlValues must run first so the range is known before setMax; the bar also receives
        // the preference's attribute set.
        seekBar = new SeekBar(context, attrs);  
        seekBar.setMax(maxValue - minValue); 
        seekBar.setOnSeekBarChangeListener(this);
        logFinish("initPreference");
    }
	protected final static void logStart(String method) {
		logMessage(method + " started");
	}
    private void readXmlValues(Context context, AttributeSet attrs) {
    	logStart("setValuesFromXml");
    	maxValue = getIntAttribute(context, attrs, "http://robobunny.com", "max", 100);
        minValue = getIntAttribute(context, attrs, "http://robobunny.com", "min", 0);
        unitsLeft = getStringAttribute(context, attrs, 
            "http://robobunny.com", "unitsLeft", "");
        String units = getStringAttribute(context, attrs, 
            "http://robobunny.com", "units", "");
        // Falls back to the units attribute, so setting units alone fills the right-hand label.
        unitsRight = getStringAttribute(context, attrs, 
            "http://robobunny.com", "unitsRight", units);
        // An unparseable interval is only logged and leaves interval at 1, while bad min or max
        // values propagate from getIntAttribute.
        try {
	        String newInterval = attrs.getAttributeValue("http://robobunny.com", "interval");
	        if(newInterval != null)
	            interval = Integer.parseInt(newInterval);
        }
        catch(Exception e) {
        	Log.e(logTag, "Invalid interval value", e);
        }
    	logFinish("setValuesFromXml");
    }
	protected final static void logFinish(String method) {
		logMessage(method + " finished");
	}
	private final static void logMessage(String message) {
		debugLog("preferences: AnSeekBarPreference: " + message);
	}
	private final static void debugLog(String message){
		if ( debugLogging ) {
			Log.d("SeekBarPreference", message);
		}
	}
	
	// Use the SDK defined XML layout file to establish
	//  the UI for the basic preference representation.
	//  Add the text view for current value and the seek
	//  bar modifier that are specific to this type.
	protected View inflateSeekBarLayout(ViewGroup parent) {
        // The standard preference layout is built first, and the seek bar layout is then inflated
        // into the summary view's parent.
        View view = super.onCreateView(parent);        
         
        // The layout has been set up by the SDK call.
        //  Add the rest of the existing UI.
        
        View viewSummary = view.findViewById(android.R.id.summary);
        
        // Each missing link in this chain is only logged, and the standard view is returned
        // without the bar container.
        if ( viewSummary == null ) {
        	debugLog("viewSummary == null");
        }
        else {
	        ViewParent view_parentSummaryParent = viewSummary.getParent();
	        
	        if ( view_parentSummaryParent == null ) {
	        	debugLog("view_parentSummaryParent == null");
	        }
	        else if ( ! ( view_parentSummaryParent instanceof ViewGroup) ) {
	        	debugLog("!(view_parentSummaryParent instanceof ViewGroup)");
	        }
        	else {
        		
        		ViewGroup viewGroupSummaryParent = (ViewGroup)view_parentSummaryParent;
        		
		        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        		.inflate(R.layout.seek_bar_preference, viewGroupSummaryParent);
		        
		        // Found inside the summary's parent, where the inflate call attached the new
		        // layout.
		        View viewLinearLayout =
		        		viewGroupSummaryParent.findViewById(R.id.seekBarPrefBarContainer);
		        	// This will be the parent group for the added widgets.
		
		        if ( viewLinearLayout == null ) {
		        	debugLog("viewLinearLayout == null");
		        }
		        else {
			        ViewParent view_parentLinearLayoutParent = viewLinearLayout.getParent();
			        	// This will be the inflated view with the seek bar added.
			        
			        if ( view_parentLinearLayoutParent == null ) {
			        	debugLog("view_parentLinearLayoutParent == null");
			        }
			        else if ( ! (view_parentLinearLayoutParent instanceof ViewGroup) ) {
			        	debugLog("!(view_parentLinearLayoutParent instanceof ViewGroup)");
			        }
			        else {
			        	// The container's parent is the root of the inflated layout; its params
			        	// are RelativeLayout params only when the summary's parent is a
			        	// RelativeLayout.
			        	View viewInflated = (View)view_parentLinearLayoutParent;
			        	
			        if ( viewInflated == null ) {
			        	debugLog("viewInflated == null");
			        }
			        else {
			        	// Adding the BELOW rule and setting the params again places the added
			        	// widgets under the summary.
			        	ViewGroup.LayoutParams params = viewInflated.getLayoutParams();
			        	
			        	if ( params == null ) {
			        		debugLog("params == null");
			        	}
			        	else if ( ! (params instanceof RelativeLayout.LayoutParams) ) {
			        		debugLog("!(params instanceof android.widget.RelativeLayout.LayoutParams)");
			        	}
			        	else {
			        		((RelativeLayout.LayoutParams)params).addRule(
				        					RelativeLayout.BELOW, android.R.id.summary);
					        	// Place the widgets below the summary.
			        		viewInflated.setLayoutParams(params);
			        	}
			        }
			        	
			        }
		        }
	        }
        }
        return view;
    }
    
	// Maintain the progress value and
	//  any representation of it that is
	//  displayed to the user.
    public void setProgressValue(int newProgress) {
    	// Neither moves the bar nor persists; the bar position catches up at the next bind through
    	// updateValueView.
    	progress = newProgress;
    	if ( seekBar != null ) {
    		seekBar.invalidate();
    	}
    	
    }
    protected void updateValueView(View view) {
    	logStart("updateView");
    	try {
	        // Progress 30 with minValue 10 puts the bar at 20; any missing view or other failure
	        // is caught and logged, so the labels after it may stay unset.
	        valueView = (TextView) view.findViewById(R.id.seekBarPrefValue);
	        valueView.setText(String.valueOf(progress));
	        // Minimum width is in pixels.
	        valueView.setMinimumWidth(30);
	        seekBar.setProgress(progress - minValue);
	        TextView unitsRightView = (TextView)view.findViewById(R.id.seekBarPrefUnitsRight);
	        unitsRightView.setText(unitsRight);
	        TextView unitsLeftView = (TextView)view.findViewById(R.id.seekBarPrefUnitsLeft);
	        unitsLeftView.setText(unitsLeft);
    	}
    	catch(Exception e) {
    		Log.e(logTag, "Error updating seek bar preference", e);
    	}
    	logFinish("updateView");
    }
    
    
    // getEnabled
 	// Returns true if the preference is enabled.
 	public boolean getEnabled() {
 		return enabled;
 	}
    @Override
	protected void finalize() throws Throwable {
		try {
			AnView.LOG_LIFECYCLE("AnSeekBarPreference");
		}
		finally {
			super.finalize();
		}
	}
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        
        try {
        	// move our seekbar to the new view we've been given
	        ViewParent oldContainer = seekBar.getParent();
	        ViewGroup newContainer = (ViewGroup)view.findViewById(R.id.seekBarPrefBarContainer);
	        
	        // When the bar already sits in this container nothing moves.
	        if (oldContainer != newContainer) {
	            // remove the seekbar from the old view
	            if (oldContainer != null) {
	                ((ViewGroup)oldContainer).removeView(seekBar);
	            }
	            // remove the existing seekbar (there may not be one) and add ours
	            newContainer.removeAllViews();
	            newContainer.addView(seekBar, 
	        		ViewGroup.LayoutParams.FILL_PARENT, 
	        		ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
        } 
        catch(Exception ex) {
        	// A missing container ends reparenting here; binding still continues.
        	Log.e(logTag, "Error binding view: " + ex.toString());
        }
        
        //if dependency is false from the beginning, disable the seek bar
        if (view != null && !view.isEnabled()) {
        	seekBar.setEnabled(false);
        }
        // Runs after reparenting so the position and labels apply to the bar in the new view.
        updateValueView(view);
    }
    
	@Override
	protected View onCreateView(ViewGroup parent) {
		return inflateSeekBarLayout(parent);
	}
	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent) {
		super.onDependencyChanged(dependency, disableDependent);
		
		//Disable movement of seek bar when dependency is false
		if (seekBar != null) {
			// Keeps the bar's enabled state in step with the dependency.
			seekBar.setEnabled(!disableDependent);
		}
	}
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default attribute that is not given yields 50.
		return a.getInt(index, 50);
	}
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		
		logStart("onProgressChanged");
		
		int newValue = value;
		// Bar position plus minValue gives the value in preference units.
		newValue += minValue;
		
		// Rounded to the interval first, so the clamp keeps the result within the range.
		if (interval != 1 && newValue % interval != 0)
			newValue = 	Math.round(((float)newValue)/interval)*interval;
		// Clamping after rounding keeps the range: with max 98 and interval 5, a value of 98
		// rounds to 100 and is clamped to 98; with min 0 and interval 5, bar 23 rounds to 25.
		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;
		
	    // change rejected, revert to the previous value
	    if(!callChangeListener(newValue)) { 
	       // A rejected change moves the bar back to the stored value.
	       seek.setProgress(progress - minValue); 
	       
	    }
	    else {
	    	 // change accepted, store it
		    progress = newValue;
		    valueView.setText(String.valueOf(newValue));
		    persistInt(newValue);
	    }
		logFinish("onProgressChanged");
	}
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		logStart("onSetInitialValue");
		if ( restore ) {
			// The current progress is the fallback when nothing is stored.
			progress = getPersistedInt(progress);
		}
		else {
			int initialValue = 0;
			try {
			    // A default that is not an Integer is logged and 0 is used; the chosen value is
			    // persisted at once.
			    initialValue = (Integer) defaultValue;
			} catch(Exception ex) {
				Log.e(logTag, "Invalid default value: " + defaultValue.toString());
			}
			
			persistInt(initialValue);
			progress = initialValue;
		}
		logFinish("onSetInitialValue");
	}
	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Asks the framework to rebind once dragging ends, which refreshes the displayed view.
		notifyChanged();
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps the framework state, the enabled field and the bar in step; seekBar is set during
		// construction, so it is present here.
		this.enabled = enabled;
		seekBar.setEnabled(enabled);
	}
	
}
