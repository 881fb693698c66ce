/*
 * Base for data-access services that keeps one CrudContext per thread, turns the convenience read,
 * create and update overloads into calls to the full-signature methods, and writes audit records
 * through the shared audit service. onAudit picks a per-operation hook by method name and, for
 * read and scrollRead, by exact parameter types. The hooks describe entities through the optional
 * auditSerializer. The on*Success hooks record outcomes tagged with the audit id held in the
 * calling thread's context, so setAuditId and later auditing must run on the same thread.
 */
package it.galderex.jwolf.service.crud;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.audit.IAuditSerializer;
import it.galderex.jwolf.service.audit.IAuditableService;
import it.galderex.jwolf.utils.ReflUtils;
import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe base per implementare servizi di accesso a dati.
 * Gestisce un contesto Crud per thread e l'audit delle operazioni di lettura, creazione, modifica e cancellazione.
 * 
 * @param <M> tipo del manager
 */
public abstract class AbstractCrudService<M extends AbstractManager<?, ?>> extends AbstractManagedService<M> implements ICrudService<Object>, IAuditableService {
	/**
	 * Contesto di referenziazione di una entita da modificare.
	 * Consente di mantenere referenziata l'entità originale e quella modificata
	 */
	public static class UpdateContext{
		/**l'entita originale*/
		public Object originalEntity;
		
		/**l'entita modificata*/
		public Object updatedEntity;
	}
	/**
	 * attributo in cui viene salvato il contesto corrente, uno per thread
	 */
	private ThreadLocal<CrudContext<Object>> crudContext = new ThreadLocal<CrudContext<Object>>();

	/**serializzatore dell'oggetto in uso. opzionale*/
	protected IAuditSerializer<M> auditSerializer;
	

	/**
	 * The manager is forwarded to auditSerializer only here, so a serializer set after the manager
	 * never receives it.
	 */
	public void setManager(M manager){
		super.setManager(manager);
		if (auditSerializer != null) {
			auditSerializer.setManager(manager);
		}
	}

	/**
	 * Created lazily on a thread's first call through createCrudContext, so each thread has its
	 * own context and audit id.
	 */
	@Override
	public CrudContext<Object> getCrudContext(){
		CrudContext<Object> ret = crudContext.get();
		if (ret == null){
			ret = createCrudContext();
			crudContext.set(ret);
		}
		return ret;
	}
	
	/**
	 * Ridefinibile per avere il contesto più consono al tipo di implementazione del Crud
	 */
	protected CrudContext<Object> createCrudContext(){
		return new CrudContext<Object>();
	}

	/**
	 * @return the id of the entity, as ReflUtils.getUniqueId finds it
	 */
	protected Serializable getIdElement(Object entity) {
		// Throws ClassCastException if the id found is not Serializable.
		return (Serializable) ReflUtils.getUniqueId(entity);
	}

	/**
	 * Legge tutte le entità, senza criteri.
	 */
	public List<Object> readAll() {
		// An empty criteria list plus null pagination and null sorting means all entities are
		// read.
		LinkedList<Criterion> lista = new LinkedList<Criterion>();
		return read(lista, null, null);
	}
	
	/**
	 * Passes a null field-name list to the two-argument create.
	 */
	public Object create(Object element) {
		return create(element, null);
	}
	
	public void update(Object element) {
		update(element, null);
	}
	
	/**
	 * @param criterion
	 * @param pagination
	 */
	public List<Object> read(Criterion criterion, Pagination pagination) {
		// A null criterion becomes an empty list rather than a list holding null.
		LinkedList<Criterion> lista = new LinkedList<Criterion>();
		if (criterion != null) {
			lista.add(criterion);
		}
		return read(lista, pagination, null);
	}
	
	public List<Object> read(Criterion criterion) {
		LinkedList<Criterion> lista = new LinkedList<Criterion>();
		if (criterion != null) {
			lista.add(criterion);
		}
		return read(lista, null, null);
	}
	
	public List<Object> read(List<Criterion> criterions){
		return read(criterions, null, null);
	}
	
	public List<Object> read(List<Criterion> criterions, Pagination pagination){
		return read(criterions, pagination, null);
	}
	
	public List<Object> read(Criterion criterion, Pagination pagination, Sorting<Object> sorting){
		LinkedList<Criterion> lista = new LinkedList<Criterion>();
		if (criterion != null) {
			lista.add(criterion);
		}
		return read(lista, pagination, sorting);
	}
	
	public void scrollRead(Criterion criterion, Sorting<Object> sorting, IExecution<Object> exec){
		LinkedList<Criterion> lista = new LinkedList<Criterion>();
		if (criterion != null) {
			lista.add(criterion);
		}
		scrollRead(lista, sorting, exec);
	}

	@Override
	public long getAuditId() {
		// Read from the per-thread context, so another thread's setAuditId does not affect it.
		return getCrudContext().getAuditId();
	}

	@Override
	public void setAuditId(long auditId) {
		getCrudContext().setAuditId(auditId);
	}

	public IAuditSerializer<M> getAuditSerializer() {
		return auditSerializer;
	}

	public void setAuditSerializer(IAuditSerializer<M> auditSerializer) {
		this.auditSerializer = auditSerializer;
	}
	
