// Stand-in for the sign-in library's com.microsoft.aad.adal.PromptBehavior (not served in the needed form).
package com.microsoft.aad.adal;

public enum PromptBehavior {
	Auto
}
