/*
 * Sends SOAP requests as HTTP POSTs and turns a SOAP fault in the reply into an SDFaultException.
 * The constructor builds one pooled DefaultHttpClient, and every call through this instance reuses
 * it. CallWebService builds the post with HttpPostFactoryBase and may first renew the Active
 * Directory token kept in the global settings. It then sends the post through the synchronized
 * executePost, records the status code and body, and passes the body to checkFault. checkFault
 * parses the body as XML and throws when an Envelope/Body/Fault element is present; otherwise it
 * returns quietly.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;

import com.microsoft.aad.adal.AuthenticationSettings;
import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.speechdrive.trustedinner.EasySSLSocketFactory;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.Settings;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServiceCaller{
    public String WebService_URL, WebServiceFunction_URL;
    Context context;
    public String AuthResend = "";
	public String AuthScheme = "";
	public String Authorization = "";
	
	private DefaultHttpClient httpClient;
	/**
	 * Port registered for the https scheme. Field initialisers run before the constructor body, so
	 * the client sees 443; changing this field after construction has no effect on the existing
	 * client.
	 */
	private int _Port = 443;
	
	public ServiceCaller(Context context)
	{
		this.context = context;
		// One client per ServiceCaller, shared by every request made through executePost.
		httpClient = DefaultHttpClientFactory();
	}
	
	private DefaultHttpClient DefaultHttpClientFactory()
	{
		/*
		 * Creates a new HTTPClient object.
		 */
		DefaultHttpClient result;
		// Both timeouts are in milliseconds (60000 = 60 s). With 30 connections in total and 30
		// per route, a single host can take the whole pool.
		final int MAX_TOTAL_CONNECTIONS = 30;
		final int WAIT_TIMEOUT = 60000;
		final int MAX_ROUTE_CONNECTIONS = 30;
		final int CONNECTION_TIMEOUT = 60000;
	    HttpParams params = new BasicHttpParams();
	    
	    //Turn on AutoRedirect
	    HttpClientParams.setRedirecting(params, true);
	    
	    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
	    HttpProtocolParams.setUseExpectContinue(params, true);
	
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), _Port));
	
	    // Set the number of connections per route and in total
	    params.setParameter("http.conn-manager.max-total", MAX_TOTAL_CONNECTIONS);
	    params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS));
	    
	    // Writes the same key that setUseExpectContinue(true) set above, so this later value,
	    // false, is the one the client uses.
	    params.setParameter("http.protocol.expect-continue", false);
	    
	    //Use HTTP 1.1
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
	
	    result = new DefaultHttpClient(manager, params);
	
	    return result;
	}
	
	
	/**
	 * Static so the post can be built without an instance. The token header is added first, and
	 * the Content-Type header is set with setHeader, which replaces any earlier header of that
	 * name.
	 */
	public static HttpPost HttpPostFactoryBase(String url, Context context) 
	{
	    //create the http-post
	    HttpPost httpPost = new HttpPost(url);
	    
	    //add the header for AAD if activated
	    ActiveDirectorySsoActivity.addTokenToRequest(httpPost, context);
	    
	    httpPost.setHeader("Content-Type", "application/soap+xml; charset=utf-8");

	    //Omit "100 Continue" and thus shortening the http-transaction
	    httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	    return httpPost;
	}
	
	/**
	 * Stays -1 until the first response reaches the handler. The handler sets it before its 4xx
	 * check, so it also holds codes that end in an HttpResponseException.
	 */
	int lastResponseCode = -1;
	/**
	 * Set only after executePost returns normally, so after a transport or 4xx failure it still
	 * holds the previous body.
	 */
	String lastResponse;
	
	public String CallWebService (String request, String requestURL) throws IOException, ClientProtocolException, SDFaultException, XPathExpressionException, ParserConfigurationException, SAXException {
		String response = null;
		
		final HttpPost httpPost = HttpPostFactoryBase(requestURL, context);
	    // Encoded as UTF-8 to match the charset in the Content-Type header.
	    httpPost.setEntity(new StringEntity(request, "UTF-8"));
	    
	    //renew the ADAL-Token
	    final GlobalSettingsDAO gsDAO = Settings.getSettings(context).getGlobalSettingsDAO();
		GlobalSettings gsData = gsDAO.getGlobalSettings();
		SpeechDrive speechDriveData = Settings.getSingleton().getSpeechDriveDAO().getSpeechDrive();		
		
		//If logged in (token & userid both are present) and no active speechdrive account is present, renew the token
		if(!gsData.getAdToken().isEmpty() && !gsData.getAdUserId().isEmpty() && (speechDriveData == null || !speechDriveData.isActive())) 
		{
			// Tells ADAL to use the broker before refreshToken is called.
			AuthenticationSettings.INSTANCE.setUseBroker(true);
			String renewedToken = ActiveDirectorySsoActivity.refreshToken(gsData.getAdAuthorityUrl(), gsData.getAdResourceUrl(), gsData.getAdClientId(), gsData.getAdUserId(), this.context);
			gsData.setAdToken(renewedToken);
			// An empty renewed token also clears the user id. The condition above then fails on
			// later calls, so no further refresh is attempted until both values are set again.
			if(renewedToken.isEmpty()) {
				gsData.setAdUserId("");
			}
			// Persists the result whether or not the refresh succeeded.
			gsDAO.saveGlobalSettings(gsData);
		}
		
	    ResponseHandler<String> responseHandler = new ResponseHandler<String>()
	    {
		    @Override
		    public String handleResponse(final HttpResponse response) throws HttpResponseException, IOException 
		    {
				lastResponseCode = response.getStatusLine().getStatusCode();
		    	// Only 400–499 throws. A 5xx reply, such as a SOAP fault sent with status 500, is
		    	// read and handed on to checkFault, while a 4xx reply never reaches it.
		    	if ((response.getStatusLine().getStatusCode() >= 400) && (response.getStatusLine().getStatusCode() < 500))
		    		throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
	
		        String result = "";
		        final HttpEntity entity = response.getEntity();
		        final StringBuffer reply = new StringBuffer();
		        byte[] streamBuffer = EntityUtils.toByteArray(entity);
		        // Decodes with the platform default charset (UTF-8 on Android) and ignores any
		        // charset the response declares.
		        reply.append(new String(streamBuffer, 0, streamBuffer.length));
		        result = reply.toString();
		        return result;
		    }
	    };
	    response = executePost(httpPost, responseHandler);
	    lastResponse = response;
		// May throw; lastResponse has already been set, so the faulting body stays available.
		checkFault(response);
	    
		return response;
	}
	
	//Throws ParserConfigurationException, SAXException, IOException, XPathExpressionException if response is not xml
	public void checkFault(String response) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException, SDFaultException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		//Reject document type declarations so no external entities are resolved
		try {
			// Parsers without this feature throw ParserConfigurationException; the fallback then
			// only turns off entity-reference expansion.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			docBuilderFactory.setExpandEntityReferences(false);
		}
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new InputSource(new StringReader(response)));
		
		XPathFactory xPathfactory = XPathFactory.newInstance();	 
		XPath xpath = xPathfactory.newXPath();
		
		// local-name() ignores prefixes and namespace URIs, so the path matches both SOAP 1.1 and
		// SOAP 1.2 envelopes.
		String exp = "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='Fault']";
		XPathExpression exist = xpath.compile(exp);
		// evaluate returns null when nothing matches, which is the normal no-fault return below.
		Node faultElement = (Node) exist.evaluate(doc, XPathConstants.NODE);
		
		if(faultElement == null) {
			return;
		}
		
		// Each matching child overwrites faultCode, so whichever of Detail or Reason comes later
		// in document order decides it. For example, <Reason><Text>Denied</Text></Reason> gives a
		// faultReason of "Denied".
		NodeList childNodes = faultElement.getChildNodes();
		String faultCode = null;
		String faultReason = "";
		for(int nodeIndex = 0; nodeIndex < childNodes.getLength(); nodeIndex++) {
			Node subNode = childNodes.item(nodeIndex);
			String localname = subNode.getLocalName();
			// Text and comment nodes have no local name, so whitespace between the elements is
			// skipped.
			if (localname == null) continue;
			if(localname.equals("Detail")) {
				faultCode = subNode.getFirstChild().getLocalName();
			}
			if(localname.equals("Reason")) {
				faultCode = subNode.getFirstChild().getNodeValue();
				Node reasonTextElement = subNode.getFirstChild().getFirstChild();
				if(reasonTextElement != null) {
					faultReason = ((Text) reasonTextElement).getWholeText();
				}
			}
		}
		
		// A Fault element with no usable code becomes a generic UnexpectedFault rather than a
		// coded fault.
		if(faultCode == null) {
			throw new SDFaultException(SDFaultType.UnexpectedFault, this.context);
		}
		SDFaultException sdfe = new SDFaultException(this.context, faultCode, faultReason);
		throw sdfe;
	}
	
	/**
	 * Synchronized on this instance, so requests through one ServiceCaller run one at a time, even
	 * though the connection manager is thread-safe.
	 */
	private synchronized String executePost(HttpPost httpPost, ResponseHandler<String> responseHandler) throws IOException, ClientProtocolException
	{		
		return httpClient.execute(httpPost, responseHandler);		
	}
}
