package unnamed

import javax.inject.Inject

/** The deep-link receiver's view model: it only routes, so it holds nothing of its own. */
class DeepLinkViewModel @Inject constructor() : BaseViewModel()
