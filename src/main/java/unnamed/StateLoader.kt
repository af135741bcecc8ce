package unnamed

/** Loads saved screen state; MainActivity creates one per composition and hands it to AppNavHost. */
class StateLoader
