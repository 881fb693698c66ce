package it.galderex.jwolf.extensions.ram.connection;

/**
 * The Class RamTransaction.
 */
public class RamTransaction {

    /**
     * Commit.
     */
    public void commit() {
    }

    /**
     * Rollback.
     */
    public void rollback() {
    }
}
