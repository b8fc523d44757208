/*
 * ProductToken keeps identity equality, so two tokens with equal name and version can both sit in
 * this set.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Extra user-agent products; the set is guarded by its own monitor.
 */
public final class ProductRegistry {
    public final Set<ProductToken> products = new HashSet<>();
}
