/*
 * An AbstractManager with no real session or transaction: each hook does nothing or returns null,
 * and isTransactional reports false. getInstance lazily creates one shared instance.
 */
package it.galderex.jwolf.connection;

/**
 * Manager nullo: nessuna sessione e nessuna transazione
 */
public class NullManager extends AbstractManager<Void, Void>{

	@Override
	protected void closeSession(Void ts) {
	}

	@Override
	protected void commit(Void t) {
	}

	@Override
	protected void rollback(Void t) {
	}

	@Override
	protected Void _beginTransaction() {
		return null;
	}

	@Override
	protected Void createSession() {
		return null;
	}

	private static NullManager instance = null;
	
	/**
	 * Being protected, this constructor cannot be called outside this package or subclasses, so
	 * other code obtains the object through getInstance.
	 */
	protected NullManager(){
		
	}
	
	public static NullManager getInstance(){
		if(instance == null)
			instance = new NullManager();
		
		return instance;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
	
}
