package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;

/**
 * Search criteria for Access. Access.findByCR reads the search text and flgTabella.
 */
public class AccessCR extends CRAdapter {

    /**
     * -1 means Access.findByCR applies no filter. 0 selects rows with a null or 0 flag, and a
     * positive value selects that exact value.
     */
    private long flgTabella = -1;

    public AccessCR(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }

    public AccessCR() {
    }

    public long getFlgTabella() {
        return flgTabella;
    }

    public void setFlgTabella(long newFlgTabella) {
        this.flgTabella = newFlgTabella;
    }

}
