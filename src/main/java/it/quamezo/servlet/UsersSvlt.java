/*
 * Handles the user administration page: it builds a Users bean from request data, saves it,
 * applies a follow-up action on access rights, access groups or logs, and re-renders the detail
 * view through showBean. It also runs a mailing-list flow. The "ML" command registers a
 * placeholder user with a random control code. Any request carrying "mlCzy" decrypts that code and
 * marks the matching user verified, and both steps render mailingListUser.jsp with a ResParm under
 * "RP". Password and super-password changes share one gate: profile 1 may change anyone's, and
 * other users may change only their own after the old password matches. User id 1 is special:
 * other users get a grant error instead of its detail, and only that user may run the init,
 * initPwd and setChangeLog commands.
 */
package it.quamezo.servlet;

import it.quamezo.common.Access;
import it.quamezo.common.AccessGroup;
import it.quamezo.common.UserAccess;
import it.quamezo.common.UserAccessGroup;
import it.quamezo.common.UserProfile;
import it.quamezo.common.Users;
import it.quamezo.common.UsersCR;
import it.quamezo.common.UsersI;
import it.quamezo.db.ApplParmFull;
import it.quamezo.db.CRAdapter;
import it.quamezo.db.DBAdapter;
import it.quamezo.db.ResParm;
import it.quamezo.log.LogCR;
import it.quamezo.util.AbMessages;

import java.security.SecureRandom;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/admin/config/Users.abl"})
public class UsersSvlt extends AblServletSvlt implements AddImgSvlt
{
	
	private static final long serialVersionUID = 4491162147279301829L;

	// One generator is shared by all requests; SecureRandom can be used from many threads at once.
	private static final SecureRandom CONTROL_CODE_RANDOM = new SecureRandom();

	// Builds a 13-digit decimal string that never starts with zero, for example "5" followed by
	// twelve random digits. recordMailingList stores it as the control code that
	// checkMailingLisgControlCode later looks up.
	private static String newControlCode()
	{
		StringBuilder sb = new StringBuilder(13);
		// nextInt(9) gives 0 to 8, so adding one gives a leading digit from 1 to 9.
		sb.append(1 + CONTROL_CODE_RANDOM.nextInt(9));
		for (int i = 1; i < 13; i++)
			sb.append(CONTROL_CODE_RANDOM.nextInt(10));
		return sb.toString();
	}

