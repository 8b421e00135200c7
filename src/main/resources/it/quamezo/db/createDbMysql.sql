-- Tables of the beans of it.quamezo.common, it.quamezo.help and it.quamezo.pre, with the seed rows
-- a first start needs. Run with the mariadb client against the (empty) application database:
--   mariadb <database> < createDbMysql.sql
-- The log tables (LOG, LOG_MAIL, LOG_MAIL_ATTACH) live in <database>_log and are created by the code
-- from it/quamezo/log/createLogMysql8.sql.
--
-- Column types follow the JDBC type to bean setter mapping of DBAdapter:
-- Java long -> INT, int -> SMALLINT, String -> VARCHAR/TEXT, double -> DOUBLE, boolean -> BIT,
-- java.sql.Date -> DATE, Time -> TIME, Timestamp -> DATETIME / TIMESTAMP.
-- A single INT key id_<bean> is AUTO_INCREMENT (the insert binds NULL to it).
-- Every table carries the DBAdapter columns lastUpdTmst, lastUpdId_user, createTmst, encodedFields.

-- Application parameters (Parm)
CREATE TABLE IF NOT EXISTS PARM (
	id_parm INT NOT NULL AUTO_INCREMENT,
	codice VARCHAR(100),
	descrizione VARCHAR(255),
	tipoParm VARCHAR(100),
	flgTipo INT,
	flgAdmin INT,
	testo TEXT,
	numero DOUBLE,
	dataParm DATE,
	ora TIME,
	timeStamp DATETIME,
	coloreHex VARCHAR(20),
	nota TEXT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_parm)
);

-- Users (Users)
CREATE TABLE IF NOT EXISTS USERS (
	id_users INT NOT NULL AUTO_INCREMENT,
	login VARCHAR(100),
	pwd VARCHAR(255),
	pwdSuper VARCHAR(255),
	oldPwd TEXT,
	pwdCrypt VARCHAR(255),
	secretKey VARCHAR(255),
	controlCode VARCHAR(100),
	style VARCHAR(100),
	cognome VARCHAR(100),
	nome VARCHAR(100),
	nominativo VARCHAR(255),
	eMail VARCHAR(255),
	flgValido VARCHAR(1),
	id_userProfile INT,
	flgPresenza INT,
	lang VARCHAR(10),
	langMl VARCHAR(10),
	dataInizioVld DATE,
	dataFineVld DATE,
	dataScadenzaPwd DATE,
	dataCreazionePwd DATE,
	dataInserimento DATE,
	oraInserimento TIME,
	currentIp VARCHAR(100),
	createIp VARCHAR(100),
	id_postazione INT,
	citta VARCHAR(100),
	codFisc VARCHAR(50),
	indirizzo VARCHAR(255),
	numeroCivico VARCHAR(20),
	cap VARCHAR(20),
	pIva VARCHAR(50),
	provincia VARCHAR(50),
	telefono VARCHAR(50),
	fax VARCHAR(50),
	cell VARCHAR(50),
	contatto VARCHAR(255),
	presso VARCHAR(255),
	indirizzoSped VARCHAR(255),
	numeroCivicoSped VARCHAR(20),
	capSped VARCHAR(20),
	cittaSped VARCHAR(100),
	provinciaSped VARCHAR(50),
	flgMl INT,
	flgPrivComunicazione INT,
	flgPrivSensibili INT,
	flgPrivTrattamento INT,
	flgSesso INT,
	nota TEXT,
	flgChangeLog INT,
	flgEmailOk INT,
	imgProfilo VARCHAR(255),
	imgTmst VARCHAR(50),
	dataNascita DATE,
	cittaNascita VARCHAR(100),
	provinciaNascita VARCHAR(50),
	flgCondizioni INT,
	elencoIpAbilitati VARCHAR(1000),
	flgSuper INT,
	flgUsaDomainController INT,
	utenteDominio VARCHAR(255),
	codiceAlt VARCHAR(100),
	socialId VARCHAR(255),
	flgSocialIdType INT,
	flgNoStatusMsg INT,
	tsInvioMailRecupero DATETIME,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_users)
);

