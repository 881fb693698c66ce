package it.galderex.jwolf.extensions.ram.connection;

import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.utils.RamDataRoot;
import it.galderex.jwolf.utils.ReflUtils;

import java.util.Iterator;
import java.util.List;

/**
 * The Class RamSession.
 */
public class RamSession {

    /** The data root. */
    protected RamDataRoot dataRoot;

    /**
     * Instantiates a new ram session.
     *
     * @param dataRoot
     *            the data root
     */
    public RamSession(RamDataRoot dataRoot) {
        this.dataRoot = dataRoot;
    }

    /**
     * Close.
     */
    public void close() {
    }

    /**
     * Begin transaction.
     *
     * @return the ram transaction
     */
    public RamTransaction beginTransaction() {
        return null;
    }

    /**
     * Creates the criteria.
     *
     * @param <C> the generic type
     * @param classe the classe
     * @return the ram criteria
     */
    public <C> RamCriteria<C> createCriteria(Class<C> classe) {
        return new RamCriteria<C>(classe, this);
    }

    /**
     * Gets the data root.
     *
     * @return the data root
     */
    public RamDataRoot getDataRoot() {
        return dataRoot;
    }

    /**
     * Save.
     *
     * @param <C> the generic type
     * @param newElement the new element
     * @return the object
     * @throws ServiceException the service exception
     */
    public <C> Object save(C newElement) throws ServiceException {
        Object ret = null;
        if (newElement != null) {
            ret = ReflUtils.getUniqueId(newElement);
            List<C> lista = (List<C>) dataRoot.getClassList(newElement.getClass());
            if (findById(lista, ret) != null)
                throw new ServiceException("Object already saved");

            lista.add(newElement);
        }
        return ret;
    }

    /**
     * Find by id.
     *
     * @param <C> the generic type
     * @param lista the lista
     * @param id the id
     * @return the c
     * @throws ServiceException the service exception
     */
    protected <C> C findById(List<C> lista, Object id) throws ServiceException {
        if (id == null)
            throw new ServiceException("Id is a mandatory attribute");

        for (C tempElement : lista) {
            if (id.equals(ReflUtils.getUniqueId(tempElement)))
                return tempElement;
        }
        return null;
    }

    /**
     * Delete.
     *
     * @param <C> the generic type
     * @param element the element to delete
     * @return true, if successful
     * @throws ServiceException the service exception
     */
    public <C> boolean delete(C element) throws ServiceException {
        if (element != null) {
            List<C> lista = (List<C>) dataRoot.getClassList(element.getClass());
            Object id = ReflUtils.getUniqueId(element);
            if (id == null)
                throw new ServiceException("Id is a mandatory attribute");
            Iterator<C> it = lista.iterator();
            while (it.hasNext()) {
                C tempObject = it.next();
                if (id.equals(ReflUtils.getUniqueId(tempObject))) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }
}
