package it.galderex.jwolf.utils.criteria;

import java.util.Arrays;

/**
 * Basic implementation of Criterion.
 * 
 */
public abstract class Criterion implements ICriterion<Object> {
    /**
     * These fields are package private and not final so CriteriaUtils.replaceCriterion can
     * overwrite them in place.
     */
    CriterionType type;

    Object[] params;

    public Criterion(CriterionType type, Object... params) {
        this.type = type;
        // The varargs array is stored as given, not copied.
        this.params = params;
    }

    @Override
    public abstract boolean pass(Object object);

    /**
     * Get the parameters of the criterion. Can be the other criterion or related values.
     * 
     * @return the params
     */
    public Object[] getParams() {
        return params;
    }

    /**
     * Get the type of the criterion
     * 
     * @return the type
     */
    public CriterionType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer(type.toString());
        buff.append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param != null) {
                    if (param.getClass().isArray()) {
                        // Array params, primitive ones too, are printed by content, e.g. in(status, [A, B]).
                        String content = Arrays.deepToString(new Object[] { param });
                        buff.append(content, 1, content.length() - 1);
                    } else {
                        buff.append(param.toString());
                    }
                } else {
                    buff.append("null");
                }
                if (i < params.length - 1) {
                    buff.append(", ");
                }
            }
        }
        buff.append(')');

        return buff.toString();
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof Criterion)) {
            return false;
        }

        Criterion altro = (Criterion) obj;
        // Equality compares the type and the params element by element, arrays by content.
        return type == altro.type && Arrays.deepEquals(params, altro.params);
    }
}