-- User profiles (UserProfile); policy is "*" or a comma separated list of profile ids
CREATE TABLE IF NOT EXISTS USER_PROFILE (
	id_userProfile INT NOT NULL AUTO_INCREMENT,
	descrizione VARCHAR(255),
	policy VARCHAR(1000),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_userProfile)
);

-- Accesses / tables (Access); the key is the access or table name
CREATE TABLE IF NOT EXISTS ACCESS (
	id_access VARCHAR(100) NOT NULL,
	descrizione VARCHAR(255),
	id_accessHeader VARCHAR(100),
	nomeClasse VARCHAR(255),
	servletPath VARCHAR(255),
	help TEXT,
	flgTabella INT,
	flgSafeUpdate INT,
	flgDeleteCascade INT,
	flgLogicDelete INT,
	flgMaskType INT,
	flgAutoPD INT,
	flgAutoCR INT,
	flgAutoAJST INT,
	flgCombo INT,
	flgRicercaSearchTxt INT,
	flgEncodeAlgoritmo INT,
	flgEncodeModalita INT,
	suffissoPD VARCHAR(100),
	suffissoCR VARCHAR(100),
	suffissoE VARCHAR(100),
	suffissoDirPages VARCHAR(100),
	ajaxSearchServlet VARCHAR(255),
	comboDescColumn VARCHAR(255),
	ajstReturnFields VARCHAR(1000),
	attrMaiuscoli TEXT,
	attr1Maiuscoli TEXT,
	attrMinuscoli TEXT,
	attrEncoded TEXT,
	attrCompressi TEXT,
	attrAsIs TEXT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_access)
);

-- Grants of a user on an access (UserAccess)
CREATE TABLE IF NOT EXISTS USER_ACCESS (
	id_userAccess INT NOT NULL AUTO_INCREMENT,
	id_users INT,
	id_access VARCHAR(100),
	flgRW INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_userAccess)
);

-- Access groups (AccessGroup)
CREATE TABLE IF NOT EXISTS ACCESS_GROUP (
	id_accessGroup INT NOT NULL AUTO_INCREMENT,
	descrizione VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_accessGroup)
);

-- Accesses of an access group (AccessGroupAccess)
CREATE TABLE IF NOT EXISTS ACCESS_GROUP_ACCESS (
	id_accessGroupAccess INT NOT NULL AUTO_INCREMENT,
	id_accessGroup INT,
	id_access VARCHAR(100),
	flgRW INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_accessGroupAccess)
);

-- Users of an access group (UserAccessGroup)
CREATE TABLE IF NOT EXISTS USER_ACCESS_GROUP (
	id_userAccessGroup INT NOT NULL AUTO_INCREMENT,
	id_accessGroup INT,
	id_users INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_userAccessGroup)
);

-- IP / e-mail blacklist (Blacklist); ipMin/ipMax hold an IPv4 address as a number up to 4294967295
CREATE TABLE IF NOT EXISTS BLACKLIST (
	id_blacklist INT NOT NULL AUTO_INCREMENT,
	flgAttivo INT,
	descrizione VARCHAR(255),
	notaBlacklist TEXT,
	eMail VARCHAR(255),
	ipAddress VARCHAR(100),
	ipMin INT UNSIGNED,
	ipMax INT UNSIGNED,
	fatalCount INT,
	tmstStartCount DATETIME,
	tmstStartBlacklist DATETIME,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_blacklist)
);

-- IP whitelist (Whitelist)
CREATE TABLE IF NOT EXISTS WHITELIST (
	id_whitelist INT NOT NULL AUTO_INCREMENT,
	descrizione VARCHAR(255),
	ipAddress VARCHAR(100),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_whitelist)
);

-- Whitelist entries of a user (UserWhitelist)
CREATE TABLE IF NOT EXISTS USER_WHITELIST (
	id_userWhitelist INT NOT NULL AUTO_INCREMENT,
	id_whitelist INT,
	id_users INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_userWhitelist)
);

-- Descriptions of a table field in several languages (DescTxtLang)
CREATE TABLE IF NOT EXISTS DESC_TXT_LANG (
	tabella VARCHAR(100) NOT NULL,
	idTabella INT NOT NULL,
	campo VARCHAR(100) NOT NULL,
	lang VARCHAR(10) NOT NULL,
	descrizione TEXT,
	descrizione254 VARCHAR(254),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (tabella, idTabella, campo, lang)
);