	// Fills the detail page's lookup lists. Profile 1 gets every profile and every access entry,
	// while other profiles get findUserProfiles and no access list. Styles, the user's own access
	// and access-group rows, all access groups and one page of that user's logs follow.
	@Override
	protected void fillComboAfterDetail(DBAdapter bean, HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		if (getLoginUser(req).getId_userProfile() == 1)
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findAll());
			req.setAttribute("listaPermessi", new Access(apFull).findAll());
		} else
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findUserProfiles());

		}

		req.setAttribute("listaStili", new Users(apFull).findStili());
		// The cast relies on the bean being a Users instance, which is what getBean in this class
		// creates.
		req.setAttribute("listaUserAccess", ((Users) bean).getUserAccess(0, 0));

		LogCR CRLog = new LogCR();

		// The log filter is filled from request parameters and stored on the request, so the page
		// can show the same filter again.
		fillObject(req, CRLog);
		req.setAttribute("CRLog", CRLog);

		/* imposto il num di pagina per il log */
		long pageNumberLog = getRequestLongParameter(req, "pageNumber_log");

		// A missing or zero page parameter falls back to the first page.
		if (pageNumberLog == 0)
			pageNumberLog = 1;

		// Log pages use half the configured row count, with integer division: 20 rows give 10 log
		// entries, and 1 row gives 0.
		req.setAttribute("listaLog", ((Users) bean).getLogs(CRLog, (int) pageNumberLog, getPageRow(req) / 2));

		req.setAttribute("listaUserAccessGroup", ((Users) bean).getUserAccessGroup(0, 0));
		req.setAttribute("listaAccessGroup", new AccessGroup(apFull).findAll());

	}

	// The search page needs only the profile list, split on profile 1 in the same way as the
	// detail page.
	@Override
	protected void fillComboAfterSearch(CRAdapter CR, HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);

		if (getLoginUser(req).getId_userProfile() == 1)
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findAll());
		} else
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findUserProfiles());
		}
	}

	@Override
	protected DBAdapter getBean(HttpServletRequest req)
	{
		return new Users(getApFull(req));
	}

	@Override
	protected CRAdapter getBeanCR(HttpServletRequest req)
	{
		/*
		 * utilizzato in search per avere il CR Attivo. Qui inserisco le policy sull'utente logato.
		 */

		UsersCR CR = new UsersCR();
		// The logged-in user's profile policy travels with the search criteria, so the search can
		// apply it.
		CR.setPolicy(getLoginUser(req).getUserProfile().getPolicy());
		return CR;
	}

	// A new-record form needs the same profile list as the search page.
	@Override
	protected void prepareNewRecord(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		if (getLoginUser(req).getId_userProfile() == 1)
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findAll());
		} else
		{
			req.setAttribute("listaProfiliUtente", new UserProfile(apFull).findUserProfiles());

		}
	}

	@Override
	protected void addRows(HttpServletRequest req, HttpServletResponse res)
	{
		// Plain saves and the "grAdmin" command share addRowsAdmin.
		addRowsAdmin(req, res);
	}

	// Loads the user named by id_users, overlays the request fields and saves. Only after a
	// successful save does it run the follow-up action named by act. A failed save or any
	// exception shows the detail again with SAVE_FAIL.
	private void addRowsAdmin(HttpServletRequest req, HttpServletResponse res)
	{
		long l_id = 0;
		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true, "");

		l_id = getRequestLongParameter(req, "id_users");

		Users bean = new Users(apFull);

		try
		{
			// The row is loaded first so that fillObject overlays request values onto the stored
			// record rather than onto an empty bean.
			bean.findByPrimaryKey(l_id);
			fillObject(req, bean);
			rp = bean.save();

			if (rp.getStatus())
			{
				// The id is exposed after the save because, for a new record, it exists only once
				// the save has run.
				req.setAttribute("id_users", String.valueOf(bean.getId_users()));
				if (getAct(req).equals("addAccess"))
				{
					UserAccess up = new UserAccess(apFull);
					fillObject(req, up);
					rp = bean.addAccess(up);
					sendMessage(req, rp.getMsg());
					showBean(req, res);
				} else if (getAct(req).equals("delAccess"))
				{
					UserAccess up = new UserAccess(apFull);
					fillObject(req, up);
					rp = bean.delAccess(up);
					sendMessage(req, rp.getStatus() ? AbMessages.getMessage(getLocale(req), "SAVE_OK") + ": Permesso Cancellato"
							: AbMessages.getMessage(getLocale(req), "DELETE_FAIL") + " " + rp.getMsg());
					showBean(req, res);
				} else if (getAct(req).equals("addAccessGroup"))
				{
					UserAccessGroup row = new UserAccessGroup(apFull);
					fillObject(req, row);
					rp = bean.addAccessGroup(row);
					sendMessage(req, rp.getMsg());
					showBean(req, res);
				} else if (getAct(req).equals("delAccessGroup"))
				{
					UserAccessGroup row = new UserAccessGroup(apFull);
					fillObject(req, row);
					rp = bean.delAccessGroup(row);
					sendMessage(req, rp.getStatus() ? AbMessages.getMessage(getLocale(req), "SAVE_OK") + ": Permessi Cancellati"
							: AbMessages.getMessage(getLocale(req), "DELETE_FAIL") + " " + rp.getMsg());
					showBean(req, res);
				} else if (getAct(req).equals("delLog"))
				{
					rp = bean.delAllLogs();
					sendMessage(req, rp.getStatus() ? AbMessages.getMessage(getLocale(req), "DELETE_OK") + ": Log Cancellati"
							: AbMessages.getMessage(getLocale(req), "DELETE_FAIL") + " " + rp.getMsg());
					showBean(req, res);
				}
			} else
			{
				sendMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL") + " " + rp.getMsg());
				showBean(req, res);
			}

		} catch (Exception e)
		{
			// Any exception, including one from the follow-up actions, is reported only as the
			// generic SAVE_FAIL message.
			forceMessage(req, AbMessages.getMessage(getLocale(req), "SAVE_FAIL"));
			showBean(req, res);
		}

	}

	// Two separate dispatches run one after the other. The first handles the admin commands
	// grAdmin, init, initPwd and setChangeLog. The second then routes "ML", a non-empty "mlCzy" or
	// anything else to the base class.
	@Override
	protected void otherCommands(HttpServletRequest req, HttpServletResponse res)
	{
		// Read up front because a verification link is recognised by this parameter alone,
		// whatever the command is.
		String l_mlcc = getRequestParameter(req, "mlCzy");
		ApplParmFull apFull = getApFull(req);

		if (getCmd(req).equals("grAdmin"))
		{
			addRowsAdmin(req, res);
		} else if (getCmd(req).equals("init"))
		{
			// This checks the user id, not the profile: only user 1 may start the initialisation.
			if (getLoginUser(req).getId_users() == 1)
			{
				// Avvio il thread per l'aggiornamento dei parametri di default.

				UsersI usersBean = (UsersI) getBean(req);
				// The message is sent before the thread starts, and the response does not wait for
				// it. Failures inside the thread are only printed.
				sendMessage(req, "Aggiornamento parametri iniziali applicazione avviato!");
				// The lambda keeps this request's bean and parameters and uses them after the
				// request has returned.
				new Thread(() -> {
					try
					{
						usersBean.initApplicationParms(apFull);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}).start();

			}
			search(req, res);
		} else if (getCmd(req).equals("initPwd"))
		{
			if (getLoginUser(req).getId_users() == 1)
			{
				// Unlike init, the password re-encryption runs synchronously, and its result is
				// reported on this response.
				ResParm rp = Users.updateAllPwdCrypt(apFull);

				if (rp.getStatus())
				{
					sendMessage(req, "Aggiornamento Password avvenuto correttamente. ");

				} else
				{
					sendMessage(req, "Errore! " + rp.getMsg());
				}
			}
			search(req, res);

		} else if (getCmd(req).equals("setChangeLog"))
		{
			if (getLoginUser(req).getId_users() == 1)
			{
				Users user = getLoginUser(req);
				// The flag is set on the logged-in user's bean; setChangeLog is available only to
				// user 1.
				user.setAllChangeLog(1);
				sendMessage(req, "Change Log impostato!");
			} else
			{
				sendMessage(req, "Errore! Permessi Mancanti!");
			}

			search(req, res);
		}

		if (getCmd(req).equals("ML"))
		{
			recordMailingList(req, res);
		} else if (!l_mlcc.isEmpty())
		{
			checkMailingLisgControlCode(req, res);
		} else
			super.otherCommands(req, res);

	}

	// Decrypts the code from the link and looks up its user. A DB state of 1 counts as a match.
	// The match is marked as a verified mailing-list user, and its code is cleared. Error code -1
	// marks success for the JSP.
	protected void checkMailingLisgControlCode(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		String l_mlcc = getRequestParameter(req, "mlCzy");
		l_mlcc = DBAdapter.deCrypt(l_mlcc);

		ResParm rp = new ResParm();

		Users bean = new Users(apFull);
		bean.findUsersByControlCode(l_mlcc);

		if (bean.getDBState() == 1)
		{
			bean.setFlgMl(1);
			// Clearing the code after use means the same link no longer matches on a second visit.
			bean.setControlCode("");
			rp = bean.save();
			if (rp.getStatus())
			{
				// The text is translated into the language the user chose when subscribing.
				rp.setMsg(bean.translate("Mail verificata.", bean.getLangMl()));
				rp.setErrorCode(-1);
			}

		} else
		{
			rp.setStatus(false);
			rp.setMsg(bean.translate("ERRORE! Codice di controllo non valido", bean.getLangMl()));
		}

		req.setAttribute("RP", rp);
		forceJspPageRelative("mailingListUser.jsp", req);
		callJsp(req, res);

	}

	// Registers a mailing-list subscriber. A duplicate email is rejected with error code 1 when
	// isEmailDuplicatedNoMl is true, and 2 otherwise. A new email becomes a placeholder user that
	// is invalid (flgValido "N") and unverified until its control code is confirmed.
	protected void recordMailingList(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);

		Users bean = new Users(apFull);
		fillObject(req, bean);
		ResParm rp = new ResParm();

		String msg = "Impossibile Registrare utente ML:";

		if (bean.isEmailDuplicated())
		{
			msg += " Email già presente in archivio - " + bean.getEMail();
			rp.setStatus(false);
			rp.setMsg(msg);
			if (bean.isEmailDuplicatedNoMl())
				rp.setErrorCode(1);
			else
				rp.setErrorCode(2);

			req.setAttribute("RP", rp);
			forceJspPageRelative("mailingListUser.jsp", req);
			callJsp(req, res);
		} else
		{

			bean.setFlgValido("N");
			bean.setFlgMl(0);
			bean.setControlCode(newControlCode());
			// The profile comes from getIdUserProfileMailingList instead of a request value.
			bean.setId_userProfile(bean.getIdUserProfileMailingList());
			bean.setLangMl(getRequestParameter(req, "langMl"));

			// Login, surname and name are built from the email with fixed prefixes and cut to 30
			// characters. A 40-character email gives "ML_" plus 40 characters, which is 43 and is
			// cut to 30.
			bean.setLogin("ML_" + bean.getEMail());
			bean.setCognome("MLC_" + bean.getEMail());
			bean.setNome("MLN_" + bean.getEMail());

			if (bean.getLogin().length() > 30)
				bean.setLogin(bean.getLogin().substring(0, 30));

			if (bean.getCognome().length() > 30)
				bean.setCognome(bean.getCognome().substring(0, 30));

			if (bean.getNome().length() > 30)
				bean.setNome(bean.getNome().substring(0, 30));

			rp = bean.save();

			// The verification mail is sent only after a successful save, so no mail goes out for
			// a failed save. The requester's host and address are passed along.
			if (rp.getStatus())
			{
				/* Se validazione via mail va message */
				bean.sendMLMailMessage(req.getRemoteHost() + " " + req.getRemoteAddr(), bean.getLangMl());
			}

			req.setAttribute("RP", rp);
			forceJspPageRelative("mailingListUser.jsp", req);
			callJsp(req, res);
		}
	}

	// Mails the user's stored data in the request's language. On an exception the ResParm takes
	// the exception, and its message is shown on the detail page.
	@Override
	protected void mail(HttpServletRequest req, HttpServletResponse res)
	{

		ResParm rp = new ResParm(true);
		long l_id;

		l_id = getRequestLongParameter(req, "id_users");

		Users bean = new Users(getApFull(req));

		try
		{
			bean.findByPrimaryKey(l_id);
			rp = bean.sendUserDataMailMessage(getLang(req));

			sendMessage(req, rp.getMsg());

			showBean(req, res);

		} catch (Exception e)
		{
			e.printStackTrace();

			rp.setException(e);
			sendMessage(req, rp.getMsg());

			showBean(req, res);
		}

	}

	// Rebuilds the mailing list for the users selected by criteria taken from the request, then
	// returns to the search page with the result message.
	public void _rebuildMl(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);

		Users bean = new Users(apFull);

		UsersCR CR = new UsersCR(apFull);

		fillObject(req, CR);

		ResParm rp = bean.rebuildMl(CR);

		sendMessage(req, rp.getMsg());

		search(req, res);

	}

	// An empty PATH_USR_IMG_PROFILO parameter falls back to the relative "_img/".
	protected String getPathUsrImgProfilo(HttpServletRequest req)
	{
		String temp = getParm("PATH_USR_IMG_PROFILO").getTesto();

		if (temp.isEmpty())
			return "_img/";
		else
			return temp;
	}

	@Override
	public void _loadImg(HttpServletRequest req, HttpServletResponse res)
	{
		super._loadImg(req, res);
	}

	// Accepts a jpg, png or jpeg upload from the "imgFile" field into the temporary directory. The
	// caller needs a grant of at least 3 on this table. After a successful upload, the rest of the
	// request is processed as a normal form.
	@Override
	protected void manageMultipartRequest(HttpServletRequest req, HttpServletResponse res)
	{
		/* abilito l'elaborazione dei files in upload */
		String[] fileNameTypes =
		{ "jpg", "png", "jpeg" };
		String targetDir = getPathTmpFull();
		// The target name uses the logged-in user's id, so a user with id 7 gets "imgUsr_7".
		String fntImg = "imgUsr_" + getLoginUserId(req);
		String[] fileNameTarget =
		{ fntImg };
		String[] fileNameParameters =
		{ "imgFile" };

		try
		{
			if (getLoginUserGrant(req, getBean(req).getTableBeanName()) >= 3)
			{
				if (manageMultipartRequestParameters(req, 20000, fileNameParameters, fileNameTarget, fileNameTypes,
						targetDir))
				{
					processNoEncTypeRequest(req, res);
				} else
				{
					sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "MR_FILE_ERROR"));
					showBean(req, res);
				}
			} else
			{
				sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_RW"));
				showBean(req, res);
			}

		} catch (Exception e)
		{
			handleDebug(e);
			forceMessage(req, AbMessages.getMessage(getLocale(req), "MR_FILE_ERROR"));
			showBean(req, res);
		}
	}

	@Override
	protected boolean isLoadImageServlet()
	{
		return true;
	}

	// Only user 1 may open the detail of id_users 1; any other user gets a grant error and is sent
	// to search.
	@Override
	protected void showBean(HttpServletRequest req, HttpServletResponse res)
	{
		/*
		 * Prima di inviare il bean alla pagina jsp ne verifichiamo i permessi (grant)
		 */
		Users utenteLogon = getLoginUser(req);
		long l_id_users = getRequestLongParameter(req, "id_users");

		if (l_id_users == 1 && utenteLogon.getId_users() != 1)
		{
			sendGrantMessage(req, AbMessages.getMessage(getLocale(req), "GRANT_NO_R"));
			search(req, res);
		} else
		{
			super.showBean(req, res);
		}
	}

	// Password change. The gate, shared with _changePwdSuper, passes for profile 1, or for the
	// user themselves when the old password matches. Then the two new values must match and be
	// non-empty, and the length, complexity and reuse rules are checked in that order. An existing
	// user always ends on the detail page; an unknown id goes to search.
	public void _changePwd(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true);
		long l_id_users;
		l_id_users = getRequestLongParameter(req, "id_users");
		Users bean = new Users(apFull);
		bean.findByPrimaryKey(l_id_users);

		// An id of 0 after the lookup counts as "user not found".
		if (bean.getId_users() > 0)
		{
			try
			{
				Users utenteLogon = getLoginUser(req);
				boolean checkLoginUser = false;

				if (utenteLogon.getId_userProfile() == 1)
				{
					checkLoginUser = true;
				} else if (utenteLogon.getId_users() != bean.getId_users())
				{
					sendMessage(req,
							"ERRORE! Si sta tentando di cambiare la password di un altro utente senza essere amministratori!!");
				} else
				{
					String oldPwdPlain = getRequestParameter(req, "oldPwd");
					// The stored value is compared with the encrypted form of the old password
					// entered, never with plain text.
					if (bean.getPwd().equals(apFull.getEncryptedPassword(oldPwdPlain)))
					{
						checkLoginUser = true;
					} else
					{
						sendMessage(req, "ERRORE! Vecchia password errata!");
					}

				}

				if (checkLoginUser)
				{
					String newPlainPwd = getRequestParameter(req, "newpwd");
					String newPwd2 = getRequestParameter(req, "newpwd2");

					if (!newPlainPwd.isEmpty() && newPlainPwd.equals(newPwd2))
					{
						long lunghezzaPwd = getParm("PWD_REUSE_LUNGHEZZA").getNumeroLong();

						// A zero or negative PWD_REUSE_LUNGHEZZA disables the minimum. With 8, a
						// 5-character password is rejected.
						if (lunghezzaPwd > 0 && newPlainPwd.length() < lunghezzaPwd)
						{
							sendMessage(req, "Errore! Lunghezza Password errata. La password deve essere minimo "
									+ lunghezzaPwd + " caratteri.");
							checkLoginUser = false;
						} else
						{

							boolean pwdComplessa = getParm("PWD_COMPLESSA").getNumeroInt() != 0;

							// The same minimum length goes to the complexity check; any non-zero
							// PWD_COMPLESSA turns the check on.
							if (pwdComplessa && !Users.checkPwdComplessa(newPlainPwd, lunghezzaPwd))
							{
								sendMessage(req, "Errore! La password non soddisfa i requisiti di complessità. "
										+ "Almeno 1 maiuscola, 1 minuscola, 1 numero, 1 carattere speciale tra @#$%-_!?^ .");
								checkLoginUser = false;
							} else
							{

								long pwdreuseTimes = getParm("PWD_REUSE_TIMES").getNumeroLong();

								String newPwd = getApFull(req).getEncryptedPassword(newPlainPwd);
								// The history string holds encrypted passwords, each followed by
								// "|". With history "h1|h2|" and a new password that encrypts to
								// "h2", the search finds "h2|" and rejects it. PWD_REUSE_TIMES
								// only turns the check on and fills in the message.
								if (pwdreuseTimes > 0 && bean.getOldPwd().indexOf(newPwd + "|") != -1)
								{
									sendMessage(req,
											"Errore! La password è stata utilizzata già nelle ultime " + pwdreuseTimes
													+ " volte.");
									checkLoginUser = false;

								} else
								{

									rp = bean.salvaNuovaPassword(newPlainPwd);
									if (rp.getStatus())
									{
										sendMessage(req, "Password modificata correttamente!");
									} else
									{
										sendMessage(req, "Errore! " + rp.getMsg());
										checkLoginUser = false;
									}
								}
							}
						}
					} else
					{
						sendMessage(req, "Errore! Le nuove password non coincidono o sono vuote.");
						checkLoginUser = false;
					}

				}

			} catch (Exception e)
			{
				sendMessage(req, e.getMessage());
				handleDebug(e, 0);
				sendMessage(req, "Errore! " + e.getMessage());
			}
			showBean(req, res);
		} else
		{
			sendMessage(req, "ERRORE! Utente inesistente");
			search(req, res);
		}
	}

	// Super-password change, behind the same gate as _changePwd but using the super fields. It
	// checks only that the two new values match and are non-empty, with no length, complexity or
	// reuse rules.
	public void _changePwdSuper(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		ResParm rp = new ResParm(true);
		long l_id_users;
		l_id_users = getRequestLongParameter(req, "id_users");
		Users bean = new Users(apFull);
		bean.findByPrimaryKey(l_id_users);

		if (bean.getId_users() > 0)
		{
			try
			{
				Users utenteLogon = getLoginUser(req);
				boolean checkLoginUser = false;

				if (utenteLogon.getId_userProfile() == 1)
				{
					checkLoginUser = true;
				} else if (utenteLogon.getId_users() != bean.getId_users())
				{
					sendMessage(req,
							"ERRORE! Si sta tentando di cambiare la password super di un altro utente senza essere amministratori!!");
				} else
				{
					String oldPwdPlain = getRequestParameter(req, "oldPwdSuper");
					if (bean.getPwdSuper().equals(apFull.getEncryptedPassword(oldPwdPlain)))
					{
						checkLoginUser = true;
					} else
					{
						sendMessage(req, "ERRORE! Vecchia password super errata!");
					}

				}

				if (checkLoginUser)
				{
					String newPlainPwd = getRequestParameter(req, "newpwdSuper");
					String newPwd2 = getRequestParameter(req, "newpwd2Super");

					if (!newPlainPwd.isEmpty() && newPlainPwd.equals(newPwd2))
					{
						rp = bean.salvaNuovaPasswordSuper(newPlainPwd);
						if (rp.getStatus())
						{
							sendMessage(req, "Password Super modificata correttamente!");
						} else
						{
							sendMessage(req, "Errore! " + rp.getMsg());
							checkLoginUser = false;
						}

					} else
					{
						sendMessage(req, "Errore! Le nuove password super non coincidono o sono vuote.");
						checkLoginUser = false;
					}

				}

			} catch (Exception e)
			{
				sendMessage(req, e.getMessage());
				handleDebug(e, 0);
				sendMessage(req, "Errore! " + e.getMessage());
			}
			showBean(req, res);
		} else
		{
			sendMessage(req, "ERRORE! Utente inesistente");
			search(req, res);
		}
	}

	// Deletes all logs of the user in id_users, reporting an unknown user as a failed delete, then
	// shows the detail.
	public void _delLog(HttpServletRequest req, HttpServletResponse res)
	{
		ApplParmFull apFull = getApFull(req);
		Users bean = new Users(apFull);
		long l_id_users = getRequestLongParameter(req, "id_users");

		bean.findByPrimaryKey(l_id_users);

		if (bean.getId_users() > 0)
		{
			ResParm rp = bean.delAllLogs();
			if (rp.getStatus())
				sendMessage(req, AbMessages.getMessage(getLocale(req), "DELETE_OK") + ": Log Cancellati");
			else
				sendMessage(req, AbMessages.getMessage(getLocale(req), "DELETE_FAIL") + " " + rp.getMsg());

		} else
			sendMessage(req, AbMessages.getMessage(getLocale(req), "DELETE_FAIL") + " Utente non trovato");

		showBean(req, res);
	}

	@Override
	protected ResParm beforeSave(DBAdapter beanA, HttpServletRequest req, HttpServletResponse res)
	{
		Users bean = (Users) beanA;
		// The form field "langUser" is copied into the bean's language before the base class runs
		// its own pre-save steps.
		bean.setLang(getRequestParameter(req, "langUser"));
		return super.beforeSave(beanA, req, res);
	}

}
