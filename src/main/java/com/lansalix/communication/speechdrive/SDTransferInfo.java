package com.lansalix.communication.speechdrive;

/**
 * Data bag for transfer info
 */
public class SDTransferInfo {
	public String TransferId;
	public String FileName;

}
