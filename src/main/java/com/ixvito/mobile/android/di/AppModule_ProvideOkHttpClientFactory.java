package com.ixvito.mobile.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<Interceptor> interceptorProvider;

  public AppModule_ProvideOkHttpClientFactory(AppModule module, Provider<Interceptor> interceptorProvider) {  
    assert module != null;
    this.module = module;
    assert interceptorProvider != null;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {  
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(interceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(AppModule module, Provider<Interceptor> interceptorProvider) {  
    return new AppModule_ProvideOkHttpClientFactory(module, interceptorProvider);
  }

  /**
   * This method proxies the call to  {@link AppModule#provideOkHttpClient} allowing it be called
   * from generated components for  {@link dagger.internal.codegen.ComponentGenerator}. This
   * can only be called by generated code, which is why it has the funny name.
   */
  public static OkHttpClient proxyProvideOkHttpClient(AppModule instance, Interceptor interceptor) {  
    return instance.provideOkHttpClient(interceptor);
  }
}
