package it.galderex.jwolf.utils.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold some method to simplify the criteria management
 * 
 */
public class CriteriaUtils {
    /**
     * Search the criterion on a list of criterion
     * 
     * @param criterions
     *            list of criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an
     *            encoded field, the field name has to be its encoded name
     * @return if found the criterion
     */
    public static Criterion findCriterion(List<Criterion> criterions, String fieldName) {
        // Returns the first match in list order. Returns null when the list is null or nothing
        // matches.
        Criterion ret = null;
        if (criterions != null) {
            for (Criterion criterion : criterions) {
                ret = findCriterion(criterion, fieldName);
                if (ret != null) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Search the criterion
     * 
     * @param criterion
     *            criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an
     *            encoded field, the field name has to be its encoded name
     * @return if found the criterion
     */
    public static Criterion findCriterion(Criterion criterion, String fieldName) {
        // A null criterion, or one with null or empty params, never matches. The search is depth
        // first and follows param order.
        if (criterion != null && criterion.getParams() != null && criterion.getParams().length > 0) {
            switch (criterion.getType()) {
            case and:
            case or:
            case not:
                // Every param of and/or/not is cast to Criterion, so a non-Criterion param throws
                // ClassCastException.
                for (Object crit : criterion.getParams()) {
                    Criterion ret = findCriterion((Criterion) crit, fieldName);
                    if (ret != null) {
                        return ret;
                    }
                }
                break;
            default:
                // The field name is always taken from params[0]. A null fieldName throws
                // NullPointerException here.
                if (fieldName.equals(criterion.getParams()[0])) {
                    return criterion;
                }
            }
        }
        return null;
    }

    /**
     * Search all the criterions of the field
     * 
     * @param criterions
     *            list of criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an
     *            encoded field, the field name has to be its encoded name
     * @return if found the criterion
     */
    public static List<Criterion> findCriterions(List<Criterion> criterions, String fieldName) {
        // Never returns null; when nothing matches the list is empty. Matches are collected depth
        // first in list order.
        List<Criterion> ret = new ArrayList<Criterion>();
        if (criterions != null) {
            for (Criterion criterion : criterions) {
                List<Criterion> subRet = findCriterions(criterion, fieldName);
                ret.addAll(subRet);
            }
        }
        return ret;
    }

    /**
     * Search all the criterions of the field
     * 
     * @param criterion
     *            criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an encoded field, the field name has to be
     *            its encoded name
     * @return if found the criterion
     */
    public static List<Criterion> findCriterions(Criterion criterion, String fieldName) {
        List<Criterion> ret = new ArrayList<Criterion>();
        if (criterion != null && criterion.getParams() != null && criterion.getParams().length > 0) {
            switch (criterion.getType()) {
            case and:
            case or:
            case not:
                for (Object crit : criterion.getParams()) {
                    List<Criterion> subRet = findCriterions((Criterion) crit, fieldName);
                    ret.addAll(subRet);
                }
                break;
            default:
                if (fieldName.equals(criterion.getParams()[0])) {
                    ret.add(criterion);
                }
            }
        }

        return ret;
    }

    /**
     * replace an original criterion with one other
     * 
     * @param original
     *            original criterion the first param
     * @param replacement
     *            criterion that replace
     */
    public static void replaceCriterion(Criterion original, Criterion replacement) {
        // The original object keeps its identity, so enclosing and/or/not criteria that hold it
        // see the new content. The params array is shared with the replacement, not copied.
        original.type = replacement.type;
        original.params = replacement.params;
    }

    /**
     * Search the criterion on the criterions. If a criterion is found and it has a unique parameter,
     * return this parameter casting. Used for criterion composed of a field name and a parameter
     * (eq, gt, lt, ...)
     * 
     * @param criterions
     *            list of criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an encoded field, the field name has to be
     *            its encoded name
     * @param defaultValue
     *            default value if field criterion is not found
     * @return if found the criterion
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCriterionValue(List<Criterion> criterions, String fieldName, T defaultValue) {
        // A match whose value is null also returns defaultValue. The caller cannot tell this apart
        // from a missing field.
        T value = getCriterionValue(criterions, fieldName);

        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Search the criterion on the criterions. If a criterion is found and it has a unique parameter,
     * return this parameter casting. Used for criterion composed of a field name and a parameter
     * (eq, gt, lt, ...)
     * 
     * @param criterions
     *            list of criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an encoded field,
     *            the field name has to be its encoded name
     * @return if found the criterion
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCriterionValue(List<Criterion> criterions, String fieldName) {
        // Only the first criterion matching fieldName is read. Later criteria for the same field
        // are ignored.
        Criterion found = findCriterion(criterions, fieldName);

        // Only two-param criteria of the form (field, value) yield a value, e.g. eq("age", 30)
        // gives 30. A three-param between or a one-param isNull gives null. The cast is unchecked,
        // so a wrong T fails with ClassCastException where the caller uses the result.
        if (found != null && found.params.length == 2) {
            return (T) found.params[1];
        }
        return null;
    }

    /**
     * Search the criterion on the criterion. If the criterion is found and it has a unique parameter,
     * return this parameter casting. Used for criterion composed of a field name and a parameter
     * (eq, gt, lt, ...)
     * 
     * @param criterion
     *            criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an encoded field, the field name has to be
     *            its encoded name
     * @param defaultValue
     *            default value if field criterion is not found
     * @return found value, or defaultValue if not found
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCriterionValue(Criterion criterion, String fieldName, T defaultValue) {
        // A found value of null also falls back to defaultValue.
        T value = getCriterionValue(criterion, fieldName);

        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Search the criterion on the criterion. If the criterion is found and it has a unique parameter,
     * return this parameter casting. Used for criterion composed of a field name and a parameter
     * (eq, gt, lt, ...)
     * 
     * @param criterion
     *            criterion among which to search the field
     * @param fieldName
     *            name of field to search in criteria. If the field is an encoded field,
     *            the field name has to be its encoded name
     * @return if found the criterion
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCriterionValue(Criterion criterion, String fieldName) {
        Criterion found = findCriterion(criterion, fieldName);

        if (found != null && found.params.length == 2) {
            return (T) found.params[1];
        }
        return null;
    }

}
