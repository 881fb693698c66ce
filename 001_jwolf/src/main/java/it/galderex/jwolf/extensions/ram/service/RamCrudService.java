/*
 * Carries out the generic CRUD operations against the in-memory store, with audit text produced by
 * RamAuditSerializer. Each public operation wraps a protected internal method in a
 * TransactionBlock handed to executeInTransaction; its onSuccess passes the result to the matching
 * inherited hook. The internal methods take the manager's session and then either save or delete
 * through it, or build a RamCriteria for the crud class held in the crud context. Reads support
 * criteria, pagination and sorting, and scrollRead feeds the matching entities to a callback until
 * the callback asks to stop.
 */
package it.galderex.jwolf.extensions.ram.service;

import it.galderex.jwolf.extensions.ram.connection.RamCriteria;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.connection.RamSession;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.TransactionBlock;
import it.galderex.jwolf.service.crud.AbstractCrudService;
import it.galderex.jwolf.utils.ReflUtils;
import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Restrictions;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.io.Serializable;
import java.util.List;

/**
 * The Class RamCrudService.
 */
public class RamCrudService extends AbstractCrudService<RamManager> {

    /**
     * Instantiates a new ram crud service.
     */
    public RamCrudService() {
        // Audit strings for this backend come from reflection over annotated getters of the
        // entities.
        auditSerializer = new RamAuditSerializer();
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#create(java.lang.Object, java.util.List)
     */
    @Override
    public Object create(final Object entity, final List<String> fieldNames) {

        return executeInTransaction(new TransactionBlock<Object>() {
            @Override
            public Object run() throws Throwable {
                // run does the store work, and its return value, the saved id, is what onSuccess
                // receives.
                return internalCreate(entity, fieldNames);
            }

            @Override
            public void onSuccess(Object id) {
                onCreateSuccess(id);
            }
        });
    }

    /**
     * Internal create.
     *
     * @param entity the entity
     * @param fieldNames the field names
     * @return the serializable
     */
    protected Serializable internalCreate(Object entity, List<String> fieldNames) {
        RamSession session = manager.getSession();

        // save derives the id through ReflUtils and returns it. It throws ServiceException when
        // the id is null or an element with the same id is already stored. The id is then cast to
        // Serializable, so an id of another type fails with ClassCastException.
        return (Serializable) session.save(entity);
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#update(java.lang.Object, java.util.List)
     */
    @Override
    public void update(final Object entity, final List<String> fieldNames) {
        executeInTransaction(new TransactionBlock<UpdateContext>() {
            @Override
            public UpdateContext run() throws Throwable {
                return internalUpdate(entity, fieldNames);
            }

            @Override
            public void onSuccess(UpdateContext updateContext) {
                onUpdateSuccess(updateContext);
            }
        });
    }

    /**
     * Internal update.
     *
     * @param entity the entity
     * @param fieldNames the field names
     * @return the update context
     */
    protected UpdateContext internalUpdate(Object entity, List<String> fieldNames) {
        RamSession session = manager.getSession();
        UpdateContext updateContext = new UpdateContext();
        // Both fields refer to the same object passed in.
        updateContext.updatedEntity = entity;
        updateContext.originalEntity = entity;
        // The update is done as a delete followed by a save: the stored element with the same id
        // is removed, and the passed object is added in its place. If nothing matched, delete
        // returns false and save just adds the object. A null id throws in delete before anything
        // changes.
        session.delete(entity);
        session.save(entity);

        return updateContext;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#delete(java.lang.Object)
     */
    @Override
    public void delete(final Object entity) {
        executeInTransaction(new TransactionBlock<Void>() {
            @Override
            public Void run() throws Throwable {
                // run returns null because deletion has no result; onSuccess reports the entity
                // given by the caller.
                internalDelete(entity);
                return null;
            }

            @Override
            public void onSuccess(Void ret) {
                onDeleteSuccess(entity);
            }
        });
    }

    /**
     * Internal delete.
     *
     * @param entity the entity
     */
    protected void internalDelete(Object entity) {
        RamSession session = manager.getSession();
        session.delete(entity);
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#readOne(java.io.Serializable)
     */
    @Override
    public Object readOne(final Serializable key) {
        return executeInTransaction(new TransactionBlock<Object>() {
            @Override
            public Object run() throws Throwable {
                return internalReadOne(key);
            }

            @Override
            public void onSuccess(Object entity) {
                onReadOneSuccess(key, entity);
            }
        });
    }

    /**
     * Internal read one.
     *
     * @param key the key
     * @return the object
     */
    protected Object internalReadOne(Serializable key) {
        Object ret = null;
        // With no crud class in the context nothing is queried and null is returned.
        if (getCrudContext().getCrudClass() != null) {

            // The lookup filters on the class's id field being equal to key. uniqueResult returns
            // the first stored element that passes, or null, without checking for further matches.
            String keyField = ReflUtils.getIdFieldName(getCrudContext().getCrudClass());
            RamSession session = manager.getSession();
            RamCriteria<Object> criteria = session.createCriteria(getCrudContext().getCrudClass());
            criteria.add(Restrictions.eq(keyField, key));

            ret = criteria.uniqueResult();
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#read(java.util.List, it.galderex.jwolf.utils.criteria.Pagination, it.galderex.jwolf.utils.criteria.Sorting)
     */
    @Override
    public List<Object> read(final List<Criterion> criterions, final Pagination pagination,
            final Sorting<Object> sorting) {

        return executeInTransaction(new TransactionBlock<List<Object>>() {
            @Override
            public List<Object> run() throws Throwable {
                return internalRead(criterions, pagination, sorting);
            }

            @Override
            public void onSuccess(List<Object> entities) {
                onReadSuccess(entities);
            }
        });
    }

    /**
     * Internal read.
     *
     * @param criterions the criterions
     * @param pagination the pagination
     * @param sorting the sorting
     * @return the list
     */
    protected List<Object> internalRead(List<Criterion> criterions, Pagination pagination,
            Sorting<Object> sorting) {

        RamSession session = manager.getSession();
        RamCriteria<Object> criteria = session.createCriteria(getCrudContext().getCrudClass());
        if (criterions != null)
            for (Criterion criterion : criterions) {
                criteria.add(criterion);
            }

        // The first list call runs with default paging, so it returns every match, and its size
        // becomes the total. The page limits are set only afterwards, for the second call.
        if (pagination != null) {
            // recupero tutti gli elementi per ricavare il numero totale di
            // elementi
            List<Object> allResults = criteria.list();
            pagination.setTotalSize(allResults.size());
            // RamCriteria counts positions from 1, so the pagination start is shifted by one.
            // Example: start 20 and size 10 give first result 21, so list skips 20 matches and
            // returns up to 10.
            criteria.setFirstResult(pagination.getStartFrom() + 1);
            criteria.setMaxResults(pagination.getSize());
        }

        // Sorting is set after the count because it changes only the order, not the total; list
        // sorts before it cuts the page.
        if (sorting != null)
            criteria.setSorting(sorting);
        return criteria.list();
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.crud.AbstractCrudService#scrollRead(java.util.List, it.galderex.jwolf.utils.criteria.Sorting, it.galderex.jwolf.service.IExecution)
     */
    @Override
    public void scrollRead(final List<Criterion> criterions,
            final Sorting<Object> sorting, final IExecution<Object> exec) {

        executeInTransaction(new TransactionBlock<Long>() {
            @Override
            public Long run() throws Throwable {
                // Passing null pagination makes internalRead return every match, sorted if a
                // sorting was given.
                List<Object> ret = internalRead(criterions, null, sorting);
                long count = 0;
                if (ret != null) {
                    for (Object value : ret) {
                        // count is raised before process is called, so the element that makes
                        // process return false is counted. Example: stopping on the third element
                        // returns 3.
                        count++;
                        if (!exec.process(value))
                            break;
                    }
                }
                return count;
            }

            @Override
            public void onSuccess(Long entityCount) {
                onScrollReadSuccess(entityCount);
            }
        });
    }
}
