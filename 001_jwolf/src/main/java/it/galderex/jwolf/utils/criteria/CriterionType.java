package it.galderex.jwolf.utils.criteria;

/**
 * List of CriterionType
 * 
 */
public enum CriterionType {
    /**
     * Match all fields compared with the relative values
     */
    allEq,
    /**
     * Match all the referred criteria
     */
    and,
    /**
     * Verify if the compared value is compresed between the low and the high values
     */
    between,
    /**
     * Verify if the value is equal to the referred value if the referred field has same
     */
    eq,
    /**
     * Verify if the value is equal to the referred value ignoring case if the compared value is string
     */
    ieq,
    /**
     * Verify if the value is NOT equal to the referred value ignoring case if the compared value is string
     */
    ineq,
    /**
     * Verify if the value is great or equal to the referred value if the referred field has same
     */
    ge,
    /**
     * Verify if the value is great than the referred value if the referred field has same
     */
    gt,
    /**
     * Verify if the value is in a value of a list of values if the referred field has same
     */
    in,
    /**
     * Verify if the value is contained in a empty value
     */
    isEmpty,
    /**
     * Verify if the value is contained in a not empty value
     */
    isNotEmpty,
    /**
     * Verify if the value is a not null value
     */
    isNotNull,
    /**
     * Verify if the value is a null value
     */
    isNull,
    /**
     * Verify if the value is lower or equal to the referred value if the referred field has same
     */
    le,
    /**
     * Verify if the value is lower to the referred value if the referred field has same
     */
    lt,
    /**
     * Verify if the value is not equal to the referred value if the referred field has same
     */
    ne,
    /**
     * Match none the referred criteria
     */
    not,
    /**
     * At least one criteria match
     */
    or,
    /**
     * Verify if the value is start with the referred value if the referred field has same
     */
    begins,
    /**
     * Verify if the value is start with the referred value ignoring case if the referred field is same
     */
    ibegins,
    /**
     * Verify if the value is end with the referred value if the referred field has same
     */
    ends,
    /**
     * Verify if the value is end with the referred value ignoring case if the referred field has same
     */
    iends,
    /**
     * Verify if the value contains the referred value
     */
    contains,
    /**
     * Verify if the value contains the referred value ignoring case if the referred field has same
     */
    icontains,
    /**
     * Verify if two fields are equal
     */
    eqField,
    /**
     * Verify if two fields are not equal if the referred field has same
     */
    neField

}
