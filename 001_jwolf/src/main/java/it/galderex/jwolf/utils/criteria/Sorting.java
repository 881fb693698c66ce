package it.galderex.jwolf.utils.criteria;

import it.galderex.jwolf.utils.ReflUtils;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Hold the information to order a list of values
 */
public class Sorting<C> implements Comparator<C> {
    /**
     * This is an inner class, so instances need an enclosing Sorting: sorting.new Field(...) or
     * addField(name, order).
     */
    public class Field {
        private String name;

        private Order order;

        private Method accessMethod = null;

        /**
         * Create a new internal Order Field
         * 
         * @param name
         *            name of the order field
         * @param order
         *            direction of the order
         */
        public Field(String name, Order order) {
            this.name = name;
            this.order = order;
        }

        /**
         * Get the name of field
         * 
         * @return the name
         */
        public String getName() {
            return name;

        }

        /**
         * Get the value of order of this field
         * 
         * @return the order
         */
        public Order getOrder() {
            return order;
        }

    }

    /**
     * Fields are compared in insertion order. A later field only breaks ties left by the earlier
     * ones.
     */
    private LinkedList<Field> fields = new LinkedList<Field>();

    private boolean fieldsMethodInitialized;

    /**
     * Get the list of field of sorting
     * 
     * @return the fields
     */
    public LinkedList<Field> getFields() {
        return fields;
    }

    /**
     * Add a new sorting field
     * 
     * @param field
     */
    public void addField(Field field) {
        fields.add(field);
    }

    /**
     * Add a new sorting field
     * 
     * @param name
     *            name of field
     * @param order
     *            direction of compare ascending or descending
     */
    public void addField(String name, Order order) {
        fields.add(new Field(name, order));
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Null sorts before any non-null value, whatever the field orders.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (o2 == null) {
            return 1;
        }

        int ret = 0;
        try {
            if (!fieldsMethodInitialized) {
                for (Field field : fields) {
                    // Read methods are looked up on o1's class, so o2 must expose getters with the
                    // same names.
                    field.accessMethod = ReflUtils.getReadMethod(o1, field.name);
                }
            }
            
            for (Field field : fields) {
                Object val1 = field.accessMethod.invoke(o1, (Object[]) null);
                Object val2 = field.accessMethod.invoke(o2, (Object[]) null);

                // A field is skipped when o1's value is null or not Comparable. A null val2 goes
                // to compareTo, which usually throws and ends up as 0 below.
                if (val1 instanceof Comparable<?>) {
                    ret = ((Comparable<Object>) val1).compareTo(val2);
                    if (ret != 0) {
                        // DESC negates only a nonzero result, so ties stay 0.
                        if (field.order == Order.DESC) {
                            ret = -ret;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or comparison failure makes the pair compare as equal instead of
            // propagating.
            e.printStackTrace();
            return 0;
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (Field field : fields) {
            sb.append(field.getName()).append('-').append(field.getOrder().name().charAt(0)).append(
                    ", ");
        }
        // Drops the trailing ", ". Example: name ASC then age DESC gives "name-A, age-D".
        if (sb.length() > 2) {
            sb.setLength(sb.length() - 2);
        }

        return sb.toString();
    }

}
