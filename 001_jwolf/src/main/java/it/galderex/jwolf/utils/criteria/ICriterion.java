package it.galderex.jwolf.utils.criteria;

/**
 * Contract for class that help to choose a value to qualify it. Typically this
 * interface is for Criteria and is used for filtering
 * 
 * @param <T>
 *            value to qualify
 */
public interface ICriterion<T> {

    /**
     * qualify the value
     * 
     * @param value for qualifing
     * @return true if the value pass the compare
     */
    public boolean pass(T value);
}
