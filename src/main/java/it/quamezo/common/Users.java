/*
 * Maps one row of the user table onto this object's fields and adds the user logic built on that
 * row. Finders fill the fields from a query, and save() and prepareSave() fill defaults before the
 * inherited save: insertion date, time and IP, the current IP, a control code, the domain user and
 * a secret key. The logon methods load a row by login, email, super password, domain user or login
 * alone. They then run the same ordered checks (found, not ended, valid, allowed IP, not
 * blacklisted), and each step writes an access log when USE_LOG is 1. Grant levels come from
 * direct user rows and from access-group rows, merged into a table cached per instance. Password
 * expiry and history, recovery and registration mails built from language-specific template files,
 * and the rebuild of the mailing-list files read the application parameters.
 */
package it.quamezo.common;

import it.quamezo.db.AddImgInterface;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.DBAdapterException;
import it.quamezo.db.DriversJdbc;
import it.quamezo.db.ResParm;
import it.quamezo.db.WcString;
import it.quamezo.log.Log;
import it.quamezo.log.LogCR;
import it.quamezo.mail.MailMessage;
import it.quamezo.pre.Presenza;
import it.quamezo.util.AbMessages;
import it.quamezo.util.FileMailingListManager;
import it.quamezo.util.LdapCredential;
import it.quamezo.util.PasswordPolicy;
import it.quamezo.util.RandomString;
import it.quamezo.util.StringTokenizer;
import it.quamezo.util.Vectumerator;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Classe che gestisce l'utente
 */
public class Users extends DBAdapter implements UsersI,AddImgInterface,Serializable {

    private static final long serialVersionUID = -6889158764928498295L;
    
    /**
     * Codes kept in flgSocialIdType; getSocialIdType(long) turns 0 into "Google", 1 into
     * "Facebook" and any other value into "??".
     */
    public static final long SOCIAL_LOGIN_TYPE_GOOGLE = 0;
    public static final long SOCIAL_LOGIN_TYPE_FACEBOOK = 1;
    
    /**
     * Separator between the encrypted passwords kept in oldPwd; salvaNuovaPassword puts it after
     * every entry, so a history of two entries reads "a|b|".
     */
    public static final String OLD_PWD_SEP="|";
    
    /**
     * Character set checkPwdComplessa requires one of; the '-' is escaped there because inside a
     * regex character class it would otherwise form a range.
     */
    public static final String PWD_SPECIAL_CHAR = "@#$%-_!?^";
    
    public static final long CHECK_LOGIN_OK = 5;
    public static final long CHECK_LOGIN_KO = 0;
    public static final long CHECK_LOGIN_CHANGE_PWD = 6;
    public static final String NEW_PASSWORD_CHANGE_DEFAULT_PAGE = "newpassword.jsp";
    
    public static final long ID_USER_PROFILE_UTENTE_STANDARD = 11;
    
    public static final long MAILING_LIST_OK = 0;
    public static final long MAILING_LIST_ERR_EMAIL_DUP_WEB = 1;
    public static final long MAILING_LIST_ERR_EMAIL_DUP_ML = 2;
    public static final long MAILING_LIST_RECORD_ERROR = 9;

    /**
     * Numeric code drawn by prepareSave on insert when USE_CONTROL_CODE_ACCESS is 1; findByCR
     * filters on whether it is empty, and the registration mails switch template and add a
     * confirmation value when it is set.
     */
    private String controlCode;
    private String style;

    private String cognome;
    private Date dataFineVld;
    private Date dataScadenzaPwd;
    private Date dataInizioVld;
    private String eMail;
    private String flgValido;
    private long id_userProfile;
    private long id_users;
    private long flgPresenza;
    private String lang;
    /**
     * Access id to grant level, built once by getHtAccess; null means not built yet, and
     * setHtAccess replaces it.
     */
    private Hashtable<String, Long> htAccess;
    private String login;
    private String nome;
    private String pwd;
    /**
     * Profile loaded on demand by getUserProfile; setId_userProfile sets it back to null so the
     * next call reloads it.
     */
    private UserProfile userProfile;
    /**
     * Single Parm instance reused by getParm(long); every call reloads it by the new key, so a
     * reference kept from an earlier call changes too.
     */
    private Parm parm;
    private String currentIp;
    private String createIp;
    private Date dataInserimento;
    /**
     * Encrypted passwords joined with OLD_PWD_SEP; salvaNuovaPassword appends to it and trims it
     * to PWD_REUSE_TIMES entries.
     */
    private String oldPwd;
    private String pwdCrypt;
    private long id_postazione;
    /**
     * Workstation object cached by getPostazione; setId_postazione clears it so it follows the id.
     */
    private Postazione postazione;
    /**
     * Random 16-character value assigned by save() the first time it is empty.
     */
    private String secretKey;
    
    // additional fields
    private String citta; 
    private String codFisc;
    private String indirizzo;
    private String nominativo;
    private String numeroCivico;
    private String pIva;
    private String provincia;
    private String telefono;
    
    
    private String capSped;
    private String cittaSped;
    private String contatto;
    private long flgMl;
    private long flgPrivComunicazione;
    private long flgPrivSensibili;
    private long flgPrivTrattamento;
    private String langMl;
    private String numeroCivicoSped;
    private String provinciaSped;
    private String indirizzoSped;
    private String presso;
    private long flgSesso;
    private String fax;
    private String cell;
    private String nota;
    private long flgChangeLog;
    private Time oraInserimento;
    private Date dataCreazionePwd;
    
    private long flgEmailOk;
    private String imgProfilo;
    private Date dataNascita;
    private String cittaNascita;
    private String provinciaNascita;
    private long flgCondizioni;
    /**
     * Comma-separated address prefixes read by isLogonIpAbilitato; an empty value lets every
     * address log on.
     */
    private String elencoIpAbilitati;
    /**
     * Second password, stored encrypted by salvaNuovaPasswordSuper and matched by
     * findLogonUtentePwdSuper.
     */
    private String pwdSuper;
    private long flgSuper;
    /**
     * When 1, the row is skipped by the password queries of findLogonUtente and
     * findLogonUtenteByEmail and can only be found by findLogonUtenteLDAP.
     */
    private long flgUsaDomainController;
    /**
     * Domain account name that findLogonUtenteLDAP matches; save() sets it to the login when it is
     * empty.
     */
    private String utenteDominio;
    private String cap;
    private String codiceAlt;
    private String socialId;
    private long flgSocialIdType;
    private long flgNoStatusMsg;
    /**
     * Time of the last recovery mail that went out; the recovery methods compare it with
     * USER_MIN_MAIL_RECUPERO minutes before sending another.
     */
    private Timestamp tsInvioMailRecupero;
    
    /**
     * Set back to null by fillFields and initFields, so a reused instance never carries the
     * hostname over from the row it held before.
     */
    private String currentHostname;
    
    /**
     * Looks up the row by the pair carried in the argument, then gives it the argument's flag and
     * this user's id before saving. When the lookup finds a row, the save works on that existing
     * row. The lookup uses row.getId_users() while the saved row takes this object's id, so the
     * argument is expected to carry this user's id.
     */
    public ResParm addAccess(UserAccess row) {
        UserAccess bean = new UserAccess(getApFull());
        bean.findByUserAccess(row.getId_users(), row.getId_access());
        
        bean.setFlgRW(row.getFlgRW());
        bean.setId_users(this.getId_users());
        bean.setId_access(row.getId_access());
        
        return bean.save();
    }

    /**
     * Finds the row to delete by primary key when the argument has one (id above 0); otherwise it
     * falls back to the user and access pair.
     */
    public ResParm delAccess(UserAccess row) {
        UserAccess bean = new UserAccess(getApFull());
    
        if (row.getId_userAccess()>0)
            bean.findByPrimaryKey(row.getId_userAccess());
        else 
            bean.findByUserAccess(row.getId_users(), row.getId_access());
        
        return bean.delete();
    }

    @Override
    public long getGrantType(String l_id_permesso) {
        return getGrantType(l_id_permesso, true);
    }
    
    @Override
    public long getGrantType(String l_id_permesso,boolean adminAlwaysYes) {

        if (getId_users()==1 && getParm("CREATE_GRANT").isTrue())
            new Access(getApFull()).addAccess(l_id_permesso);
        
        if (getId_users() == 0)
            return 0L;
        if (getId_users() == 1 || (getId_userProfile()==1 && adminAlwaysYes))
            return 4L;
        /* Utente standard */
        return getGrantType(getHtAccess(), l_id_permesso);
    }

    /**
     * Database version of the grant lookup, with no cache. Here CREATE_GRANT registers the
     * permission for any user, not only user 1. Profile 1 gets 4, and a GRANT parameter of 0 gives
     * 4 to every loaded user. Otherwise a direct user row decides, then the group row that
     * findByAccessUser loads, and if neither exists the result is 0.
     */
    public long getGrantTypeDb(String l_id_permesso) {

        if (getParm("CREATE_GRANT").isTrue())
            new Access(getApFull()).addAccess(l_id_permesso);
        
        if (getId_users() == 0)
            return 0L;
        if (getId_userProfile()==1)
            return 4L;
        if (getParm("GRANT").getNumeroInt()==0) {
            return 4L;
        }
        /* Utente standard */
        UserAccess up = new UserAccess(getApFull());
        up.findByUserAccess(this.getId_users(), l_id_permesso);
        
        // A direct user grant takes precedence here, so a group with a higher level for the same
        // permission is not consulted; getHtAccess instead keeps the higher of the two.
        if (up.getDBState()==1)
            return up.getFlgRW();
        else {
            UserAccessGroup uag = new UserAccessGroup(getApFull());
            uag.findByAccessUser(l_id_permesso, this.getId_users());
            if (uag.getDBState()==1)
                return uag.getAccessGroup().getFlgRW(l_id_permesso);
            else return 0L;
        }
    }

    public Users() {
    }

    public Users(ApplParmFull newApplParmFull) {
        super(newApplParmFull);
    }

    @Override
    protected ResParm checkDeleteCascade() {
        return new ResParm(true);
    }

