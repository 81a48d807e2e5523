/*
 * Registers the account screens with the object graph in two ways. Each view model is bound into
 * the class-keyed map that ViewModelFactory reads, so an AppActivity can ask for it by its class.
 * Each screen that needs field injection gets a MemberInjection under its own class in the map
 * that App.inject consults. Most of these entries just run Dagger's generated MembersInjector; the
 * corporate fragment is then filled from its activity's start values. The two null providers let
 * the graph satisfy nullable BookingInfo and TravelerInfo injection points without owning either
 * object.
 */
package com.ralvalix.pegasus;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.ralvalix.pegasus.ui.corporate.CorporateActivity;
import com.ralvalix.pegasus.ui.place.PlaceDetailActivity;
import com.ralvalix.pegasus.ui.refer.ReferActivity;

import dagger.Binds;
import dagger.MembersInjector;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;
import unnamed.BookingInfo;
import unnamed.CorporateInfoFragment;
import unnamed.CorporateViewModel;
import unnamed.EmergencyAddViewModel;
import unnamed.PlaceDetailViewModel;
import unnamed.ProfileViewModel;
import unnamed.ReferViewModel;
import unnamed.TravelerInfo;

/** The view models and injected screens of the account tab: profile, corporate, refer, emergency contacts, places. */
@Module
public abstract class AccountModule {
    /**
     * The key must be the exact class a screen returns from getViewModelClass(), because
     * ViewModelFactory looks it up with no subclass matching.
     */
    @Binds @IntoMap @ClassKey(ProfileViewModel.class)
    abstract ViewModel bindProfileViewModel(ProfileViewModel vm);

    @Binds @IntoMap @ClassKey(CorporateViewModel.class)
    abstract ViewModel bindCorporateViewModel(CorporateViewModel vm);

    @Binds @IntoMap @ClassKey(ReferViewModel.class)
    abstract ViewModel bindReferViewModel(ReferViewModel vm);

    @Binds @IntoMap @ClassKey(EmergencyAddViewModel.class)
    abstract ViewModel bindEmergencyAddViewModel(EmergencyAddViewModel vm);

    @Binds @IntoMap @ClassKey(PlaceDetailViewModel.class)
    abstract ViewModel bindPlaceDetailViewModel(PlaceDetailViewModel vm);

    @Provides @IntoMap @ClassKey(ReferActivity.class)
    static AppModule.MemberInjection injectReferActivity(MembersInjector<ReferActivity> injector) {
        // Dagger's injector is typed, but the map holds untyped MemberInjection entries. The cast
        // holds because App.inject picks this entry by the target's exact runtime class.
        return target -> injector.injectMembers((ReferActivity) target);
    }

    @Provides @IntoMap @ClassKey(PlaceDetailActivity.class)
    static AppModule.MemberInjection injectPlaceDetailActivity(MembersInjector<PlaceDetailActivity> injector) {
        return target -> injector.injectMembers((PlaceDetailActivity) target);
    }

    /** The corporate fragment's profile and company are what CorporateActivity was started with. */
    @Provides @IntoMap @ClassKey(CorporateInfoFragment.class)
    static AppModule.MemberInjection injectCorporateInfoFragment(MembersInjector<CorporateInfoFragment> injector) {
        return target -> {
            injector.injectMembers((CorporateInfoFragment) target);
            // fill runs after injectMembers, so what it writes comes last and wins over anything
            // the generated injector set.
            CorporateActivity.fill((CorporateInfoFragment) target);
        };
    }

    /** Nothing in the graph: the screen's start values fill these (see injectCorporateInfoFragment). */
    @Provides @Nullable
    static BookingInfo noBookingInfo() {
        return null;
    }

    @Provides @Nullable
    static TravelerInfo noUserProfile() {
        return null;
    }
}
