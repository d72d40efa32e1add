/*
 * Public-field holder of account session, subscription and suspension details, all strings.
 */
package com.lansalix.beans;

public class SDAccount {
    public String RegionalServiceBaseUrl;
    public String SessionInfo;
    public String SubscriptionId;
    public String SubscriptionName;
    public String IsSuspended;
}
