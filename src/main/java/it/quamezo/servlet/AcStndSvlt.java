/*
 * Abstract servlet base that turns each request into a call on one of its overridable handler
 * hooks. processRequest sends multipart/form-data uploads to manageMultipartRequest without
 * reading a command. For any other request it lowercases the command from getCmd, compares it with
 * the CMD_ constants and falls back to otherCommands. Most default hooks forward to chiamaJsp or
 * accessiSql, which subclasses must implement along with mostraDettaglio and search. Exceptions
 * thrown by a hook are passed to handleDebug rather than propagated.
 */
package it.quamezo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Questa servlet implementa i comandi standard di un'azione
 */
public abstract class AcStndSvlt extends AcServlet
{
    /**
     * Command names are compared against the lowercased command, so each must stay lowercase to
     * ever match.
     */
    protected static final String CMD_REFRESH        = "refresh";
    protected static final String CMD_NI             = "ni";
    protected static final String CMD_PRESAVE        = "presave";
    protected static final String CMD_ASQ            = "asq";
    protected static final String CMD_ASQCR          = "asqcr";
    protected static final String CMD_MD             = "md";
    protected static final String CMD_GR             = "gr";
    protected static final String CMD_SEARCH         = "search";
    protected static final String CMD_PRINT          = "print";
    protected static final String CMD_MAIL           = "mail";
    protected static final String CMD_FETCH          = "fetch";

	protected static final String ACT_SAVE      	    = "Save";
	protected static final String ACT_DEL     			= "del";
	protected static final String ACT_GESTIONE_RIGA     = "gestioneRiga";
	protected static final String ACT_REFRESH		    = "refresh";
	protected static final String ACT_SEARCH_WINDOW     = "sw";


    protected abstract void accessiSql(HttpServletRequest request, HttpServletResponse response);

    /**
     * By default the asqcr command behaves exactly like asq; override this to give it its own
     * handling.
     */
    protected void accessiSqlCR(HttpServletRequest request, HttpServletResponse response)
    {
        accessiSql(request, response);
    }

    protected abstract void chiamaJsp(HttpServletRequest request, HttpServletResponse response);

    protected void fetch(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    /**
     * Empty by default, so the gr command does nothing in this class unless a subclass overrides
     * it.
     */
    protected void gestioneRighe(HttpServletRequest request, HttpServletResponse response)
    {
    }

    protected void mail(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    /**
     * Every multipart request arrives here whatever its command, because processRequest tests the
     * content type first; the default treats it like asq.
     */
    protected void manageMultipartRequest(HttpServletRequest request, HttpServletResponse response)
    {
        accessiSql(request, response);
    }

    protected abstract void mostraDettaglio(HttpServletRequest request, HttpServletResponse response);

    protected void nuovoInserimento(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    protected void otherCommands(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    protected void preSave(HttpServletRequest request, HttpServletResponse response)
    {
        accessiSql(request, response);
    }

    protected void print(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // A null content type, such as on a plain GET, skips the upload branch and goes to
            // command dispatch.
            if(request.getContentType() != null && request.getContentType().startsWith("multipart/form-data"))
            {
                manageMultipartRequest(request, response);
            }
            else
            {
                // Lowercasing makes matching case-insensitive: "ASQ" and "Asq" both select
                // accessiSql.
                String cmd = getCmd(request).toLowerCase();
                if(cmd.equals(CMD_REFRESH))
                {
                    refresh(request, response);
                }
                else if(cmd.equals(CMD_NI))
                {
                    nuovoInserimento(request, response);
                }
                else if(cmd.equals(CMD_PRESAVE))
                {
                    preSave(request, response);
                }
                else if(cmd.equals(CMD_ASQ))
                {
                    accessiSql(request, response);
                }
                else if(cmd.equals(CMD_ASQCR))
                {
                    accessiSqlCR(request, response);
                }
                else if(cmd.equals(CMD_MD))
                {
                    mostraDettaglio(request, response);
                }
                else if(cmd.equals(CMD_GR))
                {
                    gestioneRighe(request, response);
                }
                else if(cmd.equals(CMD_SEARCH))
                {
                    search(request, response);
                }
                else if(cmd.equals(CMD_PRINT))
                {
                    print(request, response);
                }
                else if(cmd.equals(CMD_MAIL))
                {
                    mail(request, response);
                }
                else if(cmd.equals(CMD_FETCH))
                {
                    fetch(request, response);
                }
                else
                {
                    // Any command not listed above, including an empty one, lands here; subclasses
                    // override otherCommands to add their own commands.
                    otherCommands(request, response);
                }
            }
        }
        catch(Exception Ex)
        {
            // Checked and runtime exceptions from any hook stop here after handleDebug, so
            // processRequest does not rethrow them to its caller.
            handleDebug(Ex);
        }
    }

    protected void refresh(HttpServletRequest request, HttpServletResponse response)
    {
        chiamaJsp(request, response);
    }

    protected abstract void search(HttpServletRequest request, HttpServletResponse response);
}
