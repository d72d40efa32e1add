/*
 * Moves blob content to and from HTTP blob storage through URL templates from
 * SDBlobStorageURLFactory, filled with the host, transfer id and access signature given to the
 * constructor. Uploading takes two steps: upload PUTs one block under a caller-chosen id,
 * optionally AES-CBC encrypted, then commit PUTs the XML list of ids. Both pass the response to
 * parseResult, which throws SDFaultException when the body has content. download reads the blob
 * size with a HEAD request, then fetches ranged 1 MiB pieces, each with a fresh client, decrypting
 * them in order through one cipher and reporting progress to the activity. Every cipher takes its
 * AES key from the first 32 characters of the key string and its IV from the first 16.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.activities.DownloadAttachmentFile;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.ArrayExtensions;
import com.lansalix.data.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class contains methods for accessing SpeechDrive's blob storage.
 */
public class SDBlobStorageCaller {

    Context context;
    /**
     * Host, transfer id and access signature fill the first three %s slots of every URL template,
     * in that order. The signature is placed directly after the blob name with nothing between, so
     * whatever opens the query string has to come from the signature itself.
     */
    String _Host;
    String _TransferId;
    String _AccessSignature;

    SDBlobStorageURLFactory m_blobStorageURLFactory;

    public SDBlobStorageCaller(Context context, String Host, String TransferId, String AccessSignature) {
        this.context = context;
        _Host = Host;
        _TransferId = TransferId;
        _AccessSignature = AccessSignature;

        // Enterprise mobile service settings are used when present and enabled; otherwise the
        // SpeechDrive settings are used. The factory reads only getUrl() from this object, to
        // choose an http or https prefix, and builds a default object if it is null.
        SpeechDrive emsSetting = Settings.getSettings(this.context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
        if ((emsSetting == null) || (!emsSetting.isEnterpriseMobileService())) {
            emsSetting = Settings.getSettings(this.context).getSpeechDriveDAO().getSpeechDrive();
        }

        m_blobStorageURLFactory = new SDBlobStorageURLFactory(emsSetting);
    }

    /**
     * Each call encrypts its block on its own with a fresh cipher, so every block carries its own
     * PKCS7 padding. blockid goes into the query string as given, with no encoding here.
     */
    public void upload(byte[] file_content, String blockid, String key, boolean encrypt)
            throws ClientProtocolException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IllegalStateException,
            XPathExpressionException, ParserConfigurationException, SAXException, SDFaultException {

        byte[] fileData;
        if (encrypt == true) {
            fileData = encryptFile(file_content, key);
        } else {
            fileData = file_content;
        }

        // create URL using template
        String url = String.format(m_blobStorageURLFactory.getUploadBlockUrlTemplate(), this._Host, this._TransferId,
                this._AccessSignature, blockid);

        // execute PUT operation
        HttpClient client = new DefaultHttpClient();
        HttpPut puttingblock = new HttpPut(url);

        ActiveDirectorySsoActivity.addTokenToRequest(puttingblock, context);

        ByteArrayEntity reqEntity = new ByteArrayEntity(fileData);
        puttingblock.setEntity(reqEntity);
        // Turns off the Expect: 100-continue handshake, so the body goes out with the headers
        // instead of waiting for an interim reply.
        puttingblock.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        HttpResponse response = client.execute(puttingblock);
        // handle result - it may reject a bad request
        parseResult(response);
    }

    /**
     * The 36-character UUID text is UTF-8 encoded to 36 bytes and Base64-encoded URL-safe without
     * line breaks, giving 48 characters with no padding.
     */
    static String NewRequestId()
            throws UnsupportedEncodingException {
        String id = UUID.randomUUID().toString();
        byte fourbytes[] = id.getBytes("UTF-8");
        return Base64.encodeToString(fourbytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * commit wraps one Latest element per id inside BlockList; the ids are inserted verbatim,
     * without XML escaping.
     */
    static final String BODY_TEMPLATE_COMMIT = "<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>%s</BlockList>";
    static final String TEMPLATE_UNCOMMITTED = "<Latest>%s</Latest>";
    static final String TAG_ERROR = "Error";
    static final String TAG_ERROR_MESSAGE = "Message";


    /**
     * Progress is each chunk's start offset as a percentage, reported before that chunk's status
     * is checked. A blob of 2621440 bytes therefore reports 0, 40 and 80, and never 100.
     */
    public byte[] download(String key, DownloadAttachmentFile download_Attachement_activity)
            throws Exception {
        String url = String.format(m_blobStorageURLFactory.getDownloadBlobUrlTemplate(), this._Host, this._TransferId,
                this._AccessSignature);

        // Get blob length
        HttpClient client = new DefaultHttpClient();
        HttpHead headrequest = new HttpHead(url);
        ActiveDirectorySsoActivity.addTokenToRequest(headrequest, context);

        headrequest.addHeader("x-ms-version", "2013-08-15");
        headrequest.addHeader("x-ms-client-request-id", NewRequestId());

        HttpResponse response = client.execute(headrequest);
        Header ct = response.getFirstHeader("Content-Length");
        int StatusCode = response.getStatusLine().getStatusCode();
        if (StatusCode != 200)// means not authorized, or not found!
        {
            throw new Exception("Failed to get blob header: " + response.getStatusLine().toString());
        }
        int cl = Integer.parseInt(ct.getValue());
        final int chunksize = 1024 * 1024;
        // allchuncks is larger than cl, leaving room past the blob length for cipher output. At
        // the end, num, the count of bytes actually written, is passed on with it.
        byte[] allchuncks = new byte[cl + 16 + 496];
        byte[] chunck = new byte[chunksize];

        //decrytption parameters
        Cipher decipher = GetDecryptor(key);
        // x keeps the byte count of the latest chunk after the loop, because doFinal works on that
        // last chunk. decrypted is the write offset into allchuncks.
        int x = 0;
        int decrypted = 0;
        try {
        for (int index = 0; index < cl; index += chunksize) {
            // Each chunk gets a new client; the first pass also shuts down the client used for the
            // HEAD request.
            client.getConnectionManager().shutdown();
            client = new DefaultHttpClient();
            HttpGet httpGetResponse = new HttpGet(url);
            httpGetResponse.addHeader("x-ms-version", "2013-08-15");
            httpGetResponse.addHeader("x-ms-client-request-id", NewRequestId());
            ActiveDirectorySsoActivity.addTokenToRequest(httpGetResponse, context);
            // The range end is inclusive. With cl = 2621440, the third pass has index 2097152 and
            // maxbytes 524288, and asks for bytes=2097152-2621439.
            int maxbytes = cl - index;
            if (maxbytes >= chunksize) {
                maxbytes = chunksize;

            } // NO else - maxbytes is already right
            String bytestext = "bytes=" + index + "-" +
                    (index + maxbytes - 1);
            httpGetResponse.addHeader("x-ms-range", bytestext);
            HttpResponse httpResponse = client.execute(httpGetResponse);

            int percents = (int) (index * 100L / cl);
            download_Attachement_activity.doProgress(percents);

            if ((httpResponse.getStatusLine().getStatusCode() != 206) &&
                    (httpResponse.getStatusLine().getStatusCode() != 200))
            //a 200 can be returned if url was wrong..
            {
                throw new Exception("Failed to get blob chunk: " + httpResponse.getStatusLine().toString());
            }

            // chunck holds only chunksize bytes, so the read loop relies on the server returning
            // no more than the range asked for.
            ct = httpResponse.getFirstHeader("Content-Length");
            int length = Integer.parseInt(ct.getValue());
            InputStream is = httpResponse.getEntity().getContent();

            try {
                x = 0;
                // A single read may return fewer bytes than asked, so the loop runs until length
                // bytes are in. End of stream returns -1 and aborts the download.
                while (x < length) {
                    int toread = length - x;
                    int newbytescount = is.read(chunck, x, toread);
                    x += newbytescount;
                    if (newbytescount < 0) {
                        throw new Exception("Failed to get blob chunk: read = " + newbytescount);
                    }
                }
            } finally {
                is.close();
            }

            //decrypt the chunk; the last chunk is left for doFinal
            if (x == chunksize && index + chunksize < cl) {
                // update writes at offset decrypted and returns how many bytes it wrote. This can
                // be less than x, because the cipher may hold back a block until it sees the
                // padding.
                decrypted += decipher.update(chunck, 0, x, allchuncks, decrypted);
            }
        }
        } finally {
            client.getConnectionManager().shutdown();
        }

        // doFinal decrypts the last chunk plus any held-back bytes and strips the PKCS7 padding,
        // so num is the plaintext length.
        int num = decrypted + decipher.doFinal(chunck, 0, x, allchuncks, decrypted);
        Log.v("download % =", String.valueOf(num));
        byte[] allchuncks_no_padding = new ArrayExtensions().removePaddingBytesWithArrayCopy(allchuncks, num);
        return allchuncks_no_padding;
    }

    /**
     * The key string needs at least 32 characters, or substring throws
     * StringIndexOutOfBoundsException. cp1252 encodes one byte per character, so the first 32
     * characters give a 32-byte AES-256 key and the first 16 give a 16-byte IV.
     */
    public static Cipher GetEncriptor(String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] fixedkey = key.substring(0, 32).getBytes("cp1252");
        byte[] iv = key.substring(0, 16).getBytes("cp1252");
        Cipher encipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec skey = new SecretKeySpec(fixedkey, "AES");
        encipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
        return encipher;
    }

    public static Cipher GetDecryptor(String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] fixedkey = key.substring(0, 32).getBytes("cp1252");
        byte[] iv = key.substring(0, 16).getBytes("cp1252");
        Cipher decipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec skey = new SecretKeySpec(fixedkey, "AES");
        decipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
        return decipher;
    }

    /**
     * Same key and IV derivation as GetEncriptor, with the whole array encrypted in one doFinal.
     * PKCS7 always adds 1 to 16 bytes, so 100 bytes become 112 and 32 become 48.
     */
    byte[] encryptFile(byte[] bytes, String key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        byte[] fixedkey = key.substring(0, 32).getBytes("cp1252");
        byte[] iv = key.substring(0, 16).getBytes("cp1252");
        Cipher encipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        SecretKeySpec skey = new SecretKeySpec(fixedkey, "AES");
        encipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
        return encipher.doFinal(bytes);
    }

    /**
     * Sends the ids in list order as Latest entries; an empty list still sends an empty BlockList.
     */
    public void commit(ArrayList<String> blockListRef_ids)
            throws ClientProtocolException, IOException, IllegalStateException,
            XPathExpressionException, ParserConfigurationException, SAXException, SDFaultException {
        String xml_list_of_sent_blocks = new String();
        // first adds all uncommitted blocks
        for (String id : blockListRef_ids) {
            xml_list_of_sent_blocks += String.format(TEMPLATE_UNCOMMITTED, id);
        }

        // apply body as block list template
        String body = String.format(BODY_TEMPLATE_COMMIT, xml_list_of_sent_blocks);

        // create URL from template
        String url = String.format(m_blobStorageURLFactory.getCommitBlockListUrlTemplate(), this._Host, this._TransferId,
                this._AccessSignature);

        // commit (PUT) block list
        HttpClient client = new DefaultHttpClient();
        HttpPut putblocks = new HttpPut(url);
        ActiveDirectorySsoActivity.addTokenToRequest(putblocks, context);

        StringEntity reqEntity = new StringEntity(body);
        putblocks.setEntity(reqEntity);
        putblocks.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        HttpResponse response = client.execute(putblocks);

        // handle response
        parseResult(response);

    }

    /**
     * Decides success from the body alone, not the status code. A content length of 0, or a
     * negative one when unknown, returns at once; any other response always throws
     * SDFaultException.
     */
    void parseResult(HttpResponse response)
            throws ParserConfigurationException, IllegalStateException, IOException, SAXException,
            XPathExpressionException, SDFaultException {
        HttpEntity entity = response.getEntity();
        long contentLength = entity.getContentLength();
        // no result means no errors...
        if (contentLength <= 0) {
            return;
        }

        // otherwise the result provides details.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(true);
        docFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        InputStream is = entity.getContent();
        // remove the first three bytes
        byte[] b = new byte[3];
        // The first three bytes are read and dropped whatever they hold, so parsing starts after
        // them.
        is.read(b);
        java.util.Scanner s = new java.util.Scanner(is, "UTF-8");
        // The \A delimiter makes next() return the rest of the stream as one string; an empty rest
        // gives an empty string.
        s.useDelimiter("\\A");
        String PS_new = s.hasNext() ? s.next() : "";

        Document doc = docBuilder.parse(new InputSource(new java.io.StringReader(PS_new)));

        XPath xpath = XPathFactory.newInstance().newXPath();
        String xpathExpString = "/*[local-name()='" + TAG_ERROR + "']/*[local-name()='" + TAG_ERROR_MESSAGE + "']";
        XPathExpression expr = xpath.compile(xpathExpString);

        Node errorNode = (Node) expr.evaluate(doc, XPathConstants.NODE);

        // get the first child node which should be a "#text"
        String errormessage = errorNode.getFirstChild().getNodeValue();
        if (errormessage != null) {// throw the error!
            throw new SDFaultException(SDFaultType.UnexpectedFault, context, errormessage);
        } else {
            throw new SDFaultException(SDFaultType.UnexpectedFault, context, "invalid blob upload response");
        }
    }

}
