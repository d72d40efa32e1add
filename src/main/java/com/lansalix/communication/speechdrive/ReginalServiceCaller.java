/*
 * Builds SOAP 1.2 envelopes from fixed string templates, posts them through a ServiceCaller to the
 * account's service address, and reads the replies with namespace-agnostic XPath over a DOM. Each
 * service call follows the same path. It fills a template with the Base64 token header built once
 * in the constructor, the address derived from the account URL and the call's arguments, sends it,
 * and hands the reply text to a parse method that walks the matched elements' children by local
 * name. The upload calls are chained through their data: beginUpload yields transfer ids, which
 * getBlobReferenceForUpload and endUpload then take as arguments. getNdevSrSettings fills two
 * language lists that the two list getters read afterwards, and two static helpers run account
 * checks on a background AsyncTask and save the outcome into the stored account.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.lansalix.beans.AttachmentInfo;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Settings;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class for handling (parsing the response) of each service call.
 */
public class ReginalServiceCaller
{
	/**
	 * Ten %s slots, in order: token header, service address, dictation id, source folder id, then
	 * name, hash and an OriginalFile fragment for each of two files. beginUpload passes its
	 * arguments in exactly this order, so adding or moving a slot means changing that call too.
	 */
	private static final String BODY_TEMPLATE_BEGIN_UPLOAD = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/BeginUploadDictation</a:Action>"+
			"\n        <a:MessageID>urn:uuid:a705374a-7c4d-4dd9-bbda-38a54431175a</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <BeginUploadDictation xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <dictationId>%s</dictationId>"+
			"\n            <sourceFolderId>%s</sourceFolderId>"+
			"\n            <dictationFileStatus xmlns:b=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole.Service\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"\n                <b:WebDriveFileClientStatusForUpload>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                    %s"+
			"\n                </b:WebDriveFileClientStatusForUpload>"+
			"\n                <b:WebDriveFileClientStatusForUpload>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                    %s"+
			"\n                </b:WebDriveFileClientStatusForUpload>"+
			"\n            </dictationFileStatus>"+
			"\n        </BeginUploadDictation>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * Fifteen slots: token, address, dictation id, source and target folder ids, then for each of
	 * two files the name, hash, OriginalFile fragment, size and transfer id. The size slots are
	 * %d, so String.format needs an integer argument there. Both entries report a single chunk.
	 */
	private static final String BODY_TEMPLATE_END_UPLOAD = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/EndUploadDictation</a:Action>"+
			"\n        <a:MessageID>urn:uuid:408cf93c-a769-4b85-baf7-e277b57611f0</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <EndUploadDictation xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <dictationId>%s</dictationId>"+
			"\n            <sourceFolderId>%s</sourceFolderId>"+
			"\n            <targetFolderId>%s</targetFolderId>"+
			"\n            <dictationFileStatus xmlns:b=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole.Service\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"\n                <b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                    %s"+
			"\n                    <b:ChunkCount>1</b:ChunkCount>"+
			"\n                    <b:SizeInBytes>%d</b:SizeInBytes>"+
			"\n                    <b:UploadToken>"+
			"\n                        <TransferId xmlns=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole\">%s</TransferId>"+
			"\n                    </b:UploadToken>"+
			"\n                </b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                <b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                    %s"+
			"\n                    <b:ChunkCount>1</b:ChunkCount>"+
			"\n                    <b:SizeInBytes>%d</b:SizeInBytes>"+
			"\n                    <b:UploadToken>"+
			"\n                        <TransferId xmlns=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole\">%s</TransferId>"+
			"\n                    </b:UploadToken>"+
			"\n                </b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n            </dictationFileStatus>"+
			"\n            <filesToDelete xmlns:b=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole.Service\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/>"+
			"\n        </EndUploadDictation>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * Same body as the full end-upload template except that the first file entry has no
	 * UploadToken, which leaves fourteen slots. endUpload uses it when the first file has no
	 * transfer id; passing one here would shift every later argument by one slot.
	 */
	private static final String BODY_TEMPLATE_END_UPLOAD_INFO_ONLY = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/EndUploadDictation</a:Action>"+
			"\n        <a:MessageID>urn:uuid:408cf93c-a769-4b85-baf7-e277b57611f0</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <EndUploadDictation xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <dictationId>%s</dictationId>"+
			"\n            <sourceFolderId>%s</sourceFolderId>"+
			"\n            <targetFolderId>%s</targetFolderId>"+
			"\n            <dictationFileStatus xmlns:b=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole.Service\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"+
			"\n                <b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                    %s"+
			"\n                    <b:ChunkCount>1</b:ChunkCount>"+
			"\n                    <b:SizeInBytes>%d</b:SizeInBytes>"+
			"\n                </b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                <b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n                    <b:CurrentFile>"+
			"\n                        <b:Hierarchy/>"+
			"\n                        <b:Name>%s</b:Name>"+
			"\n                        <b:Hash>%s</b:Hash>"+
			"\n                    </b:CurrentFile>"+
			"\n                %s"+
			"\n                <b:ChunkCount>1</b:ChunkCount>"+
			"\n                <b:SizeInBytes>%d</b:SizeInBytes>"+
			"\n                <b:UploadToken>"+
			"\n                \t<TransferId xmlns=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole\">%s</TransferId>"+
			"\n                </b:UploadToken>"+
			"\n                </b:WebDriveFileClientStatusForUploadWithToken>"+
			"\n            </dictationFileStatus>"+
			"\n            <filesToDelete xmlns:b=\"http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole.Service\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/>"+
			"\n        </EndUploadDictation>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * Three slots: token, address and the dictation id whose attachment is described.
	 */
	private static final String BODY_TEMPLATE_GET_ATTACHMENTINFO = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetAttachmentInfo</a:Action>"+
			"\n        <a:MessageID>urn:uuid:4779d3e5-a374-490b-864c-a87fe227eea5</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <GetAttachmentInfo xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <dictationId>%s</dictationId>"+
			"\n        </GetAttachmentInfo>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * Four slots: token, address, folder id and a transfer id as returned by beginUpload.
	 */
	private static final String BODY_TEMPLATE_GET_BLOB_REFERENCE_FOR_UPLOAD = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetBlobReferenceForUpload</a:Action>"+
			"\n        <a:MessageID>urn:uuid:4779d3e5-a374-490b-864c-a87fe227eea5</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <GetBlobReferenceForUpload xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <folderId>%s</folderId>"+
			"\n            <transferId>%s</transferId>"+
			"\n        </GetBlobReferenceForUpload>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * The third slot takes a run of DICTATION_ID_TEMPLATE elements joined without separators; an
	 * empty id list gives an empty dictationIds element.
	 */
	private static final String BODY_TEMPLATE_GET_DICTATION_LIST = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetDictationsInfo</a:Action>"+
			"\n        <a:MessageID>urn:uuid:28e85d5b-5bed-449f-8bef-f39108bbb2e0</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <GetDictationsInfo xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <dictationIds xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">%s</dictationIds>"+
			"\n        </GetDictationsInfo>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
			
