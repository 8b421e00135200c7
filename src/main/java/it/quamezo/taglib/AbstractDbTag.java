/*
 * Base for JSP body tags that need database settings, formatting and request context. getApFull
 * lazily gets an ApplParmFull. It first looks for the page attribute "_PARM_", and otherwise
 * builds an ApplParm from servlet context init parameters, each with its own default. Most
 * protected helpers (resources, number and date formats, parameters, DOCBASE, language) go through
 * it. The result is cached in a field of the tag instance, so pageContext must already be set.
 * getLang resolves the language from the session, then the logged-in user, then web.xml, and
 * caches the answer back into the session.
 */
package it.quamezo.taglib;

import it.quamezo.common.Parm;
import it.quamezo.common.Users;
import it.quamezo.db.ApplParm;
import it.quamezo.db.ApplParmFull;
import it.quamezo.util.SimpleDateFormat;

import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Classe Astratta dalla quale derivano le classi che richiedono un accesso al
 * database o una gestione delle dataFormat. Gli oggetti figli di questa classe
 * avranno a disposizione tutti i metodi atti al recupero di classi quali l'ApFull.
 */
public abstract class AbstractDbTag extends BodyTagSupport 
{
   private static final long serialVersionUID = -316108406559810529L;
   
   /**
    * Set by getApFull once non-null; nothing in this class resets it, so later calls on the same
    * instance reuse it.
    */
   private ApplParmFull apFull;

   // Valore di default per il parametro first
   public static final String FIRST = "First";
   public static final String ODD = "Odd";
   /**
    * Default page attribute and scripting variable name for the current row, used by BookmarkTag
    * and BookmarkTagExtraInfo when no rowbeanname attribute is given.
    */
   public static final String ROWBEAN = "rowBean";
   
   /**
    * Fallback class name that CartTagExtraInfo declares for rowBeanItem when the rowbeanitemclass
    * attribute is absent.
    */
   public static final String COM_QUAMEZO_DB_DB_ADAPTER = "it.quamezo.db.DBAdapter";
   public static final String BOOLEAN = "Boolean";
   /**
    * Tag attribute name read from TagData by BookmarkTagExtraInfo to name the row variable.
    */
   public static final String ROWBEANNAME = "rowbeanname";
   public static final String ROWBEANCLASS = "rowbeanclass";

   // Questa è la call che assegna un istanza già esistente di apFull
   public synchronized ApplParmFull getApFull() 
   {
      // ricavo l'insieme dei parametri per la connessione: ApplParm
      // cioè dal pageContext attribute _PARM_
      if (apFull == null)
      {
         // PageContext.getAttribute(String) searches page scope only, so an ApplParmFull stored
         // under "_PARM_" in request or session scope is not found here.
         apFull = (ApplParmFull)pageContext.getAttribute("_PARM_");  // questa è la call che imposta apFull
      }

      if (apFull == null)
      {
         if (apFull == null)
         {
            // Built only when "_PARM_" is absent, and not stored back into the page, so each tag
            // instance without "_PARM_" builds its own. getDbDriver has no default: a missing
            // "dbDriver" init parameter makes Integer.parseInt(null) throw NumberFormatException
            // out of this method. A non-numeric pool setting does the same.
            ApplParm ap = new ApplParm(this.getDbDriver(), this.getDbName(),
                                       this.getCatalog(), this.getUserDb(), this.getPassword(),
                                       this.getInitialCons(), this.getMaxCons(), this.getTimeout());
            // The extra settings go onto ApplParm before it is wrapped, so ApplParmFull sees them
            // from construction.
            ap.setPropertyFileName(this.getDbPropertyFile());
            ap.setReuseCons(this.getReuseCons());
            ap.setMaxConnectionHits(this.getMaxConnectionHits());
            ap.setConnectionLifeTime(this.getConnectionLifeTime());
            // genero un istanza di apFull passando l'insieme dei vari parametri
            apFull = new ApplParmFull(ap);
         }
      }
      // Either a non-null value or an exception: the construction path cannot yield null.
      return apFull;
   }

