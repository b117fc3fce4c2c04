package com.ixvito.mobile.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class AppModule_ProvideInterceptorFactory implements Factory<Interceptor> {
  private final AppModule module;

  public AppModule_ProvideInterceptorFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Interceptor get() {  
    return Preconditions.checkNotNull(
        module.provideInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Interceptor> create(AppModule module) {  
    return new AppModule_ProvideInterceptorFactory(module);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideInterceptor} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static Interceptor proxyProvideInterceptor(AppModule instance) {  
    return instance.provideInterceptor();
  }
}
