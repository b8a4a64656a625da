/*
 * Resolves the change id for a payload. A ChangeId annotation with a non-empty value on the
 * payload's class wins. Otherwise a ChangeIdGenerator payload supplies its own id. Failing both,
 * the fully qualified class name is used.
 */
package li.rudin.rt.core.util;

import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.changeid.ChangeIdGenerator;

public class ChangeIdExtractor {

    public static String extractChangeId(Object o) {
        // Rejected up front because the class of a null payload cannot be read.
        if (o == null) throw new IllegalArgumentException("null payload");
        String id = o.getClass().getName();
        ChangeId changeId = o.getClass().getAnnotation(ChangeId.class);
        if (changeId != null && !changeId.value().equals("")) {
            id = changeId.value();
        } else if (o instanceof ChangeIdGenerator) {
            id = ((ChangeIdGenerator) o).generateChangeId();
        }
        return id;
    }

}
