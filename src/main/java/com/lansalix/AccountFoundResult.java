/*
 * A result with only AccountFound true, so onPostExecute leaves every setting untouched.
 */
package com.lansalix;

class AccountFoundResult extends AccountCheckResult{
	final AccountCheckTask task;
	AccountFoundResult(AccountCheckTask task){
		super(task.uiRunnable);
		this.task=task;
		AccountFound=true;
	}
}
