package it.galderex.jwolf.extensions.xml.connection;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EntityResolver per file nelle resources di classpath <br>
 * <br>
 * XML:
 * 
 * <pre>
 * DataSource xsi:noNamespaceSchemaLocation=&quot;resource://percorso/dati/data.xsd&quot;
 * </pre>
 * 
 * Java:
 * 
 * <pre>
 * XMLReader reader = XMLReaderFactory.createXMLReader();
 * reader.setEntityResolver(ResourceEntityResolver);
 * </pre>
 * 
 */
public class ResourceEntityResolver implements EntityResolver {
    /**
     * Prefisso per l'uri
     */
    private static final String RISORSA = "resource://";

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        if (systemId.startsWith(RISORSA)) {
            InputStream stream = ResourceEntityResolver.class.getClassLoader().getResourceAsStream(systemId.substring(RISORSA.length()));
            if (stream == null) {
                throw new IOException("Resource not found: " + systemId);
            }
            return new InputSource(stream);
        } else {
            return null;
        }
    }
}
