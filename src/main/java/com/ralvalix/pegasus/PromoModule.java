/*
 * Binds the promo, point, wallet-history and top-up view models. It also fills the transaction
 * history fragment's topUpAllowed flag by hand from the data store. The Boolean provider is
 * unscoped and read through a Provider, so each injection asks the store again. The flag therefore
 * follows the wallet setting at the moment the fragment is injected.
 */
package com.ralvalix.pegasus;

import androidx.lifecycle.ViewModel;

import com.ralvalix.pegasus.ui.wallet.topup.TopupViewModel;

import javax.inject.Provider;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.AppDataStore;
import unnamed.PointHistoryViewModel;
import unnamed.PointViewModel;
import unnamed.PromoViewModel;
import unnamed.TransactionHistoryFragment;
import unnamed.TransactionHistoryViewModel;

/** Promos, points, top-up and the wallet's transaction history: their view models and injections. */
@Module
public abstract class PromoModule {
    @Binds @IntoMap @ClassKey(PromoViewModel.class)
    abstract ViewModel bindPromoViewModel(PromoViewModel vm);

    @Binds @IntoMap @ClassKey(PointViewModel.class)
    abstract ViewModel bindPointViewModel(PointViewModel vm);

    @Binds @IntoMap @ClassKey(PointHistoryViewModel.class)
    abstract ViewModel bindPointHistoryViewModel(PointHistoryViewModel vm);

    @Binds @IntoMap @ClassKey(TransactionHistoryViewModel.class)
    abstract ViewModel bindTransactionHistoryViewModel(TransactionHistoryViewModel vm);

    @Binds @IntoMap @ClassKey(TopupViewModel.class)
    abstract ViewModel bindTopupViewModel(TopupViewModel vm);

    /**
     * Written by hand: Dagger 2.51 cannot read the Kotlin 2.1 metadata it needs for a Kotlin
     * class's @Inject fields (MembersInjector fails with "unsupported metadata version").
     */
    @Provides @IntoMap @ClassKey(TransactionHistoryFragment.class)
    static AppModule.MemberInjection injectTransactionHistoryFragment(Provider<Boolean> topUpAllowed) {
        // Provider.get() runs topUpAllowed on every call, so two fragments injected at different
        // times may get different flags.
        return target -> ((TransactionHistoryFragment) target).topUpAllowed = topUpAllowed.get();
    }

    /** TransactionHistoryFragment.topUpAllowed: the fleet lets passengers keep a wallet. */
    @Provides
    static Boolean topUpAllowed(AppDataStore store) {
        // This Boolean binding is unqualified, so any plain injected Boolean in the graph receives
        // this wallet setting.
        return store.isWalletEnabled();
    }
}
