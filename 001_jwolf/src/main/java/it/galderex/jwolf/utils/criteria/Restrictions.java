package it.galderex.jwolf.utils.criteria;

import it.galderex.jwolf.utils.ReflUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Factory of {@link Criterion}, one method for each {@link CriterionType}. The params are laid out
 * as the translators read them: the field name first and then the values (between: low and high;
 * eqField/neField: the other field name), the nested criteria for and/or/not, the Map of field
 * names and values for allEq.
 * <p>
 * The built criteria also evaluate themselves in memory ({@link Criterion#pass(Object)}): field
 * values are read with {@link ReflUtils#getValue(Object, String)}, equality is null-safe, order
 * uses {@link Comparable} and fails when either side is null, the i-forms ignore case, and the
 * like-forms (begins, ends, contains) compare the string forms of the values.
 */
public class Restrictions {

    private Restrictions() {
    }

    /** Field equal to value. */
    public static Criterion eq(String field, Object value) {
        return new Restriction(CriterionType.eq, field, value);
    }

    /** Field not equal to value. */
    public static Criterion ne(String field, Object value) {
        return new Restriction(CriterionType.ne, field, value);
    }

    /** Field equal to value, ignoring case when both are strings. */
    public static Criterion ieq(String field, Object value) {
        return new Restriction(CriterionType.ieq, field, value);
    }

    /** Field not equal to value, ignoring case when both are strings. */
    public static Criterion ineq(String field, Object value) {
        return new Restriction(CriterionType.ineq, field, value);
    }

    /** Field greater than or equal to value. */
    public static Criterion ge(String field, Object value) {
        return new Restriction(CriterionType.ge, field, value);
    }

    /** Field greater than value. */
    public static Criterion gt(String field, Object value) {
        return new Restriction(CriterionType.gt, field, value);
    }

    /** Field lower than or equal to value. */
    public static Criterion le(String field, Object value) {
        return new Restriction(CriterionType.le, field, value);
    }

    /** Field lower than value. */
    public static Criterion lt(String field, Object value) {
        return new Restriction(CriterionType.lt, field, value);
    }

    /** Field between low and high, both included. */
    public static Criterion between(String field, Object low, Object high) {
        return new Restriction(CriterionType.between, field, low, high);
    }

    /** Field equal to one of the values. */
    public static Criterion in(String field, Collection<?> values) {
        return new Restriction(CriterionType.in, field, values);
    }

    /** Field equal to one of the values. */
    public static Criterion in(String field, Object... values) {
        return new Restriction(CriterionType.in, field, values);
    }

    /** Field is null. */
    public static Criterion isNull(String field) {
        return new Restriction(CriterionType.isNull, field);
    }

    /** Field is not null. */
    public static Criterion isNotNull(String field) {
        return new Restriction(CriterionType.isNotNull, field);
    }

    /** Collection, map, array or string field is null or empty. */
    public static Criterion isEmpty(String field) {
        return new Restriction(CriterionType.isEmpty, field);
    }

    /** Collection, map, array or string field is neither null nor empty. */
    public static Criterion isNotEmpty(String field) {
        return new Restriction(CriterionType.isNotEmpty, field);
    }

    /** Field starts with value. */
    public static Criterion begins(String field, Object value) {
        return new Restriction(CriterionType.begins, field, value);
    }

    /** Field starts with value, ignoring case. */
    public static Criterion ibegins(String field, Object value) {
        return new Restriction(CriterionType.ibegins, field, value);
    }

    /** Field ends with value. */
    public static Criterion ends(String field, Object value) {
        return new Restriction(CriterionType.ends, field, value);
    }

    /** Field ends with value, ignoring case. */
    public static Criterion iends(String field, Object value) {
        return new Restriction(CriterionType.iends, field, value);
    }

    /** Field contains value. */
    public static Criterion contains(String field, Object value) {
        return new Restriction(CriterionType.contains, field, value);
    }

    /** Field contains value, ignoring case. */
    public static Criterion icontains(String field, Object value) {
        return new Restriction(CriterionType.icontains, field, value);
    }

    /** Field equal to the other field. */
    public static Criterion eqField(String field, String otherField) {
        return new Restriction(CriterionType.eqField, field, otherField);
    }

    /** Field not equal to the other field. */
    public static Criterion neField(String field, String otherField) {
        return new Restriction(CriterionType.neField, field, otherField);
    }

    /** All the criteria match (true when there are none). */
    public static Criterion and(Criterion... criteria) {
        return new Restriction(CriterionType.and, (Object[]) criteria);
    }

    /** At least one of the criteria matches (false when there are none). */
    public static Criterion or(Criterion... criteria) {
        return new Restriction(CriterionType.or, (Object[]) criteria);
    }

    /** The criterion does not match. */
    public static Criterion not(Criterion criterion) {
        return new Restriction(CriterionType.not, criterion);
    }

    /** Every field of the map equal to its value; the map is copied. */
    public static Criterion allEq(Map<String, ?> values) {
        return new Restriction(CriterionType.allEq, new LinkedHashMap<String, Object>(values));
    }

    /**
     * Criterion evaluated from its current type and params, so a criterion rewritten in place by
     * {@link CriteriaUtils#replaceCriterion(Criterion, Criterion)} keeps working.
     */
    private static final class Restriction extends Criterion {

        Restriction(CriterionType type, Object... params) {
            super(type, params);
        }

        @Override
        public boolean pass(Object object) {
            Object[] p = getParams();
            switch (getType()) {
            case and:
                for (Object crit : p) {
                    if (!((Criterion) crit).pass(object)) {
                        return false;
                    }
                }
                return true;
            case or:
                for (Object crit : p) {
                    if (((Criterion) crit).pass(object)) {
                        return true;
                    }
                }
                return false;
            case not:
                return !((Criterion) p[0]).pass(object);
            case allEq:
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) p[0]).entrySet()) {
                    if (!Objects.equals(value(object, entry.getKey()), entry.getValue())) {
                        return false;
                    }
                }
                return true;
            default:
                return test(getType(), object, p);
            }
        }

        private static boolean test(CriterionType type, Object object, Object[] p) {
            Object value = value(object, p[0]);
            switch (type) {
            case eq:
                return Objects.equals(value, p[1]);
            case ne:
                return !Objects.equals(value, p[1]);
            case ieq:
                return equalsIgnoreCase(value, p[1]);
            case ineq:
                return !equalsIgnoreCase(value, p[1]);
            case ge:
                return value != null && p[1] != null && compare(value, p[1]) >= 0;
            case gt:
                return value != null && p[1] != null && compare(value, p[1]) > 0;
            case le:
                return value != null && p[1] != null && compare(value, p[1]) <= 0;
            case lt:
                return value != null && p[1] != null && compare(value, p[1]) < 0;
            case between:
                return value != null && p[1] != null && p[2] != null && compare(value, p[1]) >= 0
                        && compare(value, p[2]) <= 0;
            case in:
                return in(value, p[1]);
            case isNull:
                return value == null;
            case isNotNull:
                return value != null;
            case isEmpty:
                return isEmpty(value);
            case isNotEmpty:
                return !isEmpty(value);
            case begins:
                return value != null && value.toString().startsWith(String.valueOf(p[1]));
            case ibegins:
                return value != null && lower(value).startsWith(lower(p[1]));
            case ends:
                return value != null && value.toString().endsWith(String.valueOf(p[1]));
            case iends:
                return value != null && lower(value).endsWith(lower(p[1]));
            case contains:
                return value != null && value.toString().contains(String.valueOf(p[1]));
            case icontains:
                return value != null && lower(value).contains(lower(p[1]));
            case eqField:
                return Objects.equals(value, value(object, p[1]));
            case neField:
                return !Objects.equals(value, value(object, p[1]));
            default:
                throw new IllegalStateException("Unsupported criterion type: " + type);
            }
        }

        private static Object value(Object object, Object field) {
            return ReflUtils.getValue(object, (String) field);
        }

        private static boolean equalsIgnoreCase(Object a, Object b) {
            if (a instanceof String && b instanceof String) {
                return ((String) a).equalsIgnoreCase((String) b);
            }
            return Objects.equals(a, b);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static int compare(Object a, Object b) {
            return ((Comparable) a).compareTo(b);
        }

        private static boolean in(Object value, Object values) {
            if (values instanceof Collection<?>) {
                for (Object element : (Collection<?>) values) {
                    if (Objects.equals(value, element)) {
                        return true;
                    }
                }
            } else if (values != null && values.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(values); i++) {
                    if (Objects.equals(value, Array.get(values, i))) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static boolean isEmpty(Object value) {
            if (value instanceof Collection<?>) {
                return ((Collection<?>) value).isEmpty();
            } else if (value instanceof Map<?, ?>) {
                return ((Map<?, ?>) value).isEmpty();
            } else if (value instanceof CharSequence) {
                return ((CharSequence) value).length() == 0;
            } else if (value != null && value.getClass().isArray()) {
                return Array.getLength(value) == 0;
            }
            return value == null;
        }

        private static String lower(Object value) {
            return String.valueOf(value).toLowerCase(Locale.ROOT);
        }
    }
}
