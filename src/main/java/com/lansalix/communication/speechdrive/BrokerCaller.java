/*
 * Fetches a user's subscription list from a broker web service with a SOAP request and turns the
 * reply into SDAccount objects. A constructor builds the endpoint address once. getSubscriptions
 * fills the request template with that address and the escaped credentials, posts it through the
 * shared ServiceCaller and passes the response text to parseSubscriptions. getLastResponseCode and
 * getLastResponse read whatever that ServiceCaller stored during its last call, so they only mean
 * something after getSubscriptions has run.
 */
package com.lansalix.communication.speechdrive;

import android.content.Context;

import com.lansalix.beans.SDAccount;
import com.lansalix.data.Settings;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BrokerCaller{

    private static final String TAG_SUBSCRIPTIONS = "AssociatedSubscriptions";
    private static final String TAG_SUBSCRIPTION = "SubscriptionContext";

    private static final String TAG_SUBSCRIPTION_SESSION = "SessionInfo";

    private static final String TAG_SUBSCRIPTION_ID = "SubscriptionId";

    private static final String TAG_SUBSCRIPTION_NAME = "SubscriptionName";
    private static final String TAG_SUBSCRIPTION_REGIONAL_SVC_URL = "RegionalServiceBaseUrl";
    private static final String TAG_SUBSCRIPTION_REGION_ID = "RegionId";
    private static final String TAG_SUBSCRIPTION_IS_SUPENDED = "IsSuspended";
    private static final String TAG_SUBSCRIPTIONS_RESPONSE = "GetAssociatedSubscriptionListResponse";
    private static final String TAG_SUBSCRIPTIONS_RESULT = "GetAssociatedSubscriptionListResult";

    /**
     * getSubscriptions fills the three %...% placeholders by plain text replacement. The MessageID
     * is a fixed string, so every request carries the same value.
     */
    private static final String BODY_TEMPLATE_GET_SUBSCRIPTION_LIST = "\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">\n" + 
    		"    <s:Header>\n" + 
    		"        <a:Action s:mustUnderstand=\"1\">http://tempuri.org/ISELiveBroker/GetAssociatedSubscriptionList</a:Action>\n" + 
    		"        <a:MessageID>urn:uuid:85ccbc7d-54b7-423f-a7b1-b470e5077f60</a:MessageID>\n" + 
    		"        <a:ReplyTo>\n" + 
    		"            <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>\n" + 
    		"        </a:ReplyTo>\n" + 
    		"        <a:To s:mustUnderstand=\"1\">%_ServerAddress%</a:To>\n" + 
    		"    </s:Header>\n" + 
    		"    <s:Body>\n" + 
    		"        <GetAssociatedSubscriptionList xmlns=\"http://tempuri.org/\">\n" + 
    		"            <email>%userName%</email>\n" + 
    		"            <password>%password%</password>\n" + 
    		"            <role>1</role>\n" + 
    		"            <clientVersion>Android2.5</clientVersion>\n" + 
    		"        </GetAssociatedSubscriptionList>\n" + 
    		"    </s:Body>\n" + 
    		"</s:Envelope>\n";
	
    private Context context;
    
	/**
	 * The same value serves as the request URL and as the SOAP To header.
	 */
	String _serverAddress;
	
	ServiceCaller _caller;

	/**
	 * A trailing '/' on the given base is not doubled: both "abc" and "abc/" become
	 * "abc/SELiveBroker.svc/SELiveBrokerServiceAddress". A null or empty base leaves the address
	 * as an empty string.
	 */
	public BrokerCaller(Context context, String BrokerServerAdress) {
		
		this.context = context;
		
		if (BrokerServerAdress == null || BrokerServerAdress.length() == 0)
			_serverAddress = "";
		else 
			if (BrokerServerAdress.charAt(BrokerServerAdress.length() - 1) != '/') {
				_serverAddress = BrokerServerAdress +  "/SELiveBroker.svc/SELiveBrokerServiceAddress"; 
			} else 
				_serverAddress = BrokerServerAdress +  "SELiveBroker.svc/SELiveBrokerServiceAddress";

		_caller = new ServiceCaller(context);
	}
	
	/**
	 * The base address is read from the stored settings. When that value is null or empty, a fixed
	 * default endpoint is used.
	 */
	public BrokerCaller(Context context) {
		
		this.context = context;
		
		String BrokerServerAdress = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive().getBrokerAddress();
		
		if (BrokerServerAdress == null || BrokerServerAdress.length() == 0)
			_serverAddress = "https://livebroker.example/SELiveBroker.svc/SELiveBrokerServiceAddress";
		else
			_serverAddress = BrokerServerAdress + "/SELiveBroker.svc/SELiveBrokerServiceAddress";

		_caller = new ServiceCaller(context);
	}
	
	/**
	 * userName and password must be non-null, because escapeXml calls replace on them. The server
	 * address goes into the template without escaping. Any failure from the web call or from
	 * parsing propagates to the caller.
	 */
	public ArrayList<SDAccount> getSubscriptions(String userName, String password) throws IOException, ClientProtocolException, Exception{
		
		String body = BODY_TEMPLATE_GET_SUBSCRIPTION_LIST
				.replace("%_ServerAddress%", _serverAddress)
				.replace("%userName%", escapeXml(userName))
				.replace("%password%", escapeXml(password));				
		
		String response = _caller.CallWebService(body, _serverAddress);
		
		return parseSubscriptions(response);
		
	}

	// credentials are inserted as XML text, so markup characters must be escaped
	private static String escapeXml(String value) {
		// '&' goes first so that the entities added afterwards are not escaped again: "a<b&"
		// becomes "a&lt;b&amp;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
    /**
     * Parsing is namespace-aware, but the XPath matches on local-name() only, so any namespace
     * prefix in the reply is accepted. Each matched SubscriptionContext produces one SDAccount,
     * even if none of its children match, and a reply with no matches gives an empty list.
     */
    protected ArrayList<SDAccount> parseSubscriptions(String response)
			throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {

    	ArrayList<SDAccount> result = new ArrayList<SDAccount>();
    	
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		// refuse DOCTYPE declarations (external entities) where the parser supports it
		try {
			// If the parser rejects this feature, the exception is swallowed and parsing continues
			// with the parser's default behavior.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder build = dbFactory.newDocumentBuilder();

		Document doc = build.parse(new InputSource(new StringReader(response)));
		XPath xpath = XPathFactory.newInstance().newXPath();

		// Path to subscriptions NODESET
		Object subsResult = xpath.compile("/*[local-name()='Envelope']"
						+ "/*[local-name()='Body']"
						+ "/*[local-name()='" + TAG_SUBSCRIPTIONS_RESPONSE + "']"
						+ "/*[local-name()='" + TAG_SUBSCRIPTIONS_RESULT + "']"
						+ "/*[local-name()='" + TAG_SUBSCRIPTIONS + "']"
						+ "/*[local-name()='" + TAG_SUBSCRIPTION + "']")
				.evaluate(doc, XPathConstants.NODESET);

		NodeList nlSubscriptions = (NodeList) subsResult;

		// loop on each subscription
		for (int i = 0; i < nlSubscriptions.getLength(); i++) {
			
			SDAccount account = new SDAccount();
			
			Node node = nlSubscriptions.item(i);
			
			NodeList childNodes =  node.getChildNodes();
			for (int j=0; j< childNodes.getLength(); j++) {
				Node subNode = childNodes.item(j);
				
				String NodeName = subNode.getLocalName();
				// Text and other non-element children have no local name and are skipped.
				if (NodeName == null) continue;
				// Empty elements are skipped, leaving that field of the account at its default.
				// Only the first child's value is read.
				if (subNode.getFirstChild() == null) continue;
				
				if (NodeName.equals(TAG_SUBSCRIPTION_REGIONAL_SVC_URL))
					account.RegionalServiceBaseUrl = subNode.getFirstChild().getNodeValue();
				
				if (NodeName.equals(TAG_SUBSCRIPTION_ID)) account.SubscriptionId = subNode.getFirstChild().getNodeValue();
				
				if (NodeName.equals(TAG_SUBSCRIPTION_NAME)) account.SubscriptionName = subNode.getFirstChild().getNodeValue();
				
				if (NodeName.equals(TAG_SUBSCRIPTION_IS_SUPENDED)) account.IsSuspended = subNode.getFirstChild().getNodeValue();
				
				if (NodeName.equals(TAG_SUBSCRIPTION_SESSION)) account.SessionInfo = subNode.getFirstChild().getNodeValue();					

			}
			
			result.add(account);
			
		}

		return result;
    }

	/**
	 * This reflects the most recent call made through this instance's ServiceCaller.
	 */
	public int getLastResponseCode() {
		return _caller.lastResponseCode;
	}

	public String getLastResponse() {
		return _caller.lastResponse;
	}
}
