/*
 * Carries a server fault as an exception whose message is built at construction by the static
 * getMessage, from the fault type and optional extra text. getMessage resets and recomputes the
 * static FaultEMS flag from the enterprise mobile service settings and the context type. getResId
 * reads that flag to choose between two sets of message strings. Because the flag is static and
 * shared, the most recent getMessage call, from any instance, decides what later getResId calls
 * return. The constructor taking a fault name maps server names to SDFaultType and is the only one
 * that creates the changed and deleted file name lists.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;

import com.lansalix.R;
import com.lansalix.activities.settings.EnterpriseLoginActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import java.util.ArrayList;

public class SDFaultException extends Exception {

    private static final long serialVersionUID = 1L;
    Context context;
    public SDFaultType FaultType;
    /**
     * Only the name-based constructor creates these lists; after the other two constructors they
     * are null.
     */
    public ArrayList<String> FileNamesChanged;
    public ArrayList<String> FileNamesDeleted;

    /**
     * Shared by every instance; getMessage sets it on each call, and getResId branches on it.
     */
    public static boolean FaultEMS = false;

    public SDFaultException(SDFaultType faultType, Context context) {
        // getMessage runs before any field is set, and it overwrites FaultEMS as a side effect.
        super(getMessage(faultType, context, null,null));
        this.context = context;
        this.FaultType = faultType;


    }

    public SDFaultException(SDFaultType faultType, Context context, String strExtended) {
        // A non-empty strExtended is appended to the localized message after a colon, except in
        // the cases getMessage treats specially.
        super(getMessage(faultType, context, null,strExtended));
        this.context = context;
        this.FaultType = faultType;
    }

    public SDFaultException(Context context, String faultName, String strExtend) {
        // faultName is mapped to a type here for the message and again below for FaultType, with
        // the same result. The instanceof check below repeats what getMessage already set for a
        // login-activity context.
        super(getMessage(getFaultType(faultName), context, faultName, strExtend));
        if (context instanceof EnterpriseLoginActivity) {
            this.FaultEMS = true;
        }

        this.context = context;
        this.FaultType = getFaultType(faultName);
        this.FileNamesChanged = new ArrayList<String>();
        this.FileNamesDeleted = new ArrayList<String>();

    }

    /**
     * Maps faultName to SDFaultType enum
     */
    private static SDFaultType getFaultType(String faultName) {

        // Matches are exact and case-sensitive. A name not listed, e.g. folderNotFoundFault, falls
        // through to UnexpectedFault, and a null name throws NullPointerException.
        if (faultName.equals("NoSuitableServiceFoundFault")) {
            return SDFaultType.NoSuitableServiceFoundFault;
        }

        if (faultName.equals("RegionalServiceUnreachableFault")) {
            return SDFaultType.RegionalServiceUnreachableFault;
        }

        if (faultName.equals("AuthenticationFault")) {
            return SDFaultType.AuthenticationFault;
        }

        if (faultName.equals("NoAccountFound")) {
            return SDFaultType.NoAccountFound;
        }

        if (faultName.equals("UnexpectedFault")) {
            return SDFaultType.UnexpectedFault;
        }

        if (faultName.equals("SubscriptionNotFoundFault")) {
            return SDFaultType.SubscriptionNotFoundFault;
        }

        if (faultName.equals("UserDoesNotExistOrPasswordIsInvalidFault")) {
            return SDFaultType.UserDoesNotExistOrPasswordIsInvalidFault;
        }

        if (faultName.equals("UserIsNotActivatedFault")) {
            return SDFaultType.UserIsNotActivatedFault;
        }

        if (faultName.equals("UserNotFoundFault")) {
            return SDFaultType.UserNotFoundFault;
        }

        if (faultName.equals("DictationFileNotFoundFault")) {
            return SDFaultType.DictationFileNotFoundFault;
        }

        if (faultName.equals("DictationFileAlreadyExistsFault")) {
            return SDFaultType.DictationFileAlreadyExistsFault;
        }

        if (faultName.equals("FolderNotFoundFault")) {
            return SDFaultType.FolderNotFoundFault;
        }

        if (faultName.equals("AuthenticationHeaderCorruptFault")) {
            return SDFaultType.AuthenticationHeaderCorruptFault;
        }

        if (faultName.equals("SubscriptionCanceledFault")) {
            return SDFaultType.SubscriptionCanceledFault;
        }

        if (faultName.equals("DictationChangedOnServerFault")) {
            return SDFaultType.DictationChangedOnServerFault;
        }

        if (faultName.equals("DictationDeletedOnServerFault")) {
            //for locally edited file that was already deleted on server
            return SDFaultType.DictationDeletedOnServerFault;
        }

        if (faultName.equals("SubscriptionSuspendedFault")) {
            return SDFaultType.SubscriptionSuspendedFault;
        }

        if (faultName.equals("AccountSuspendedTooManyDevicesFault")) {
            return SDFaultType.AccountSuspendedTooManyDevicesFault;
        }


        // Fallback for every unrecognized name.
        return SDFaultType.UnexpectedFault;
    }

    /**
     * Returns the error message string resource ID associated with the fault type enum
     */
    public static int getResId(SDFaultType faultType) {

        // Enterprise mode picks the EMS-prefixed strings. Every SDFaultType constant has a case,
        // so -1 comes only from a constant added later without one, and getString(-1) throws
        // Resources.NotFoundException. A null faultType throws NullPointerException at the switch.
        if (FaultEMS == true) {
            switch (faultType) {

                case UnexpectedFault:
                    return R.string.EMSUnexpectedFault;

                case NoSuitableServiceFoundFault:
                    return R.string.EMSNoSuitableServiceFoundFault;

                case RegionalServiceUnreachableFault:
                    return R.string.EMSRegionalServiceUnreachableFault;

                case AuthenticationFault:
                    return R.string.EMSAuthenticationFault;

                case NoAccountFound:
                    return R.string.EMSNoAccountFound;

                case SubscriptionNotFoundFault:
                    return R.string.EMSSubscriptionNotFoundFault;

                case UserDoesNotExistOrPasswordIsInvalidFault:
                    return R.string.EMSUserDoesNotExistOrPasswordIsInvalidFault;

                case UserIsNotActivatedFault:
                    return R.string.EMSUserIsNotActivatedFault;

                case UserNotFoundFault:
                    return R.string.EMSUserNotFoundFault;

                case DictationFileNotFoundFault:
                    return R.string.EMSDictationFileNotFoundFault;

                case DictationFileAlreadyExistsFault:
                    return R.string.EMSDictationFileAlreadyExistsFault;

                case FolderNotFoundFault:
                    return R.string.EMSFolderNotFoundFault;

                case AuthenticationHeaderCorruptFault:
                    return R.string.EMSAuthenticationHeaderCorruptFault;

                case SubscriptionCanceledFault:
                    return R.string.EMSSubscriptionCanceledFault;

                case DictationChangedOnServerFault:
                // Changed and deleted on server share one message.
                case DictationDeletedOnServerFault:
                    return R.string.EMSDictationChangedOnServerFault;

                case SubscriptionSuspendedFault:
                    return R.string.EMSSubscriptionSuspendedFault;

                case AccountSuspendedTooManyDevicesFault:
                    return R.string.EMSAccountSuspendedTooManyDevicesFault;

                default:
                    return -1;
            }
        }

        // Same mapping onto the plain string set when FaultEMS is false.
        switch (faultType) {

            case UnexpectedFault:
                return R.string.UnexpectedFault;

            case NoSuitableServiceFoundFault:
                return R.string.NoSuitableServiceFoundFault;

            case RegionalServiceUnreachableFault:
                return R.string.RegionalServiceUnreachableFault;

            case AuthenticationFault:
                return R.string.AuthenticationFault;

            case NoAccountFound:
                return R.string.NoAccountFound;

            case SubscriptionNotFoundFault:
                return R.string.SubscriptionNotFoundFault;

            case UserDoesNotExistOrPasswordIsInvalidFault:
                return R.string.UserDoesNotExistOrPasswordIsInvalidFault;

            case UserIsNotActivatedFault:
                return R.string.UserIsNotActivatedFault;

            case UserNotFoundFault:
                return R.string.UserNotFoundFault;

            case DictationFileNotFoundFault:
                return R.string.DictationFileNotFoundFault;

            case DictationFileAlreadyExistsFault:
                return R.string.DictationFileAlreadyExistsFault;

            case FolderNotFoundFault:
                return R.string.FolderNotFoundFault;

            case AuthenticationHeaderCorruptFault:
                return R.string.AuthenticationHeaderCorruptFault;

            case SubscriptionCanceledFault:
                return R.string.SubscriptionCanceledFault;

            case DictationChangedOnServerFault:
            case DictationDeletedOnServerFault:
                return R.string.DictationChangedOnServerFault;

            case SubscriptionSuspendedFault:
                return R.string.SubscriptionSuspendedFault;

            case AccountSuspendedTooManyDevicesFault:
                return R.string.AccountSuspendedTooManyDevicesFault;

            default:
                return -1;
        }
    }

    /**
     * Returns the error message string resource ID associated with current fault type enum
     */
    public int getResId() {
        // Uses the current value of FaultEMS, which a later exception may have changed since this
        // one's message was built.
        return getResId(this.FaultType);
    }

    /**
     * Returns localized error message associated with current faultType
     */
    public static String getMessage(SDFaultType faultType, Context context, String faultName, String strExtend) {
        SpeechDrive emsSetting;

        // Reset first, so a previous call's enterprise mode does not carry over. It becomes true
        // if the stored enterprise settings are active and configured, or if the context is the
        // enterprise login activity.
        FaultEMS = false;

        emsSetting = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
        if ((emsSetting != null) && (emsSetting.isActive()) && (SpeechDrive.isConfigured(emsSetting))) {
            FaultEMS = true;
        }

        if (context instanceof EnterpriseLoginActivity) {
            FaultEMS = true;
        }

        // getResId runs only after FaultEMS is settled, so the message comes from the matching
        // string set.
        String strFaultMessage = context.getString(getResId(faultType));

        // An AuthenticationFault whose extra text is LockedOut is shown as the account-locked
        // message alone, without the extra text.
        if ("LockedOut".equals(strExtend) && faultType == SDFaultType.AuthenticationFault) {
            strFaultMessage = context.getString(R.string.AccountLocked);

        } else {
            // Otherwise, non-empty extra text is appended after a colon, e.g. AuthenticationFault
            // with "Expired" gives the message followed by :Expired.
            // DictationFileAlreadyExistsFault never gets the extra text.
            if ((strExtend != null) && (strExtend.length() > 0)) {
                if (faultType != SDFaultType.DictationFileAlreadyExistsFault) {
                    strFaultMessage += ":" + strExtend;
                }
            }
        }

        return strFaultMessage;
    }

}