	@Override
	public void onAudit(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		// readOne, create, update and delete match by name alone, so each of their overloads uses
		// the same hook. read and scrollRead match only their full (List, Pagination, Sorting) and
		// (List, Sorting, IExecution) forms. Other overloads and names write no record.
		if (methodName.equals("readOne")) {
			onAuditReadOne(methodName, parameterTypes, parameters);
		} else if (methodName.equals("read") && parameterTypes.length==3 && parameterTypes[0] == List.class && parameterTypes[1] == Pagination.class && parameterTypes[2] == Sorting.class) {
			onAuditRead(methodName, parameterTypes, parameters);
		} else if (methodName.equals("scrollRead") && parameterTypes.length==3 && parameterTypes[0] == List.class && parameterTypes[1] == Sorting.class && parameterTypes[2] == IExecution.class) {
			onAuditScrollRead(methodName, parameterTypes, parameters);
		} else if (methodName.equals("create")) {
			onAuditCreate(methodName, parameterTypes, parameters);
		} else if (methodName.equals("update")) {
			onAuditUpdate(methodName, parameterTypes, parameters);
		} else if (methodName.equals("delete")) {
			onAuditDelete(methodName, parameterTypes, parameters);
		}		
	}

	protected void onAuditReadOne(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		// Needs auditSerializer to be set. parameters[0] is the primary key passed to readOne.
		String idString = auditSerializer.serializeIdentifier(parameters[0], getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_READ, getCrudContext().getCrudClass().getName(), idString, null, getAuditId());			
	}
	
	protected void onAuditRead(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		// Built from toString of each argument. For readAll the arguments are an empty list and
		// two nulls, giving "crit: [], pag: [null], sort: [null]".
		JWApplication.getAuditService().audit(METHOD_READ, getCrudContext().getCrudClass().getName(), null, "crit: "+parameters[0]+", pag: ["+parameters[1]+"], sort: ["+parameters[2]+"]", getAuditId());			
	}

	protected void onAuditScrollRead(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		JWApplication.getAuditService().audit(METHOD_READ, getCrudContext().getCrudClass().getName(), null, "crit: "+parameters[0]+", sort: ["+parameters[1]+"]", getAuditId());			
	}
	
	protected void onAuditCreate(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		// Index 0 of the serializer's result is stored as the identifier and index 1 as the
		// details, with no key given.
		String[] entityDesc = auditSerializer.serializeEntity(parameters[0], null, getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_CREATE, getCrudContext().getCrudClass().getName(), entityDesc[0], entityDesc[1], getAuditId());			
	}

	protected void onAuditUpdate(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		String[] entityDesc = auditSerializer.serializeEntity(parameters[0], null, getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_UPDATE, getCrudContext().getCrudClass().getName(), entityDesc[0], entityDesc[1], getAuditId());			
	}
	
	private void onAuditDelete(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
		String[] entityDesc = auditSerializer.serializeEntity(parameters[0], null, getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_DELETE, getCrudContext().getCrudClass().getName(), entityDesc[0], entityDesc[1], getAuditId());			
	}


	protected void onReadOneSuccess(Object key, Object entity) {
		// When the key or the found entity is null, no success record is written.
		if (key != null && entity != null) {
			String[] entityDesc = auditSerializer.serializeEntity(entity, key, getCrudContext().getCrudClass());
			JWApplication.getAuditService().audit(METHOD_READ_SUCCESS, getCrudContext().getCrudClass().getName(), entityDesc[0], entityDesc[1], getAuditId());
		}
	}			

	protected void onReadSuccess(List<Object> entities) {
		// A null list is reported as "read 0 entities".
		JWApplication.getAuditService().audit(METHOD_READ_SUCCESS, getCrudContext().getCrudClass().getName(), null, "read "+(entities!=null?entities.size():0)+ " entities", getAuditId());
	}			

	protected void onScrollReadSuccess(long entityCount) {
		JWApplication.getAuditService().audit(METHOD_READ_SUCCESS, getCrudContext().getCrudClass().getName(), null, "read "+entityCount+ " entities", getAuditId());
	}			

	protected void onCreateSuccess(Object ret) {
		// The value returned by create is serialized as the identifier of the new entity.
		String idDesc = auditSerializer.serializeIdentifier(ret, getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_CREATE_SUCCESS, getCrudContext().getCrudClass().getName(), idDesc, null, getAuditId());
	}

	protected void onUpdateSuccess(UpdateContext updateContext) {
		// Updated and original entities are passed in that order, and indexes 0 and 1 of the
		// result are stored as identifier and details.
		String[] differences = auditSerializer.serializeUpdate(updateContext.updatedEntity, updateContext.originalEntity, getCrudContext().getCrudClass());
		JWApplication.getAuditService().audit(METHOD_UPDATE_SUCCESS, getCrudContext().getCrudClass().getName(), differences[0], differences[1], getAuditId());
	}
	
	protected void onDeleteSuccess(Object entity) {
		// The entity is not serialized, so the record carries neither identifier nor details.
		JWApplication.getAuditService().audit(METHOD_DELETE_SUCCESS, getCrudContext().getCrudClass().getName(), null, null, getAuditId());
	}
}
