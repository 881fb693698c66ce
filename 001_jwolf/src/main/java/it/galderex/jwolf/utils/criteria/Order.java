package it.galderex.jwolf.utils.criteria;

/**
 * List of possible sort orders
 * 
 */
public enum Order {
    /**
     * orders the list in ascending order
     */
    ASC,
    /**
     * orders the list in descending order
     */
    DESC
}
