/*
 * Turns entities of the in-memory backend into audit text by reflection over their public getters.
 * Getters marked with XmlAttribute supply the entry names. Those also marked Id, or reached
 * through an Id-marked getter that returns a composite key object, go to a bracketed key part; the
 * rest go to a field part. serializeEntity records every field value, while serializeUpdate
 * records only fields whose value differs between the new and old entity. Both return a
 * two-element array with the key text first, and fall back to fixed error text if any reflective
 * call fails.
 */
package it.galderex.jwolf.extensions.ram.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.service.audit.AbstractAuditSerializer;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.persistence.Id;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang.StringUtils;

/**
 * The Class RamAuditSerializer.
 */
public class RamAuditSerializer extends AbstractAuditSerializer<RamManager> {

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.audit.AbstractAuditSerializer#serializeIdentifier(java.lang.Object, java.lang.Class)
     */
    @Override
    public String serializeIdentifier(Object idValue, Class<?> auditClass) {
        // Identifiers get no text of their own; the key appears instead in the first element
        // returned by the two serialize methods.
        return "";
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.audit.AbstractAuditSerializer#serializeEntity(java.lang.Object, java.lang.Object, java.lang.Class)
     */
    @Override
    public String[] serializeEntity(Object entity, Object idValue, Class<?> auditClass) {
        // Key and field entries are gathered apart so the key part can be bracketed. Each entry
        // reads name="value", with the value built by string concatenation, so a null getter
        // result prints as null.
        ArrayList<String> listaChiavi = new ArrayList<String>();
        ArrayList<String> listaCampi = new ArrayList<String>();
        String[] ret = new String[2];
        try {
            // getMethods lists public methods, inherited ones included, in no guaranteed order, so
            // the order of entries in the output can vary between runs.
            Method[] methods = entity.getClass().getMethods();
            for (Method method : methods) {
                logger.debug(method);
                XmlAttribute annotation = method.getAnnotation(XmlAttribute.class);
                Id idAnnotation = method.getAnnotation(Id.class);
                if (annotation != null) {
                    if (idAnnotation != null)
                        listaChiavi.add(annotation.name() + "=\""
                                + method.invoke(entity, (Object[]) null) + "\"");
                    else
                        listaCampi.add(annotation.name() + "=\""
                                + method.invoke(entity, (Object[]) null) + "\"");

                } else if (idAnnotation != null) {
                    // A getter with Id but no XmlAttribute is taken as returning a composite key,
                    // and each XmlAttribute getter of that object becomes a key entry. A null
                    // return makes getClass throw, which the catch turns into the error result.
                    Object chiaveComposta = method.invoke(entity, (Object[]) null);
                    Method[] methodsChiave = chiaveComposta.getClass().getMethods();
                    for (Method methodChiave : methodsChiave) {
                        XmlAttribute annotationChiave = methodChiave
                                .getAnnotation(XmlAttribute.class);
                        if (annotationChiave != null)
                            listaChiavi.add(annotationChiave.name() + "=\""
                                    + methodChiave.invoke(chiaveComposta, (Object[]) null) + "\"");
                    }
                }
            }
            StringBuilder sb = new StringBuilder("");
            // The builder is non-empty only when the opening bracket was added, so the trailing
            // comma is dropped and the bracket closed only then. Example: entries id="5" and
            // code="A" give [id="5",code="A"] followed by a space; with no keys the key part stays
            // an empty string.
            if (listaChiavi.size() > 0)
                sb.append("[");
            for (String campo : listaChiavi) {
                sb.append(campo).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append("] ");
            }
            ret[0] = sb.toString();
            sb = new StringBuilder("");
            // Field entries are joined by commas without brackets, and an empty result is replaced
            // by No change.
            for (String campo : listaCampi) {
                sb.append(campo).append(",");
            }
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            ret[1] = sb.toString();
            if (StringUtils.isEmpty(ret[1]))
                ret[1] = "No change";
        } catch (Exception e) {
            JWApplication.logger().error(
                    "Error serializing entity.\n"
                            + it.galderex.jwolf.utils.StringUtils.stackTraceToString(e));
            // On any failure the key part becomes [] and the field part a fixed message, so the
            // caller still gets two non-null strings.
            ret[0] = "[]";
            ret[1] = "Error serializing entity";
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.audit.AbstractAuditSerializer#serializeUpdate(java.lang.Object, java.lang.Object, java.lang.Class)
     */
    @Override
    public String[] serializeUpdate(Object newEntity, Object oldEntity, Class<?> auditClass) {
        // Keys are read from the new entity only; the old entity is consulted just for non-key
        // fields.
        ArrayList<String> listaChiavi = new ArrayList<String>();
        ArrayList<String> listaCampi = new ArrayList<String>();
        String[] ret = new String[2];
        try {
            Method[] methods = newEntity.getClass().getMethods();
            for (Method method : methods) {
                logger.debug(method);
                XmlAttribute annotation = method.getAnnotation(XmlAttribute.class);
                Id idAnnotation = method.getAnnotation(Id.class);
                if (annotation != null) {
                    if (idAnnotation != null)
                        listaChiavi.add(annotation.name() + "=\""
                                + method.invoke(newEntity, (Object[]) null) + "\"");
                    else {
                        // Getters found on the new entity's class are invoked on the old entity
                        // too. If the old one is not an instance of that class, invoke throws and
                        // the catch yields the error result.
                        Object o1 = method.invoke(newEntity, (Object[]) null);
                        Object o2 = method.invoke(oldEntity, (Object[]) null);
                        // An entry is written when both values are non-null and not equal, or when
                        // exactly one is null; two nulls count as unchanged. Example: price going
                        // from 10 to 12 gives price=da "10" a  "12", old value first.
                        if (o1 != null && o2 != null) {
                            if (!o1.equals(o2))
                                listaCampi.add(annotation.name() + "=da \"" + o2 + "\" a  \"" + o1
                                        + "\"");
                        } else if ((o1 != null && o2 == null) || (o2 != null && o1 == null))
                            listaCampi.add(annotation.name() + "=da \"" + o2 + "\" a  \"" + o1
                                    + "\"");
                    }

                } else if (idAnnotation != null) {
                    Object chiaveComposta = method.invoke(newEntity, (Object[]) null);
                    Method[] methodsChiave = chiaveComposta.getClass().getMethods();
                    for (Method methodChiave : methodsChiave) {
                        XmlAttribute annotationChiave = methodChiave
                                .getAnnotation(XmlAttribute.class);
                        if (annotationChiave != null)
                            listaChiavi.add(annotationChiave.name() + "=\""
                                    + methodChiave.invoke(chiaveComposta, (Object[]) null) + "\"");
                    }
                }
            }
            StringBuilder sb = new StringBuilder("");
            if (listaChiavi.size() > 0)
                sb.append("[");
            for (String campo : listaChiavi) {
                sb.append(campo).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append("] ");
            }
            ret[0] = sb.toString();
            sb = new StringBuilder("");
            for (String campo : listaCampi) {
                sb.append(campo).append(",");
            }
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            ret[1] = sb.toString();
            // When no field differs, the field part reads No change while the key part is still
            // filled.
            if (StringUtils.isEmpty(ret[1]))
                ret[1] = "No change";
        } catch (Exception e) {
            JWApplication
                    .logger()
                    .error("Error computing differences between entities.\n"
                            + it.galderex.jwolf.utils.StringUtils.stackTraceToString(e));
            // As in serializeEntity, a failure leaves [] for keys and a fixed message, never a
            // partial diff.
            ret[0] = "[]";
            ret[1] = "Error computing differences between entities";
        }
        return ret;
    }
}
