/*
 * Evaluates each Restrictions factory in memory. A criterion built from a field name and a value
 * reads that property through the bean's getter, and pass tells whether the Item matches. The
 * cases cover comparisons, null handling, case-insensitive and like forms, in, emptiness, and, or,
 * not, allEq over a map, field-to-field equality, the params layout and an unknown property.
 */
package it.galderex.jwolf.utils.criteria;

import static it.galderex.jwolf.utils.criteria.Restrictions.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.galderex.jwolf.exception.JWException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Each {@link Restrictions} type evaluated in memory through {@link Criterion#pass(Object)}.
 */
public class RestrictionsTest {

    /** Bean the criteria read through its getters. */
    public static class Item {
        private final String name;
        private final Integer age;
        private final String alias;
        private final List<String> tags;

        public Item(String name, Integer age, String alias, List<String> tags) {
            this.name = name;
            this.age = age;
            this.alias = alias;
            this.tags = tags;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }

        public String getAlias() {
            return alias;
        }

        public List<String> getTags() {
            return tags;
        }
    }

    /**
     * bob has every property set; empty has every property null, for the null cases.
     */
    private final Item bob = new Item("Bob", 30, "bob", Arrays.asList("a"));
    private final Item empty = new Item(null, null, null, null);

    @Test
    public void comparisons() {
        // eq and ne compare with equals; ge, gt, le and lt order the Integer values.
        assertTrue(eq("age", 30).pass(bob));
        assertFalse(eq("age", 31).pass(bob));
        assertTrue(ne("age", 31).pass(bob));
        assertTrue(ge("age", 30).pass(bob));
        assertFalse(gt("age", 30).pass(bob));
        assertTrue(le("age", 30).pass(bob));
        assertFalse(lt("age", 30).pass(bob));
        assertTrue(lt("age", 31).pass(bob));
        assertTrue(between("age", 30, 40).pass(bob));
        // between includes both of its bounds.
        assertTrue(between("age", 20, 30).pass(bob));
        assertFalse(between("age", 31, 40).pass(bob));
    }

    @Test
    public void nullsAreEqualToNullAndNeverOrdered() {
        // Null equals null, but a null property fails every ordering comparison and every like
        // form.
        assertTrue(eq("age", null).pass(empty));
        assertFalse(eq("age", 30).pass(empty));
        assertTrue(ne("age", 30).pass(empty));
        assertTrue(ieq("name", null).pass(empty));
        assertFalse(ge("age", 0).pass(empty));
        // A null bound is never satisfied either, for lt and between alike.
        assertFalse(lt("age", null).pass(bob));
        assertFalse(between("age", 0, null).pass(bob));
        assertFalse(begins("name", "B").pass(empty));
        assertFalse(icontains("name", "b").pass(empty));
        // A null list matches nothing, while a null among the in values matches a null property.
        assertFalse(in("age", (List<?>) null).pass(bob));
        assertTrue(in("age", 1, null).pass(empty));
    }

    @Test
    public void stringForms() {
        // The i-prefixed forms ignore case; eq, begins, ends and contains do not.
        assertTrue(ieq("name", "BOB").pass(bob));
        assertFalse(eq("name", "BOB").pass(bob));
        assertTrue(ineq("name", "alice").pass(bob));
        assertFalse(ineq("name", "bOB").pass(bob));
        // non-strings compare with equals
        assertTrue(ieq("age", 30).pass(bob));
        assertTrue(begins("name", "Bo").pass(bob));
        assertFalse(begins("name", "bo").pass(bob));
        assertTrue(ibegins("name", "bO").pass(bob));
        assertTrue(ends("name", "ob").pass(bob));
        assertFalse(ends("name", "OB").pass(bob));
        assertTrue(iends("name", "OB").pass(bob));
        assertTrue(contains("name", "o").pass(bob));
        assertFalse(contains("name", "O").pass(bob));
        assertTrue(icontains("name", "O").pass(bob));
        // like-forms read the string form of non-string values
        assertTrue(begins("age", 3).pass(bob));
    }

    @Test
    public void inOverCollectionAndArray() {
        // An empty collection matches nothing, and in on strings is case-sensitive, so bob does
        // not match Bob.
        assertTrue(in("age", Arrays.asList(10, 30)).pass(bob));
        assertFalse(in("age", Collections.emptyList()).pass(bob));
        assertTrue(in("name", "Al", "Bob").pass(bob));
        assertFalse(in("name", "bob").pass(bob));
        // array values are printed by content, primitive ones too
        assertEquals("eq(age, [10, 30])", eq("age", new int[] { 10, 30 }).toString());
    }

    @Test
    public void nullAndEmpty() {
        // blank has an empty name and empty tags: not null, yet empty; isEmpty also treats a null
        // collection as empty.
        Item blank = new Item("", 1, null, Collections.<String> emptyList());
        assertTrue(isNull("name").pass(empty));
        assertFalse(isNull("name").pass(blank));
        assertTrue(isNotNull("name").pass(blank));
        assertTrue(isEmpty("name").pass(blank));
        assertTrue(isEmpty("tags").pass(blank));
        assertTrue(isEmpty("tags").pass(empty));
        assertFalse(isEmpty("tags").pass(bob));
        assertTrue(isNotEmpty("name").pass(bob));
        assertFalse(isNotEmpty("name").pass(empty));
        // a value that is no container is empty only when null
        assertFalse(isEmpty("age").pass(blank));
    }

    @Test
    public void logicalCombinations() {
        assertTrue(and(eq("name", "Bob"), gt("age", 20)).pass(bob));
        assertFalse(and(eq("name", "Bob"), gt("age", 40)).pass(bob));
        assertTrue(or(eq("name", "Al"), gt("age", 20)).pass(bob));
        assertFalse(or(eq("name", "Al"), gt("age", 40)).pass(bob));
        assertTrue(not(eq("name", "Al")).pass(bob));
        // An empty and passes and an empty or fails, the identities of conjunction and
        // disjunction.
        assertTrue(and().pass(bob));
        assertFalse(or().pass(bob));
        // The or passes through its second branch, since age 30 is not null and is at most 30.
        assertTrue(or(isNull("name"), and(not(isNull("age")), le("age", 30))).pass(bob));
    }

    @Test
    public void allEqCopiesItsMap() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "Bob");
        values.put("age", 30);
        // allEq copies the map when it is built: putting age 31 afterwards leaves crit passing,
        // while a new allEq over the changed map fails.
        Criterion crit = allEq(values);
        assertTrue(crit.pass(bob));
        assertTrue(allEq(Collections.<String, Object> emptyMap()).pass(bob));
        values.put("age", 31);
        assertTrue(crit.pass(bob));
        assertFalse(allEq(values).pass(bob));
    }

    @Test
    public void fieldToField() {
        Item same = new Item("x", 1, "x", null);
        assertTrue(eqField("name", "alias").pass(same));
        assertFalse(neField("name", "alias").pass(same));
        assertFalse(eqField("name", "alias").pass(bob));
        assertTrue(neField("name", "alias").pass(bob));
        // Two null fields count as equal.
        assertTrue(eqField("name", "alias").pass(empty));
    }

    @Test
    public void paramsLayout() {
        // getParams holds the field and then the values; allEq puts its map at index 0.
        assertEquals(Arrays.asList("age", 20, 30), Arrays.asList(between("age", 20, 30).getParams()));
        assertEquals(Collections.singletonMap("age", 1), allEq(Collections.singletonMap("age", 1)).getParams()[0]);
    }

    @Test(expected = JWException.class)
    public void unknownFieldFails() {
        // A field with no getter on the bean throws JWException when pass reads it.
        eq("missing", 1).pass(bob);
    }
}
