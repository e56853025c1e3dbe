package versata.vls;

/**
 * Stand-in for the Versata logic server's session, through which the
 * Advantage host is reached (the host can't be had here): the members that
 * the library calls. VSORBSessionImpl is the session class.
 */
public interface Session {

	boolean isTransactionInProgress();

	void commit();
}
