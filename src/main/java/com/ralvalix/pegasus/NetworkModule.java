/*
 * Builds the network singletons in dependency order: one Gson, one OkHttp client carrying the auth
 * interceptor, a Retrofit instance on that client, the two Retrofit services, and the socket
 * requester on the same client. The client and the requester depend on each other through the
 * interceptor. The interceptor is given Providers, so neither object has to exist first. Server
 * pushes from the requester go through ServerPush onto the shared bus, decoded with the shared
 * Gson.
 */
package com.ralvalix.pegasus;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.ApiService;
import unnamed.AppDataStore;
import unnamed.AuthInterceptor;
import unnamed.JsonRequester;
import unnamed.MenuApi;
import unnamed.ServerPush;

/** The network layer: one OkHttp client for HTTP and the socket, Retrofit services, the JSON socket client (its pushes reach the bus). */
@Module
public final class NetworkModule {
    /** Every ApiService and MenuApi method takes its full URL (@Url): this base is never reached. */
    private static final String PLACEHOLDER_BASE_URL = "http://localhost/";

    @Provides @Singleton
    static Gson gson() {
        return new Gson();
    }

    @Provides @Singleton
    static OkHttpClient okHttpClient(Provider<AppDataStore> store, Provider<JsonRequester> socket) {
        // The Providers break a cycle. The requester needs this client, and the interceptor needs
        // the requester, so the interceptor gets Providers it can resolve later, once both exist.
        return new OkHttpClient.Builder().addInterceptor(new AuthInterceptor(store, socket)).build();
    }

    @Provides @Singleton
    static Retrofit retrofit(OkHttpClient client, Gson gson) {
        // Retrofit requires a base URL ending in a slash, even when every call passes its own URL.
        return new Retrofit.Builder().baseUrl(PLACEHOLDER_BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
    }

    @Provides @Singleton
    static ApiService apiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

    @Provides @Singleton
    static MenuApi menuApi(Retrofit retrofit) {
        return retrofit.create(MenuApi.class);
    }

    @Provides @Singleton
    static JsonRequester jsonRequester(OkHttpClient client, Bus bus, Provider<AppDataStore> store, Gson gson) {
        JsonRequester requester = new JsonRequester(client);
        // The handler is set before the requester is returned, so every user of the singleton gets
        // one that already routes pushes to the bus.
        requester.setOnPush(new ServerPush(bus, store, gson));
        return requester;
    }
}