	/**
	 * Four slots: token, address, user e-mail (filled with the account username) and role, which
	 * getFinishedFolderId fills with USER_ROLE.
	 */
	private static final String BODY_TEMPLATE_GET_USER_SETTINGS = 
			"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
			"\n    <s:Header>"+
			"\n        <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetUserSettings</a:Action>"+
			"\n        <a:MessageID>urn:uuid:2a06fb8b-a704-4793-9fe8-11ea7871a83c</a:MessageID>"+
			"\n        <a:ReplyTo>"+
			"\n            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
			"\n        </a:ReplyTo>"+
			"\n        <TokenHeader>%s</TokenHeader>"+
			"\n        <a:To s:mustUnderstand=\"1\">%s</a:To>"+
			"\n    </s:Header>"+
			"\n    <s:Body>"+
			"\n        <GetUserSettings xmlns=\"http://live.speechexec.com/SELiveService/2012/01\">"+
			"\n            <userEmail>%s</userEmail>"+
			"\n            <userRole>%s</userRole>"+
			"\n        </GetUserSettings>"+
			"\n    </s:Body>"+
			"\n</s:Envelope>";
	
	/**
	 * Local names making up the XPath path to each folder element of a GetUserSettings reply, plus
	 * the two child names read from each folder. They are matched with local-name(), so any
	 * namespace prefix in the reply is accepted.
	 */
	private static final String TAG_USER_SETTINGS_RESPONSE = "GetUserSettingsResponse";
	private static final String TAG_USER_SETTINGS_RESULT = "GetUserSettingsResult";
	private static final String TAG_USER_SETTINGS_FOLDER_CONFIG = "FolderConfiguration";
	private static final String TAG_USER_SETTINGS_FOLDERS = "Folders";
	private static final String TAG_USER_SETTINGS_FOLDER = "WebDriveFolder";
	private static final String TAG_USER_SETTINGS_FOLDER_GUID = "FolderId";
	private static final String TAG_USER_SETTINGS_FOLDER_TYPE = "FolderType";

	/**
	 * Path to each transfer entry of a BeginUploadDictation reply and the child names
	 * parseTransferInfos reads from it.
	 */
	private static final String TAG_BEGIN_UPLOAD_RESPONSE = "BeginUploadDictationResponse";
	private static final String TAG_BEGIN_UPLOAD_RESULT = "BeginUploadDictationResult";
	private static final String TAG_BEGIN_UPLOAD_TRANSFER_INFO = "BeginUploadResult";
	private static final String TAG_BEGIN_UPLOAD_TRANSFER_INFO_NAME = "Name";
	private static final String TAG_BEGIN_UPLOAD_TRANSFER_INFO_TOKEN = "UploadToken";
	private static final String TAG_BEGIN_UPLOAD_TRANSFER_INFO_TRANSFER_ID = "TransferId";
	
	/**
	 * Path down to each DictationInfo element of a GetDictationsInfo reply; ID and State are read
	 * from its children.
	 */
	private static final String TAG_GET_DICTATION_INFO_RESPONSE = "GetDictationsInfoResponse";
	private static final String TAG_GET_DICTATION_INFO_RESULT = "GetDictationsInfoResult";
	private static final String TAG_GET_DICTATION_INFO_DICTATION_INFOS = "DictationInfos";
	private static final String TAG_GET_DICTATION_INFO_DICTATION_INFO = "DictationInfo";
	private static final String TAG_GET_DICTATION_INFO_ID = "ID";
	private static final String TAG_GET_DICTATION_INFO_STATE = "State";

    /**
     * Only the token and address slots; the request element in the body carries no content.
     */
    private static final String BODY_TEMPLATE_GetNdevSrSettings =
    "\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
      "\n <s:Header>"+
      "\n  <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetNdevSrSettings</a:Action>"+
      "\n\t<a:MessageID>urn:uuid:7599c570-5324-4c0c-b966-849eb4861b25</a:MessageID>"+
      "\n\t<a:ReplyTo>"+
      "\n\t  <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
      "\n\t</a:ReplyTo>"+
      "\n\t<TokenHeader>%s</TokenHeader>"+
      "\n\t<a:To s:mustUnderstand=\"1\">%s</a:To>"+
      "\n </s:Header>"+
      "\n <s:Body>"+
      "\n\t<GetNdevSrSettings xmlns=\"http://live.speechexec.com/SELiveService/2012/01\"/>"+
      "\n </s:Body>"+
      "\n</s:Envelope>";

