/*
 * Holds one account check's outcome for the UI step: whether the account matched, the service
 * flags and the language lists, with every flag starting false.
 */
package com.lansalix;

import java.util.ArrayList;

class AccountCheckResult{
	final StartupUiRunnable uiRunnable;
	boolean AccountFound,TranscriptionServiceEnabledOnAccount,MultiTranscriptionEnabled,IsNdevSrEnabledOnAccount;
	ArrayList PreferredList,SupportedList;
	AccountCheckResult(StartupUiRunnable uiRunnable){
		this.uiRunnable=uiRunnable;
		AccountFound=false;
		TranscriptionServiceEnabledOnAccount=false;
		MultiTranscriptionEnabled=false;
		IsNdevSrEnabledOnAccount=false;
	}

}
