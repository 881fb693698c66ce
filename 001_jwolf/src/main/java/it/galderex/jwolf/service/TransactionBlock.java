package it.galderex.jwolf.service;

import it.galderex.jwolf.exception.ServiceException;

/**
 * Block of code that AbstractManagedService.executeInTransaction runs inside a transaction.
 *
 * @param <S> type of the value the block returns
 */
public abstract class TransactionBlock<S> {

	/**
	 * The work to do inside the transaction.
	 */
	public abstract S run() throws Throwable;

	/**
	 * Called once the outermost transaction has been committed.
	 */
	public void onSuccess(S retValue) {
	}

	/**
	 * Called when the block or the transaction fails: the returned exception is thrown to the caller.
	 */
	public ServiceException onFailure(ServiceException se) {
		return se;
	}
}