-- Values remembered for input fields (FieldCache)
CREATE TABLE IF NOT EXISTS FIELD_CACHE (
	id_fieldCache INT NOT NULL AUTO_INCREMENT,
	fieldTag VARCHAR(100),
	descrizione VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_fieldCache)
);

-- Workstations (Postazione)
CREATE TABLE IF NOT EXISTS POSTAZIONE (
	id_postazione INT NOT NULL AUTO_INCREMENT,
	descrizione VARCHAR(255),
	ipAddress VARCHAR(100),
	hostname VARCHAR(255),
	stampanteA4 VARCHAR(255),
	stampanteEtichette VARCHAR(255),
	endpointFirma VARCHAR(255),
	id_tipoPostazione INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_postazione)
);

-- Workstation types (TipoPostazione)
CREATE TABLE IF NOT EXISTS TIPO_POSTAZIONE (
	id_tipoPostazione INT NOT NULL AUTO_INCREMENT,
	descrizione VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_tipoPostazione)
);

-- Field descriptions of an access / table (TableDesc)
CREATE TABLE IF NOT EXISTS TABLE_DESC (
	id_tableDesc INT NOT NULL AUTO_INCREMENT,
	id_access VARCHAR(100),
	nomeColonna VARCHAR(100),
	label VARCHAR(255),
	toolTip TEXT,
	tabName VARCHAR(100),
	flgTipo INT,
	flgFormField INT,
	flgCR INT,
	flgPk INT,
	flgHidden INT,
	flgReadOnly INT,
	flgMandatory INT,
	flgHtml INT,
	ordine INT,
	ordineCR INT,
	rowNumb INT,
	rowNumbCR INT,
	colLg INT,
	colLgCR INT,
	colXs INT,
	colXsCR INT,
	maxLenght INT,
	numColSearch INT,
	tabOrder INT,
	valoreDefaultCR VARCHAR(255),
	comboFlgValuelist TEXT,
	ajaxTable VARCHAR(100),
	ajaxSearchString TEXT,
	ajaxFieldsMapping TEXT,
	ajaxNChar INT,
	flgAjaxUseSubmit INT,
	flgAjaxUseMono INT,
	ajaxNextAction VARCHAR(255),
	ajaxJavascriptmodify TEXT,
	ajaxJavascriptnew TEXT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_tableDesc)
);

-- Help pages (Help)
CREATE TABLE IF NOT EXISTS HELP (
	id_help INT NOT NULL AUTO_INCREMENT,
	id_helpPadre INT,
	codice VARCHAR(100),
	titolo_it VARCHAR(255),
	titolo_en VARCHAR(255),
	descrizione_it TEXT,
	descrizione_en TEXT,
	text_it MEDIUMTEXT,
	text_en MEDIUMTEXT,
	livello INT,
	indici VARCHAR(255),
	ordine INT,
	flgFoglia INT,
	flgVisibile INT,
	flgTipoHelp INT,
	imgTmst VARCHAR(50),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_help)
);

-- Attachments of a help page (HelpAllegato)
CREATE TABLE IF NOT EXISTS HELP_ALLEGATO (
	id_helpAllegato INT NOT NULL AUTO_INCREMENT,
	id_help INT,
	nomeFile VARCHAR(255),
	flgTipoAllegato INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_helpAllegato)
);

-- Keyword index of the help pages (HelpKeyword)
CREATE TABLE IF NOT EXISTS HELP_KEYWORD (
	id_helpKeyword INT NOT NULL AUTO_INCREMENT,
	id_help INT,
	lang VARCHAR(10),
	theKey VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_helpKeyword)
);

-- Related help pages (HelpRel)
CREATE TABLE IF NOT EXISTS HELP_REL (
	id_helpRel INT NOT NULL AUTO_INCREMENT,
	id_help INT,
	id_help1 INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_helpRel)
);

