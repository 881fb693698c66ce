package it.galderex.jwolf.extensions.xml.connection;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ManagerException;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.connection.RamSession;
import it.galderex.jwolf.service.i18n.I18nConstants;
import it.galderex.jwolf.utils.RamDataRoot;
import it.galderex.jwolf.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Manager che carica il database da un file XML.<br/>
 */
public class XMLManager extends RamManager {

    /**
     * When null and no stream was given, loadFile only logs a warning and returns false, so the
     * manager starts with no data.
     */
    protected URL	dataUrl;

    /**
     * Stream utilizzato come sorgente dati quando viene passato un inputstream
     * nel costruttore del manager. Dopo il caricamento viene chiuso e azzerato.
     */
    private InputStream dataStream;
    /**
     * Used for a new JAXBContext on every load and every save, so it must list all root classes of
     * the file.
     */
    protected Class<?>[] rootClass;
    protected boolean autoReload = false;
    /**
     * -1 means nothing has been read yet. File.lastModified of an existing file is never negative,
     * so the first load always happens.
     */
    protected long lastFileTime = -1;

    /**
     * Costruttore.
     * 
     * @param dataFile
     *            il file da cui effettuare il caricamento dati
     * @param rootClass
     *            le classi annotate da XmlRootElement nel package del file
     */
    public XMLManager(String dataFile, Class<?>... rootClass) {
        // getResource gives null for a missing file. That ends in the warning branch of loadFile,
        // not in an exception.
        this(XMLManager.class.getClassLoader().getResource(dataFile), rootClass);
    }

    /**
     * Costruttore.
     * 
     * @param dataFile
     *            il file da cui effettuare il caricamento dati
     * @param rootClass
     *            le classi annotate da XmlRootElement nel package del file
     * @param cl
     *            il classloader da utilizzare per caricare il file
     */
    public XMLManager(String dataFile, Class<?>[] rootClass, ClassLoader cl) {
        this(cl.getResource(dataFile), rootClass);
    }

    /**
     * Costruttore.
     * 
     * @param dataUrl
     *            l'url del file da cui effettuare il caricamento dati
     * @param rootClass
     *            le classi annotate da XmlRootElement nel package del file
     */
    public XMLManager(URL dataUrl, Class<?>... rootClass) {
        // Data is read right away, so a load error surfaces as a ManagerException from the
        // constructor.
        this.dataUrl = dataUrl;
        this.rootClass = rootClass;
        loadFile();
    }

    /**
     * Costruttore.
     * 
     * @param dataStream
     *            lo stream da cui effettuare il caricamento dati
     * @param rootClass
     *            le classi annotate da XmlRootElement
     */
    public XMLManager(InputStream dataStream, Class<?>... rootClass) {
        this.dataStream = dataStream;
        this.rootClass = rootClass;
        loadFile();
    }

