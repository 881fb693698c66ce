/*
 * Tests CriteriaUtils over trees built with Restrictions. findCriterion and findCriterions walk
 * nested and, or and not nodes for the criteria on a field. getCriterionValue reads the value of
 * the first match, with an optional default. replaceCriterion rewrites a found node in place, so
 * the enclosing tree changes too. Sorting is checked as a Comparator over bean properties, with
 * several fields, per-field order and null handling.
 */
package it.galderex.jwolf.utils.criteria;

import static it.galderex.jwolf.utils.criteria.Restrictions.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * {@link CriteriaUtils} look-ups and rewrites, and {@link Sorting} as a comparator.
 */
public class CriteriaUtilsTest {

    /** Bean read by the criteria and the sorting. */
    public static class Person {
        private final String name;
        private final Integer age;

        public Person(String name, Integer age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public Integer getAge() {
            return age;
        }

        @Override
        public String toString() {
            return name + "/" + age;
        }
    }

    @Test
    public void findCriterionDepthFirstFirstMatch() {
        Criterion d = eq("d", 4);
        Criterion a = eq("a", 1);
        // d sits inside not, inside or, inside and, so a match is found at any depth; the
        // top-level a is found before the ge on a nested in and.
        List<Criterion> list = Arrays.asList(a, and(ge("a", 0), or(gt("c", 3), not(d))));
        assertSame(a, CriteriaUtils.findCriterion(list, "a"));
        assertSame(d, CriteriaUtils.findCriterion(list, "d"));
        assertNull(CriteriaUtils.findCriterion(list, "x"));
        assertNull(CriteriaUtils.findCriterion((List<Criterion>) null, "a"));
        // A null list or an empty and yields null rather than throwing.
        assertNull(CriteriaUtils.findCriterion(and(), "a"));
    }

    @Test
    public void findCriterionsCollectsAllInOrder() {
        Criterion a1 = eq("a", 1);
        Criterion a2 = ge("a", 0);
        Criterion a3 = le("a", 9);
        List<Criterion> list = Arrays.asList(a1, or(a2, eq("b", 2)), not(a3));
        // Matches are gathered in traversal order, including those under or and not.
        assertEquals(Arrays.asList(a1, a2, a3), CriteriaUtils.findCriterions(list, "a"));
        assertTrue(CriteriaUtils.findCriterions(list, "x").isEmpty());
        assertTrue(CriteriaUtils.findCriterions((List<Criterion>) null, "a").isEmpty());
    }

    @Test
    public void criterionValue() {
        List<Criterion> list = Arrays.asList(isNull("n"), and(eq("age", 30), or(eq("name", "Bob"), eq("age", 99))));
        // The first age criterion, eq 30, wins over the later eq 99 under or.
        assertEquals(Integer.valueOf(30), CriteriaUtils.getCriterionValue(list, "age"));
        assertEquals("Bob", CriteriaUtils.getCriterionValue(list, "name", "none"));
        assertEquals("none", CriteriaUtils.getCriterionValue(list, "missing", "none"));
        // only (field, value) criteria yield a value
        assertEquals("none", CriteriaUtils.getCriterionValue(list, "n", "none"));
        // between holds two values and yields null, an eq with a null value gives the default, and
        // a not over in returns the in list.
        assertNull(CriteriaUtils.getCriterionValue(between("age", 1, 2), "age"));
        assertEquals("dflt", CriteriaUtils.getCriterionValue(eq("name", null), "name", "dflt"));
        assertEquals(Arrays.asList(1, 2), CriteriaUtils.getCriterionValue(not(in("id", Arrays.asList(1, 2))), "id"));
    }

    @Test
    public void replaceCriterionRewritesInPlace() {
        Person bob = new Person("Bob", 30);
        Criterion crit = and(eq("name", "Bob"), eq("age", 31));
        assertFalse(crit.pass(bob));
        Criterion age = CriteriaUtils.findCriterion(crit, "age");
        // Replacement mutates the found criterion itself: the same object is still found
        // afterwards, now of type between, and the whole and passes for age 30.
        CriteriaUtils.replaceCriterion(age, between("age", 20, 40));
        assertTrue(crit.pass(bob));
        assertSame(age, CriteriaUtils.findCriterion(crit, "age"));
        assertEquals(CriterionType.between, age.getType());
        // Since between carries no single value, reading the value after the replacement gives
        // null.
        assertNull(CriteriaUtils.getCriterionValue(crit, "age"));
    }

    @Test
    public void sortingMultiFieldAscDesc() {
        Person ann30 = new Person("Ann", 30);
        Person bob30 = new Person("Bob", 30);
        Person cid20 = new Person("Cid", 20);
        List<Person> list = new ArrayList<Person>(Arrays.asList(ann30, cid20, bob30));
        Sorting<Person> byAgeDescName = new Sorting<Person>();
        byAgeDescName.addField("age", Order.DESC);
        byAgeDescName.addField("name", Order.ASC);
        // Age descending, then name ascending: both 30s come first with Ann before Bob, then Cid.
        Collections.sort(list, byAgeDescName);
        assertEquals(Arrays.asList(ann30, bob30, cid20), list);

        Sorting<Person> byAgeNameDesc = new Sorting<Person>();
        byAgeNameDesc.addField("age", Order.ASC);
        byAgeNameDesc.addField("name", Order.DESC);
        Collections.sort(list, byAgeNameDesc);
        assertEquals(Arrays.asList(cid20, bob30, ann30), list);
        // Equal field values compare as 0, even for distinct objects.
        assertEquals(0, byAgeNameDesc.compare(ann30, new Person("Ann", 30)));
    }

    @Test
    public void sortingNulls() {
        Sorting<Person> byName = new Sorting<Person>();
        byName.addField("name", Order.DESC);
        byName.addField("age", Order.ASC);
        Person bob = new Person("Bob", 30);
        // a null element sorts first whatever the order
        assertTrue(byName.compare(null, bob) < 0);
        assertTrue(byName.compare(bob, null) > 0);
        assertEquals(0, byName.compare(null, null));
        // a null value on the left skips the field: the next field decides
        assertTrue(byName.compare(new Person(null, 20), bob) < 0);
        assertTrue(byName.compare(new Person(null, 40), bob) > 0);
    }
}
