package it.galderex.jwolf.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.service.exception.ExceptionConverterService;
import it.galderex.jwolf.service.exception.IExceptionConverterService;
import it.galderex.jwolf.service.i18n.I18nConstants;

import java.util.Deque;
import java.util.LinkedList;

/**
 * <p>Classe base per i servizi i cui accessi ai database sono coordinati da un
 * manager.</p>
 * <br>
 * <p>Ogni servizio ha un manager per effettuare gli accessi ai database. Il manager
 * può essere transazionale o meno:</p> 
 * <ul>
 * <li>Nel caso di servizio transazionale il metodo executeInTransaction() permette 
 * di gestire correttamente apertura e chiusura di una transazione e,nel caso di
 * errore, il rollback della transazione</li>
 * </ul>
 * 
 */
public abstract class AbstractManagedService<M extends AbstractManager<?, ?>> extends AbstractService {

    /**
     * <p>Utility per chiamare i comportamenti invocati prima e dopo l'esecuzione di una transazione.</p>
     */
    @SuppressWarnings("ParameterHidesMemberVariable")
    private static class BlockCallback<S> {

        /**
         * Holds a finished block together with its result, so that onSuccess or onFailure can run
         * after the outermost transaction ends. Errors from these callbacks are logged and
         * swallowed, so one failing callback never stops the others.
         */
        private TransactionBlock<S> block;
        private S retValue;

        public BlockCallback(TransactionBlock<S> block, S retValue) {
            this.block = block;
            this.retValue = retValue;
        }

        public void onSuccess() {
            try {
                block.onSuccess(retValue);
            } catch (Exception e) {
                JWApplication.logger().error("Exception during call to onSuccess()", e);
            }
        }

        public void onFailure(ServiceException se) {
            try {
                block.onFailure(se);
            } catch (Exception e) {
                JWApplication.logger().error("Exception during call to onSuccess()", e);
            }
        }
    }
    /**
     * Servizio che ha aperto la transazione nel thread corrente
     */
    private static ThreadLocal<AbstractManagedService<?>> threadTransactionBeginner = new ThreadLocal<AbstractManagedService<?>>();
    /**
     * These thread locals share one transaction across nested executeInTransaction calls on the
     * same thread, even calls from different services.
     */
    @SuppressWarnings("ThreadLocalNotStaticFinal,CollectionWithoutInitialCapacity")
    private static ThreadLocal<Deque<AbstractManager<?, ?>>> threadTransactionManagers = new ThreadLocal<Deque<AbstractManager<?, ?>>>();
    @SuppressWarnings("ThreadLocalNotStaticFinal,CollectionWithoutInitialCapacity")
    private static ThreadLocal<Deque<BlockCallback<?>>> threadBlockCallbacks = new ThreadLocal<Deque<BlockCallback<?>>>();
    /**
     * <p>Se non è null indica il servizio per la conversione delle eccezioni.</p>
     * <p>Gli oggetti che invocano i metodi su questo servizio (solitamente oggetti web) dovranno 
     * preoccuparsi di capturare solo gli eventi scatenati dalle eccezioni da esso tipizzare,
     * ignorando le altre eccezioni.</p> 
     */
    private static final IExceptionConverterService defaultExceptionConverterService = new ExceptionConverterService();

    protected IExceptionConverterService exceptionConverterService = defaultExceptionConverterService;

    /**
     * Riferimento locale al manager con cui esegue l'accesso ai dati
     */
    protected M manager = null;

    /**
     * Imposta il manager che permetterà l'accesso al database.
     * Esso dovrà essere acceduto solo ed esclusivamente dai servizi per persistere e recuperare
     * i dati dell'applicazione
     * 
     * @param manager il manager utilizzato dal servizio per l'accesso
     */
    public void setManager(M manager) {
        this.manager = manager;
    }

