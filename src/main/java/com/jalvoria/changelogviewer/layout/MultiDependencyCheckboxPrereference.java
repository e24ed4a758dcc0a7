package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.jalvoria.changelogviewer.R;

import java.lang.reflect.Method;

/**
 * Basically same as CheckboxPreference but allows multiple dependencies on the
 * same parent. Dependency keys are given in XML as a comma separated list of keys.
 */
public class MultiDependencyCheckboxPrereference extends CheckBoxPreference {

    private final String[] dependencyKeys;

    public MultiDependencyCheckboxPrereference(Context context, AttributeSet attrs) {
	super(context, attrs);
	final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDependencyCheckboxPrereference);
	final String csv = a.getString(R.styleable.MultiDependencyCheckboxPrereference_dependencies);
	if (csv != null) {
	    // Keys are split on commas exactly as written. Surrounding spaces stay part of the key and
	    // will not match.
	    dependencyKeys = csv.split(",");
	} else {
	    // With no attribute set, there are no dependencies and attaching does nothing.
	    dependencyKeys = new String[0];
	}
	a.recycle();
    }

    /**
     * Registers the dependencies once the preference is attached.
     */
    @Override
    protected void onAttachedToActivity() {
	// The parent preferences can only be found once this preference is in the hierarchy.
	super.onAttachedToActivity();
	registerDependents();
    }

    /**
     * Registers this preference as a dependent of each listed preference,
     * calling the private Preference.registerDependent via reflection.
     */
    private void registerDependents() {
	Preference parent;
	for (String curKey : dependencyKeys) {
	    // Keys with no matching preference are skipped silently.
	    parent = findPreferenceInHierarchy(curKey);
	    if (parent != null) {
		try {
		    Method registerDependent = Preference.class.getDeclaredMethod("registerDependent", Preference.class);
		    registerDependent.setAccessible(true);
		    registerDependent.invoke(parent, this);

		} catch (Exception e) {
		    // A failed reflective call is only printed. Attaching continues without that
		    // dependency.
		    e.printStackTrace();
		}
	    }
	}
    }
}
