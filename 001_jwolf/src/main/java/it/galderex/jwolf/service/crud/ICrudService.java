package it.galderex.jwolf.service.crud;

import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.io.Serializable;
import java.util.List;

/**
 * Interfaccia servizi di gestione base dei dati.
 * 
 * Contiene operazioni base di:
 *  lettura
 *  scrittura
 *  update
 *  delete
 */
public interface ICrudService<C> {
	/**
	 * Labels the audit service records when a call is intercepted in onAudit.
	 */
	public final static String METHOD_CREATE = "CREATE";
	public final static String METHOD_READ = "READ";
	public final static String METHOD_UPDATE = "UPDATE";
	public final static String METHOD_DELETE = "DELETE";

	/**
	 * Labels recorded by the onXxxSuccess hooks, kept apart from the call labels.
	 */
	public final static String METHOD_CREATE_SUCCESS = "CREATE SUCCESS";
	public final static String METHOD_READ_SUCCESS = "READ SUCCESS";
	public final static String METHOD_UPDATE_SUCCESS = "UPDATE SUCCESS";
	public final static String METHOD_DELETE_SUCCESS = "DELETE SUCCESS";

	/**
	 * @param primaryKey
	 *            Primary Key
	 * @return l'entità con la chiave indicata
	 */
	public C readOne(Serializable primaryKey);

	/**
	 * Legge tutte le entità.
	 */
	public List<C> readAll();

	/**
	 * Legge le entità contenenti i valori specificati dai criteri in ingresso.
	 */
	public List<C> read(List<Criterion> criterions);

	/**
	 * 
	 * Legge le entità contenenti i valori specificati dal criterio in ingresso.
	 */
	public List<C> read(Criterion criterion);

	/**
	 * Esegue la lettura delle entità soggette ai criteri e le pagina in base ai
	 * dati di paginazione forniti
	 */
	public List<C> read(List<Criterion> criterions, Pagination pagination);

	/**
	 * Esegue la lettura dell'entità soggetta al criterio e le pagina in base
	 * ai dati di paginazione forniti
	 */
	public List<C> read(Criterion criterion, Pagination pagination);

	/**
	 * Esegue la lettura delle entità soggette ai criteri e le pagina e <br/> le 
	 * ordina in base alle regole di ordinamento fornite
	 */
	public List<C> read(List<Criterion> criterions, Pagination pagination, Sorting<C> sorting);

	/**
	 * Esegue la lettura dell'entità soggetta al criterio e le pagina e <br/>
	 * le ordina in base alle regole di ordinamento fornite
	 */
	public List<C> read(Criterion criterion, Pagination pagination, Sorting<C> sorting);	
	
	/**
	 * Esegue un IExecution sulle entità contenenti i valori specificati dai criteri in ingresso
	 */	
	public void scrollRead(List<Criterion> criterions, Sorting<Object> sorting, IExecution<Object> exec);	

	/**
	 * Esegue un IExecution sulle entità contenenti i valori specificati dal criterio in ingresso
	 */
	public void scrollRead(Criterion criterion, Sorting<C> sorting, IExecution<Object> exec);
	
	/**
	 * Crea l'entità.
	 * 
	 * @return id del bean appena creato
	 */
	public Object create(C entity);

	/**
	 * The one-argument create in AbstractCrudService passes null here, so implementations must
	 * accept a null list.
	 */
	public Object create(C entity, List<String> fieldNames);

	/**
	 * Cancella l'entità.
	 * 
	 * @param entity
	 *            bean
	 */
	public void delete(C entity);

	/**
	 * Aggiorna l'entità.
	 * 
	 * @param entity
	 *            bean
	 */
	public void update(C entity);

	/**
	 * The one-argument update in AbstractCrudService passes null here, so a null list must be
	 * accepted.
	 */
	public void update(C entity, List<String> fieldNames);	
	
	/**
	 * AbstractCrudService returns a separate context for each thread.
	 */
	public CrudContext<C> getCrudContext();
}
