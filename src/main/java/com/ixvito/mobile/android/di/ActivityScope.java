package com.ixvito.mobile.android.di;

import javax.inject.Scope;

/**
 * This scope will live while an activity is alive.
 * A scoping annotation to permit objects whose lifetime should
 * conform to the life of the activity to be memorized in the
 * correct component.
 */
@Scope
public @interface ActivityScope {

}