   /**
    * The "contextPath" init parameter wins. Otherwise the last character of DOCBASE is dropped
    * before searching for a backslash or slash, so a trailing one is skipped; "C:\apps\f3\" gives "\f3\".
    */
   protected String getContextPath() 
   {
      //contextPath=/f3
      String contextPath = "";
      // The contextPath init parameter is returned as is, even when it is empty.
      if (this.pageContext.getServletContext().getInitParameter("contextPath") != null)
      {
         contextPath = this.pageContext.getServletContext().getInitParameter("contextPath");
         return contextPath;
      }
      else
      {
         // Another trace: DOCBASE "/srv/f3" gives temp "/srv/f", last slash at index 4, result
         // "/f3". An empty DOCBASE makes substring(0, -1) throw. A DOCBASE such as "f3/" gives i =
         // -1, and substring(-1) throws StringIndexOutOfBoundsException.
         String temp = this.getDocBase().substring(0, this.getDocBase().length() - 1);
         int i = Math.max(temp.lastIndexOf('\\'), temp.lastIndexOf('/'));
         contextPath = this.getDocBase().substring(i, this.getDocBase().length());
      }
      return contextPath;
   }

   /**
    * Lowercased LANG from getWebappResource (web.xml first, then the ApplParmFull resource), or
    * "it" when both give an empty string; "EN" yields "en". Unlike getLang, it never looks at the
    * session or the user.
    */
   protected String getDafaultLang() 
   {
      if (this.getWebappResource("LANG").toLowerCase().equals(""))
      {
         return "it";
      }
      else
      {
         return this.getWebappResource("LANG").toLowerCase();
      }
   }

   /**
    * The dbPropertyFile init parameter, else ApplParm.PROP_DB_PROPERTY_DEFAULT_FILE; getApFull
    * passes it to ApplParm.
    */
   private String getDbPropertyFile() {
      String dbPropertyFile = "";
      if (this.pageContext.getServletContext().getInitParameter("dbPropertyFile") != null)
      {
         dbPropertyFile = this.pageContext.getServletContext().getInitParameter("dbPropertyFile");
         return dbPropertyFile;
      }
      else
      {
         dbPropertyFile = ApplParm.PROP_DB_PROPERTY_DEFAULT_FILE;
      }
      return dbPropertyFile;
   }

   protected String getDocBase() 
   {
      return this.getApFull().getResource("DOCBASE");
   }

