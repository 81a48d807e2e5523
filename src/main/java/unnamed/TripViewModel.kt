package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import javax.inject.Singleton

/** The trip being planned; its state here is the passenger's saved places, reloaded on refresh(). */
@Singleton
class TripViewModel @Inject constructor(private val repository: AppRepository) : ViewModel() {
    private val places = RefreshableLiveData({ repository.getPlaces(HashMap()).response.orEmpty() }, viewModelScope)

    fun tripState(): RefreshableLiveData<List<Address>> = places
}
