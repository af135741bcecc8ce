package unnamed

/** Holds the signed-in driver's session for the screens; cleared on sign-out. */
class SessionStore
