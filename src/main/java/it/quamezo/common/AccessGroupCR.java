package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria for AccessGroup. AccessGroup.findByCR reads only the search text.
 */
public class AccessGroupCR extends CRAdapter {

    public AccessGroupCR(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }

    public AccessGroupCR() {
    }

}
