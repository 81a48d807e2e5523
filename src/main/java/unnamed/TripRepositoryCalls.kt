/*
 * Extension properties and one suspend function that give AppRepository and BaseViewModel members
 * the names the trip option screens use. Each one forwards to a single call.
 */
package unnamed

import org.json.JSONObject

// The option screens' names for AppRepository members (trip options).

val AppRepository.isUserSignedIn: Boolean get() = isSignedIn()

suspend fun AppRepository.fetchFlightNumberInfo(body: JSONObject): FlightResponse = remoteDataSource.getAirlineFlightSchedules(body)

/** The rider is signed in (a session token is kept); OptionViewModel's isLoggedIn. */
val BaseViewModel.isLoggedIn: Boolean get() = repository().isLoggedIn()