    /**
     * Returns true when dataRoot was replaced and false when nothing new was read. getSession
     * drops the thread's session on true, so a true here must mean fresh data.
     */
    protected boolean loadFile() {
        try {
            Unmarshaller u = createUnmarshaller();
            if (dataUrl != null) {
                String path = dataUrl.getPath();
                // A "!" in the path marks an entry inside a jar. It can be read but not timed or
                // written.
                if (path.contains("!")) {
                    //URL in un jar: in questo caso non posso sapere se il file è stato modificato utilizzando il File.lastModified()
                    //(il metodo restituisce sempre 0).Il file non potrà nemmeno essere scritto (vedi XMLManager.saveFile()).
                    // A jar entry is read once, and again only after a rollback resets lastFileTime.
                    if (lastFileTime == 0)
                        return false;
                    dataRoot = unmarshalUrl(u, dataUrl);
                    lastFileTime = 0;
                    return true;
                } else {
                    File datafile = new File(dataUrl.toURI());
                    if (datafile.exists()) {
                        // Any change in the timestamp triggers a reload, also one that moves
                        // backwards.
                        if (datafile.lastModified() != lastFileTime) {
                            lastFileTime = datafile.lastModified();
                            dataRoot = unmarshalFile(u, datafile);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        JWApplication.logger().error("Unable to load file " + path);
                        throw new ManagerException(JWApplication.getI18nService().format(I18nConstants.MANAGER_LOAD_FILE, path));
                    }
                }
            } else if (dataStream != null) {
                // A stream can be read only once. After it is closed and cleared, later calls such
                // as a rollback take the warning branch and leave dataRoot as it is.
                try (InputStream stream = dataStream) {
                    dataRoot = unmarshalStream(u, stream);
                }
                dataStream = null;
            } else {
                JWApplication.logger().warn(
                        "Unable to load data for XMLManager. Probably null was " +
                                "passed in the constructor as data source.");
                return false;
            }
        } catch (Exception ex) {
            // Every failure in this method reaches the caller as a ManagerException with the cause
            // attached, after the stack trace is logged.
            JWApplication.logger().error(StringUtils.stackTraceToString(ex));
            throw new ManagerException(JWApplication.getI18nService().format(I18nConstants.MANAGER_GENERIC_ERROR), ex);
        }
        return true;
    }

    protected RamDataRoot unmarshalUrl(Unmarshaller u, URL datafile) throws JAXBException {
        return (RamDataRoot) u.unmarshal(datafile);
    }

    protected RamDataRoot unmarshalFile(Unmarshaller u, File datafile) throws JAXBException {
        return (RamDataRoot) u.unmarshal(datafile);
    }

    protected RamDataRoot unmarshalStream(Unmarshaller u, InputStream dataStream) throws JAXBException {
        return (RamDataRoot) u.unmarshal(dataStream);
    }

    /**
     * Crea un unmarshaller per la serializzazione XML
     */
    protected Unmarshaller createUnmarshaller() throws JAXBException {
        JAXBContext ctx = JAXBContext.newInstance(rootClass);
        Unmarshaller unmarshaller = ctx.createUnmarshaller();
        // No schema is set, so the data is not checked against an XSD while it is read.
        unmarshaller.setSchema(null);
        return unmarshaller;
    }

    /**
     * Salva il file XML non appena la sessione corrente effettua un commit
     * Il file viene salvato solo se la sessione risulta dirty
     */
    protected void saveFile() {
        // Writes only when this thread already has a session and that session is dirty. Checking
        // thread_session first keeps getSession from building a new session just for this test.
        if (dataUrl != null && dataRoot != null && thread_session.get() != null && ((XmlSession) getSession()).isDirty()) {
            try {
                String path = dataUrl.getPath();
                if (path.contains("!")) {
                    JWApplication.logger().error("Unsupported XML writing inside a jar file!");
                } else {
                    File datafile = new File(dataUrl.toURI());
                    JAXBContext ctx = JAXBContext.newInstance(rootClass);
                    Marshaller m = ctx.createMarshaller();
                    m.marshal(dataRoot, datafile);
                    // This stores the current clock, not the file's lastModified. If the two
                    // differ, the next auto-reload reads back the file that was just written.
                    lastFileTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                JWApplication.logger().error(StringUtils.stackTraceToString(e));
                throw new ManagerException(JWApplication.getI18nService().format(I18nConstants.MANAGER_GENERIC_ERROR), e);
            }
        }
    }

    @Override
    protected RamSession createSession() {
        // The session wraps the dataRoot current at this moment. A later reload does not reach
        // sessions that already exist.
        return new XmlSession(dataRoot);
    }

    @Override
    public synchronized XmlSession getSession() {
        //prima di ritornare la sessione, verifica se è il caso di aggiornare i dati ram:
        if (autoReload) {
            // Only thread_session is cleared, so super.getSession builds a new session on the new
            // dataRoot.
            if (loadFile()) {
                //sono stati caricati nuovi dati: annullo la sessione esistente.
                thread_session.set(null);
            }
        }

        return (XmlSession) super.getSession();
    }

    @Override
    protected XmlTransaction _beginTransaction() {
        return new XmlTransaction(this);
    }

    public void setAutoReload(boolean val) {
        if (val && dataUrl == null) {
            throw new IllegalStateException("Unable to set autoReload to true on a stram-based XMLManager");
        }
        this.autoReload = val;
    }

    public boolean isAutoReload() {
        return autoReload;
    }

    public URL getDataUrl() {
        return dataUrl;
    }

    /**
     * Nothing is reloaded here. The new URL is read on the next loadFile, and only if its
     * modification time differs from lastFileTime.
     */
    public void setDataUrl(URL dataUrl) {
        this.dataUrl = dataUrl;
    }
}
