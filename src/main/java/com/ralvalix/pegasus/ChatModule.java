/*
 * Binds the chat presenter as a view model and fills the chat fragment's booking id from its host
 * activity's "bookId" extra. A missing extra gives an empty string.
 */
package com.ralvalix.pegasus;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.ChatFragment;
import unnamed.ChatPresenter;

/** The chat: its view model, and the booking id its fragment takes from the screen's "bookId" extra. */
@Module
public abstract class ChatModule {
    @Binds
    @IntoMap
    @ClassKey(ChatPresenter.class)
    abstract ViewModel bindChatPresenter(ChatPresenter vm);

    @Provides
    @IntoMap
    @ClassKey(ChatFragment.class)
    static AppModule.MemberInjection injectChatFragment() {
        return target -> {
            ChatFragment fragment = (ChatFragment) target;
            // requireActivity throws when the fragment is not attached, so this entry must run
            // only after attach. bookIdOf, by contrast, falls back to an empty id.
            Intent intent = fragment.requireActivity().getIntent();
            String bookId = intent.getStringExtra("bookId");
            fragment.bookId = bookId != null ? bookId : "";
        };
    }
}
