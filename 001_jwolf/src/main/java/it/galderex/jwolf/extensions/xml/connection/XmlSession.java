package it.galderex.jwolf.extensions.xml.connection;

import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.ram.connection.RamSession;
import it.galderex.jwolf.utils.RamDataRoot;

/**
 * Eredita dalla sessione RAM in quanto il caricamento dati avviene all'interno della memoria.<br>
 * Tiene traccia della sporcatura della sessione per comunicare al manager di dover salvare i dati in caso di modifiche
 */
public class XmlSession extends RamSession {

    public XmlSession(RamDataRoot dataRoot) {
        super(dataRoot);
    }

    /**
     * Once set, it is never cleared in this session. A new session starts clean.
     */
    protected boolean dirty = false;

    /**
     * @return true se la sessione è sporca (quindi si sono apportate modifiche). False in caso contrario.
     */
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public <C> Object save(C newElement) throws ServiceException {
        Object ret = super.save(newElement);
        // A save counts as a change only when the parent returns a non-null result.
        if (ret != null) {
            dirty = true;
        }
        return ret;
    }

    @Override
    public <C> boolean delete(C element) throws ServiceException {
        boolean ret = super.delete(element);
        // Only a delete that actually removed something marks the session dirty.
        if (ret) {
            dirty = true;
        }
        return ret;
    }
}