-- Words left out of the help keyword index (ExcludeKeywords)
CREATE TABLE IF NOT EXISTS EXCLUDE_KEYWORDS (
	id_excludeKeywords VARCHAR(100) NOT NULL,
	lang VARCHAR(10),
	theKey VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_excludeKeywords)
);

-- Attendance clock-in / clock-out (Presenza)
CREATE TABLE IF NOT EXISTS PRESENZA (
	id_presenza INT NOT NULL AUTO_INCREMENT,
	id_users INT,
	dataPresenza DATE,
	ora TIME,
	flgIngressoUscita INT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_presenza)
);

-- Dictionary entries per language (Dictionary)
CREATE TABLE IF NOT EXISTS DICTIONARY (
	id_dictionary VARCHAR(255) NOT NULL,
	id_language VARCHAR(10) NOT NULL,
	descrizione TEXT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_dictionary, id_language)
);

-- ---------------------------------------------------------------------------------------------
-- Seed rows
-- ---------------------------------------------------------------------------------------------

-- Profile 1: the administrator profile (profile 1 passes every grant and profile check).
INSERT IGNORE INTO USER_PROFILE (id_userProfile, descrizione, policy, createTmst)
VALUES (1, 'Amministratore', '*', NOW());

-- User 1: the administrator (user 1 bypasses grants). Login admin, password admin in plain text,
-- the form Users.findLogonUtente compares while the PWD_CRYPT parameter is absent or 0 (after
-- setting PWD_CRYPT the Users initPwd command encrypts the stored passwords). flgValido 'S' and
-- dataFineVld NULL let the login through; user 1 never gets a password expiry.
INSERT IGNORE INTO USERS (id_users, login, pwd, utenteDominio, cognome, nome, nominativo, flgValido,
	id_userProfile, lang, flgUsaDomainController, dataInizioVld, dataInserimento, dataCreazionePwd,
	dataFineVld, dataScadenzaPwd, createTmst)
VALUES (1, 'admin', 'admin', 'admin', 'Amministratore', 'Admin', 'Amministratore', 'S',
	1, 'it', 0, CURDATE(), CURDATE(), CURDATE(),
	NULL, NULL, NOW());

-- DOCBASE: at start-up InitUpdateDbSvlt writes the web application path into the DOCBASE row it
-- reads through getParm; a missing code gives back a detached empty Parm whose save stores nothing,
-- so the row has to exist. Its text is filled in by the code.
INSERT INTO PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, testo, nota, createTmst)
SELECT 'DOCBASE', 'DOCBASE', 'LOG BL', 0, 1, '', 'NB: deve finire con una sola /', NOW()
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM PARM WHERE codice = 'DOCBASE');

-- PATH_TMP: temporary folder relative to DOCBASE for uploads (same default as Parm init).
INSERT INTO PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, testo, nota, createTmst)
SELECT 'PATH_TMP', 'PATH_TMP', 'LOG BL', 0, 1, '_tmp/', 'Path relativo a docbase. Finisce con /. Di solito _tmp/', NOW()
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM PARM WHERE codice = 'PATH_TMP');

-- DEBUG_LEVEL: read by every debug message once DEBUG is on; without the row the lookup of the row
-- logs its absence, which looks it up again (same default as Parm init).
INSERT INTO PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, numero, nota, createTmst)
SELECT 'DEBUG_LEVEL', 'Livello debug: da 0 a 5', 'DEBUG', 1, 1, 0, 'Per solo errori fatal: debug=true e debugLevel=0', NOW()
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM PARM WHERE codice = 'DEBUG_LEVEL');

-- Help pages: folders relative to DOCBASE for images and attachments; the zip export folder under
-- PATH_TMP (helpExp.zip unzips into helpExp/, where the import reads it).
INSERT INTO PARM (codice, descrizione, tipoParm, flgTipo, flgAdmin, testo, createTmst)
SELECT c, c, 'HELP', 0, 1, t, NOW() FROM (SELECT 'HELP_IMG_PATH' AS c, '_img/help/' AS t UNION ALL
  SELECT 'HELP_ATTACH_PATH', '_atch/help/' UNION ALL SELECT 'HELP_EXPORT_PATH', 'helpExp/') AS h
WHERE NOT EXISTS (SELECT 1 FROM PARM WHERE codice = h.c);