    @Deprecated
    public Users checkLogonUtenteOld(String l_login,String l_password,String l_ip) {
        Users theUser = null;
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {
            String wc = "where login=? and pwd=? and flgValido='S' and dataFineVld is null";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_login);
            ps.setString(2, l_password);
            theUser = (Users) getFirstRecord(ps);
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
        } catch (SQLException sqle) {
            // The pooled connection is dropped only when the SQL state reports a communication
            // error; other SQL errors keep it.
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
        }
        return theUser;
    }

    /**
     * Loads the user by login alone, with no password, for single sign-on, then runs the usual
     * chain: missing, ended, flagged invalid, blacklisted. Unlike the password logons it has no
     * allowed-IP step. Every failure returns the localized LOGIN_FAIL message with status false,
     * and the matching log entry is written only when USE_LOG is 1.
     */
    public ResParm findLogonUtenteSso(String l_login,String l_ip) {
        ResParm rp = new ResParm(true);
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {

            String wc = "where login=? ";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_login);
            findFirstRecord(ps);
            // findFirstRecord leaves the id at 0 when no row matched, which is how a wrong login
            // is detected.
            if (getId_users() == 0) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginErrato(getApFull(), l_ip, "login SSO: " + l_login);
                }
            } else if (getDataFineVld() != null) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginCancellato(getApFull(), l_ip, getId_users(), getDataFineVld());
                }
            } else if (getFlgValido().equals("N")) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginNonValido(getApFull(), l_ip, getId_users());
                }
            } else if (getId_users()!=1 && getParm("BLACKLIST_EMAIL_ENABLE").isTrue()) {
                Blacklist bl = new Blacklist(getApFull());
                bl.findByEmail(getEMail());
                if (bl.getDBState()==1) {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL")+": your email address is blacklisted!");
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginBlacklisted(getApFull(), l_ip, getId_users(),bl.getId_blacklist());
                    }
                } else if (isUseLogAccess()) {
                    Log.addLogin(getApFull(), l_ip, getId_users());
                }
            } else if (isUseLogAccess()) {
                Log.addLogin(getApFull(), l_ip, getId_users());
            }
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        } catch (SQLException sqle) {
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        }

        return rp;
    }

    /**
     * Only writes the logout entry, and only when USE_LOG is 1; no field of the object is reset.
     */
    public void logOff(String l_ip) {
        if (isUseLogAccess()) {
            Log.addLogout(getApFull(), l_ip, getId_users());
        }
    }

    @Override
    protected void deleteCascade() {
    }

    /**
     * Builds the filter from the criteria object. Conditions with a '?' are the valid flag, email,
     * login and last-update time. They are bound further down in the same order as they are added
     * here, so a new placeholder has to be added in both places. Numeric ids are written straight
     * into the SQL.
     */
    public Vectumerator findByCR(UsersCR CR, int pageNumber, int pageRows) {
        String s_Sql_Find = "select A.* from " + getTableBeanName() + "  AS A";
        String s_Sql_order = " order by A.cognome, A.nome";

        WcString wc = new WcString();

        // Rows with an end-of-validity date are always excluded; user 1 is also left out unless
        // the criteria set isCode1.
        wc.addWc("dataFineVld is null");

        wc = managePolicyFind(CR, wc);
        
        
        if (!CR.isCode1())
            wc.addWc("A.id_users <>1");
        
        if (!CR.getFlgValido().isEmpty())
            wc.addWc("A.flgValido=?");
        
        // The three flags work alike: 0 also matches NULL, 1 matches exactly 1, and any other
        // value adds no condition.
        if (CR.getFlgPresenza()==0)
            wc.addWc("(A.flgPresenza is null or A.flgPresenza=0)");
        else if (CR.getFlgPresenza()==1)
            wc.addWc("A.flgPresenza =1");

        if (CR.getFlgMl()==0)
            wc.addWc("(A.flgMl is null or A.flgMl=0)");
        else if (CR.getFlgMl()==1)
            wc.addWc("A.flgMl =1");

        if (CR.getFlgControlCode()==0)
            wc.addWc("(A.controlCode is null or A.controlCode='')");
        else if (CR.getFlgControlCode()==1)
            wc.addWc("(A.controlCode is not null and A.controlCode!='')");

        
        
        // RICERCA NORMALE
        if (!CR.getTxtRicerca().trim().isEmpty()) {
            // Free-text search. '*' becomes the SQL wildcard and the text splits on spaces. Every
            // token must match name, surname or login, so tokens are joined with AND. Tokens after
            // the first get an extra leading '%'. For example, "ros* mar" gives (nome like
            // '%ros%%' or …) and (nome like '%%mar%' or …). Each token goes through
            // prepareSqlString before being written into the SQL.
            String temp = CR.getTxtRicerca().trim().replace("*", "%");
            StringTokenizer st = new StringTokenizer(temp, " ");
            StringBuffer txt = new StringBuffer("(");
            int countToken = 0;
            while (st.hasMoreTokens()) {
                String token = prepareSqlString(st.nextToken());
                if (++countToken > 1)
                    token = "%" + token;
                txt.append("(A.nome like'%" + token + "%' or A.cognome like'%" + token + "%' or A.login like'%" + token + "%')");
                if (st.hasMoreTokens())
                    txt.append(" and ");
            }
            txt.append(")");
            wc.addWc(txt.toString());
        }
        
        
        
        
        
        // Same search applied to the second text field; when both fields are filled, both groups
        // must match.
        if (!CR.getSearchTxt().trim().isEmpty()) {
            String temp = CR.getSearchTxt().trim().replace("*", "%");
            StringTokenizer st = new StringTokenizer(temp, " ");
            StringBuffer txt = new StringBuffer("(");
            int countToken = 0;
            while (st.hasMoreTokens()) {
                String token = prepareSqlString(st.nextToken());
                if (++countToken > 1)
                    token = "%" + token;
                txt.append("(A.nome like'%" + token + "%' or A.cognome like'%" + token + "%' or A.login like'%" + token + "%')");
                if (st.hasMoreTokens())
                    txt.append(" and ");
            }
            txt.append(")");
            wc.addWc(txt.toString());
        }

        if (!CR.getEMail().isEmpty())
            wc.addWc("A.eMail like ?");

        if (!CR.getLogin().isEmpty())
            wc.addWc("A.login like ?");

        if (CR.getId_userProfile() != 0)
            wc.addWc("A.id_userProfile=" + CR.getId_userProfile());

        if (CR.getId_usersS() != 0)
            wc.addWc("A.id_users=" + CR.getId_usersS());

        // Strictly later than the given timestamp, so rows updated exactly at that instant are not
        // returned.
        if (CR.getLastUpdTmst() != null)
            wc.addWc("A.lastUpdTmst>?");
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_order);

            // i parametri seguono l'ordine delle condizioni
            int paramIndex = 1;
            if (!CR.getFlgValido().isEmpty())
                stmt.setString(paramIndex++, CR.getFlgValido());
            if (!CR.getEMail().isEmpty())
                stmt.setString(paramIndex++, "%" + CR.getEMail() + "%");
            if (!CR.getLogin().isEmpty())
                stmt.setString(paramIndex++, "%" + CR.getLogin() + "%");
            if (CR.getLastUpdTmst() != null) 
                stmt.setTimestamp(paramIndex, CR.getLastUpdTmst());
            
            // Paged through findRows; any failure while preparing or running returns the shared
            // empty result instead of throwing.
            return findRows(stmt, pageNumber, pageRows);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }
    
    

    public Vectumerator getUserAccess(int pageNumber, int pageRows) {
        return (new UserAccess(getApFull())).findAccesssByUser(this.getId_users(), pageNumber, pageRows);
    }

    public Vectumerator getUserAccessGroup(int pageNumber, int pageRows) {
        return (new UserAccessGroup(getApFull())).findByUser(this.getId_users(), pageNumber, pageRows);
    }

    /**
     * Loads the first valid, not-ended user other than 1 with that exact login. With an empty
     * login the login condition is left out entirely.
     */
    public void findUsersByLogin(String theLogin) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";
        String wc = " where dataFineVld is null";
        wc = buildWc(wc, "A.id_users <>1");
        wc = buildWc(wc, "A.flgValido='S'");
        if (!theLogin.isEmpty())
            wc = buildWc(wc, "A.login=?");

        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            if (!theLogin.isEmpty())
                stmt.setString(1, theLogin);
            findFirstRecord(stmt, true);
        } catch (Exception e) {
            handleDebug(e);
        }
    }

    /**
     * Exact match on the control code among not-ended users other than 1; there is no valid-flag
     * filter, so a user not yet enabled can be found.
     */
    public void findUsersByControlCode(String theControlCode) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        wc.addWc("A.controlCode=?");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            stmt.setString(1, theControlCode);
            findFirstRecord(stmt, true);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
    
    /**
     * Same as findUsersByControlCode, but the email must match too; the two placeholders are bound
     * in code, then email order.
     */
    public void findUsersByControlCodeEmail(String theControlCode,String theEmail) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";
        WcString wc = new WcString();
        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        wc.addWc("A.controlCode=?");
        wc.addWc("A.eMail=?");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            stmt.setString(1, theControlCode);
            stmt.setString(2, theEmail);
            findFirstRecord(stmt, true);
        } catch (Exception e) {
            handleDebug(e);
        }
    }

    /**
     * Not-ended users other than 1; an empty address adds no email condition.
     */
    public void findUsersByEmail(String theEMail) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        if (!theEMail.isEmpty())
            wc.addWc("A.eMail=?");
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            if (!theEMail.isEmpty())
                stmt.setString(1, theEMail);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }

    /**
     * A type of 0 also matches rows where the type is NULL, a positive type matches exactly, and a
     * negative type adds no type condition. An empty social id adds no id condition.
     */
    public void findUsersBySocialId(String l_socialId,long l_flgSocialIdType) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        if (!l_socialId.isEmpty())
            wc.addWc("A.socialId=?");
        
        if (l_flgSocialIdType==0)
            wc.addWc("(A.flgSocialIdType is null or A.flgSocialIdType =0)");
        else if (l_flgSocialIdType>0)
            wc.addWc("A.flgSocialIdType="+l_flgSocialIdType);
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            if (!l_socialId.isEmpty())
                stmt.setString(1, l_socialId);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
    
    
    /**
     * Exact tax-code match among not-ended users other than 1; an empty value adds no condition.
     */
    public void findUsersByCodiceFiscale(String l_codFisc) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        if (!l_codFisc.isEmpty())
            wc.addWc("A.codFisc=?");
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            if (!l_codFisc.isEmpty())
                stmt.setString(1, l_codFisc);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
    
    
    /**
     * Exact VAT-number match among not-ended users other than 1; an empty value adds no condition.
     */
    public void findUsersByPartitaIva(String l_pIva) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        if (!l_pIva.isEmpty())
            wc.addWc("A.pIva=?");
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            if (!l_pIva.isEmpty())
                stmt.setString(1, l_pIva);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
    

    /**
     * Returns valid, not-ended users whose profile id is at most the given one, so passing 11
     * returns profiles 1 to 11 (and rows with lower ids). Passing 0 drops the profile condition.
     */
    public Vectumerator findUsersByProfileMax(long l_id_profiloUtente) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "   AS A";
        String s_Sql_order = " order by A.cognome, A.nome";
        String wc = "  where dataFineVld is null";
        wc = buildWc(wc, "A.id_users <>1");
        wc = buildWc(wc, "A.flgValido='S'");
        if (l_id_profiloUtente != 0)
            wc = buildWc(wc, "A.id_userProfile<=" + l_id_profiloUtente);
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_order);
            return findRows(stmt);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    /**
     * Not-ended users other than 1 with flgPresenza equal to 1, sorted by surname then name; there
     * is no valid-flag filter.
     */
    public Vectumerator findUsersPresenze() {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "   AS A";
        String s_Sql_order = " order by A.cognome, A.nome";
        String wc = "  where dataFineVld is null";
        wc = buildWc(wc, "A.id_users <>1");
        wc = buildWc(wc, "A.flgPresenza=1");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_order);
            return findRows(stmt);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    /**
     * Prefix matches: "Ma" for the name binds 'Ma%'. The name placeholder comes before the surname
     * one, so the index only advances after the name.
     */
    public Vectumerator findUsersByProfileNomeCognome(long l_id_profiloUtente, String theNome, String theCognome) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + " AS A";
        String s_Sql_order = " order by A.cognome, A.nome";
        String wc = "  where dataFineVld is null";

        wc = buildWc(wc, "A.id_users <>1");
        wc = buildWc(wc, "A.flgValido='S'");
        if (l_id_profiloUtente != 0)
            wc = buildWc(wc, "A.id_userProfile=" + l_id_profiloUtente);
        if (!theNome.isEmpty())
            wc = buildWc(wc, "A.nome like ?");
        if (!theCognome.isEmpty())
            wc = buildWc(wc, "A.cognome like ?");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_order);
            int paramIndex = 1;
            if (!theNome.isEmpty())
                stmt.setString(paramIndex++, theNome + "%");
            if (!theCognome.isEmpty())
                stmt.setString(paramIndex, theCognome + "%");
            return findRows(stmt);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    /**
     * The same text is bound twice, so a row matches when either name or surname starts with it.
     */
    public Vectumerator findUsersByProfileText(long l_id_profiloUtente, String testoLibero, int pageNumber, int pageRows) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "   AS A";
        String s_Sql_order = " order by A.cognome, A.nome";
        String wc = "  where dataFineVld is null";

        wc = buildWc(wc, "A.id_users <>1");
        wc = buildWc(wc, "A.flgValido='S'");
        if (l_id_profiloUtente != 0)
            wc = buildWc(wc, "A.id_userProfile=" + l_id_profiloUtente);
        if (!testoLibero.isEmpty())
            wc = buildWc(wc, "(A.nome like ? or A.cognome like ?)");

        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_order);
            if (!testoLibero.isEmpty()) {
                stmt.setString(1, testoLibero + "%");
                stmt.setString(2, testoLibero + "%");
            }
            return findRows(stmt, pageNumber, pageRows);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    public String getControlCode() {
        return (controlCode == null ? "" : controlCode);
    }

    @Override
    public String getCognome() {
        return (cognome == null ? "" : cognome.trim());
    }

    @Override
    public String getDescrizione() {
        return getCognomeNome();
    }

    @Override
    public String getCognomeNome() {
        return getCognome() + " " + getNome();
    }

    @Override
    public Date getDataFineVld() {
        return dataFineVld;
    }

    public Date getDataInizioVld() {
        return dataInizioVld;
    }

    public String getEMail() {
        return (eMail == null ? "" : eMail.trim());
    }

    /**
     * Defaults to "N", so a missing flag counts as not valid in every logon check.
     */
    public String getFlgValido() {
        return (flgValido == null ? "N" : flgValido);
    }

    @Override
    public long getId_userProfile() {
        return id_userProfile;
    }

    @Override
    public long getId_users() {
        return id_users;
    }

    public String getLangUser() {
        return getLang();
    }

    @Override
    public String getLang() {
        // An empty language becomes "it" (the lower-cased country code of Locale.ITALY) and is
        // stored in the field, so later calls return it directly.
        if ((lang == null)||(lang.equals(""))) {
            lang=Locale.ITALY.getCountry().toLowerCase();
        }
        return lang;
    }

    @Override
    public String getLogin() {
        return (login == null ? "" : login.trim());
    }

    /**
     * First letter of the trimmed name in upper case, or "" when the name is empty.
     */
    @Override
    public String getNomeSigla() {
        if (getNome().isEmpty())
            return "";
        else
            return getNome().substring(0, 1).toUpperCase();
    }

    public String getNomeCognome() {
        return getNome() + " " + getCognome();
    }

    public String getPwd() {
        return (pwd == null ? "" : pwd.trim());
    }

    /**
     * Valore del cookie di logon: l'id utente, "-" e la firma HMAC-SHA256 dell'id con la password registrata,
     * che il client non conosce, cos&igrave; il cookie non si fabbrica e cambiata la password non vale pi&ugrave;.
     * Senza password d&agrave; "null", il valore che i lettori del cookie scartano.
     */
    public String getLogonCookie() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(getPwd().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return getId_users() + "-" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(String.valueOf(getId_users()).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "null";
        }
    }

    /** Id dell'utente del cookie di logon se la firma corrisponde, altrimenti null (vedi {@link #getLogonCookie()}) */
    public static Long getLogonCookieUserId(ApplParmFull ap, String cookieValue) {
        Users ute = new Users(ap);
        try {
            ute.findByPrimaryKey(Long.parseLong(cookieValue.substring(0, cookieValue.indexOf('-'))));
        } catch (RuntimeException e) {
            return null;
        }
        if (ute.getDBState() == 1 && MessageDigest.isEqual(ute.getLogonCookie().getBytes(StandardCharsets.UTF_8),
                cookieValue.getBytes(StandardCharsets.UTF_8)))
            return ute.getId_users();
        return null;
    }

    protected long getPrimaryKey() {
        return getId_users();
    }

    /**
     * Loads the profile on first use and keeps it. A missing row or an exception leaves the field
     * null, so the next call tries again. When nothing is loaded, a fresh empty UserProfile is
     * returned instead of null, so callers can always chain on the result.
     */
    @Override
    public UserProfile getUserProfile() {
        if ((userProfile == null)&&(getId_userProfile()!=0)) {
            try {
                userProfile = new UserProfile(getApFull());
                userProfile.findByPrimaryKey(new Long(getId_userProfile()));
                if (userProfile.getDBState()!=1) userProfile = null;
            } catch (Exception e) {
            }
        }
        return (userProfile == null ? new UserProfile() : userProfile);
    }

    public boolean hasRights(long l_id_profiloUtente) {
        return getUserProfile().checkRights(l_id_profiloUtente);
    }

    @Override
    public boolean isDeleteLogic() {
        // Returns true; the finders in this class exclude rows whose dataFineVld is set.
        return true;
    }

    /**
     * Only the value 1 turns the control-code behaviour on.
     */
    public boolean isUseControCodeAccess() {
        return (getParm("USE_CONTROL_CODE_ACCESS").getNumeroLong() == 1);
    }

    protected boolean isUseLogAccess() {
        return (getParm("USE_LOG").getNumeroLong() == 1);
    }

    @Deprecated
    protected String managePolicyFind(UsersCR CR, String l_wc) {
        if (CR.getId_userProfile() != 0)
            l_wc = buildWc(l_wc, "A.id_userProfile=" + CR.getId_userProfile());
        else if (CR.getPolicy().equals("#"))
            l_wc = buildWc(l_wc, "A.id_userProfile is null");
        else if (!CR.getPolicy().equals("*")) {
            java.util.StringTokenizer st = new java.util.StringTokenizer(CR.getPolicy(), ",");
            String l_wcOr = "";
            while (st.hasMoreTokens()) {
                if (!l_wcOr.isEmpty())
                    l_wcOr = l_wcOr + " or id_userProfile=" + st.nextToken();
                else
                    l_wcOr = " id_userProfile=" + st.nextToken();
            }
            l_wc = buildWc(l_wc, "(" + l_wcOr + ")");
        }

        return l_wc;

    }

    public void setControlCode(String newCodiceControllo) {
        controlCode = newCodiceControllo;
    }

    public void setCognome(String newCognome) {
        cognome = newCognome;
    }

    @Override
    public void setDataFineVld(Date newDataFineVld) {
        dataFineVld = newDataFineVld;
    }

    public void setDataInizioVld(Date newDataInizioVld) {
        dataInizioVld = newDataInizioVld;
    }

    public void setEMail(String newEMail) {
        eMail = newEMail;
    }

    /**
     * Accepts both forms: "0" is stored as "N" and "1" as "S", and anything else is kept
     * unchanged.
     */
    public void setFlgValido(String newFlgValido) {
        if (newFlgValido.equals("0"))
            flgValido = "N";
        else if (newFlgValido.equals("1"))
            flgValido = "S";
        else
            flgValido = newFlgValido;
    }

    /**
     * Clears the cached profile so getUserProfile loads the new one.
     */
    public void setId_userProfile(long newId_profiloUtente) {
        id_userProfile = newId_profiloUtente;
        setUserProfile(null);
    }

    public void setId_users(long newId_utente) {
        id_users = newId_utente;
    }

    public void setLang(String newLang) {
        lang = newLang;
    }

    public void setLogin(String newLogin) {
        login = newLogin;
    }

    public void setNome(String newNome) {
        nome = newNome;
    }

    public void setPwd(String newPassword) {
        pwd = newPassword;
    }

    public void setUserProfile(UserProfile newProfiloUtente) {
        userProfile = newProfiloUtente;
    }

    public String getStyle() {
        return (style == null ? "" : style);
    }

    public void setStyle(String string) {
        style = string;
    }

    /**
     * Not-ended users, with user 1 left out unless isCode1 is set and with an optional valid-flag
     * filter bound as the only parameter.
     */
    public Vectumerator findAll(UsersCR CR) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";
        String s_Sql_order = " order by A.cognome, A.nome";
        String wc = "  where dataFineVld is null";

        if (!CR.isCode1())
            wc = buildWc(wc, "A.id_users <>1");
        if (!CR.getFlgValido().isEmpty())
            wc = buildWc(wc, "A.flgValido=?");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_order);
            if (!CR.getFlgValido().isEmpty())
                stmt.setString(1, CR.getFlgValido());
            return findRows(stmt, 0, 0);
        } catch (Exception e) {
            handleDebug(e);
            return AB_EMPTY_VECTUMERATOR;
        }
    }

    /**
     * Loads the parameter by numeric key into the shared Parm field. When loading fails the same
     * instance is returned, still holding whatever state it had.
     */
    public Parm getParm(long theKey) {
        if (parm == null)
            parm = new Parm(getApFull());
        try {
            parm.findByPrimaryKey(new Long(theKey));
            return parm;
        } catch (Exception e) {
            handleDebug(e);
            return parm;
        }
    }

    /**
     * Checks every row, ended ones included, except this one, so an update of the same user does
     * not count as a duplicate. If the query fails it returns true, so the login is treated as
     * taken.
     */
    public boolean isLogonDuplicated() {
        String s_Sql_Find = "select * from " + getTableBeanName() + "  AS A ";
        String s_Sql_Order = "";
        WcString wc = new WcString();
        wc.addWc("A.login=?");
        wc.addWc("A.id_users !=" + getId_users());
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
            stmt.setString(1, getLogin());
            DBAdapter bean = (DBAdapter) getFirstRecord(stmt);
            if ((bean == null) || (bean.getDBState() != 1))
                return false;
            else
                return true;
        } catch (Exception e) {
            handleDebug(e);
            return true;
        }
    }

    /**
     * Same rule as isLogonDuplicated, applied to the trimmed email; a failed query counts as a
     * duplicate.
     */
    public boolean isEmailDuplicated() {
        String s_Sql_Find = "select * from " + getTableBeanName() + "  AS A ";
        String s_Sql_Order = "";
        WcString wc = new WcString();
        wc.addWc("A.eMail=?");
        wc.addWc("A.id_users !=" + getId_users());
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
            stmt.setString(1, getEMail());
            DBAdapter bean = (DBAdapter) getFirstRecord(stmt);

            if ((bean == null) || (bean.getDBState() != 1))
                return false;
            else
                return true;
        } catch (Exception e) {
            handleDebug(e);
            return true;
        }
    }

    public Vectumerator getLogs(LogCR CR, int pageNumber, int pageRows) {
        CR.setId_users(this.getId_users());
        return (new Log(getApFull())).findByCR(CR, pageNumber, pageRows);
    }

    /**
     * When the log row has an id, its stored state is copied in so that save acts on the existing
     * row; the row is always tied to this user before saving.
     */
    public ResParm addLog(Log row) {
        Log bean = new Log(getApFull());
        if (row.getId_log() > 0) {
            bean.findByPrimaryKey(row.getId_log());
            if (bean != null)
                row.setDBState(bean.getDBState());
            else row.setDBState(0);
        }
        row.setId_users(this.getId_users());
        return row.save();
    }

    @Override
    protected void prepareSave(PreparedStatement ps) throws SQLException {
        if (getDBState() == 0 && isUseControCodeAccess()) {
            setControlCode(String.valueOf(new SecureRandom().nextInt(100000000)));
        }
        if (getDataInserimento()==null) {
            setDataInserimento(getToday());
            
            Calendar cal = Calendar.getInstance();
            setOraInserimento(new Time(cal.getTimeInMillis()));
            
            setCreateIp(getReqIpAddress());
        }
        
        setCurrentIp(getReqIpAddress());
        super.prepareSave(ps);
    }

    /**
     * Copies the database state of the row found by primary key, so save works on the existing
     * group link when there is one; the link is always tied to this user.
     */
    public ResParm addAccessGroup(UserAccessGroup row) {
        UserAccessGroup bean = new UserAccessGroup(getApFull());
        bean.findByPrimaryKey(row.getId_userAccessGroup());
        if (bean != null)
            row.setDBState(bean.getDBState());

        row.setId_users(this.getId_users());
        
        return row.save();
    }

    /**
     * Deletes the link found by the argument's primary key; the argument's own user id is not
     * checked.
     */
    public ResParm delAccessGroup(UserAccessGroup row) {
        UserAccessGroup bean = new UserAccessGroup(getApFull());
        
        bean.findByPrimaryKey(row.getId_userAccessGroup());
        return bean.delete();
    }

    @Override
    public Hashtable<String, Long> getHtAccess() {
        if (htAccess == null && getId_users()!=0) {
            htAccess = new Hashtable<String, Long>();

            UserAccess ua = new UserAccess(getApFull());
            Vectumerator vec = ua.findAccesssByUser(this.getId_users(), 0, 0);
            
            while (vec.hasMoreElements()) {
                UserAccess row = (UserAccess) vec.nextElement();
                String l_access = row.getAccess().getId_access();
                Long l_rw = new Long(row.getFlgRW());
                // vale il primo grant trovato
                if (!htAccess.containsKey(l_access)) {
                    htAccess.put(l_access, l_rw);
                } 
         
            }
            
            // INCLUSIONE DELLA GESTIONE ACCESS GROUP
            UserAccessGroup uag = new UserAccessGroup(getApFull());
            // Group grants are merged on top of the direct ones and can only raise a level. A
            // direct 1 with a group 3 gives 3, and a direct 3 with a group 1 stays 3.
            AccessGroupAccess aga = new AccessGroupAccess(getApFull());
            
            vec = uag.findByUser(this.getId_users(),0,0);
            while (vec.hasMoreElements()) {
                UserAccessGroup row = (UserAccessGroup) vec.nextElement();
                Vectumerator<AccessGroupAccess> vecAga = aga.findByAccessGroup(row.getId_accessGroup(),0,0);
                while (vecAga.hasMoreElements()) {
                    AccessGroupAccess rowAga = vecAga.nextElement();
                    String l_access = rowAga.getAccess().getId_access();
                    Long l_rw = new Long(rowAga.getFlgRW());
                    
                    if (!htAccess.containsKey(l_access)) {
                        htAccess.put(l_access, l_rw);
                    } else {
                        Long l_rwRec = htAccess.get(l_access);
                        // tiene il grant di livello piu alto
                        if (l_rwRec<l_rw)
                            htAccess.put(l_access, l_rw);
                    }
                }
            }
        }

        return htAccess;
    }

    public void setHtAccess(Hashtable<String, Long> htAccess) {
        this.htAccess = htAccess;
    }

    /**
     * A null table yields 4 and a permission missing from a table yields 0.
     */
    public static long getGrantType(Hashtable<String, Long> ht, String l_id_permesso) {
        if (ht != null) {
            if (ht.containsKey(l_id_permesso)) {
                Long l_rw = ht.get(l_id_permesso);
                return l_rw.longValue();
            } else
                return 0L;
        } else
            return 4L;
    }

    @Override
    public long getFlgPresenza() {
        return flgPresenza;
    }

    public void setFlgPresenza(long flgPresenza) {
        this.flgPresenza = flgPresenza;
    }

    public Date getDataInserimento() {
        return dataInserimento;
    }

    public void setDataInserimento(Date dataInserimento) {
        this.dataInserimento = dataInserimento;
    }

    /**
     * Refuses ids at or below 0, so an unsaved user cannot clear the logs.
     */
    public ResParm delAllLogs() {
        if (getId_users() > 0) 
            return Log.delUserLog(getApFull(), getId_users());
        else 
            return new ResParm(false, "ERRORE! Id_users <=0");
    }

    @Override
    public long getNextMovValido() {
        Presenza bean = getUltimoMovimento();
        if (bean.getDBState() == 0)
            return 1L;
        else if (bean.getFlgIngressoUscita() == 1L)
            return 2L;
        else
            return 1L;
    }

    @Override
    public Presenza getUltimoMovimento() {
        Presenza bean = new Presenza(getApFull());
        return bean.getUltimoMovimentoByUsersData(this.getId_users(), getToday());
    }

    public String getCurrentIp() {
        return (currentIp==null?"":currentIp.trim());
    }

    public void setCurrentIp(String currentIp) {
        this.currentIp = currentIp;
    }

    public String getCreateIp() {
        return (createIp==null?"":createIp.trim());
    }

    public void setCreateIp(String createIp) {
        this.createIp = createIp;
    }


    @Override
    public void initApplicationParms(ApplParmFull ap) {
        
    }
    

    @Override
    protected String sqlStringfindAll() {
        return "select * from USERS as A where A.id_users <>1 order by A.cognome, A.nome";
    }

    public Date getDataScadenzaPwd() {
        return dataScadenzaPwd;
    }

    public void setDataScadenzaPwd(Date dataScadenzaPwd) {
        this.dataScadenzaPwd = dataScadenzaPwd;
    }

    public String getOldPwd() {
        return (oldPwd==null?"":oldPwd.trim());
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }
    
    public String getPwdCrypt() {
        return (pwdCrypt==null?"":pwdCrypt.trim());
    }

    public void setPwdCrypt(String pwdCrypt) {
        this.pwdCrypt = pwdCrypt;
    }

    public long getId_postazione() {
        return id_postazione;
    }

    @Override
    public PostazioneI getPostazione() {
        postazione= (Postazione)getSecondaryObject(postazione, Postazione.class,getId_postazione());
        return postazione;
    }

    public void setId_postazione(long id_postazione) {
        this.id_postazione = id_postazione;
        setPostazione(null);
    }

    public void setPostazione(Postazione postazione) {
        this.postazione = postazione;
    }
    /**
     * Only runs when PWD_CRYPT is above 0. It encrypts whatever value is stored, so it expects
     * plain passwords in the table. User 1 is loaded by primary key and handled first, and the
     * loop then covers the rows returned by findAll; the query in sqlStringfindAll leaves out id
     * 1.
     */
    public static final ResParm updateAllPwdCrypt(ApplParmFull ap) {
        Users bean = new Users(ap);
        long flgCrypt = bean.getParm("PWD_CRYPT").getNumeroLong();

        String newPwd;
        String plainPwd;
        
        ResParm rp = new ResParm(true);
        
        if (flgCrypt>0) {
            bean.findByPrimaryKey(1L);
            plainPwd = bean.getPwd();

            newPwd = ap.getEncryptedPassword(plainPwd);
            bean.setPwd(newPwd);
            rp =bean.save();
            
            if (rp.getStatus()) {
                Vectumerator<Users> vec = (Vectumerator<Users>) bean.findAll();
                while (vec.hasMoreElements()) {
                    Users row = vec.nextElement();
                    // Rows with an empty password are skipped, so they stay empty instead of
                    // becoming the encryption of an empty string.
                    if (!row.getPwd().isEmpty()) {
                        plainPwd=row.getPwd();
                        newPwd = ap.getEncryptedPassword(plainPwd);
                        row.setPwd(newPwd);
                        rp.append(row.save());
                        // Stops at the first failed save; rows already processed keep their new
                        // value.
                        if (!rp.getStatus()) return rp;
                    }
                }
            } else return rp;
        } else rp.setMsg("Plain Password!!");
        
        return rp;
    }

    public Date getDataCreazionePwd() {
        return dataCreazionePwd;
    }

    public void setDataCreazionePwd(Date dataCreazionePwd) {
        this.dataCreazionePwd = dataCreazionePwd;
    }

    public String getCap() {
        return (cap == null ? "" : cap);
    }

    public String getCitta() {
        return (citta == null ? "" : citta);
    }

    public String getCodFisc() {
        return (codFisc == null ? "" : codFisc);
    }

    public String getIndirizzo() {
        return (indirizzo == null ? "" : indirizzo);
    }

    public String getNominativo() {
        return (nominativo == null ? "" : nominativo);
    }

    public String getNumeroCivico() {
        return (numeroCivico == null ? "" : numeroCivico);
    }

    public String getPIva() {
        return (pIva == null ? "" : pIva);
    }

    public String getProvincia() {
        return (provincia == null ? "" : provincia);
    }

    public String getTelefono() {
        return (telefono == null ? "" : telefono);
    }

    public String getCapSped() {
        return (capSped == null ? "" : capSped);
    }

    public String getCittaSped() {
        return (cittaSped == null ? "" : cittaSped);
    }

    public String getIndirizzoSped() {
        return (indirizzoSped == null ? "" : indirizzoSped);
    }

    public String getNumeroCivicoSped() {
        return (numeroCivicoSped == null ? "" : numeroCivicoSped);
    }

    public String getProvinciaSped() {
        return (provinciaSped == null ? "" : provinciaSped);
    }

    public String getContatto() {
        return (contatto==null?"":contatto.trim());
    }

    public void setContatto(String contatto) {
        this.contatto = contatto;
    }

    public long getFlgMl() {
        return flgMl;
    }

    public void setFlgMl(long flgMl) {
        this.flgMl = flgMl;
    }

    public long getFlgPrivComunicazione() {
        return flgPrivComunicazione;
    }

    public void setFlgPrivComunicazione(long flgPrivComunicazione) {
        this.flgPrivComunicazione = flgPrivComunicazione;
    }

    public long getFlgPrivSensibili() {
        return flgPrivSensibili;
    }

    public void setFlgPrivSensibili(long flgPrivSensibili) {
        this.flgPrivSensibili = flgPrivSensibili;
    }

    public long getFlgPrivTrattamento() {
        return flgPrivTrattamento;
    }

    public void setFlgPrivTrattamento(long flgPrivTrattamento) {
        this.flgPrivTrattamento = flgPrivTrattamento;
    }

    public String getLangMl() {
        return (langMl==null?"":langMl);
    }

    public void setLangMl(String langMl) {
        this.langMl = langMl;
    }
    
    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setCodFisc(String codFisc) {
        this.codFisc = codFisc;
    }
    
    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setNominativo(String nominativo) {
        this.nominativo = nominativo;
    }

    public void setPIva(String iva) {
        pIva = iva;
    }
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setCapSped(String capSped) {
        this.capSped = capSped;
    }

    public void setCittaSped(String cittaSped) {
        this.cittaSped = cittaSped;
    }

    public void setNumeroCivicoSped(String numeroCivicoSped) {
        this.numeroCivicoSped = numeroCivicoSped;
    }

    public void setProvinciaSped(String provinciaSped) {
        this.provinciaSped = provinciaSped;
    }

    public void setIndirizzoSped(String indirizzoSped) {
        this.indirizzoSped = indirizzoSped;
    }
    
    /**
     * Builds the template path from the document base and the P_USERMSG parameter. The language
     * goes in before the last dot, so "mail/user.html" with "EN" becomes "mail/user_en.html". An
     * empty language becomes "it", a null language leaves the path unchanged, and so does a path
     * with no dot or only a leading one.
     */
    protected String getUserMailMessage(String lang) {
        if (lang != null && lang.isEmpty())
            lang = "it";

        String temp = getDocBase() + getParm(Parm.P_USERMSG).getTesto();

        if (lang != null && !lang.isEmpty()) {
            int dot = temp.lastIndexOf(".");
            if (dot > 0)
             temp = temp.substring(0, dot) + "_" + lang.toLowerCase() + temp.substring(dot);
        }
        return temp;
    }

    public String getPresso() {
        return (presso==null?"":presso.trim());
    }

    public void setPresso(String presso) {
        this.presso = presso;
    }

    public long getFlgSesso() {
        return flgSesso;
    }

    public void setFlgSesso(long flgSesso) {
        this.flgSesso = flgSesso;
    }

    /**
     * Checks the fixed USERS table, ended rows included, against every id except this one. An
     * empty tax code, or a failed query, returns false.
     */
    public boolean isCodFiscDuplicated() {
        if (!getCodFisc().isEmpty()) {
            String s_Sql_Find = "select * from USERS AS A ";
            String s_Sql_Order = "";
            String wc = "";
            wc = buildWc(wc, "A.codFisc=?");
            wc = buildWc(wc, "A.id_users !=" + getId_users());
            try {
                PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
                stmt.setString(1, getCodFisc());
                Users bean = (Users) getFirstRecord(stmt);
                if ((bean == null) || (bean.getDBState() != 1))
                    return false;
                else
                    return true;
            } catch (Exception e) {
                handleDebug(e);
                return false;
            }
        } else
            return false;
    }

    /**
     * Like isEmailDuplicated, but rows in the mailing-list profile (USER_PROFILE_ID_MAILING_LIST)
     * are ignored. A failed query counts as a duplicate.
     */
    public boolean isEmailDuplicatedNoMl() {
        String s_Sql_Find = "select * from " + getTableBeanName() + "  AS A ";
        String s_Sql_Order = "";
        WcString wc = new WcString();
        wc.addWc("A.eMail=?");
        wc.addWc("A.id_users !=" + getId_users());
        wc.addWc("A.id_userProfile !=" + getIdUserProfileMailingList());
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
            stmt.setString(1, getEMail());
            DBAdapter bean = (DBAdapter) getFirstRecord(stmt);

            if ((bean == null) || (bean.getDBState() != 1))
                return false;
            else
                return true;
        } catch (Exception e) {
            handleDebug(e);
            return true;
        }
    }

    public boolean isPIvaCodfiscDuplicated() {
        return (isPIvaDuplicated() || isCodFiscDuplicated());
    }

    /**
     * Same rule as isCodFiscDuplicated, applied to the VAT number: empty or failing returns false.
     */
    public boolean isPIvaDuplicated() {
        if (!getPIva().isEmpty()) {
            String s_Sql_Find = "select * from USERS AS A ";
            String s_Sql_Order = "";
            String wc = "";
            wc = buildWc(wc, "A.pIva=?");
            wc = buildWc(wc, "A.id_users !=" + getId_users());
            try {
                PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
                stmt.setString(1, getPIva());
                Users bean = (Users) getFirstRecord(stmt);
                if ((bean == null) || (bean.getDBState() != 1))
                    return false;
                else
                    return true;
            } catch (Exception e) {
                handleDebug(e);
                return false;
            }
        } else
            return false;
    }

    /**
     * False when no insertion date is stored; otherwise true only when getDateDiff from the
     * insertion date to today is not positive.
     */
    public boolean isTodayUser() { 
        if (getDataInserimento()==null)
            return false;
        
        if (getDateDiff(getDataInserimento(),getToday()) >0)
            return false;
        else
            return true;
    }
    
    /**
     * Rewrites both mailing-list files from current subscribers. It locks on this instance only,
     * so other Users instances are not held off. It overwrites the criteria's flag, mailing-list,
     * control-code and policy fields, so the caller's values for those are lost.
     */
    public ResParm rebuildMl(UsersCR CR) {
        ResParm rp = new ResParm();
        synchronized (this) {
            // The two files are the MAIL_LIST_FILE parameter with "_it" and "_en" appended.
            String fileIt = getMailingListFile()+"_it";
            String fileEn = getMailingListFile()+"_en";
            
            FileMailingListManager fmlm_it = FileMailingListManager.getInstance(fileIt);
            FileMailingListManager fmlm_en = FileMailingListManager.getInstance(fileEn);
            
            CR.setFlgValido("S");
            CR.setFlgMl(1);
            CR.setFlgControlCode(0);
            CR.setPolicy("*");
            
            Vectumerator<Users>vec = findByCR(CR, 0, 0);
            
            Vector<String> emailVecIt = new Vector<String>();
            Vector<String> emailVecEn = new Vector<String>();
            
            int numEmailIt = 0;
            int numEmailEn = 0;
            while (vec.hasMoreElements()) {
                Users userRow = vec.nextElement();
                if (!userRow.getEMail().isEmpty()) {
                    // Only "it" goes to the Italian list; every other value, empty included, goes
                    // to the English one.
                    if (userRow.getLangMl().equals("it")) {
                        emailVecIt.add(userRow.getEMail());
                        numEmailIt++;
                    } else {
                        emailVecEn.add(userRow.getEMail());
                        numEmailEn++;
                    }
                }
            }
            
            // Because of &&, a failed Italian rebuild skips the English one and the whole result
            // reports failure.
            boolean mlRet = fmlm_it.rebuild(emailVecIt);
            mlRet = mlRet && fmlm_en.rebuild(emailVecEn);
                    
            if (!mlRet) {
                rp.appendMsg(" Attenzione!! Mailing list non aggiornata. Contattare l'amministratore.");
            } else {
                rp.appendMsg(" Rebuild Mailing list riuscito con successo. Numero componenti mailing list: " + numEmailIt + " italiano, " + numEmailEn + " inglese");
            }
        }
        return rp;
    }
    
    public String getMailingListFile() {
        return getParm("MAIL_LIST_FILE").getTesto();
    }

    public String getFax() {
        return (fax==null?"":fax.trim());
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCell() {
        return (cell==null?"":cell.trim());
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setNumeroCivico(String numeroCivico) {
        this.numeroCivico = numeroCivico;
    }

    public ResParm sendLostPasswordMailMessage(String lostEmail,String id_profiles) {
        return sendLostPasswordMailMessage(lostEmail,getLangMl(),id_profiles );
    }

    /**
     * Looks up the address through a separate instance, so this object's fields are untouched. An
     * empty language becomes "it". A user found with an empty password gets a random 8-character
     * one saved first, even when the mail is then held back. The mail carries the stored password
     * value as it is, and the send time is saved only after a successful send.
     */
    public ResParm sendLostPasswordMailMessage(String lostEmail, String lang,String id_profiles) {
        ResParm rp = new ResParm(true);
        try {
            
            if (lang.isEmpty()) {
                lang = "it";
            }
        
            Users bean = new Users(getApFull());
            UsersCR CR = new UsersCR();
            CR.setEMail(lostEmail);
            
            bean.findUsersByEmail(lostEmail);
            if (bean.getDBState() == 1) {
                long minTs = getParm("USER_MIN_MAIL_RECUPERO").getNumeroLong();
                boolean sendMail=false;
                if (minTs==0) 
                	sendMail=true;
                else if (bean.getTsInvioMailRecupero()==null) 
                	sendMail=true;
                else {
                	
                	// Whole minutes since the last mail, rounded down. With USER_MIN_MAIL_RECUPERO
                	// at 10, a mail sent 9 minutes 59 seconds ago gives 9 and the request is
                	// refused; 10 minutes later it is allowed. A parameter of 0 or no previous
                	// send always allows it.
                	long minsDiff = (getNow().getTime()-bean.getTsInvioMailRecupero().getTime())/(60*1000);
                	if (minsDiff>=minTs)
                		sendMail=true;
                }
                
                if (bean.getPwd().isEmpty()) {
                    // password temporanea casuale
                    String tempPwd = PasswordPolicy.getRandomPassword(8, false);
                    bean.setPwd(tempPwd);
                    bean.save();
                }
                
                if (sendMail) {
                    MailMessage mf = new MailMessage(getApFull(), getLostPwdMailMessage(lang));
                    mf.setQuestionMark(false);
                    mf.setString("login", bean.getLogin());
                    
                    // Social accounts get the login alternative added to the password line, plus
                    // an extra paragraph naming the provider from getSocialIdType.
                    if (bean.isSocialAccount()) {
                        mf.setString("pwd",bean.getPwd()+" "+translate("oppure tramite",lang)+" "+bean.getSocialIdType()+" social account");
                        mf.setString("extra",translate("Puoi accedere tramite il tuo account",lang)+" "+bean.getSocialIdType()+".<br>"+translate("Se non puoi pi\u00f9 accedere al tuo account",lang)+" "+bean.getSocialIdType()+", "+translate("contattaci via mail o al ns. numero di telefono.",lang));
                    }else {
                        mf.setString("pwd",bean.getPwd());
                    }
                    
                    mf.setString("nominativo", bean.getNominativo());
                    mf.setString("nome", bean.getNome());
                    mf.setString("cognome", bean.getCognome());
                    rp = mf.sendMailMessageSystem(bean.getEMail(), mf.getMailSubject() + " "+translate("Richiesta Password",lang)+" ", true);
                    if (rp.getStatus()) {
                    	bean.setTsInvioMailRecupero(new Timestamp(getNow().getTime()));
                    	bean.save();
                    }
                }else {
                	rp.setStatus(false);
                	rp.setMsg(translate("Impossibile inviare una nuova mail di recupero. Attendere alcuni minuti ...........",lang));
                }
            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio");
            }
        } catch (Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.toString() + "\n" + e.getMessage());
        }
        return rp;
    }

    /**
     * Sends the newsletter confirmation to this user's address. The template path is the document
     * base plus getMLMailMessage, and an empty language becomes "it".
     */
    public ResParm sendMLMailMessage(String ipAddress,String lang) {
        ResParm rp = new ResParm(true);
        try {
            
            if (lang.equals(""))
               lang="it";  
            
            MailMessage mf = new MailMessage(getApFull(), getDocBase() + getMLMailMessage(lang));
            mf.setQuestionMark(false);
            mf.setString("ip", ipAddress);
            
            java.util.Date d= new java.util.Date(System.currentTimeMillis());
            mf.setString("timestamp", d.toString());
            
            if (!getControlCode().isEmpty()) {
                // The link holds the encrypted control code, URL-encoded in UTF-8. The link label
                // is translated with the user's mailing-list language, not with the lang argument.
                String codiceConferma = "<a href=\"http://"+getWwwAddressParm()+"/admin/config/Users.abl?mlCzy="+URLEncoder.encode(crypt(getControlCode()),"UTF-8")+"\">"+translate("Clicca qui per attivare",getLangMl())+" </a>"; 
                mf.setString("codiceConferma",codiceConferma);
            }
            rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + " "+translate("Iscrizione Newsletter",lang), true);
        } catch (Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.toString() + "\n" + e.getMessage());
        }
        return rp;
    }

    public ResParm sendUserDataMailMessageCrypt(String l_password) {
        return sendUserDataMailMessageCrypt(getLang(),l_password);
    }
    
    /**
     * Works only on a loaded row (state 1). The password placeholder gets the argument, or
     * "******" when it is empty, never the stored value. The template path comes from
     * getUserMailMessage.
     */
    public ResParm sendUserDataMailMessageCrypt(String lang, String l_password) {
        ResParm rp = new ResParm(true);
        try {

            if (getDBState() == 1) {
                String userMailMessage = getUserMailMessage(lang);
                
                if (isUseControCodeAccess() && !getControlCode().isEmpty()) {
                    // Inserts "CC" five characters before the end, which for a ".html" template
                    // puts it just before the extension: "user_it.html" becomes "user_itCC.html".
                    userMailMessage = userMailMessage.substring(0, userMailMessage.length()-5)+"CC"+userMailMessage.substring(userMailMessage.length()-5, userMailMessage.length());
                }
                
                MailMessage mf = new MailMessage(getApFull(), userMailMessage);
                mf.setQuestionMark(false);
                
                // The placeholder gets "&e=" and the email appended after the code, so a template
                // can use it as a query-string fragment.
                if (!getControlCode().isEmpty()) 
                	mf.setString("controlCode", getControlCode()+"&e="+getEMail());
                
                mf.setString("login", getLogin());
                if (l_password.isEmpty())
                	mf.setString("pwd", "******");
                else 
                    mf.setString("pwd", l_password);
                mf.setString("nominativo", getNominativo());
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                mf.setString("indirizzo", getIndirizzo());
                mf.setString("numero", getNumeroCivico());
                mf.setString("cap", getCap());
                mf.setString("citta", getCitta());
                mf.setString("provincia", getProvincia());
                mf.setString("codfisc", getCodFisc());
                mf.setString("piva", getPIva());
                mf.setString("email", getEMail());
                mf.setString("nota", getNota());
                
                // With no shipping address, the main address fields are mailed in its place. In
                // both cases a non-empty "presso" is appended as " c/o ".
                if (getIndirizzoSped().trim().isEmpty()) {
                    if (getPresso().isEmpty())
                        mf.setString("indirizzoSped", getIndirizzo());
                    else 
                        mf.setString("indirizzoSped", getIndirizzo()+" c/o "+getPresso());
                    
                    mf.setString("numeroSped", getNumeroCivico());
                    mf.setString("capSped", getCap());
                    mf.setString("cittaSped", getCitta());
                    mf.setString("provinciaSped", getProvincia());
                } else {
                    if (getPresso().isEmpty())
                        mf.setString("indirizzoSped", getIndirizzoSped());
                    else 
                        mf.setString("indirizzoSped", getIndirizzoSped()+" c/o "+getPresso());
                    mf.setString("numeroSped", getNumeroCivicoSped());
                    mf.setString("capSped", getCapSped());
                    mf.setString("cittaSped", getCittaSped());
                    mf.setString("provinciaSped", getProvinciaSped());
                }
                mf.setString("telefono", getTelefono());
                rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + translate(" Conferma registrazione account utente ",lang), true);
                
            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio");
            }
        } catch (Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.getMessage());
        }
        return rp;
    }

    public String getNota() {
        return (nota==null?"":nota.trim());
    }

    public void setNota(String nota) {
        this.nota = nota;
    }
    

    /**
     * Same path rule as getUserMailMessage, using the P_LOSTPWDMSG parameter.
     */
    protected String getLostPwdMailMessage(String lang) {
        if (lang != null && lang.isEmpty())
            lang = "it";

        String temp = getDocBase() + getParm(Parm.P_LOSTPWDMSG).getTesto();

        if (lang != null && !lang.isEmpty()) {
            int dot = temp.lastIndexOf(".");
            if (dot > 0)
             temp = temp.substring(0, dot) + "_" + lang.toLowerCase() + temp.substring(dot);
        }
        return temp;
    }

    /**
     * Same language insertion as the other template builders, but with no document base and no
     * default language: null or empty leaves the path unchanged.
     */
    public String getMLMailMessage(String lang) {
        String temp = getParm(Parm.P_MLISTMSG).getTesto();
        
        if (lang != null && !lang.isEmpty()) {
            int dot = temp.lastIndexOf(".");
            if (dot > 0)
             temp = temp.substring(0, dot) + "_" + lang.toLowerCase() + temp.substring(dot);
        }
        return temp;
    }

    public ResParm sendMLMailMessageOLD(String ipAddress) {
        return sendMLMailMessage(ipAddress,getLangMl());
    }

    /**
     * Finds the row by domain account name among users with the domain-controller flag, with no
     * password in the query. It runs the same chain as the password logons, and the LDAP server is
     * contacted only when every check passed. A successful local check writes no login log here.
     */
    private ResParm findLogonUtenteLDAP(String l_login,String l_password,String l_ip) {
        ResParm rp = new ResParm(true);
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {
            String wc = "where utenteDominio=? and flgUsaDomainController=1";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_login);
            
            findFirstRecord(ps);
            if (getId_users() == 0) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginErrato(getApFull(), l_ip, "login: " + l_login);
                }
            } else if (getDataFineVld() != null) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginCancellato(getApFull(), l_ip, getId_users(), getDataFineVld());
                }
            } else if (getFlgValido().equals("N")) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginNonValido(getApFull(), l_ip, getId_users());
                }
            } else if (!isLogonIpAbilitato(l_ip)) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL") +": your logon ip address is not enabled!");
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginIpNonConsentito(getApFull(), l_ip, getId_users());
                }
            } else if (getId_users()!=1 && getParm("BLACKLIST_EMAIL_ENABLE").isTrue()) {
                Blacklist bl = new Blacklist(getApFull());
                bl.findByEmail(getEMail());
                if (bl.getDBState()==1) {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL")+": your email address is blacklisted!");
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginBlacklisted(getApFull(), l_ip, getId_users(),bl.getId_blacklist());
                    }
                } 
            } 
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        } catch (SQLException sqle) {
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        }
        
        // autenticazione LDAP solo dopo i controlli sull'utente
        if (rp.getStatus()) {

            // Server and domain come from AUTENTICAZIONE_LDAP_SERVER and
            // AUTENTICAZIONE_LDAP_DOM_NAME, and the LDAP result replaces the local one.
            LdapCredential ldc = new LdapCredential(getParm("AUTENTICAZIONE_LDAP_SERVER").getTesto(),getParm("AUTENTICAZIONE_LDAP_DOM_NAME").getTesto());
            
            rp=ldc.checkDomainUser(l_login, l_password);
        }
        
        return rp;
    }

    
    @Override
    public long getFlgChangeLog() {
        return flgChangeLog;
    }

    public void setFlgChangeLog(long flgChangeLog) {
        this.flgChangeLog = flgChangeLog;
    }
    
    /**
     * Sets the flag on every row of USERS, ended users included; the value is written straight
     * into the SQL.
     */
    public ResParm setAllChangeLog(long l_flgChangeLog) {
        
        String s_sql = "update USERS SET flgChangeLog="+l_flgChangeLog;
        
        return update(s_sql);
    }
    
    @Override
    public void resetChangeLog() {
        if (this.getDBState()==1) {
            setFlgChangeLog(0);
            save();
        }
    }

    @Override
    public String getChangeLog() {
        return getParm("CHANGE_LOG_TEXT").getTesto();
    }
    
    public static final String getMovimento(long l_flgIngressoUscita) {
        return Log.getMovimento(l_flgIngressoUscita);
    }

    public Time getOraInserimento() {
        return oraInserimento;
    }

    public void setOraInserimento(Time oraCreazione) {
        this.oraInserimento = oraCreazione;
    }

    public long getIdUserProfileMailingList() {
        return getParm("USER_PROFILE_ID_MAILING_LIST").getNumeroLong();
    }

    public long getIdUserProfileWww() {
        return getParm("USER_PROFILE_ID_WWW").getNumeroLong();
    }

    public long getIdUserProfileNoReg() {
        return getParm("USER_PROFILE_ID_NO_REG").getNumeroLong();
    }

    public long getIdUserProfileStandardUser() {
        return getParm("USER_PROFILE_ID_STANDARD_USER").getNumeroLong();
    }
    
    /**
     * Splits the STYLES parameter on commas; an empty parameter gives an empty list.
     */
    public Vectumerator<String> findStili() {
        String stili = getParm("STYLES").getTesto();
        if (stili.isEmpty()) 
            return new Vectumerator<String>();
        Vectumerator<String> res = new Vectumerator<String>();
        StringTokenizer st = new StringTokenizer(stili,",");
        while (st.hasMoreTokens()) {
            String currentStile = st.nextToken();
            res.add(currentStile);
        }
        return res;
    }

    /**
     * Exact email match with no filters, so ended users and user 1 can load, unlike
     * findUsersByEmail.
     */
    public void findByEmail(String l_eMail) {
        String s_Sql_Find = "select * from USERS  AS A ";
        String s_Sql_Order = "";

        WcString wc = new WcString();
        wc.addWc("A.eMail=?");

        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc + s_Sql_Order);
            stmt.setString(1, l_eMail);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
    
    /**
     * The login is escaped with prepareInputMySqlString and written into the SQL, not bound. Ended
     * users and user 1 are included.
     */
    public void findByLogin(String l_login) {
        String s_Sql_Find = "select * from USERS  AS A ";
        String s_Sql_Order = "";
        
        WcString wc = new WcString();
        wc.addWc("A.login='" + prepareInputMySqlString(l_login,false) + "'");
        
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc.toString() + s_Sql_Order);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }

    public long getFlgEmailOk() {
        return flgEmailOk;
    }

    public void setFlgEmailOk(long flgEmailOk) {
        this.flgEmailOk = flgEmailOk;
    }

    public String getImgProfilo() {
        return (imgProfilo==null?"":imgProfilo.trim());
    }

    public void setImgProfilo(String imgProfilo) {
        this.imgProfilo = imgProfilo;
    }
    
    public String getPathImgProfilo() {
        return getParm("PATH_USR_IMG_PROFILO").getTesto();
    }
    
    /**
     * Deletes the previous image file first, then names the new one after the user id, the current
     * milliseconds and the source extension, so user 42 with "/tmp/a.png" gets "42_<millis>.png".
     * The source path must contain a dot, because the extension is taken before the try block.
     * Saving goes through super.save, which skips the defaults set in this class's save().
     */
    public ResParm saveImmagineProfilo(String tmpImage) {
        ResParm rp = new ResParm();
        
        if (!tmpImage.isEmpty()) { 
            String newFile;
            (new File(getDocBase()+getPathImgProfilo() + getImgProfilo())).delete();
    
            setImgProfilo(getId_users()+"_"+Calendar.getInstance().getTimeInMillis()+tmpImage.substring(tmpImage.lastIndexOf('.')));
            
            try {
                newFile = getDocBase() + getPathImgProfilo() + getImgProfilo();
                copyFile(tmpImage, newFile);
                rp = super.save();
            } catch (Exception e) {
                e.printStackTrace();
                rp.setException(e);
            }
        } else {
            rp.setStatus(false);
            rp.setMsg("ERRORE! Immagine non caricata.");
        }
        return rp;
    }

    public Date getDataNascita() {
        return dataNascita;
    }

    public void setDataNascita(Date dataNascita) {
        this.dataNascita = dataNascita;
    }

    public String getCittaNascita() {
        return (cittaNascita==null?"":cittaNascita.trim());
    }

    public void setCittaNascita(String cittaNascita) {
        this.cittaNascita = cittaNascita;
    }

    public String getProvinciaNascita() {
        return (provinciaNascita==null?"":provinciaNascita.trim());
    }

    public void setProvinciaNascita(String provinciaNascita) {
        this.provinciaNascita = provinciaNascita;
    }

    public long getFlgCondizioni() {
        return flgCondizioni;
    }

    public void setFlgCondizioni(long flgCondizioni) {
        this.flgCondizioni = flgCondizioni;
    }
    
    @Override
    public long getGiorniAScadenzaPassword() {
        
        if (getId_users()==1)
            return Long.MAX_VALUE;
        
        long days = getParm("PWD_DAYS").getNumeroLong();
        
        if (days>0) {
            Calendar cal = Calendar.getInstance();
            
            if (getDataCreazionePwd()==null) {
                setDataCreazionePwd(getToday());
                super.save();
            }
            
            Date l_dataCreazionePwd = getDataCreazionePwd();
           
            cal.setTime(l_dataCreazionePwd);
            cal.add(Calendar.DAY_OF_YEAR, (int)days);
            
            Date dataScadenza = new Date(cal.getTimeInMillis());
            
            return getDateDiff(getToday(), dataScadenza); 
        } else 
            return Long.MAX_VALUE;
    }

    /**
     * Expired only when the remaining days are negative, so a result of 0 still counts as valid.
     */
    public boolean isPasswordScaduta() {
        if (this.getGiorniAScadenzaPassword()>=0)
            return false;
        else 
            return true;
    }

    /**
     * Encrypts the new password, resets the creation date to today, which restarts the expiry
     * count, and records the encrypted value in the history before saving.
     */
    public ResParm salvaNuovaPassword(String plainPwd) {
        String newPwd;

        setDataCreazionePwd(getToday());

        newPwd = getApFull().getEncryptedPassword(plainPwd);

        long pwdreuseTimes =getParm("PWD_REUSE_TIMES").getNumeroLong();
        
        StringTokenizer st = new StringTokenizer(this.getOldPwd(),OLD_PWD_SEP);
        int numOldPwd = st.countToken();
        
        if (numOldPwd < pwdreuseTimes)
            setOldPwd(getOldPwd() + newPwd + OLD_PWD_SEP);
        else {
            // When the history is already full, the loop copies PWD_REUSE_TIMES-1 old entries and
            // the new one is added. For example, with 3 allowed and 3 stored the history still
            // ends with 3 entries. With PWD_REUSE_TIMES at 0 only the new entry is kept.
            int partenza = (int)(numOldPwd-pwdreuseTimes+1); 
            StringBuilder sb = new StringBuilder();
            for (int i = partenza; i<numOldPwd; i++) {
                sb.append(st.getToken(i));
                sb.append(OLD_PWD_SEP);
            }
            sb.append(newPwd);
            sb.append(OLD_PWD_SEP);
            
            setOldPwd(sb.toString());
        }
        setPwd(newPwd);
        return save();
    }


    /**
     * Stores the encrypted super password; no history is kept and the expiry date is not touched.
     */
    public ResParm salvaNuovaPasswordSuper(String plainPwd) {
        String newPwd;
        
        newPwd = getApFull().getEncryptedPassword(plainPwd);
        
        setPwdSuper(newPwd);

        return save();
    }


    @Override
    public String getScadenzaPasswordMessage() {
        long gap = getGiorniAScadenzaPassword();
        if (gap==Long.MAX_VALUE)
            return "";
        String msg = "La password scade tra " + gap + " giorni."; 
        if (gap>10) 
            msg = "<span class='green'>"+msg+"<//span>";
        else if (gap > 0 && gap<=10)
            msg = "<span class='orange'>Attenzione! "+msg+"<//span>";
        else 
            msg = "<span class='red'>Attenzione! "+msg+"<//span>";
        
        return msg;
    }

    @Deprecated
    public static final boolean checkPwdComplessa(String pwd, long lunghezzaPwd) {
        lunghezzaPwd = Math.max(4, lunghezzaPwd);
        
        String PASSWORD_PATTERN = 
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*["+Users.PWD_SPECIAL_CHAR.replace("-", "\\-")+"]).{"+lunghezzaPwd+",})";
        
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    @Override
    public long getFlgSuper() {
        return flgSuper;
    }

    public void setFlgSuper(long flgSuper) {
        this.flgSuper = flgSuper;
    }

    public String getElencoIpAbilitati() {
        return (elencoIpAbilitati==null?"":elencoIpAbilitati);
    }

    public void setElencoIpAbilitati(String elencoIpAbilitati) {
        this.elencoIpAbilitati = elencoIpAbilitati;
    }

    public String getPwdSuper() {
        return (pwdSuper==null?"":pwdSuper);
    }

    public void setPwdSuper(String pwdSuper) {
        this.pwdSuper = pwdSuper;
    }

    /**
     * The password is encrypted before binding and compared with pwdSuper. The checks run in the
     * same order as findLogonUtente, but the IP failure returns the plain LOGIN_FAIL message with
     * no suffix.
     */
    public ResParm findLogonUtentePwdSuper(String l_login,String l_password,String l_ip) {
        ResParm rp = new ResParm(true);
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {

            String wc = "where login=? and pwdSuper=? ";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_login);
            
            l_password = getApFull().getEncryptedPassword(l_password);
            ps.setString(2, l_password); 

            findFirstRecord(ps);
            if (getId_users() == 0) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginErrato(getApFull(), l_ip, "login: " + l_login);
                }
            } else if (getDataFineVld() != null) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginCancellato(getApFull(), l_ip, getId_users(), getDataFineVld());
                }
            } else if (getFlgValido().equals("N")) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginNonValido(getApFull(), l_ip, getId_users());
                }
            } else if (!isLogonIpAbilitato(l_ip)) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginIpNonConsentito(getApFull(), l_ip, getId_users());
                }
            } else if (getId_users()!=1 && getParm("BLACKLIST_EMAIL_ENABLE").isTrue()) {
                Blacklist bl = new Blacklist(getApFull());
                bl.findByEmail(getEMail());
                if (bl.getDBState()==1) {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL")+": your email address is blacklisted!");
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginBlacklisted(getApFull(), l_ip, getId_users(),bl.getId_blacklist());
                    }
                } else if (isUseLogAccess()) {
                    Log.addLogin(getApFull(), l_ip, getId_users());
                }
            } else if (isUseLogAccess()) {
                Log.addLogin(getApFull(), l_ip, getId_users());
            }
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        } catch (SQLException sqle) {
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        }

        return rp;
    }

    public boolean isLogonIpAbilitato(String logon_ip) {
        if (getElencoIpAbilitati().isEmpty()) 
            return true;
        else {
            StringTokenizer st = new StringTokenizer(getElencoIpAbilitati(),",");
            boolean res=false;
            while (st.hasMoreTokens()) {
                String currentIp = st.nextToken().trim();
                if (logon_ip.indexOf(currentIp)==0) {
                    res=true;
                    break;
                }
            }
            return res;
        }
    }

    @Override
    protected void fillFields(ResultSet rst) {
        super.fillFields(rst);
        setCurrentHostname(null);
    }

    @Override
    protected void initFields() {
        super.initFields();
        setCurrentHostname(null);
    }
    
    @Override
    public String getPathImg() {
        return getParm("PATH_USR_IMG_PROFILO").getTesto();
    }

    public long getFlgUsaDomainController() {
        return flgUsaDomainController;
    }

    public String getUtenteDominio() {
        return (utenteDominio==null?"":utenteDominio.trim());
    }

    @Override
    public ResParm save() {
        if (getUtenteDominio().isEmpty())
            setUtenteDominio(getLogin());
        
        if (getSecretKey().isEmpty()) {
            RandomString randomString = new RandomString(16);
            setSecretKey(randomString.nextString());
        }
        
        return super.save();
    }

    public void setFlgUsaDomainController(long flgUsaDomainController) {
        this.flgUsaDomainController = flgUsaDomainController;
    }

    public void setUtenteDominio(String utenteDominio) {
        this.utenteDominio = utenteDominio;
    }
  
    /**
     * Main logon. It matches the login and the encrypted password, passed through
     * prepareInputMySqlString, only among users without the domain-controller flag. When nothing
     * matches and AUTENTICAZIONE_LDAP_ENABLE is set, the result comes entirely from
     * findLogonUtenteLDAP, which does its own logging. Otherwise the chain runs: ended, invalid,
     * IP not allowed, blacklisted, and finally the success log.
     */
    public ResParm findLogonUtente(String l_login,String l_password,String l_ip) {
        ResParm rp = new ResParm(true);
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {

            String wc = "where login=? and pwd=? and (flgUsaDomainController is null or flgUsaDomainController=0)";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_login);
            
            // The stored value must equal the encrypted password after the same escaping, so code
            // that writes passwords has to produce the matching form.
            ps.setString(2, prepareInputMySqlString(getApFull().getEncryptedPassword(l_password),true));
            findFirstRecord(ps);
            if (getId_users() == 0) {
                if (getParm("AUTENTICAZIONE_LDAP_ENABLE").isTrue()) {
                    rp = findLogonUtenteLDAP(l_login,l_password,l_ip);
                } else {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginErrato(getApFull(), l_ip, "login: " + l_login);
                    }
                }
            } else if (getDataFineVld() != null) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginCancellato(getApFull(), l_ip, getId_users(), getDataFineVld());
                }
            } else if (getFlgValido().equals("N")) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginNonValido(getApFull(), l_ip, getId_users());
                }
            } else if (!isLogonIpAbilitato(l_ip)) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL") +": your logon ip address is not enabled!");
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginIpNonConsentito(getApFull(), l_ip, getId_users());
                }
            } else if (getId_users()!=1 && getParm("BLACKLIST_EMAIL_ENABLE").isTrue()) {
                Blacklist bl = new Blacklist(getApFull());
                bl.findByEmail(getEMail());
                if (bl.getDBState()==1) {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL")+": your email address is blacklisted!");
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginBlacklisted(getApFull(), l_ip, getId_users(),bl.getId_blacklist());
                    }
                } else if (isUseLogAccess()) {
                    Log.addLogin(getApFull(), l_ip, getId_users());
                }
            } else if (isUseLogAccess()) {
                Log.addLogin(getApFull(), l_ip, getId_users());
            }
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        } catch (SQLException sqle) {
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        }

        return rp;
    }
    

    /**
     * With PWD_CRYPT 0 the stored password is returned. Otherwise only a label naming the method
     * is returned, and a value outside 1 to 3 leaves the label as "Crypted with " alone.
     */
    public String getPwdPlain(){        
        if (getFlgCrypt()==0) 
            return getPwd();
        else {
            StringBuilder sb = new StringBuilder("Crypted with ");
            switch ((int)getFlgCrypt()) {
                case 1:
                    sb.append("UF1");
                    break;
                case 2:
                    sb.append("MD5");
                    break;
                case 3:
                    sb.append("SHA-256");
            }
            
            return sb.toString();
        }
    }

    public long getFlgCrypt() {
        return getParm("PWD_CRYPT").getNumeroLong();
    }

    /**
     * Same rule as getPwdPlain, applied to the super password.
     */
    public String getPwdSuperPlain(){        
        if (getFlgCrypt()==0) 
            return getPwdSuper();
        else {
            StringBuilder sb = new StringBuilder("Crypted with ");
            switch ((int)getFlgCrypt()) {
                case 1:
                    sb.append("UF1");
                    break;
                case 2:
                    sb.append("MD5");
                    break;
                case 3:
                    sb.append("SHA-256");
            }
            return sb.toString();
        }
    }

    /**
     * WcString form of the policy filter. An explicit profile id wins and "#" selects rows with no
     * profile. An empty policy, like "*", adds no condition, and any other value is a comma list
     * of profile ids joined with OR.
     */
    protected WcString managePolicyFind(UsersCR CR, WcString l_wc) {
        if (CR.getId_userProfile() != 0)
            l_wc.addWc("A.id_userProfile=" + CR.getId_userProfile());
        else if (CR.getPolicy().equals("#"))
            l_wc.addWc("A.id_userProfile is null");
        else if (!CR.getPolicy().isEmpty() && !CR.getPolicy().equals("*")) {
            java.util.StringTokenizer st = new java.util.StringTokenizer(CR.getPolicy(), ",");
            String l_wcOr = "";
            while (st.hasMoreTokens()) {
                if (!l_wcOr.isEmpty())
                    l_wcOr = l_wcOr + " or id_userProfile=" + st.nextToken();
                else
                    l_wcOr = " id_userProfile=" + st.nextToken();
            }
            l_wc.addWc("(" + l_wcOr + ")");
        }

        return l_wc;
    }

    public ResParm sendLostPasswordMailMessageCrypt(String lostEmail) {
        return sendLostPasswordMailMessageCrypt(lostEmail,getLangMl());
    }
    

    /**
     * Same lookup and throttle as sendLostPasswordMailMessage, but a new random 8-character
     * password is created only when sending is allowed. It is stored through salvaNuovaPassword
     * (history and expiry reset), and the plain value is what the mail carries. When that save
     * fails, no mail is sent and its result is returned.
     */
    public ResParm sendLostPasswordMailMessageCrypt(String lostEmail,String lang) {
        ResParm rp = new ResParm(true);
        try {
            if (lang.isEmpty()) {
                lang = "it";
            }
        
            Users bean = new Users(getApFull());
            UsersCR CR = new UsersCR();
            CR.setEMail(lostEmail);
            
            bean.findUsersByEmail(lostEmail);
            if (bean.getDBState() == 1) {
                long minTs = getParm("USER_MIN_MAIL_RECUPERO").getNumeroLong();
                boolean sendMail=false;
                if (minTs==0) 
                    sendMail=true;
                else if (bean.getTsInvioMailRecupero()==null) 
                    sendMail=true;
                else {
                    
                    long minsDiff = (getNow().getTime()-bean.getTsInvioMailRecupero().getTime())/(60*1000);
                    if (minsDiff>=minTs)
                        sendMail=true;
                }
                if (sendMail) {
                    String newPwd = PasswordPolicy.getRandomPassword(8, false);
                    rp = bean.salvaNuovaPassword(newPwd);
                    if (rp.getStatus()) {
                        MailMessage mf = new MailMessage(getApFull(), getLostPwdMailMessage(lang));
                        mf.setQuestionMark(false);
                        mf.setString("login", bean.getLogin());
                        
                        if (bean.isSocialAccount()) {
                            mf.setString("pwd",newPwd+" "+translate("oppure tramite",lang)+" "+bean.getSocialIdType()+" social account");
                            mf.setString("extra",translate("Puoi accedere tramite il tuo account",lang)+" "+bean.getSocialIdType()+".<br>"+translate("Se non puoi pi\u00f9 accedere al tuo account",lang)+" "+bean.getSocialIdType()+", "+translate("contattaci via mail o al ns. numero di telefono.",lang));
                        }else {
                            mf.setString("pwd",newPwd);
                        }
                        mf.setString("nominativo", bean.getNominativo());
                        mf.setString("nome", bean.getNome());
                        mf.setString("cognome", bean.getCognome());
                        rp = mf.sendMailMessageSystem(bean.getEMail(), mf.getMailSubject() + " "+translate("Richiesta Password",lang)+" ", true);
                        if (rp.getStatus()) {
                            bean.setTsInvioMailRecupero(new Timestamp(getNow().getTime()));
                            bean.save();
                        }
                    }
                }else {
                    rp.setStatus(false);
                    rp.setMsg(translate("Impossibile inviare una nuova mail di recupero. Attendere alcuni minuti ...........",lang));
                }
            } else {
                rp.setStatus(false);
                rp.setMsg(translate("Email non in archivio",lang));
            }
        } catch (Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.toString() + "\n" + e.getMessage());
        }
        return rp;
    }

    /**
     * True when the profile id equals the USER_PROFILE_ID_NO_REG parameter.
     */
    public boolean isNoReg() {
        if (this.getId_userProfile()==getIdUserProfileNoReg())
            return true;
        else 
            return false;
    }

    public String getSecretKey() {
        return (secretKey==null?"":secretKey);
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
    
    public String getCodiceAlt() {
        return codiceAlt;
    }

    public void setCodiceAlt(String codiceAlt) {
        this.codiceAlt = codiceAlt;
    }
    
    /**
     * Exact match on the alternative code among not-ended users other than 1; there is no
     * valid-flag filter.
     */
    public void findUsersByCodiceAlt(String l_codiceAlt) {
        String s_Sql_Find = "select  A.* from " + getTableBeanName() + "  AS A";

        WcString wc = new WcString();

        wc.addWc("dataFineVld is null");
        wc.addWc("A.id_users <>1");
        wc.addWc("A.codiceAlt=?");
        try {
            PreparedStatement stmt = getConn().prepareStatement(s_Sql_Find + wc);
            stmt.setString(1, l_codiceAlt);
            findFirstRecord(stmt);
        } catch (Exception e) {
            handleDebug(e);
        }
    }
   
    public ResParm sendUserDataMailMessage() {
        return sendUserDataMailMessage(getLang());
    }
    /**
     * Same mail as sendUserDataMailMessageCrypt, except that the password placeholder gets the
     * stored value from getPwd.
     */
    public ResParm sendUserDataMailMessage(String lang) {
        ResParm rp = new ResParm(true);
        try {
            
            if (getDBState() == 1) {
                String userMailMessage = getUserMailMessage(lang);
                
                if (isUseControCodeAccess() && !getControlCode().isEmpty()) {
                    userMailMessage = userMailMessage.substring(0, userMailMessage.length()-5)+"CC"+userMailMessage.substring(userMailMessage.length()-5, userMailMessage.length());
                }

                
                MailMessage mf = new MailMessage(getApFull(), userMailMessage);
                mf.setQuestionMark(false);
                
                if (!getControlCode().isEmpty())
                    mf.setString("controlCode", getControlCode()+"&e="+getEMail());
                
                mf.setString("login", getLogin());
                mf.setString("pwd", getPwd());
                mf.setString("nominativo", getNominativo());
                mf.setString("nome", getNome());
                mf.setString("cognome", getCognome());
                mf.setString("indirizzo", getIndirizzo());
                mf.setString("numero", getNumeroCivico());
                mf.setString("cap", getCap());
                mf.setString("citta", getCitta());
                mf.setString("provincia", getProvincia());
                mf.setString("codfisc", getCodFisc());
                mf.setString("piva", getPIva());
                mf.setString("email", getEMail());
                mf.setString("nota", getNota());
                
                if (getIndirizzoSped().trim().isEmpty()) {
                    if (getPresso().isEmpty())
                        mf.setString("indirizzoSped", getIndirizzo());
                    else 
                        mf.setString("indirizzoSped", getIndirizzo()+" c/o "+getPresso());
                    
                    mf.setString("numeroSped", getNumeroCivico());
                    mf.setString("capSped", getCap());
                    mf.setString("cittaSped", getCitta());
                    mf.setString("provinciaSped", getProvincia());
                } else {
                    if (getPresso().isEmpty())
                        mf.setString("indirizzoSped", getIndirizzoSped());
                    else 
                        mf.setString("indirizzoSped", getIndirizzoSped()+" c/o "+getPresso());
                    mf.setString("numeroSped", getNumeroCivicoSped());
                    mf.setString("capSped", getCapSped());
                    mf.setString("cittaSped", getCittaSped());
                    mf.setString("provinciaSped", getProvinciaSped());
                }
                mf.setString("telefono", getTelefono());
                rp = mf.sendMailMessageSystem(getEMail(), mf.getMailSubject() + translate(" Conferma registrazione account utente ",lang), true);
                
            } else {
                rp.setStatus(false);
                rp.setMsg("Email non in archivio");
            }
        } catch (Exception e) {
            handleDebug(e);
            rp.setStatus(false);
            rp.setMsg(e.getMessage());
        }
        return rp;
    }

    public String getSocialId() {
        return (socialId==null?"":socialId.trim());
    }
    
    /**
     * A user counts as a social account when the trimmed social id is not empty.
     */
    @Override
    public boolean isSocialAccount() {
        return !getSocialId().isEmpty();
    }

    public void setSocialId(String googleId) {
        this.socialId = googleId;
    }

    public long getFlgSocialIdType() {
        return flgSocialIdType;
    }
    

    public static final String getSocialIdType(long l_flgSocialIdType) {
        if (l_flgSocialIdType==SOCIAL_LOGIN_TYPE_FACEBOOK)
            return "Facebook";
        else if (l_flgSocialIdType==SOCIAL_LOGIN_TYPE_GOOGLE)
            return "Google";
        else return "??";
    }
    
    /**
     * Empty for non-social users; otherwise the provider name from the stored type code.
     */
    @Override
    public String getSocialIdType() {
        if (isSocialAccount())
            return getSocialIdType(getFlgSocialIdType());
        else return "";
    }
    

    public void setFlgSocialIdType(long flgSocialIdType) {
        this.flgSocialIdType = flgSocialIdType;
    }

    /**
     * Same as findLogonUtente but matched by email, and a miss never falls back to LDAP.
     */
    public ResParm findLogonUtenteByEmail(String l_email, String l_password,String l_ip) {
        ResParm rp = new ResParm(true);
        String s_Sql_Find = "select A.* from " + getTableBeanName() + " AS A ";
        try {

            String wc = "where eMail=? and pwd=? and (flgUsaDomainController is null or flgUsaDomainController=0)";
            PreparedStatement ps = getConn().prepareStatement(s_Sql_Find + wc);
            ps.setString(1, l_email);
            
            l_password = getApFull().getEncryptedPassword(l_password); 
            ps.setString(2, prepareInputMySqlString(l_password,true));
            findFirstRecord(ps);
            if (getId_users() == 0) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginErrato(getApFull(), l_ip, "email: " + l_email);
                }
            } else if (getDataFineVld() != null) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginCancellato(getApFull(), l_ip, getId_users(), getDataFineVld());
                }
            } else if (getFlgValido().equals("N")) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginNonValido(getApFull(), l_ip, getId_users());
                }
            } else if (!isLogonIpAbilitato(l_ip)) {
                rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL") +": your logon ip address is not enabled!");
                rp.setStatus(false);
                if (isUseLogAccess()) {
                    Log.addLoginIpNonConsentito(getApFull(), l_ip, getId_users());
                }
            } else if (getId_users()!=1 && getParm("BLACKLIST_EMAIL_ENABLE").isTrue()) {
                Blacklist bl = new Blacklist(getApFull());
                bl.findByEmail(getEMail());
                if (bl.getDBState()==1) {
                    rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL")+": your email address is blacklisted!");
                    rp.setStatus(false);
                    if (isUseLogAccess()) {
                        Log.addLoginBlacklisted(getApFull(), l_ip, getId_users(),bl.getId_blacklist());
                    }
                } else if (isUseLogAccess()) {
                    Log.addLogin(getApFull(), l_ip, getId_users());
                }
            } else if (isUseLogAccess()) {
                Log.addLogin(getApFull(), l_ip, getId_users());
            }
        } catch (DBAdapterException dbae) {
            handleDebug(dbae);
            removeCPConnection();
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        } catch (SQLException sqle) {
            if (DriversJdbc.SLQSTATE_COMMUNICATION_ERROR.equals(sqle.getSQLState())) {
                removeCPConnection();
            }
            handleDebug(sqle, 0);
            rp.setMsg(AbMessages.getMessage(getCurrentLocale(),"LOGIN_FAIL"));
            rp.setStatus(false);
        }

        return rp;
    }

    @Override
    public String getCognomeNomeSigla() {
        return getCognomeSigla()+getNomeSigla();
    }

    @Override
    public String getCognomeSigla() {
        if (getCognome().isEmpty())
            return "";
        else
            return getCognome().substring(0, 1).toUpperCase();
    }

    @Override
    public String getNome() {
        return (nome==null?"":nome.trim());
    }

    public long getFlgNoStatusMsg() {
        return flgNoStatusMsg;
    }
    
    public void setFlgNoStatusMsg(long flgNoStatusMsg) {
        this.flgNoStatusMsg = flgNoStatusMsg;
    }

    /**
     * Messages are shown unless the flag is set to something other than 0.
     */
    @Override
    public boolean hasStatusMsg() {
        return (getFlgNoStatusMsg()==0);
    }

    public Timestamp getTsInvioMailRecupero() {
        return tsInvioMailRecupero;
    }

    public void setTsInvioMailRecupero(Timestamp tsInvioMailRecupero) {
        this.tsInvioMailRecupero = tsInvioMailRecupero;
    }

    public String getCurrentHostname() {
        return (currentHostname==null?"":currentHostname.trim());
    }

    @Override
    public String getCurrentHost() {
        return getCurrentHostname()+" "+getCurrentIp();
    }

    public void setCurrentHostname(String hostnameLogon) {
        this.currentHostname = hostnameLogon;
    }
}
