package it.galderex.jwolf.extensions.ram.connection;

import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class RamCriteria.
 *
 * @param
 *            <C>
 *            the generic type
 */
public class RamCriteria<C> {

    /** The session. */
    private RamSession session;

    /** The classe. */
    private Class<C> classe;

    /** The criterions. */
    private LinkedList<Criterion> criterions = new LinkedList<Criterion>();

    /** The start from. */
    private int startFrom = 1;

    /** The max count. */
    private int maxCount = Integer.MAX_VALUE;

    /** The sorting. */
    private Sorting<C> sorting = null;

    /**
     * Instantiates a new ram criteria.
     *
     * @param classe
     *            the classe
     * @param session
     *            the session
     */
    public RamCriteria(Class<C> classe, RamSession session) {
        this.classe = classe;
        this.session = session;
    }

    /**
     * Gets the classe.
     *
     * @return the classe
     */
    public Class<C> getClasse() {
        return classe;
    }

    /**
     * Gets the session.
     *
     * @return the session
     */
    public RamSession getSession() {
        return session;
    }

    /**
     * Adds a criterion.
     *
     * @param restriction
     *            the restriction
     * @return the ram criteria
     */
    public RamCriteria<C> add(Criterion restriction) {
        criterions.add(restriction);
        return this;
    }

    /**
     * List.
     *
     * @return the array list
     */
    public ArrayList<C> list() {
        ArrayList<C> ret = new ArrayList<C>();
        List<C> listaOrig = null;
        // controllo che la lista sia presente
        if (session.getDataRoot() != null
                && (listaOrig = session.getDataRoot().getClassList(classe)) != null) {

            ArrayList<C> trovati = new ArrayList<C>();
            for (C oggetto : listaOrig) {
                boolean aggiungi = true;
                for (Criterion crit : criterions) {
                    aggiungi = crit.pass(oggetto);
                    if (!aggiungi)
                        break;
                }
                if (aggiungi)
                    trovati.add(oggetto);
            }

            // controllo se va applicato il sorting, prima di prendere la pagina
            if (sorting != null && trovati.size() > 1)
                Collections.sort(trovati, sorting);

            int daSaltare = startFrom - 1;
            int max = maxCount;
            for (C oggetto : trovati) {
                if (daSaltare > 0)
                    daSaltare--;
                else if (max > 0) {
                    ret.add(oggetto);
                    max--;
                }
                if (max <= 0)
                    break;
            }

            return ret;
        }
        return ret;
    }

    /**
     * Unique result.
     *
     * @return the c
     */
    public C uniqueResult() {
        List<C> listaOrig = session.getDataRoot() != null ? session.getDataRoot().getClassList(classe) : null;
        if (listaOrig != null) {
            for (C oggetto : listaOrig) {
                boolean passato = true;
                for (Criterion crit : criterions) {
                    passato = crit.pass(oggetto);
                    if (!passato)
                        break;
                }
                if (passato) {
                    return oggetto;
                }
            }
        }
        return null;
    }

    /**
     * Sets the first result.
     *
     * @param startFrom
     *            the new first result
     */
    public void setFirstResult(int startFrom) {
        this.startFrom = startFrom;
    }

    /**
     * Sets the max results.
     *
     * @param count
     *            the new max results
     */
    public void setMaxResults(int count) {
        maxCount = count;
    }

    /**
     * Sets the sorting.
     *
     * @param sorting
     *            the new sorting
     */
    public void setSorting(Sorting<C> sorting) {
        this.sorting = sorting;
    }
}