   /**
    * Starting pool size from the initialCons init parameter, default 5; a non-numeric value throws
    * NumberFormatException.
    */
   private int getInitialCons() 
   {
      //initialCons=2
      if (this.pageContext.getServletContext().getInitParameter("initialCons") != null)
      {
         return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("initialCons"));
      }
      else
      {
         // default
         return 5;
      }
   }

   /**
    * Looks up, in order: the session attribute "lang" (the lowercased "LANG" key), the logged-in
    * user's non-empty lang, then the LANG init parameter. The two fallbacks store their value
    * under "lang", so later calls return at the first check. Values are not lowercased here. When
    * nothing is found it returns "" without storing it, so the whole search repeats on each call.
    */
   protected String getLang() 
   {
      if (this.pageContext.getSession().getAttribute("LANG".toLowerCase()) != null)
      {
         return (String) this.pageContext.getSession().getAttribute("LANG".toLowerCase());
      }
      else
      {
         // se l'utente è loggato ed ha un lang diverso dal default si usa
         // il suo lang
         // se invece e' un utente che scorre l'applicativo senza essere loggato 
         // si usa il valore che si trova nel web.xml
         if (this.getLoginUser() != null && !this.getLoginUser().getLang().equals(""))
         {
            this.pageContext.getSession().setAttribute("LANG".toLowerCase(), getLoginUser().getLang());
            return getLoginUser().getLang();
         }
         else
         {
            if (this.pageContext.getServletContext().getInitParameter("LANG") != null)
            {
               this.pageContext.getSession().setAttribute("LANG".toLowerCase(),
                        this.pageContext.getServletContext().getInitParameter("LANG"));
               return this.pageContext.getServletContext().getInitParameter("LANG");
            }
            else
            {
               return "";
            }
         }
      }
   }

   /**
    * getSession(true) creates a session when none exists, so calling this starts one. It returns
    * the Users stored under "utenteLogon", or null.
    */
   protected Users getLoginUser() 
   {
      // questo serve per capire se siamo loggati oppure no
      HttpSession session = this.getReq().getSession(true);
      if (session.getAttribute("utenteLogon") != null)
      {
         Users loginUser = (Users) session.getAttribute("utenteLogon");
         return loginUser;
      }
      else
      {
         return (Users) null;
      }
   }

   /**
    * Maximum pool size from maxCons, default 20; a non-numeric value throws NumberFormatException.
    */
   private int getMaxCons() 
   {
      // maxCons=20
      if (this.pageContext.getServletContext().getInitParameter("maxCons") != null)
      {
         return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("maxCons"));
      }
      else
      {
         // default
         return 20;
      }
   }

   /**
    * The request parameter "pageNumber" wins when non-empty. Next comes the request attribute,
    * which is cast to String, so another type throws ClassCastException. Otherwise the value is
    * "1". Unparsable text and 0 both give 1: "abc" -> 1, "0" -> 1, "7" -> 7. Negative numbers pass
    * through, "-2" -> -2.
    */
   protected final int getPageNumber(HttpServletRequest req) 
   {
      String temp = "";
      if (req.getParameter("pageNumber") != null && !req.getParameter("pageNumber").equals(""))
      {
         temp = req.getParameter("pageNumber");
      }
      else
      {
         if (req.getAttribute("pageNumber") != null)
         {
            temp = (String) req.getAttribute("pageNumber");
         }
         else
         {
            temp = "1";
         }
      }
      int pn = 0;
      try
      {
    	  pn = Integer.parseInt(temp);
      }
      catch (Exception e) 
      {
    	  pn = 1;
      }
      return pn==0? 1 : pn;
   }

   /**
    * Rows per page from pageRow, default 20; a non-numeric value throws NumberFormatException from
    * the Integer constructor.
    */
   protected int getPageRow() 
   {
      // pageRow=20
      if (this.pageContext.getServletContext().getInitParameter("pageRow") != null)
      {
         return new Integer(this.pageContext.getServletContext().getInitParameter("pageRow")).intValue();
      }
      else
      {
         return 20;
      }
   }

   protected HttpServletRequest getReq() 
   {
	   /* ATTENZIONE
	    * puo' essere una jsp o una servlet, nella pratica e' l'oggetto che
	    * riceve la chiamata
	    */
      return (HttpServletRequest) this.pageContext.getRequest();
   }

   protected HttpServletResponse getRes() 
   {
      return (HttpServletResponse) this.pageContext.getResponse();
   }

   /**
    * True only when the secureServlet init parameter equals "true" exactly; "TRUE" or an absent
    * parameter gives false.
    */
   protected boolean isSecureServlet(HttpServletRequest req) 
   {
      // secureServlet=true/false
      if (this.pageContext.getServletContext().getInitParameter("secureServlet") != null)
      {
         if (this.pageContext.getServletContext().getInitParameter("secureServlet").equals("true"))
            return true;
         else
            return false;
      }
      else
      {
         return false;
      }
   }

   /**
    * Builds a fresh Users bound to the ApplParmFull on every call, unlike getLoginUser, which
    * returns the session's logged-in user.
    */
   protected Users getUtente() 
   {
      return new Users(getApFull());
   }

   /**
    * The init parameter wins even when empty; otherwise the ApplParmFull resource of that name is
    * returned, or "" when that resource is empty.
    */
   protected String getWebappResource(String resourceName) 
   {
      if (this.pageContext.getServletContext().getInitParameter(resourceName) != null)
      {
         return this.pageContext.getServletContext().getInitParameter(resourceName);
      }
      else
      {
         if (!this.getApFull().getResource(resourceName).equals(""))
         {
            return this.getApFull().getResource(resourceName);
         }
         else
         {
            return "";
         }
      }
   }

   /**
    * connectionLifeTime init parameter, 0 when absent; non-numeric text throws
    * NumberFormatException.
    */
   private int getConnectionLifeTime() 
   {
      //connectionLifeTime=60
      if (this.pageContext.getServletContext().getInitParameter("connectionLifeTime") != null)
      {
         return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("connectionLifeTime"));
      }
      else
      {
         // default
         return 0;
      }
   }

   /**
    * maxConnectionHits init parameter, 0 when absent; non-numeric text throws
    * NumberFormatException.
    */
   private int getMaxConnectionHits() 
   {
      //maxConnectionHits=3
      if (this.pageContext.getServletContext().getInitParameter("maxConnectionHits") != null)
      {
         return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("maxConnectionHits"));
      }
      else
      {
         // default
         return 0;
      }
   }

   /**
    * The formats come from the cached ApplParmFull, so they follow whatever it was built or stored
    * with.
    */
   protected NumberFormat getNf() 
   {
      return this.getApFull().getNf();
   }

   protected SimpleDateFormat getDataFormat() 
   {
      return this.getApFull().getDataFormat();
   }

   protected Parm getParm(String theKey) 
   {
      if (this.getApFull() != null)
      {
         return this.getApFull().getParm(theKey);
      }
      else
      {
         Parm parm = new Parm();
         return parm;
      }
   }

   private Object getApKey(HttpServletRequest req) 
   {
      return new ApplParm(this.getDbDriver(), this.getDbName(), this.getUserDb(), this.getPassword())
               .getApCode();
   }

   /**
    * No default: a missing dbDriver parameter makes parseInt(null) throw NumberFormatException.
    */
   private int getDbDriver() 
   {
      // dbDriver=1
      return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("dbDriver"));
   }

   /**
    * The database init parameter, or null when absent, passed to ApplParm unchanged.
    */
   protected String getDbName() 
   {
      return this.pageContext.getServletContext().getInitParameter("database");
   }

   /**
    * The password init parameter, or "" when absent.
    */
   private String getPassword() 
   {
      // password=
      String password = "";
      if (this.pageContext.getServletContext().getInitParameter("password") != null)
      {
         password = this.pageContext.getServletContext().getInitParameter("password");
         return password;
      }
      else
      {
         password = "";
      }
      return password;
   }

   /**
    * Boolean.valueOf is true only for "true" in any letter case: "TRUE" gives true, "yes" gives
    * false. An absent parameter defaults to true.
    */
   private boolean getReuseCons() 
   {
      //reuseCons=true
      boolean reuseCons;
      if (this.pageContext.getServletContext().getInitParameter("reuseCons") != null)
      {
         reuseCons = Boolean.valueOf(this.pageContext.getServletContext().getInitParameter("reuseCons")).booleanValue();
      }
      else
      {
         //default
         reuseCons = true;
      }
      return reuseCons;
   }

   /**
    * Timeout from the timeout init parameter, default 300; non-numeric text throws
    * NumberFormatException.
    */
   private int getTimeout() 
   {
      if (this.pageContext.getServletContext().getInitParameter("timeout") != null)
      {
         return Integer.parseInt(this.pageContext.getServletContext().getInitParameter("timeout"));
      }
      else
      {
         // default
         return 300;
      }
   }

   /**
    * The user init parameter, or "" when absent.
    */
   private String getUserDb() 
   {
      String user = "";
      if (this.pageContext.getServletContext().getInitParameter("user") != null)
      {
         user = this.pageContext.getServletContext().getInitParameter("user");
         return user;
      }
      else
      {
         user = "";
      }
      return user;
   }

   @Override
   public int doEndTag() throws JspException 
   {
      return super.doEndTag();
   }

   protected NumberFormat getNf0() 
   {
      return this.getApFull().getNf0();
   }

   protected NumberFormat getNf1() 
   {
      return this.getApFull().getNf1();
   }

   /**
    * Absent or empty gives null rather than "", so ApplParm receives null for the catalog.
    */
   private String getCatalog() 
   {
      // n.d.
      // catalog=mysql
      String temp = this.pageContext.getServletContext().getInitParameter("catalog");
      if (temp == null || temp.isEmpty())
      {
         temp = null;
      }
      return temp;
   }

   /**
    * Servlet path minus one leading slash: "/admin/list.jsp" -> "admin/list.jsp".
    */
   protected String getJspPageName()
   {
	   String servletPath = this.getReq().getServletPath();
	   if (servletPath.startsWith("/"))
	      servletPath = servletPath.substring(1);

	   return servletPath;
   }

}