    /**
     * Only token and address slots. QueryTranscriptionServiceEnabled and
     * QueryTranscriptionMultiEnabled each send this same body and read different fields of the
     * reply.
     */
    private final static String BODY_TEMPLATE_GetTranscriptionServiceAccountSettings =
	"\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"+
	"\n  <s:Header>"+
	"\n    <a:Action s:mustUnderstand=\"1\">http://live.speechexec.com/SELiveService/2012/01/SELiveService/GetTranscriptionServiceAccountSettings</a:Action>"+
	"\n    <a:MessageID>urn:uuid:37eb0262-cc5d-4a3c-a03a-9833b5176d30</a:MessageID>"+
	"\n    <a:ReplyTo>"+
	"\n      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"+
	"\n    </a:ReplyTo>"+
	"\n    <TokenHeader>%s</TokenHeader>"+
	"\n    <a:To s:mustUnderstand=\"1\">%s</a:To>"+
	"\n  </s:Header>"+
	"\n  <s:Body>"+
	"\n    <GetTranscriptionServiceAccountSettings xmlns=\"http://live.speechexec.com/SELiveService/2012/01\"/>"+
	"\n  </s:Body>"+
	"\n</s:Envelope>";

	/**
	 * Local names under a GetBlobReferenceForUpload reply; parseBlobReference copies the access
	 * signature, storage account and transfer id children.
	 */
	private static final String TAG_GET_BLOB_REFERENCE_RESPONSE = "GetBlobReferenceForUploadResponse";
	private static final String TAG_GET_BLOB_REFERENCE_RESULT = "GetBlobReferenceForUploadResult";
	private static final String TAG_GET_BLOB_REFERENCE_ACCESS_SIGNATURE = "AccessSignature";
	private static final String TAG_GET_BLOB_REFERENCE_STORAGE_ACCOUNT = "StorageAccount";
	private static final String TAG_GET_BLOB_REFERENCE_TRANSFER_ID = "TransferId";
	private static final String TAG_GET_BLOB_REFERENCE_BLOB_REFERENCE = "BlobReference";
	
	/**
	 * Sent both as the userRole of GetUserSettings and as the fourth field of the token header.
	 */
	private static final String USER_ROLE = "Author";
	
	/**
	 * Used for both files when no original hash is given. The i prefix resolves because the
	 * enclosing dictationFileStatus element declares it.
	 */
	private static final String ORIGINAL_FILE_TEMPLATE_EMPTY = "<b:OriginalFile i:nil=\"true\"/>";
	/**
	 * Two %s slots, name then hash, mirroring the CurrentFile block of the upload templates.
	 */
	private static final String ORIGINAL_FILE_TEMPLATE_FILLED = "<b:OriginalFile>"
			+"\n    <b:Hierarchy/>"
			+"\n    <b:Name>%s</b:Name>"
			+"\n    <b:Hash>%s</b:Hash>"
			+"\n</b:OriginalFile>";
	/**
	 * One element per dictation id; getDictationList concatenates these into the dictation-list
	 * template.
	 */
	private static final String DICTATION_ID_TEMPLATE = "<b:guid>%s</b:guid>";
	
	/**
	 * Integer dictation state codes. Counting up from 0 gives DICTATION_SUSPENDED 1,
	 * TRANSCRIPTION_PENDING 2 and so on to ADAPTATION_IN_PROGRESS 11, while NOTFOUND is set
	 * directly to 15, leaving 12 to 14 without a name here.
	 */
	private static final int DICT_STATE_UNKNOWN = -1;
	private static final int DICT_STATE_DICTATION_INPROGRESS = 0;
	private static final int DICT_STATE_DICTATION_SUSPENDED = DICT_STATE_DICTATION_INPROGRESS + 1 ;
	private static final int DICT_STATE_TRANSCRIPTION_PENDING = DICT_STATE_DICTATION_SUSPENDED + 1  ;
	private static final int DICT_STATE_TRANSCRIPTION_INPROGRESS = DICT_STATE_TRANSCRIPTION_PENDING + 1 ;
	private static final int DICT_STATE_TRANSCRIPTION_SUSPENDED = DICT_STATE_TRANSCRIPTION_INPROGRESS + 1 ;
	private static final int DICT_STATE_TRANSCRIPTION_FINISHED = DICT_STATE_TRANSCRIPTION_SUSPENDED + 1 ;
	private static final int DICT_STATE_CORRECTION_PENDING = DICT_STATE_TRANSCRIPTION_FINISHED + 1   ;
	private static final int DICT_STATE_CORRECTION_INPROGRESS = DICT_STATE_CORRECTION_PENDING + 1  ;
	private static final int DICT_STATE_CORRECTION_SUSPENDED = DICT_STATE_CORRECTION_INPROGRESS + 1 ;
	private static final int DICT_STATE_WAITING_FOR_ADAPTATION = DICT_STATE_CORRECTION_SUSPENDED + 1 ;
	private static final int DICT_STATE_ADAPTATION_IN_PROGRESS = DICT_STATE_WAITING_FOR_ADAPTATION + 1 ;
	private static final int DICT_STATE_DICTATION_NOTFOUND = 15 ;

    /**
     * Exposed through getState_SD_DICTATION_NOTFOUND so callers can compare it with the raw state
     * values in the getDictationList map.
     */
    private static final int SD_DICTATION_NOTFOUND	= DICT_STATE_DICTATION_NOTFOUND;
	
	/**
	 * Base64 token placed in the header of every request. It is computed once in the constructor,
	 * so changed credentials or a changed device id need a new instance.
	 */
	String _TokenHeader;
	private Context c;
	/**
	 * Every request body goes through its CallWebService, whose returned reply text is what the
	 * parse methods here read.
	 */
	ServiceCaller _caller;
	/**
	 * Account supplying the base URL, the username and the fields of the token header.
	 */
	SpeechDrive sd;

    /**
     * Filled only by getNdevSrSettings and returned as is by PreferredLanguage and
     * SupportLanguage. It stays null until that call finds the matching reply element.
     */
    private ArrayList PreferredLang;
    private ArrayList SupportLang;

