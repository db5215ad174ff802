/*
 * Groups conditions, kept in insertion order, into one goal. allSatisfied stops at the first
 * failing condition and is true for an empty set. getName returns the key of the first condition
 * added, or an empty string.
 */
package com.evranex.condition;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public final class ConditionSet {
    Collection<Condition> conditions = new Vector<Condition>();

    public final void add(Condition condition) {
        this.conditions.add(condition);
    }

    public final boolean allSatisfied() {
        Iterator<Condition> i = this.conditions.iterator();
        while (i.hasNext()) {
            if (!i.next().isSatisfied()) {
                return false;
            }
        }
        return true;
    }

    public final String getName() {
        return this.conditions.isEmpty() ? "" : this.conditions.iterator().next().key;
    }
}
