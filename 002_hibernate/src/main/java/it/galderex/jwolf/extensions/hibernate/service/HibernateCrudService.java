/*
 * Implements create, read, update, delete and scrolling reads for one mapped class on the
 * Hibernate session of the inherited manager. Each public operation wraps a protected internal
 * method in a TransactionBlock. Its run method does the work, onSuccess hands the result to the
 * matching hook, and onFailure passes the error to the exception converter service. Entities for
 * create, update and delete first go through clearEntity. Reads build a Criteria on the crud
 * context's class, add fetch joins and translated criterions, collect join aliases in a map while
 * resolving filters and sort fields, and create those aliases last.
 */
package it.galderex.jwolf.extensions.hibernate.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.hibernate.connection.HibernateManager;
import it.galderex.jwolf.extensions.hibernate.utils.HibernateUtils;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.TransactionBlock;
import it.galderex.jwolf.service.crud.AbstractCrudService;
import it.galderex.jwolf.service.i18n.I18nConstants;
import it.galderex.jwolf.utils.DetachUtility;
import it.galderex.jwolf.utils.StringUtils;
import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Order;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.LongType;
import org.hibernate.type.Type;

public class HibernateCrudService extends AbstractCrudService<HibernateManager> {


	/**
	 * Milliseconds the page query may take before the count(*) query is skipped; 5000 means five
	 * seconds.
	 */
	protected long countThreshold = 5000;

	/**
	 * Helper for entity clearing, criterion translation and key typing, replaceable through
	 * setHibernateUtils.
	 */
	protected HibernateUtils hibernateUtils;
	
	public HibernateCrudService() {
		super();
		// Audit text for this service is produced from Hibernate class metadata.
		auditSerializer = new HibernateAuditSerializer();
		setHibernateUtils(new HibernateUtils());
	}
	