    public ReginalServiceCaller(final Context context, final SpeechDrive speechDrive) throws UnsupportedEncodingException
	{
		this.c = context;
		this.sd = speechDrive;
        this._caller = new ServiceCaller(context);
		// Must run after c is assigned above, because createTokenHeader reads the device id
		// through Settings.getSettings(c).
		this._TokenHeader = createTokenHeader(speechDrive);
	}
	
	public String getFinishedFolderId() throws Exception
	{
		// Each service call targets this same endpoint under the account URL, and the same string
		// also fills the addressing To header inside the envelope.
		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
		
		String body = String.format(BODY_TEMPLATE_GET_USER_SETTINGS, 
				this._TokenHeader, url, sd.getUsername(), USER_ROLE);
		
		String response = this._caller.CallWebService(body, url);
		
		// Yields the FolderId of the first folder whose FolderType text is 2, or null when none
		// matches.
		return parseUserSettingsForFinishedFolderId(response);
	}

    public AttachmentInfo getAttachmentInfo(String dictationId) throws SAXException,
            ParserConfigurationException,
            SDFaultException,
            XPathExpressionException,
            IOException
    {
        String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";

        String body = String.format( BODY_TEMPLATE_GET_ATTACHMENTINFO,
                this._TokenHeader, url, dictationId );

        String response = this._caller.CallWebService( body, url );

        return parseAttachmentInfo( response );
    }

    private AttachmentInfo parseAttachmentInfo(String response) throws ParserConfigurationException,
            SAXException,
            XPathExpressionException,
            IOException
    {
        // Path relative to the SOAP Body; getSoapResult prefixes the Envelope/Body part.
        String pathToResult = "/*[local-name()='GetAttachmentInfoResponse']/*[local-name()='GetAttachmentInfoResult']";

        NodeList result = getSoapResult( response, pathToResult );

        AttachmentInfo ai = new AttachmentInfo();

        // Only the first matched result element is read. Its children are copied by local name,
        // and FileSize is parsed as a long: text 2048 gives 2048L, while non-numeric text throws
        // NumberFormatException.
        NodeList children = result.item( 0 ).getChildNodes();
        for( int i = 0; i < children.getLength(); i++ )
        {
            Node child = children.item( i );
            String childName = child.getLocalName();
            // Text and whitespace nodes between elements have no local name and are skipped; the
            // same check recurs in the other child loops below.
            if (childName == null) continue;
            if( childName.equals( "FileName" ) )
                ai.FileName = child.getFirstChild().getNodeValue();
            if( childName.equals( "FileSize" ) )
                ai.FileSize = Long.parseLong( child.getFirstChild().getNodeValue() );
            if( childName.equals( "FileTransferToken" ) )
            {
                // The four storage fields sit one level deeper, inside FileTransferToken. Children
                // with other names are ignored, and each matched child is expected to hold a text
                // node as its first child.
                NodeList transferTokenChildren = child.getChildNodes();
                for( int j = 0; j < transferTokenChildren.getLength(); j++ )
                {
                    Node transferTokenChild = transferTokenChildren.item( j );
                    String transferTokenChildName = transferTokenChild.getLocalName();
                    if (transferTokenChildName == null) continue;
                    if( transferTokenChildName.equals( "TransferId" ) )
                        ai.TransferId = transferTokenChild.getFirstChild().getNodeValue();
                    if( transferTokenChildName.equals( "AccessSignature" ) )
                        ai.AccessSignature = transferTokenChild.getFirstChild().getNodeValue();
                    if( transferTokenChildName.equals( "BlobReference" ) )
                        ai.BlobReference = transferTokenChild.getFirstChild().getNodeValue();
                    if( transferTokenChildName.equals( "StorageAccount" ) )
                        ai.StorageAccount = transferTokenChild.getFirstChild().getNodeValue();
                }
            }
        }

        return ai;
    }

    private NodeList getSoapResult(String response, String pathToResult) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException
	{
		// Every reply path starts at Envelope/Body. Using local-name() lets the paths ignore the
		// namespaces and prefixes used in the reply.
		String pathToBody = "/*[local-name()='Envelope']/*[local-name()='Body']";
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes getLocalName return element names on the parsed nodes. Without
		// it the DOM gives null local names, and every child loop would skip all elements.
		factory.setNamespaceAware(true);
		try
		{
			// refuse DOCTYPE declarations so a response cannot pull in external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// the platform parser does not know this feature
		}
		// Built after the feature is set, so the DOCTYPE restriction, when the parser supports it,
		// applies to this builder.
		DocumentBuilder builder = factory.newDocumentBuilder();   
		// A malformed or empty reply makes parse throw SAXException, which reaches the caller
		// unchanged.
		Document document = builder.parse(new InputSource(new StringReader(response)));
		XPath path = XPathFactory.newInstance().newXPath(); 
		
		String expression = pathToBody + pathToResult;
		
		XPathExpression expr = path.compile(expression);
		
		// Returns all matches in document order, or an empty NodeList when the path matches
		// nothing.
		NodeList result = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		return result;
	}

