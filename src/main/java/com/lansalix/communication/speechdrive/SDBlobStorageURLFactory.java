package com.lansalix.communication.speechdrive;

import com.lansalix.beans.SpeechDrive;

/**
 * Generates different SpeechDrive Blob Storage URL's, used in Blob Storage operations.
 *
 */
public class SDBlobStorageURLFactory {
	/**
	 * Strings with the 2 supported protocol prefixes
	 */
	private final String HTTP = "http";
	private final String HTTPS = "https";
	
	/**
	 * Stores current SpeechDrive settings
	 */
	SpeechDrive m_EnterpriseMobilServiceSettings;

	/**
	 * Creates a new SDBlobStorageURLFactory using specified SpeechDrive settings object
	 * @param emsSettings - SpeechDrive settings.
	 */
	public SDBlobStorageURLFactory(SpeechDrive emsSettings) {
		if (emsSettings == null) {
			m_EnterpriseMobilServiceSettings = new SpeechDrive();
		}
		else {
			m_EnterpriseMobilServiceSettings = emsSettings;
		}
	}
	
	/**
	 * Retrieves a protocol prefix for the current settings object.
	 * @return
	 */
	public String getBlobStorageProtocolPrefix() {
		return getUrlPrefixString(m_EnterpriseMobilServiceSettings.getUrl()); 
	}

	/**
	 * Retrieves a protocol prefix for the supplied endpoint string using current basic url settings.
	 * 
	 * @param blobStorageEndPointSetting
	 *            current SpeechDrive URL Settings, i.e. not SAS URL
	 * @return the prefix
	 */
	private String getUrlPrefixString(
			String blobStorageEndPointSetting) {
		String urlPrefix;

		if (blobStorageEndPointSetting == null) {
			throw new IllegalArgumentException(
					"URL must not be null!");
		}

		blobStorageEndPointSetting = blobStorageEndPointSetting
				.toLowerCase();
		urlPrefix = "http";

		if (blobStorageEndPointSetting.startsWith(HTTPS)) {
			urlPrefix = HTTPS;
		}

		urlPrefix += "://";
		return urlPrefix;
	}
	
	/**
	 * Generates an upload url template. 
	 * The following initial parameters should be used:
	 * * %s 1: blob storage account URL (no prefix)
	 * * %s 2: blob storage blob name
	 * * %s 3: blob SAS signature as issued by server
	 * * %s 4: block id
	 * Typical usage: String.format(getUploadBlockUrlTemplate(), arg1, arg2, arg3, arg4)
	 * @return
	 */
	public String getUploadBlockUrlTemplate() {
		return addProtocolPrefix("%s.blob.core.windows.net/%s%s&comp=block&blockid=%s&timeout=90");
	}
	
	/**
	 * Generates an download url template. 
	 * The following initial parameters should be used:
	 * * %s 1: blob storage account URL (no prefix)
	 * * %s 2: blob storage blob name
	 * * %s 3: blob SAS signature as issued by server
	 * Typical usage: String.format(getDownloadBlobUrlTemplate(), arg1, arg2, arg3)
	 * @return
	 */
	public String getDownloadBlobUrlTemplate() {
		return addProtocolPrefix("%s.blob.core.windows.net/%s%s&timeout=90");
	}
	
	/**
	 * Generates a commit block list url template. The following initial parameters should be used:
	 * * %s 1: blob storage account URL (no prefix)
	 * * %s 2: blob storage blob name
	 * * %s 3: blob SAS signature as issued by server
	 * Typical usage: String.format(getCommitBlockListUrlTemplate(), arg1, arg2, arg3)
	 * @return
	 */
	public String getCommitBlockListUrlTemplate() {
		return addProtocolPrefix("%s.blob.core.windows.net/%s%s&comp=blocklist&timeout=90");
	}
	
	/**
	 * Adds a protocol prefix to the given string using current settings
	 * @param urlSuffix
	 * @return
	 */
	private String addProtocolPrefix(String urlSuffix) {
		return getBlobStorageProtocolPrefix() + urlSuffix;
	}
}
