/*
 * A result with AccountFound false, which makes onPostExecute clear and save the settings.
 */
package com.lansalix;

class AccountNotFoundResult extends AccountCheckResult{
	final AccountCheckTask task;
	AccountNotFoundResult(AccountCheckTask task){
		super(task.uiRunnable);
		this.task=task;
		AccountFound=false;
	}
}
