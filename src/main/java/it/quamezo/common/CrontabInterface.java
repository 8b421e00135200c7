/*
 * Contract for a scheduled job run with application parameters, returning a ResParm.
 */
package it.quamezo.common;

import it.quamezo.db.ApplParmFull;
import it.quamezo.db.ResParm;

public interface CrontabInterface {

	ResParm crontabJob(ApplParmFull oApFull);
}
