package com.lansalix.beans;

/**
 * Contains the attachment information
 */
public class AttachmentInfo {
    /**
     * Storage account
     */
    public String StorageAccount;
    /**
     * Blob reference
     */
    public String BlobReference;
    /**
     * Access signature
     */
    public String AccessSignature;
    /**
     * Name of the file
     */
    public String FileName;
    /**
     * Size of the file
     */
    public long FileSize;
    /**
     * Transfer id
     */
    public String TransferId;
}
