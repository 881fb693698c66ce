package it.galderex.jwolf.connection;

import it.galderex.jwolf.JWApplication;

/**
 * Questa classe DEVE essere thread safe, tranne per getSession e releaseSession che sono
 * thread aware, ossia fanno riferimento esclusivamente ai dati del thread che le chiama.
 * <p>
 * @param <S> session type
 * @param <T> transaction type
 */
public abstract class AbstractManager<S, T> {
	
	protected ThreadLocal<S> thread_session = new ThreadLocal<S>();
	protected ThreadLocal<T> thread_transaction = new ThreadLocal<T>();
	/**
	 * Per-thread count of open beginTransaction calls. The transaction ends only when the count
	 * reaches zero or release is forced.
	 */
	protected ThreadLocal<Integer> transactionUsage = new ThreadLocal<Integer>();
	
	public synchronized S getSession(){
		S session = thread_session.get();
		if(session == null){
			session = createSession();
			thread_session.set(session);
		}
		return session;
	}
	
	public synchronized void releaseSession(){
		S ts = thread_session.get();
		if(ts != null){
			thread_session.set(null);
			closeSession(ts);
		}
	}
	
	/**
	 * Joins the thread's open transaction if there is one, and each call needs a matching
	 * endTransaction. Two begins followed by one end leave the count at 1 with nothing committed.
	 */
	public T beginTransaction(){
		T t = thread_transaction.get();
		if(t == null){
			t = _beginTransaction();
			thread_transaction.set(t);
			
			transactionUsage.set(0);
		}
		assert(transactionUsage.get()!=null);
		transactionUsage.set(transactionUsage.get()+1);
		return t;
	}
	
	public void endTransaction(boolean commit){
		endTransaction(commit, false);
	}
	
	public void endTransaction(boolean commit, boolean forceRelease){
		assert(transactionUsage.get()!=null);
		transactionUsage.set(transactionUsage.get()-1);
		// Inner ends only decrement the count, and their commit flag is ignored.
		if(transactionUsage.get()>0 && !forceRelease){
			return;
		}
		
		T t = thread_transaction.get();
		if(t == null){
			return;
		}
		
		try{
			if(commit){
				commit(t);
			}
			else{
				rollback(t);
			}
		}
		catch(RuntimeException re){
			if(commit){
				//se c'è stato un fallimento in commit, tento un rollback
				try{
					rollback(t);
				}
				catch(RuntimeException rre){
					JWApplication.logger().error("Exception rolling back transaction after commit failure. Logging rollback exception and relaunching commit exception.", rre);
				}
			}
			throw re;
		}
		finally{
			// Runs even when commit fails, so the thread never keeps a finished transaction or its
			// session.
			releaseSession();
			thread_transaction.set(null);
		}
	}
	
	protected abstract void commit(T transaction);
	
	protected abstract void rollback(T transaction);
	
	protected abstract S createSession();
	
	protected abstract void closeSession(S ts);

	protected abstract T _beginTransaction();

	/**
	 * Deve rappresentare lo stato del manager nel momento dell'utilizzo: essere PRONTO per la creazione della transazione legata al thread.
	 * @return true se è transazionale, false altrimenti
	 */
	public abstract boolean isTransactional();
	
}
