// Stand-in for the name/value list type of netbird2 (parameters and headers), not served by any registry.
package cc.colorcat.netbird2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordered name/value pairs; a name may occur more than once. Read-only outside this package.
 */
public final class Pairs {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    Pairs() {
    }

    Pairs(Pairs other) {
        names.addAll(other.names);
        values.addAll(other.values);
    }

    public List<String> names() {
        return Collections.unmodifiableList(names);
    }

    public List<String> values() {
        return Collections.unmodifiableList(values);
    }

    /**
     * A null name or value is dropped, so nothing is sent for it.
     */
    void add(String name, String value) {
        if (name != null && value != null) {
            names.add(name);
            values.add(value);
        }
    }

    boolean contains(String name) {
        return names.contains(name);
    }

    boolean containsIgnoreCase(String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    int size() {
        return names.size();
    }
}