	private String parseUserSettingsForFinishedFolderId(String response) throws XPathExpressionException,
																			 ParserConfigurationException,
																			 SAXException,
																			 IOException
	{
		String pathToResult = "/*[local-name()='" + TAG_USER_SETTINGS_RESPONSE + "']"
						      + "/*[local-name()='" + TAG_USER_SETTINGS_RESULT + "']"
						      + "/*[local-name()='" + TAG_USER_SETTINGS_FOLDER_CONFIG + "']"
						      + "/*[local-name()='" + TAG_USER_SETTINGS_FOLDERS + "']"
						      + "/*[local-name()='" + TAG_USER_SETTINGS_FOLDER + "']";
		
		NodeList result = getSoapResult(response, pathToResult);
		
		// Folders are checked in reply order. type and guid are reset for each folder, so values
		// from one folder never carry over to the next.
		for (int i = 0; i < result.getLength(); i++)
		{
			String type = "";
			String guid = "";
			NodeList children = result.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				String childName = child.getLocalName();
				if (childName == null) continue;
				if (childName.equals(TAG_USER_SETTINGS_FOLDER_GUID))
					guid = child.getFirstChild().getNodeValue();
				if (childName.equals(TAG_USER_SETTINGS_FOLDER_TYPE))
					type = child.getFirstChild().getNodeValue();
					
			}
			// folder type 2 is the finished folder
			if (type.equals("2"))
			{
				return guid;
			}
		}
		// Reached when no folder has type 2, including when the folder list is empty.
		return null;
	}
	
	public ArrayList<SDTransferInfo> beginUpload(String dictationId, String sourceFolderId, String name1, String hash1, 
			String name2, String hash2, String originalHash1, String originalName1, String originalHash2, String originalName2) throws Exception
	{
		String originalFile1;
		String originalFile2;
		
		// Only originalHash1 decides this for both files. Null gives the nil OriginalFile element
		// for each; otherwise each file gets a filled block built from its own original name and
		// hash.
		if( originalHash1 == null )
		{
			originalFile1 = ORIGINAL_FILE_TEMPLATE_EMPTY;
			originalFile2 = ORIGINAL_FILE_TEMPLATE_EMPTY;
		}
		else
		{
			originalFile1 = String.format( ORIGINAL_FILE_TEMPLATE_FILLED, originalName1, originalHash1 );
			originalFile2 = String.format( ORIGINAL_FILE_TEMPLATE_FILLED, originalName2, originalHash2 );
		}
		
		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
		
		String body = String.format(BODY_TEMPLATE_BEGIN_UPLOAD, 
				this._TokenHeader, url, dictationId, sourceFolderId, name1, hash1, originalFile1, name2, hash2, originalFile2);
		
		String response = this._caller.CallWebService(body, url);
		
		// Returns one SDTransferInfo per BeginUploadResult in reply order, holding the file name
		// and the transfer id that getBlobReferenceForUpload and endUpload take.
		return parseTransferInfos(response);
	}
	
	protected ArrayList<SDTransferInfo> parseTransferInfos(String response) 
																			 throws XPathExpressionException,
																					ParserConfigurationException,
																					SAXException,
																					IOException
	{
		ArrayList<SDTransferInfo> result = new ArrayList<SDTransferInfo>();
		String pathToResult = "/*[local-name()='" + TAG_BEGIN_UPLOAD_RESPONSE + "']"
			      + "/*[local-name()='" + TAG_BEGIN_UPLOAD_RESULT + "']"
			      + "/*[local-name()='" + TAG_BEGIN_UPLOAD_TRANSFER_INFO + "']";

		NodeList resultSection = getSoapResult(response, pathToResult);
		
		for (int i = 0; i < resultSection.getLength(); i++)
		{
			NodeList children = resultSection.item(i).getChildNodes();
			
			// A fresh info is made per entry; a field whose child element is absent is left as the
			// constructor set it.
			SDTransferInfo info = new SDTransferInfo();
			
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				String childName = child.getLocalName();
				if (childName == null) continue;
				if (childName.equals(TAG_BEGIN_UPLOAD_TRANSFER_INFO_NAME))
					info.FileName = child.getFirstChild().getNodeValue();
				// Reads the first child of UploadToken and then that child's text, so the
				// TransferId element must be the first node inside UploadToken.
				if (childName.equals(TAG_BEGIN_UPLOAD_TRANSFER_INFO_TOKEN))
					info.TransferId = child.getFirstChild().getFirstChild().getNodeValue();
			}
			
			result.add(info);
		}
		
		return result;
	}
	
	public SDBlobReference getBlobReferenceForUpload(String folderId, String transferId) throws Exception
	{
		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
		
		String body = String.format(BODY_TEMPLATE_GET_BLOB_REFERENCE_FOR_UPLOAD, 
				this._TokenHeader, url, folderId, transferId);
		
		String response = this._caller.CallWebService(body, url);
		
		// The result carries the access signature, storage account and transfer id for uploading
		// one file's data.
		return parseBlobReference(response);
	}
	
	protected SDBlobReference parseBlobReference(String response) throws XPathExpressionException,
																		  ParserConfigurationException,
																		  SAXException,
																		  IOException
	{
		SDBlobReference result = new SDBlobReference();
		
		String pathToResult = "/*[local-name()='" + TAG_GET_BLOB_REFERENCE_RESPONSE + "']"
			      + "/*[local-name()='" + TAG_GET_BLOB_REFERENCE_RESULT + "']";

		NodeList resultSection = getSoapResult(response, pathToResult);
		// Only the first result element is read; its matching children are copied by local name,
		// and other children are ignored.
		Node res = resultSection.item(0);
		
		NodeList children = res.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			String childName = child.getLocalName();
			if (childName == null) continue;
			if (childName.equals(TAG_GET_BLOB_REFERENCE_ACCESS_SIGNATURE))
				result.AccessSignature = child.getFirstChild().getNodeValue();
			if (childName.equals(TAG_GET_BLOB_REFERENCE_STORAGE_ACCOUNT))
				result.StorageAccount = child.getFirstChild().getNodeValue();
			if (childName.equals(TAG_GET_BLOB_REFERENCE_TRANSFER_ID))
				result.TransferId = child.getFirstChild().getNodeValue();
		}
		
		return result;
	}
	
	public void endUpload(String dictationId, String sourceFolderId, String name1, String hash1, int size1, String transferId1,
			String name2, String hash2, int size2, String transferId2, String originalHash1, String originalName1,
			String originalHash2, String originalName2) throws Exception
	{
		String originalFile1;
		String originalFile2;
		
		if( originalHash1 == null )
		{
			originalFile1 = ORIGINAL_FILE_TEMPLATE_EMPTY;
			originalFile2 = ORIGINAL_FILE_TEMPLATE_EMPTY;
		}
		else
		{
			originalFile1 = String.format( ORIGINAL_FILE_TEMPLATE_FILLED, originalName1, originalHash1 );
			originalFile2 = String.format( ORIGINAL_FILE_TEMPLATE_FILLED, originalName2, originalHash2 );
		}
		
		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";

		String body;
		// A null first transfer id selects the template whose first file entry has no UploadToken.
		// The second file always supplies transferId2.
		if( transferId1 == null )
		{
			// sourceFolderId is passed twice, filling both the sourceFolderId and the
			// targetFolderId slots. The int sizes go to the %d slots.
			body = String.format(BODY_TEMPLATE_END_UPLOAD_INFO_ONLY,
					this._TokenHeader, url, dictationId, sourceFolderId, sourceFolderId, name1, hash1, originalFile1, size1, name2, hash2, originalFile2, size2, transferId2);
		}
		else
		{
			body = String.format( BODY_TEMPLATE_END_UPLOAD,
					this._TokenHeader, url, dictationId, sourceFolderId, sourceFolderId, name1, hash1, originalFile1, size1, transferId1, name2, hash2, originalFile2, size2, transferId2 );
		}

		// The reply text is not inspected, so only an exception thrown by CallWebService reaches
		// the caller.
		this._caller.CallWebService(body, url);
	}
	
	public Map<String, Map.Entry<Integer, Boolean>> getDictationList(ArrayList<String> dictationIds) throws ClientProtocolException,
																						 XPathExpressionException,
																						 IOException,
																						 SDFaultException,
																						 ParserConfigurationException,
																						 SAXException
	{
		StringBuilder guidsIds = new StringBuilder();
		// Example: ids A and B give <b:guid>A</b:guid><b:guid>B</b:guid>, which goes inside
		// dictationIds.
		for (String id : dictationIds)
			guidsIds.append(String.format(DICTATION_ID_TEMPLATE, id));
		
		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
		
		String body = String.format(BODY_TEMPLATE_GET_DICTATION_LIST, this._TokenHeader, url, guidsIds);
		
		String response = this._caller.CallWebService(body, url);
		
		// Map keys are upper-cased ids, so callers looking up entries must upper-case their ids
		// too.
		return parseDictationList(response);
	}
	
	protected HashMap<String, Map.Entry<Integer, Boolean>> parseDictationList(String response) throws XPathExpressionException,
																  ParserConfigurationException,
																  SAXException,
																  IOException
	{
		HashMap<String, Map.Entry<Integer, Boolean>> result = new HashMap<String, Map.Entry<Integer, Boolean>>();
		
		String pathToResult = "/*[local-name()='" + TAG_GET_DICTATION_INFO_RESPONSE + "']"
			      + "/*[local-name()='" + TAG_GET_DICTATION_INFO_RESULT + "']"
			      + "/*[local-name()='" + TAG_GET_DICTATION_INFO_DICTATION_INFOS + "']"
			      + "/*[local-name()='" + TAG_GET_DICTATION_INFO_DICTATION_INFO + "']";

		NodeList resultSection = getSoapResult(response, pathToResult);
		
		for (int i = 0; i < resultSection.getLength(); i++)
		{
			NodeList children = resultSection.item(i).getChildNodes();
			// id and stateString start null for each entry. attachment starts empty, so a missing
			// HasAttachment element parses as false.
			String id = null;
			String stateString = null;
			String attachment = "";
			
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				String childName = child.getLocalName();
				if (childName == null) continue;
				if (childName.equals(TAG_GET_DICTATION_INFO_ID))
					id = child.getFirstChild().getNodeValue().toUpperCase();
				if (childName.equals(TAG_GET_DICTATION_INFO_STATE))
					stateString = child.getFirstChild().getNodeValue();
				if (childName.equals("HasAttachment"))
                {
					attachment = child.getFirstChild().getNodeValue();
                }
			}
			
			// Logs at verbose level, with the dictation id placed in the tag argument.
			Log.v("DictationInfo id = " + id, "HasAttachment = " + attachment);
			// Integer.decode accepts decimal text, and also hex with 0x or # and octal with a
			// leading 0. For example, "3" gives 3 and "010" gives 8.
			int state = Integer.decode(stateString);
			
			// A repeated id overwrites the earlier entry. Boolean.parseBoolean gives true only for
			// "true", ignoring case.
			result.put(id, new AbstractMap.SimpleEntry<Integer, Boolean>(state, Boolean.parseBoolean(attachment)));
		}
		
		return result;
	}
	
	protected String createTokenHeader(SpeechDrive speechDrive) throws UnsupportedEncodingException
	{
		String header = null;
		// Six fields joined by semicolons: account id, username, password, role, a fixed literal
		// and the device id. For example, account 7, user u and password p give 7;u;p;Author;,
		// then the literal, a semicolon and the device id.
		String tokenSource = String.format("%s;%s;%s;%s;%s;%s", speechDrive.getAccountid(), speechDrive.getUsername(), 
				speechDrive.getPwd(), USER_ROLE, "YOUR_APP_ID", Settings.getSettings(c).DEVICEID);
		Base64.encodeToString(tokenSource.getBytes("UTF-8"), Base64.DEFAULT);
		// The UTF-8 bytes are encoded with Base64.DEFAULT, which wraps long output into lines and
		// ends it with a newline. That text is inserted verbatim into each TokenHeader element.
		header = Base64.encodeToString(tokenSource.getBytes("UTF-8"), Base64.DEFAULT);
		
		return header;
	}

    public Boolean QueryTranscriptionServiceEnabled() throws Exception
	{
		// Stays false when the reply lacks the flag element.
		Boolean transcriptionServiceEnabled = false;

		String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
		String body = String.format( BODY_TEMPLATE_GetTranscriptionServiceAccountSettings, this._TokenHeader, url );
		String response = this._caller.CallWebService( body, url );

		// The path selects the flag element itself, so each match is that element and its whole
		// text content is read.
		String pathToResult = "/*[local-name()='GetTranscriptionServiceAccountSettingsResponse']"
				+ "/*[local-name()='GetTranscriptionServiceAccountSettingsResult']"
				+ "/*[local-name()='IsTranscriptionServiceEnabled']";

		NodeList resultSection = getSoapResult( response, pathToResult );
		for( int i = 0; i < resultSection.getLength(); i++ )
		{
			Node child = resultSection.item( i );
			String childName = child.getLocalName();

			if( childName.equals( "IsTranscriptionServiceEnabled" ) )
			{
				String value = child.getTextContent();
				// "true" in any case gives true and any other text gives false; with several
				// matches, the last one decides.
				transcriptionServiceEnabled = Boolean.parseBoolean(value);
			}
		}
		return transcriptionServiceEnabled;
	}

    public Boolean QueryTranscriptionMultiEnabled() throws Exception
    {
        Boolean transcriptionMultiEnabled = false;

        String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
        String body = String.format( BODY_TEMPLATE_GetTranscriptionServiceAccountSettings, this._TokenHeader, url );
        // A separate round trip with the same request body as QueryTranscriptionServiceEnabled;
        // only the selected reply field differs.
        String response = this._caller.CallWebService( body, url );
        String pathToResult = "/*[local-name()='GetTranscriptionServiceAccountSettingsResponse']"
                + "/*[local-name()='GetTranscriptionServiceAccountSettingsResult']"
                + "/*[local-name()='IsMultiSpeakerTranscriptionEnabled']";

        NodeList resultSection = getSoapResult( response, pathToResult );
        for( int i = 0; i < resultSection.getLength(); i++ )
        {
            Node child = resultSection.item( i );
            String childName = child.getLocalName();

            if( childName.equals( "IsMultiSpeakerTranscriptionEnabled" ) )
            {
                String value = child.getTextContent();
                transcriptionMultiEnabled = Boolean.parseBoolean(value);
            }
        }
        return transcriptionMultiEnabled;
    }

    public Boolean getNdevSrSettings() throws Exception
    {
        // Stays false when the reply has no IsNdevSrEnabled child.
        Boolean NDEVServiceEnabled = false;

        String url = sd.getUrl() + "/WebDriveServer.svc/SELiveServiceAddress";
        String body = String.format( BODY_TEMPLATE_GetNdevSrSettings, this._TokenHeader, url );
        String response = this._caller.CallWebService( body, url );
        String pathToResult = "/*[local-name()='GetNdevSrSettingsResponse']"
                + "/*[local-name()='GetNdevSrSettingsResult']";

        NodeList resultSection = getSoapResult( response, pathToResult );
        for( int i = 0; i < resultSection.getLength(); i++ )
        {
            NodeList children = resultSection.item( i ).getChildNodes();

            for( int j = 0; j < children.getLength(); j++ )
            {
                Node child = children.item( j );
                String childName = child.getLocalName();
                if (childName == null) continue;

                if( childName.equals( "IsNdevSrEnabled" ) )
                {
                    // Each matched child is expected to hold its value as a text first child.
                    String value = child.getFirstChild().getNodeValue();
                    NDEVServiceEnabled = Boolean.parseBoolean(value);
                }
                if( childName.equals( "PreferredNdevLanguageCodes" ) )
                {
                    String value = child.getFirstChild().getNodeValue();
                    // Brackets and spaces are stripped and the rest split on semicolons. For
                    // example, "[a; b]" becomes "a;b" and then [a, b], while an empty value yields
                    // a one-element list holding an empty string.
                    String tmp = value.replace("[","").replace( "]", "" ).replace( " ", "" );
                    PreferredLang = new ArrayList<String>(Arrays.asList(tmp.split( ";" )));

                }
                if( childName.equals( "SupportedNdevLanguageCodes" ) )
                {
                    String value = child.getFirstChild().getNodeValue();
                    String tmp2 = value.replace("[","").replace( "]", "" ).replace( " ", "" );
                    // Parsed the same way as the preferred list.
                    SupportLang = new ArrayList<String>(Arrays.asList(tmp2.split( ";" )));

                }
            }
        }

        // The language fields are updated as a side effect even when the flag is false. Call this
        // before PreferredLanguage and SupportLanguage on the same instance.
        return NDEVServiceEnabled;
    }
    /**
     * Returns the field itself from the last getNdevSrSettings call on this instance, or null if
     * no such call found the element.
     */
    public ArrayList PreferredLanguage()
    {
        ArrayList PL;
        PL = PreferredLang;
        return PL;
    }

    /**
     * Same as PreferredLanguage, for the supported list.
     */
    public ArrayList SupportLanguage()
    {
        ArrayList SL;
        SL = SupportLang;
        return SL;
    }

    public static void BeginCheckAndSetTranscriptionServiceEnabled(final Context context, final Boolean Enterprise,
                                                                   final AsyncCallbackTask.AsyncTaskCompleteListener<Boolean> completed)
	{
		// doInBackground runs on a pool thread and does the network work. onPostExecute then runs
		// on the main thread and writes the settings.
		AsyncTask<Void, Void, Wrapper> task = new AsyncTask<Void, Void, Wrapper>() {
			@Override
			protected Wrapper doInBackground( Void... voids )
			{
				Wrapper result = new Wrapper();
				result.isEnabled = false;
                result.isMultiEnabled = false;
				SpeechDrive sd;
                // Enterprise chooses which stored account is checked, and onPostExecute picks the
                // same one when saving.
                if ( Enterprise )
                    sd = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                else
                    sd = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();

				// An unconfigured account is reported as disabled without any request.
				if( !SpeechDrive.isConfigured( sd ) )
				{
					return result;
				}

                // A locally enabled flag skips the service. isMultiEnabled then stays false, so
                // the stored multi-speaker settings are not touched.
                if( sd.getTranscriptionServiceEnabledOnAccount() )
                {
                	result.isEnabled = true;
                	result.isMultiEnabled = false;
                }
                else
                {
                    // Any failure, including one from the constructor, is swallowed. For example,
                    // if the second query throws after the first returned true, the task reports
                    // enabled with multi-speaker off.
                    try
                    {
                        ReginalServiceCaller reg = new ReginalServiceCaller( context, sd );
                        result.isEnabled = reg.QueryTranscriptionServiceEnabled();
                        result.isMultiEnabled = reg.QueryTranscriptionMultiEnabled();
                    }
                    catch( Exception e )
                    {
                    }
                }
				return result;
			}

			@Override
			protected void onPostExecute( Wrapper result )
			{
				super.onPostExecute( result );
				// The account is reloaded here rather than reusing the background copy, so the
				// latest stored state is the one updated and saved.
				if( result.isEnabled )
				{
                    SpeechDrive spd;
                    if ( !Enterprise )
					    spd = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                    else
                        spd = Settings.getSettings( context ).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();

					if( !spd.getTranscriptionServiceEnabledOnAccount() )
					{
                        // When the account is first enabled and the service allows multi-speaker,
                        // that mode is switched on with transcription type 1 and speaker index 0.
                        if ( result.isMultiEnabled )
                        {
                            spd.setTranscriptionMultiSpeaker( true );
                            spd.setspeechDrvieMultiTranscriptiontype( 1 );
                            spd.setselectedMultispekerNr( 0 );
                        }
                        // Both the account flag and the user flag are set. The next check
                        // therefore takes the local shortcut in doInBackground.
                        spd.setTranscriptionServiceEnabledOnAccount( true );
                        spd.setTranscriptionServiceEnabledByUser( true );
                        if ( Enterprise )
                            Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(spd);
                        else
						    Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(spd);
					}
                    else
                    {
                        // Reached when the loaded account is already marked enabled. The changes
                        // in this branch are made on spd and saved here.
                        if ( result.isMultiEnabled && !spd.getTranscriptionMultiSpeaker() )
                        {
                            spd.setTranscriptionMultiSpeaker( true );
                            spd.setspeechDrvieMultiTranscriptiontype( 0 );
                            spd.setselectedMultispekerNr( 0 );
                            if ( Enterprise )
                                Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(spd);
                            else
                                Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(spd);
                        }
                    }
				}
				// The listener receives isEnabled whether or not anything was saved, including
				// false after a swallowed failure.
				completed.onTaskComplete(result.isEnabled);
			}
		};
		
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    public static void BeginCheckAndSetNdevServiceEnabled(final Context context, final Boolean Enterprise,
                                                                   final AsyncCallbackTask.AsyncTaskCompleteListener<Boolean> completed)
    {
        AsyncTask<Void, Void, NdevWrapper> task = new AsyncTask<Void, Void, NdevWrapper>() {
            @Override
            protected NdevWrapper doInBackground( Void... voids )
            {
                NdevWrapper result = new NdevWrapper();
                result.isEnabled = false;
                result.preferredList = null;
                result.supportedList = null;
                SpeechDrive sd;
                if ( Enterprise )
                    sd = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                else
                    sd = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();

                if( !SpeechDrive.isConfigured( sd ) )
                {
                    return result;
                }

                // A locally enabled account needs no request; the lists stay null, and
                // onPostExecute saves nothing because the stored flag is already set.
                if( sd.getNdevEnabledOnAccount() )
                {
                    result.isEnabled = true;
                    result.preferredList = null;
                    result.supportedList = null;
                }
                else
                {
                    // The lists are read after getNdevSrSettings has filled them on the same
                    // instance. If any step throws, isEnabled stays false unless it was already
                    // assigned.
                    try
                    {
                        ReginalServiceCaller reg = new ReginalServiceCaller( context, sd );
                        result.isEnabled = reg.getNdevSrSettings();
                        result.preferredList = reg.PreferredLanguage();
                        result.supportedList = reg.SupportLanguage();
                    }
                    catch( Exception e )
                    {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute( NdevWrapper result )
            {
                super.onPostExecute( result );
                if( result.isEnabled )
                {
                    SpeechDrive spd;
                    if ( !Enterprise )
                        spd = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                    else
                        spd = Settings.getSettings( context ).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();

                    // Runs only when the loaded account is not yet marked enabled, so the stored
                    // lists and the remembered language selection are kept otherwise.
                    if( !spd.getNdevEnabledOnAccount() )
                    {
                        spd.setNdevEnabledOnAccount( true );
                        spd.setNdevServiceEnabledByUser( true );
                        // The lists stored here are the ones fetched in the background. The
                        // remembered language choices are then reset to their initial values.
                        spd.setNdevPreferredNdevLanguageCodes( result.preferredList);    //IMPORTANT the list of preferred language codes
                        spd.setNdevSupportedNdevLanguageCodes( result.supportedList );   //IMPORTANT the list of supported language codes
                        spd.setNdevRememberList(0);
                        spd.setNdevRememberPreferredEnable(false);
                        spd.setNdevRememberString_SelectedLanguage( "" );
                        spd.setNdevRememberNumber_SelectedLanguage( 0 );
                        if ( Enterprise )
                            Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(spd);
                        else
                            Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(spd);
                    }
                }
                // The listener receives isEnabled whether or not the account was saved.
                completed.onTaskComplete(result.isEnabled);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Carries the transcription check result from doInBackground to onPostExecute; that check sets
     * only isEnabled and isMultiEnabled.
     */
    public static class Wrapper
    {
        public boolean isEnabled;
        public boolean isMultiEnabled;
        public boolean isNdevEnabled;
        public ArrayList preferredList;
        public ArrayList supportedList;
    }

    /**
     * Result of the language check: the enabled flag plus the two lists from getNdevSrSettings,
     * which stay null when the service was not asked.
     */
    public static class NdevWrapper
    {
        public boolean isEnabled;
        public ArrayList preferredList;
        public ArrayList supportedList;
    }

    public int getState_SD_DICTATION_NOTFOUND()
    {
    	// Gives 15, the value of DICT_STATE_DICTATION_NOTFOUND.
    	return SD_DICTATION_NOTFOUND;
    }

}
