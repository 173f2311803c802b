package ad.cache

/** Gedeelde callback die de ontvangen int negeert. */
internal val NoOpIntHandler: (Int) -> Unit = {}
