package unnamed

import javax.inject.Inject

/**
 * The membership points screen's view model: the point calls of the promo view model
 * (getPointInfo, getPointList, checkRedeem), under the name PointActivity gives it.
 */
class PointViewModel @Inject constructor() : PromoViewModel()
