package it.galderex.jwolf.extensions.ram.connection;

import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.utils.RamDataRoot;

/**
 * The Class RamManager.
 */
public class RamManager extends AbstractManager<RamSession, RamTransaction> {
    /** The data root. */
    protected RamDataRoot dataRoot;

    /**
     * Instantiates a new ram manager.
     */
    public RamManager() {
    }

    /**
     * Instantiates a new ram manager.
     *
     * @param dataRoot
     *            the data root
     */
    public RamManager(RamDataRoot dataRoot) {
        this.dataRoot = dataRoot;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#createSession()
     */
    @Override
    protected RamSession createSession() {
        return new RamSession(dataRoot);
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#_beginTransaction()
     */
    @Override
    protected RamTransaction _beginTransaction() {
        return null;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#closeSession(java.lang.Object)
     */
    @Override
    protected void closeSession(RamSession ts) {
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#commit(java.lang.Object)
     */
    @Override
    protected void commit(RamTransaction t) {
        t.commit();
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#rollback(java.lang.Object)
     */
    @Override
    protected void rollback(RamTransaction t) {
        t.rollback();
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.connection.AbstractManager#isTransactional()
     */
    @Override
    public boolean isTransactional() {
        return true;
    }

}
