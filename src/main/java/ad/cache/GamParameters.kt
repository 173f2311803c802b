package ad.cache

/** GAM's two optional flags; mask tells which of them were present. */
class GamParameters(val mask: Int, val a: Boolean?, val b: Boolean?)