	protected Object clearEntity(Object entity, String operation) {
		return hibernateUtils.clearEntity(entity, manager.getSessionFactory());
	}

	
	@Override
	public Serializable create(final Object entity, final List<String> fieldNames) {
		
		return executeInTransaction(new TransactionBlock<Serializable>() {
			@Override
			public Serializable run() throws Throwable {
				return internalCreate(clearEntity(entity, "CREATE"), fieldNames);
			}

			@Override
			public void onSuccess(Serializable ret) {
				onCreateSuccess(ret);
			}

			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}
		});
	}

	
	/**
	 * Saves the entity, then writes the returned identifier back onto the same object through
	 * class metadata. This way the caller's instance carries the id as well as the return value.
	 */
	protected Serializable internalCreate(Object entity, List<String> fieldNames) {
		Session session = manager.getSession();
		Serializable ret = session.save(entity);
		ClassMetadata metadata = session.getSessionFactory().getClassMetadata(entity.getClass());
		metadata.setIdentifier(entity, ret, (SessionImplementor)session);
		return ret;
	}
	
	@Override
	public void update(final Object entity, final List<String> fieldNames) {
		
		executeInTransaction(new TransactionBlock<UpdateContext>() {
			@Override
			public UpdateContext run() throws Throwable {
				Object updatedEntity = clearEntity(entity, "UPDATE");
				return internalUpdate(updatedEntity, fieldNames);
			}
			
			@Override
			public void onSuccess(UpdateContext updateContext) {
				onUpdateSuccess(updateContext);
			}
			
			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}
		});
	}


	/**
	 * With fieldNames, only the listed properties are copied from the incoming entity onto the
	 * instance freshly loaded from the database, and that instance is updated. An empty list
	 * copies nothing and rewrites the loaded state. Without fieldNames, the incoming entity
	 * replaces the loaded one and is updated whole. The returned context keeps the pre-update
	 * snapshot for the success hook.
	 */
	protected UpdateContext internalUpdate(Object entity, List<String> fieldNames) {
		if (entity == null)
			throw new ServiceException("call to update with null entity");
		Session session = manager.getSession();
		UpdateContext updateContext = createUpdateContext(entity, fieldNames);

		if(fieldNames != null) {
			//Occorre copiare il valore nelle property indicate da fieldNames,
			//dall'entità passata all'entità originale, che viene aggiornata
			//e restituita all'utilizzatore successivamente.
			for (String fieldName : fieldNames) {
				Object newValue = null;
				try {
					// Paths may be nested, such as "address.city". A null intermediate object
					// raises NestedNullException, and that field is skipped.
					newValue = PropertyUtils.getProperty(entity, fieldName);
					PropertyUtils.setProperty(updateContext.updatedEntity, fieldName, newValue);
				}
				catch (NestedNullException e) {
					//Embedded records can have null property.. just ignore it
				}
				catch (Exception e) {
					String msg;
					// The message names the incoming entity's class while newValue is still null,
					// and the loaded instance's class once a non-null value was read.
					if (newValue == null) {
						msg = JWApplication.getI18nService().format(I18nConstants.PROPERTY_ACCESS, fieldName, entity.getClass());
					}
					else {						
						msg =  JWApplication.getI18nService().format(I18nConstants.PROPERTY_ACCESS, fieldName, updateContext.updatedEntity.getClass());
					}
					logger.error(msg);
					throw new ServiceException(msg, e);
				}
			}
		}
		else {
			// updatedEntity now points at the caller's object, while originalEntity still holds
			// the clone of the database state.
			updateContext.updatedEntity = entity;
		}
		session.update(updateContext.updatedEntity);
		return updateContext;
	}

	
	/**
	 * Builds the update context by loading the current database state and cloning it into
	 * originalEntity as the pre-update snapshot.
	 */
	protected UpdateContext createUpdateContext(Object entity, List<String> fieldNames) {
		Session session = manager.getSession();
		UpdateContext ret = new UpdateContext();
		
		//Leggo l'istanza attuale dal database
		Serializable identifier = getEntityIdentifier(entity);
		// The instance is loaded by the incoming entity's identifier. For a whole update this copy
		// is then evicted. Otherwise the session would hold two instances with the same id when
		// the incoming entity is passed to update.
		ret.updatedEntity = session.get(entity.getClass(), identifier);
		
		//Se si aggiorna l'intera istanza, quella letta viene "slegata" dalla sessione
		if (fieldNames == null)
			session.evict(ret.updatedEntity);

		try {
			if (fieldNames == null) // the attached instance of a partial update is flushed: nulled fields would be written
				DetachUtility.nullOutUninitializedFields(ret.updatedEntity);
		}
		catch (Exception e) {
			logger.error(StringUtils.stackTraceToString(e));
			throw new ServiceException("Unable to detach loaded entity from session");
		}
		
		try {
			// For a whole update the clone is taken after uninitialized fields are nulled, so the snapshot
			// holds no lazy proxies. If cloning fails, originalEntity stays null and processing continues.
			ret.originalEntity = BeanUtils.cloneBean(ret.updatedEntity);
		}
		catch (Exception e) {
			logger.error(String.format("Unable to clone entity to be updated, of class %s. Some features (e.g. auditing) will not function correctly", entity.getClass()));
		}
		return ret;
	}

	/**
	 * Reads the id from the object's own state via class metadata; it does not query the database.
	 */
	protected Serializable getEntityIdentifier(Object entity) {
		Session session = manager.getSession();
		ClassMetadata metadata = session.getSessionFactory().getClassMetadata(entity.getClass());
		return metadata.getIdentifier(entity, (SessionImplementor)session);
	}
	
	
	@Override
	public void delete(final Object entity) {

		executeInTransaction(new TransactionBlock<Void>() {
			@Override
			public Void run() throws Throwable {
				internalDelete(clearEntity(entity, "DELETE"));
				return null;
			}
			
			@Override
			public void onSuccess(Void ret) {
				// The hook receives the caller's object, not the cleared one passed to
				// internalDelete.
				onDeleteSuccess(entity);
			}

			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}			
		});
	}


	
	protected void internalDelete(Object entity) {
		Session session = manager.getSession();
		session.delete(entity);
	}

	
	@Override
	public Object readOne(final Serializable key) {
		return executeInTransaction(new TransactionBlock<Object>() {
			@Override
			public Object run() throws Throwable {
				return internalReadOne(key);
			}
			
			@Override
			public void onSuccess(Object ret) {
				onReadOneSuccess(key, ret);
			}
			
			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}
			
		});
	}


	/**
	 * The key is first converted by hibernateUtils to the identifier property's type. Join fields
	 * force the Criteria path, because only there do the JOIN fetch modes from addJoinFields
	 * apply. Otherwise a plain session.get is used.
	 */
	protected Object internalReadOne(Serializable key) {
		Session session = manager.getSession();
		String identifierPropertyName = session.getSessionFactory().getClassMetadata(getCrudContext().getCrudClass()).getIdentifierPropertyName();
		if (getCrudContext().getJoinFields() != null && getCrudContext().getJoinFields().length > 0) {
			Criteria criteria = createDefaultCriteria();
			criteria.add(Restrictions.idEq(hibernateUtils.getTypedObject(identifierPropertyName, key, getCrudContext().getCrudClass(), manager.getSessionFactory())));
			// uniqueResult returns null when no row matches.
			return criteria.uniqueResult();
		}
		else {
			return session.get(getCrudContext().getCrudClass(), (Serializable)hibernateUtils.getTypedObject(identifierPropertyName, key, getCrudContext().getCrudClass(), manager.getSessionFactory()));
		}
	}

	
	@Override
	public List<Object> read(final List<Criterion> criterions, final Pagination pagination, final Sorting<Object> sorting) {
		return executeInTransaction(new TransactionBlock<List<Object>>() {
			@Override
			public List<Object> run() throws Throwable {
				return internalRead(criterions, pagination, sorting);
			}
			
			@Override
			public void onSuccess(List<Object> ret) {
				onReadSuccess(ret);
			}
			
			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}
		});
	}
	
	
	/**
	 * The page query is timed, and it is followed by a count(*) on the same Criteria only when it
	 * was fast enough or the threshold is negative.
	 */
	protected List<Object> internalRead(List<Criterion> criterions, Pagination pagination, Sorting<Object> sorting) {
		List<Object> ret = null;
		Criteria criteria = createReadCriteria(criterions, pagination, sorting);

		//Le query più lente sono quelle con count() (per fare il count della paginazione).
		//Poiché la paginazione può essere problematica dal punto di vista delle performance,
		//misuriamo la query con la count e se è troppo lenta non la eseguiamo.
		long start = System.currentTimeMillis();
		// With pagination, this holds at most size + 1 rows, as set in createReadCriteria.
		ret = criteria.list();
		long queryTime = System.currentTimeMillis() - start;
		
		if (pagination != null) {
			// A threshold of 0 always skips the count, since queryTime is never negative. Example
			// when skipped: startFrom 40, size 20, 21 rows returned gives totalSize 61, telling
			// that a next page exists.
			if (countThreshold >= 0 && queryTime >= countThreshold) {
				pagination.setTotalSize(pagination.getStartFrom() + ret.size());
			}
			else {
				// Ordering is removed before getReadCount turns this same Criteria into the count
				// query.
				hibernateUtils.clearOrderBy(criteria);
				pagination.setTotalSize(getReadCount(criteria));
			}
			// The query reads one row more than the page, which is dropped here.
			if (ret.size() > pagination.getSize()) {
				ret.remove(ret.size() - 1);
			}
		}
		return ret;
	}

	
	@Override
	public void scrollRead(final List<Criterion> criterions, final Sorting<Object> sorting, final IExecution<Object> exec) {
		executeInTransaction(new TransactionBlock<Long>() {
			@Override
			public Long run() throws Throwable {
				return internalScrollRead(criterions, sorting, exec);
			}
			
			@Override
			public void onSuccess(Long entityCount) {
				onScrollReadSuccess(entityCount);
			}
			
			@Override
			public ServiceException onFailure(ServiceException se) {
				return getExceptionConverterService().resolve(se);
			}
		});
	}
	
	
	/**
	 * Streams matching rows, unpaged, through a forward-only cursor, passing each root entity to
	 * exec until it returns false. The row that stopped the loop is counted, so stopping on the
	 * third row returns 3. The cursor is closed even when exec throws.
	 */
	protected long internalScrollRead(final List<Criterion> criterions, final Sorting<Object> sorting, IExecution<Object> exec) throws Throwable {
		Criteria criteria = createReadCriteria(criterions, null, sorting);
		ScrollableResults result = criteria.scroll(ScrollMode.FORWARD_ONLY);
		long count = 0;
		try {
			while(result.next()) {
				count++;
				if (!exec.process(result.get(0)))
					break;
			}
		}
		finally {
			result.close();
		}
		return count;		
	}

	
	/**
	 * Turns the read Criteria into a count. It resets the first-result and max-results limits set
	 * for the page, so all matching rows are counted, then projects count(*) as a long. The
	 * Criteria is changed in place and no longer lists entities. A null result counts as 0.
	 */
	protected int getReadCount(Criteria criteria) {
		criteria.setFirstResult(0);
		criteria.setMaxResults(1);
		Number count = (Number)criteria.setProjection(Projections.sqlProjection("count(*) as row_count", new String[]{"row_count"}, new Type[] {new LongType()})).uniqueResult();
		if (count == null)
			count = 0;
		return count.intValue();
	}
	

	protected Criteria createDefaultCriteria() {
		// Uses no filters and no alias map. internalReadOne relies on it, where only the join
		// fetch modes matter.
		return createDefaultCriteria(new LinkedList<Criterion>(), null);
	}


	/**
	 * Each generic Criterion is translated by hibernateUtils against the crud class, its join
	 * fields and the alias map, and a null translation is dropped.
	 */
	protected Criteria createDefaultCriteria(List<Criterion> criterions, Map<String, Integer> usedAliases) {
		Session session = manager.getSession();
		Criteria criteria = session.createCriteria(getCrudContext().getCrudClass());
		addJoinFields(criteria);

		if (criterions != null) {
			for (Criterion crit : criterions) {
				org.hibernate.criterion.Criterion transformedCriterion = hibernateUtils.transformCriterion(crit, getCrudContext().getCrudClass(), getCrudContext().getJoinFields(), usedAliases, manager.getSessionFactory());
				if (transformedCriterion != null)
					criteria.add(transformedCriterion);
			}
		}

		return criteria;
	}


	protected Criteria createReadCriteria(List<Criterion> criterions, Pagination pagination, Sorting<Object> sorting) {
		// Insertion-ordered map of aliases recorded while filters and sort fields are resolved;
		// its entries become createAlias calls at the end.
		Map<String, Integer> usedAliases = new LinkedHashMap<String, Integer>();
		Criteria criteria = createDefaultCriteria(criterions, usedAliases);
		
		if (sorting != null) {
			for (Sorting.Field field : sorting.getFields()) {
				// Each sort path is resolved with LEFT_JOIN passed as the join type for any alias
				// it needs.
				criteria.addOrder(field.getOrder() == Order.DESC
							 ? org.hibernate.criterion.Order.desc(hibernateUtils.getPropertyName(field.getName(), getCrudContext().getCrudClass(), usedAliases, Criteria.LEFT_JOIN, manager.getSessionFactory())) 
							 : org.hibernate.criterion.Order.asc(hibernateUtils.getPropertyName(field.getName(), getCrudContext().getCrudClass(), usedAliases, Criteria.LEFT_JOIN, manager.getSessionFactory())));
			}
		}

		if (pagination != null) {
			// One row more than the page tells internalRead whether a next page exists.
			criteria.setFirstResult(pagination.getStartFrom());
			criteria.setMaxResults(pagination.getSize() + 1);
		}

		// Aliases are created only after all filters and sort fields are resolved, and map keys
		// are unique, so each recorded alias is created once.
		addJoinAliases(criteria, usedAliases);
		return criteria;
	}

	
	/**
	 * Each non-empty join field of the crud context is fetched eagerly with a join.
	 */
	protected void addJoinFields(Criteria criteria) {
		if (getCrudContext().getJoinFields() != null) {
			for (String joinField : getCrudContext().getJoinFields()) {
				if (!StringUtils.isEmpty(joinField))
					criteria.setFetchMode(joinField, FetchMode.JOIN);
			}
		}
	}


	protected void addJoinAliases(Criteria criteria, Map<String, Integer> usedAliases) {
		addJoinAliases(criteria, usedAliases, null);
	}
	/**
	 * Map keys encode dots as "__DOT__". For example, key "customer__DOT__address" creates an
	 * alias of that name on path "customer.address". When forceJoinType is given, it overrides the
	 * join type stored for every alias.
	 */
	protected void addJoinAliases(Criteria criteria, Map<String, Integer> usedAliases, Integer forceJoinType) {
		if (usedAliases != null) {
			for (String joinAlias : usedAliases.keySet()) {
				criteria.createAlias(
						 joinAlias.replace("__DOT__", "."),
						 joinAlias,
						 forceJoinType != null ? forceJoinType : usedAliases.get(joinAlias));
			}
		}
	}
	
	

	/**
	 * Soglia (in millisecondi) per l'esecuzione della query "count(*)" per la paginazione.
	 * Se il tempo di esecuzione risulta sotto soglia, la "count(*)" viene eseguita per calcolare il totale degli elementi.
	 * <p>
	 * Di default impostato a 5 secondi.
	 * @param countThreshold soglia, in millisecondi, per l'esecuzione della query count(*), utilizzata nella paginazione. Se &lt; 0,
	 * significa che la query "count(*)" viene sempre eseguita.
	 */
	public void setCountThreshold(long countThreshold) {
		this.countThreshold = countThreshold;
	}

	public long getCountThreshold() {
		return countThreshold;
	}


	@Override
	protected Serializable getIdElement(Object entity) {
		try {
			ClassMetadata classMetadata = manager.getSessionFactory().getClassMetadata(entity.getClass());
			return classMetadata.getIdentifier(entity, (SessionImplementor)manager.getSession());
		}
		catch (Exception e) {
			logger.error("Error getting entity id.\n" + StringUtils.stackTraceToString(e));
			return null;
		}
	}

	public HibernateUtils getHibernateUtils() {
		return hibernateUtils;
	}

	public void setHibernateUtils(HibernateUtils hibernateUtils) {
		this.hibernateUtils = hibernateUtils;
	}
	
	
	
	
}
