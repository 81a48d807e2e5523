package unnamed

/** The rider's active-ride flags: which payment kinds may still take a tip after the trip. */
class RequestTaxiResult(var credit: Boolean = false, var wallet: Boolean = false, var vipps: Boolean = false, var tnGeWallet: Boolean = false)
