-- Log tables of <database>_log, read by _LogAdapter.createLogDatabase: the statements are split on
-- the hash character and each is run alone through a PreparedStatement, so they carry no semicolon.
-- Log (it.quamezo.log.Log)
CREATE TABLE IF NOT EXISTS LOG (
	id_log INT NOT NULL AUTO_INCREMENT,
	dataLog DATE,
	oraLog TIME,
	flgMovimento INT,
	descrizione MEDIUMTEXT,
	ipAddress VARCHAR(100),
	id_users INT,
	id_blacklist INT,
	tabella VARCHAR(100),
	pk VARCHAR(255),
	pkValue VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_log)
)
#
-- Mail sent (it.quamezo.log.LogMail)
CREATE TABLE IF NOT EXISTS LOG_MAIL (
	id_logMail INT NOT NULL AUTO_INCREMENT,
	tsInvio DATETIME,
	id_users INT,
	lmTo TEXT,
	lmCc TEXT,
	lmBcc TEXT,
	oggetto VARCHAR(1000),
	testoMessaggio MEDIUMTEXT,
	result TEXT,
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_logMail)
)
#
-- Attachments of a mail sent (it.quamezo.log.LogMailAttach)
CREATE TABLE IF NOT EXISTS LOG_MAIL_ATTACH (
	id_logMailAttach INT NOT NULL AUTO_INCREMENT,
	id_logMail INT,
	nomeFile VARCHAR(255),
	lastUpdTmst TIMESTAMP NULL,
	lastUpdId_user INT,
	createTmst DATETIME,
	encodedFields VARCHAR(1000),
	PRIMARY KEY (id_logMailAttach)
)
