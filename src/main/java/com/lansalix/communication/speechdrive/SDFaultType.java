/*
 * Fault kinds that SDFaultException maps server fault names onto, with UnexpectedFault as the
 * fallback for unknown names; each constant selects a message in either string set.
 */
package com.lansalix.communication.speechdrive;

/**
 * Describes a set of possible fault types on SpeechDrive Server
 */
public enum SDFaultType {
	 UnexpectedFault,
	 NoSuitableServiceFoundFault,
	 RegionalServiceUnreachableFault,
	 AuthenticationFault,
	 NoAccountFound,
	 SubscriptionNotFoundFault,
	 UserDoesNotExistOrPasswordIsInvalidFault,
	 UserIsNotActivatedFault,
	 UserNotFoundFault,
	 DictationFileNotFoundFault,
	 DictationFileAlreadyExistsFault,
	 FolderNotFoundFault,
	 AuthenticationHeaderCorruptFault,
	 SubscriptionCanceledFault,
	 /**
	  * Shares its message with the next constant.
	  */
	 DictationChangedOnServerFault,
     DictationDeletedOnServerFault,
     SubscriptionSuspendedFault,
     AccountSuspendedTooManyDevicesFault,
}
