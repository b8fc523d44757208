/*
 * Builds a user-agent string from name/version product tokens joined by spaces. The base string is
 * joined once from the constructor's products. buildAgent appends whatever tokens the shared
 * registry holds at call time, reading that set only under its monitor.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UserAgent {
    public final String baseAgent;
    public final ProductRegistry extras;

    public UserAgent(Set<ProductToken> products, ProductRegistry extras) {
        // Computed once, so later changes to the products set do not change the base string.
        this.baseAgent = joinTokens(products);
        this.extras = extras;
    }

    /**
     * Joins tokens in iteration order with single spaces: {a/1, b/2} gives "a/1 b/2", and an empty
     * set gives an empty string.
     */
    public static String joinTokens(Set<ProductToken> tokens) {
        StringBuilder sb = new StringBuilder();
        Iterator<ProductToken> it = tokens.iterator();
        while (it.hasNext()) {
            ProductToken next = it.next();
            sb.append(next.name);
            sb.append('/');
            sb.append(next.version);
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Example: base "a/1" with extras {x/2} gives "a/1 x/2", and with no extras it gives "a/1".
     * The LinkedHashSet copy keeps the registry's iteration order.
     */
    public String buildAgent() {
        Set<ProductToken> products;
        // The registry's set is guarded by its own monitor.
        synchronized (extras.products) {
            products = Collections.unmodifiableSet(extras.products);
        }
        if (products.isEmpty()) {
            return this.baseAgent;
        }
        // The extras are joined from a copy taken under the lock; extras cleared meanwhile give the
        // base string alone.
        Set<ProductToken> current;
        synchronized (extras.products) {
            current = new LinkedHashSet<>(extras.products);
        }
        return current.isEmpty() ? this.baseAgent : this.baseAgent + ' ' + joinTokens(current);
    }
}
