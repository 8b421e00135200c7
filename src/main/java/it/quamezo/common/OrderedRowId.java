package it.quamezo.common;

import java.io.Serializable;

/**
 * The id of a row in a search result with the ids of the rows before and after it (0 when
 * there is none). AblServletSvlt keeps a map of them on the session.
 */
public class OrderedRowId implements Serializable {

    private long id;
    private long prevId;
    private long nextId;

    public OrderedRowId() {
    }

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        this.id = newId;
    }

    public void setPrevId(long newPrevId) {
        this.prevId = newPrevId;
    }

    public void setNextId(long newNextId) {
        this.nextId = newNextId;
    }

}