    /**
     * Si occupa di eseguire un blocco di codice all'interno di una transazione (se il manager del servizio lo supporta).
     * Se una transazione non è stata iniziata, essa viene aperta prima dell'esecuzione del blocco di codice e committata
     * successivamente. In caso l'esecuzione del blocco si ripercuota in un'eccezione, il comportamento varia in base alla modalità di transazione:
     * * se la transazione è locale (quindi è presente solamente il manager iniziale che ha generato la transazione), allora la transazione
     *   viene correttamente chiusa mediante rollback, e la stessa eccezione sarà restituita al chiamante.
     * * se invece la transazione è distribuita tra più manager, e se l'eccezione si è verificata alla fine dell'esecuzione del blocco
     *   su manager diversi da quello iniziale, non sarà possibile eseguire il completo rollback delle transazioni precedentemente committate.
     *   L'eccezione sarà restituita al chiamante, ma il sistema potrebbe trovarsi in uno stato di inconsistenza.
     * 
     * @param block il blocco di codice da eseguire
     * @return il valore restituito dall'esecuzione del blocco, se tutto è andato a buon fine, altrimenti viene sollevata un'eccezione.
     */
    protected <A> A executeInTransaction(TransactionBlock<A> block) {
        // Only the first call on a thread commits or rolls back. Nested calls run their block
        // inside the outer transaction and leave the deciding to it.
        ServiceException exception = null;
        A ret = null;
        boolean isThreadTransactionBeginner = false;
        Deque<AbstractManager<?, ?>> transactionManagers;
        Deque<BlockCallback<?>> blockCallbacks;
        // No beginner yet means this call opens the thread-level transaction and owns the manager
        // and callback deques.
        if (threadTransactionBeginner.get() == null) {
            threadTransactionBeginner.set(this);
            isThreadTransactionBeginner = true;
            transactionManagers = new LinkedList<AbstractManager<?, ?>>();
            threadTransactionManagers.set(transactionManagers);
            blockCallbacks = new LinkedList<BlockCallback<?>>();
            threadBlockCallbacks.set(blockCallbacks);
        } else {
            transactionManagers = threadTransactionManagers.get();
            blockCallbacks = threadBlockCallbacks.get();
        }
        // These counters tell the rollback phase which managers were already reached by the commit
        // loop.
        int transactedManagerCount = 0;
        int committedManagerCount = 0;
        try {
            if (manager.isTransactional()) {
                // Each manager begins its transaction only once per thread-level transaction,
                // however many nested calls use it. push puts the newest manager at the head.
                if (!transactionManagers.contains(manager)) {
                    transactionManagers.push(manager);
                    manager.getSession();
                    manager.beginTransaction();
                    // With two or more managers, each commit stands on its own. A failure partway
                    // through leaves the earlier commits in place.
                    if (transactionManagers.size() > 1) {
                        logger.warn("WARNING! EXECUTING A DISTRIBUTED TRANSACTION AMONG MULTIPLE MANAGERS, THIS " +
                                "WILL NOT BE MANAGED AS A SINGLE GLOBAL TRANSACTION. IF AN ERROR IS RAISED DURING THE " +
                                "COMMIT PHASE, THE ALREADY COMMITTED TRANSACTIONS WILL NOT BE ROLLED BACK!");
                    }
                }
            }
            ret = block.run();
            // Nested calls skip this step, so their changes are committed by the outermost call.
            if (isThreadTransactionBeginner) {
                logger.debug("Beginning the commit phase...");
                // The loop goes from head to tail, so the newest manager commits first. If A was
                // pushed and then B, the deque is [B, A] and B commits before A.
                for (AbstractManager<?, ?> mgr : transactionManagers) {
                    transactedManagerCount++;
                    // The counter is raised before endTransaction. A manager whose commit throws
                    // is therefore counted as visited and is not rolled back below.
                    mgr.endTransaction(true, true);
                    committedManagerCount++;
                }
                logger.debug("End of the commit phase");
            }
            // A callback is queued only after success. An inner block queues before its outer
            // block, and pop later runs the outer block first.
            blockCallbacks.push(new BlockCallback<A>(block, ret));
        } catch (ServiceException se) {
            exception = se;
            throw se;
        } catch (Throwable t) {
            exception = new ServiceException(JWApplication.getI18nService().format(I18nConstants.SERVICE_GENERIC_ERROR), t);
            throw exception;
        } finally {
            // onFailure may return another exception. The returned one is logged, passed to
            // earlier callbacks and thrown at the end, replacing the throw in the catch.
            if (exception != null) {
                ret = null;
                try {
                    exception = block.onFailure(exception);
                } catch (Exception e) {
                    logger.error("Exception during call to onFailure()", e);
                }
            }
            if (isThreadTransactionBeginner) {
                if (exception != null) {
                    logger.error("Exception executing service", exception);
                    // Managers already committed cannot be undone. The warning reports how many
                    // there are.
                    if (transactionManagers.size() > 1 && committedManagerCount > 0) {
                        logger.warn(String.format(
                                "WARNING! ABOUT TO ROLLBACK A TRANSACTION DISTRIBUTED AMONG %d MANAGERS.\n" +
                                        "ROLLBACK INTEGRITY CANNOT BE FULLFILLED, AS THE TRANSACTION WAS ALREADY SUCCESSFULLY COMMITTED ON %d MANAGER(S)",
                                transactionManagers.size(), committedManagerCount));
                    }
                    //noinspection ConstantConditions
                    for (int i = 0; i < transactedManagerCount && !transactionManagers.isEmpty(); i++) {
                        // This drops the managers the commit loop reached. If block.run fails, the
                        // count is 0 and every manager is rolled back. If B fails while committing
                        // [B, A], the count is 1, B is dropped and only A is rolled back.
                        transactionManagers.pop();
                    }
                    if (!transactionManagers.isEmpty()) {
                        logger.debug(String.format("Beginning the rollback phase for %d managers", transactionManagers.size()));
                        while (!transactionManagers.isEmpty()) {
                            AbstractManager<?, ?> mgr = transactionManagers.pop();
                            try {
                                // A rollback failure is only logged, so the remaining managers are
                                // still rolled back.
                                mgr.endTransaction(false, true);
                            } catch (Exception e) {
                                logger.error("Exception rolling back transaction on a manager of type " + mgr.getClass().getName(), e);
                            }
                        }
                    }
                    transactionManagers.clear();
                    threadTransactionBeginner.set(null);
                    threadTransactionManagers.set(null);
                    logger.debug("Calling the onFailure() method for the previous transaction blocks");
                    // These are the blocks that finished earlier in this transaction. The failing
                    // block already had its own onFailure above.
                    while (!blockCallbacks.isEmpty()) {
                        BlockCallback<?> callback = blockCallbacks.pop();
                        callback.onFailure(exception);
                    }
                } else {
                    transactionManagers.clear();
                    // The thread state is cleared before the callbacks run. A callback that calls
                    // executeInTransaction therefore opens a new transaction.
                    threadTransactionBeginner.set(null);
                    threadTransactionManagers.set(null);
                    logger.debug("Calling the onSuccess() method for all transaction blocks");
                    while (!blockCallbacks.isEmpty()) {
                        BlockCallback<?> onSuccessCallback = blockCallbacks.pop();
                        onSuccessCallback.onSuccess();
                    }
                }
            }
            // A nested call throws this on to the outer call, which then runs its own onFailure
            // and the rollback.
            if (exception != null) {
                logger.debug("throwing the exception to the caller");
                throw exception;
            }
        }
        return ret;
    }

    /**
     * @param exceptionConverterService modifica il servizio di conversione delle eccezioni (per un singolo servizio)
     *                                  I servizi che utilizzeranno un ExceptionConverterService di tipo visitor
     *                                  potranno converitre le eccezioni in modo trasparente con una semplice
     *                                  try{} catch{}, senza dover più effettuare il check.
     */
    public void setExceptionConverterService(IExceptionConverterService exceptionConverterService) {
        this.exceptionConverterService = exceptionConverterService;
    }

    /**
     * @return il servizio per la conversione delle eccezioni di questo servizio
     */
    public IExceptionConverterService getExceptionConverterService() {
        return exceptionConverterService;
    }
}
