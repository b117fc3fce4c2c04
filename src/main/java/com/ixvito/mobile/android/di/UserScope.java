/*
 * Scope annotation; Dagger caches bindings marked with it once per component declaring it.
 */
package com.ixvito.mobile.android.di;

import javax.inject.Scope;

@Scope
public @interface UserScope {

}
