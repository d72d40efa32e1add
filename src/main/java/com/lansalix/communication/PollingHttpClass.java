package com.lansalix.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lansalix.CheckSettingService;
import com.lansalix.R;
import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.activities.DictationActivity;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Konstant;
import com.lansalix.data.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


/**
 * Klasse, die das Polling auf vorhandene Daten PRDMConfiguration und der DataList-CSV-Datei
 * steuert und diese entsprechend lokal als Informationen abspeichert.
 * Nutzt dabei die HTTP-Protokolle zur Auswahl der Informationen.
 */
public class PollingHttpClass
{
    /**
     * Read from the external "settings" files directory and posted unchanged as the body of each
     * settings poll.
     */
    private final String       outXMLFileName                       = "PDRout.config";
    /**
     * Each successful settings poll overwrites this file in the same directory with the server's
     * reply.
     */
    private final String       inXMLFileName                        = "PDRin.config";
    private final String       serverSubDir                         = "/api/PRDMConfiguration";
	
	/**
	 * PR_LONG runs at the interval chosen in the settings. PR_SHORT is the fixed retry rate after
	 * a failed poll: 2 minutes for the data list and 5 for the settings.
	 */
	private enum PollingRate
	{
		PR_SHORT, PR_LONG
	}
	
    /**
     * When set, the next settings result is shown as a dialog instead of a toast, and the flag is
     * cleared.
     */
    public static boolean      testButtonPressed;
	
    static Context             mContext;
    private Activity           mActivity;
    /**
     * -1 means no HTTP status was received. Send resets it before each request, and
     * MessageRunnable reads it after a failure.
     */
    private int                statusCode                           = -1;
	private static GlobalSettings globsettings;
	private static final String newline = "\r\n";
	private PollingRate				pollingRateCSV;
    private PollingRate				pollingRateXML;
	static boolean					doPollingCSV;
	static ScheduledThreadPoolExecutor	STPexecCSV;
	static ScheduledFuture<?>		stopperCSV;
	static PollingHttpCSV			pollingCSV;
	static boolean					doPollingXML;
	static ScheduledThreadPoolExecutor	STPexecXML;
	static ScheduledFuture<?>		stopperXML;
	static PollingHttpXML			pollingXML;

	/**
	 * The PollingClass constructor
	 * 
	 * @param mContext is the Application Context
	 * @param mActivity is the running Activity that wants to use this class
	 */
	public PollingHttpClass(Context mContext, Activity mActivity)
	{
		PollingHttpClass.mContext = mContext;
		this.mActivity = mActivity;
		globsettings = Settings.getSettings(mContext).getGlobalSettingsDAO().getGlobalSettings();
		// Polling CSV
		pollingCSV = new PollingHttpCSV();
		// Each executor has one thread, so runs of the same poll never overlap, while data list
		// and settings polls run independently.
		STPexecCSV = new ScheduledThreadPoolExecutor(1);
		int index = globsettings.getPollIntervalDatalist();
		// The setting is an index into the minutes table, not a number of minutes. A zero entry
		// makes scheduleAtFixedRate throw IllegalArgumentException.
		long interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
		pollingRateCSV = PollingRate.PR_LONG;
		doPollingCSV = true;
		// With an initial delay of 0 the first poll starts right away on the executor thread.
		if (doPollingCSV)
			stopperCSV = STPexecCSV.scheduleAtFixedRate(pollingCSV, 0, interval, TimeUnit.MINUTES);
		// Polling XML
		pollingXML = new PollingHttpXML();
		STPexecXML = new ScheduledThreadPoolExecutor(1);
		index = globsettings.getPollIntervalSettings();
		interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
		pollingRateXML = PollingRate.PR_LONG;
		doPollingXML = true;
		if (doPollingXML)
			stopperXML = STPexecXML.scheduleAtFixedRate(pollingXML, 0, interval, TimeUnit.MINUTES);
	}

	// ---------------------------------------------------------------------
	// DEFINITION OF THREAD POLLING FOR CSV FILE
	private class PollingHttpCSV implements Runnable
	{
		/**
		 * An exception escaping run would end this fixed-rate schedule; doGetCSV catches
		 * Exception, which keeps polling alive.
		 */
		public void run()
		{
			// check internet access, avoid crash if no internet
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null with no network. The poll is then skipped without
			// a message and the rate is left unchanged.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected)
				doGetCSV();
		}
	}

	// ---------------------------------------------------------------------
	// DEFINITION OF THREAD POLLING FOR XML FILE
	private class PollingHttpXML implements Runnable
	{
		public void run()
		{
			// check internet access, avoid crash if no internet
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected)
				doSendReceiveXML();
		}
	}

	// ---------------------------------------------------------------------
	// DECLARATION OF METHODS

	/**
	 * Method to set the parameters for a polling activity to the data list.
	 * In principle, the last activity was stopped and restarted with new values.
	 */
	public static void setDataListPollingParameters()
	{
		synchronized (PollingHttpClass.class)
		{
		// cancel(false) lets a poll that is already running finish instead of interrupting it.
		if (doPollingCSV)
		{	
			// stop last activity
			stopperCSV.cancel(false);
			STPexecCSV.remove(pollingCSV);
		}
		// Rescheduling uses delay 0, so setting a new interval also triggers an immediate poll.
		int index = globsettings.getPollIntervalDatalist();
		long interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
		doPollingCSV = true;
		if (doPollingCSV)
			stopperCSV = STPexecCSV.scheduleAtFixedRate(pollingCSV, 0, interval, TimeUnit.MINUTES);
		}
	}

	/**
	 * Method to set the parameters for polling activity to the settings list.
	 * In principle, the last activity was stopped and restarted with new values.
	 */	
	public static void setSettingsPollingParameters()
	{
		if (doPollingXML)
		{	
			// stop last activity
			stopperXML.cancel(false);
			STPexecXML.remove(pollingXML);
		}
		int index = globsettings.getPollIntervalSettings();
		long interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
		doPollingXML = true;
		stopperXML = STPexecXML.scheduleAtFixedRate(pollingXML, 0, interval, TimeUnit.MINUTES);
	}

	/**
	 * Method to carry out the actual polling with the help of the HTTP protocol.
	 * The method is used whenever the CSV polling is due.
	 * 
	 * The method has an algorithm how to react in case of failed polling and how to react 
	 * in case of success.
	 * 
	 * A new DataList is only flagged if the hash code differs and it is likely that the DataList file was changed.
	 */	
	private void doGetCSV()
	{
		if (globsettings.getTestSwitch())
			Log.d("MyTag_Gerald", ("------------------- DATALIST-URL: " + globsettings.getDatalistURL()));
		HttpURLConnection connection = null;
		try
		{
			URL url = null;
			String us = globsettings.getDatalistURL();
			// An empty URL ends the poll with no message and no rate change. A null URL throws and
			// counts as a failed download.
			if (us.isEmpty() == true)
				return;
			url = new URL(us);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(false);
			connection.setRequestMethod("GET");
			// HttpURLConnection throws here for status 400 and above, so server errors take the
			// failure path.
			InputStream input = connection.getInputStream();
			// use the calculated filename by URLUtil.guessFileName
			File file = new File(mContext.getCacheDir(), URLUtil.guessFileName(us, null, null));
			FileOutputStream fileOutput = new FileOutputStream(file);
			connection.getContentLength();
			byte[] buffer = new byte[1024 * 1024];
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			try
			{
				for (;;)
				{
					int bufferLength = input.read(buffer);
					if (bufferLength <= 0)
						break;
					fileOutput.write(buffer, 0, bufferLength);
					md.update(buffer, 0, bufferLength);
				}
			} finally
			{
				fileOutput.close();
			}
			// compare current hash with with last selected DataList file
			String noWrapHash = Base64.encodeToString(md.digest(), (Base64.NO_PADDING | Base64.NO_WRAP));
			// Having no stored hash yet also counts as a change. The new-list flag is only set
			// here, never cleared.
			if (noWrapHash.equals(globsettings.getHashDataList()) == false)
			{
				globsettings.setHashDataList(noWrapHash);
				globsettings.setNewDatalistAvailable(true);
				Settings.getSettings(mContext).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
			}
			// clean up
			fileOutput.close();
			// clean up
			connection.disconnect();
			// download success, check if we have to reduce polling rrate
			synchronized (PollingHttpClass.class)
			{
			if (pollingRateCSV == PollingRate.PR_SHORT)
			{
				// stop activity
				stopperCSV.cancel(false);
				STPexecCSV.remove(pollingCSV);
				// restart with normal polling interval
				int index = globsettings.getPollIntervalDatalist();
				long interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
				pollingRateCSV = PollingRate.PR_LONG;
				// This returns to the configured interval after a success. Delay 0 runs the next
				// poll as soon as this one returns.
				stopperCSV = STPexecCSV.scheduleAtFixedRate(pollingCSV, 0, interval, TimeUnit.MINUTES);
			}
			}
		} catch (Exception e)
		{
			if (connection != null)
				connection.disconnect();
			// A toast appears on every failed poll, including each short-rate retry.
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					String errorminitesfailed = mActivity.getResources().getString(R.string.NoDataList_line1)
							+ newline + mActivity.getResources().getString(R.string.NoDataList_line2);
					Toast.makeText(mActivity, errorminitesfailed, Toast.LENGTH_LONG).show();
				}
			});
			// download failed, check if we have to increase polling rrate
			synchronized (PollingHttpClass.class)
			{
			if (pollingRateCSV == PollingRate.PR_LONG)
			{
				// stop activity
				stopperCSV.cancel(false);
				STPexecCSV.remove(pollingCSV);
				// restart with an uncommon polling interval of 2
				// minutes
				pollingRateCSV = PollingRate.PR_SHORT;
				// Only the first failure switches the rate. Delay 0 starts the first retry as soon
				// as this run returns, then every 2 minutes.
				stopperCSV = STPexecCSV.scheduleAtFixedRate(pollingCSV, 0, 2, TimeUnit.MINUTES);
			}
			}
		}
	}

	/**
	 * Builds a new client per call: 60 s connect and read timeouts, redirects followed, at most 30
	 * connections, and Expect: 100-continue off so the body goes out with the headers.
	 */
	private static DefaultHttpClient DefaultHttpClientFactory(String domain, String user, String password) throws Exception
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpClientParams.setRedirecting(httpParams, true);
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(threadSafeClientConnManager, httpParams);
		if (user != null)
		{
			defaultHttpClient.getAuthSchemes().register("NTLM", new NTLMSchemeFactory());
			// Each scope matches any host, port and realm, restricted only by scheme. A null
			// domain makes the Basic line below throw.
			defaultHttpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1, null, "ntlm"), new NTCredentials(user, password, "", domain));
			defaultHttpClient.getAuthSchemes().register("Basic", new BasicSchemeFactory());
			defaultHttpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1, null, "basic"), new UsernamePasswordCredentials((domain.equals("") ? "" : domain + "\\") + user, password));
			defaultHttpClient.getAuthSchemes().register("Digest", new DigestSchemeFactory());
			defaultHttpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1, null, "digest"), new NTCredentials(user, password, "", domain));
		}
		return defaultHttpClient;
	}

	/**
	 * POSTs datas to uri and returns the full response body on status 200; any other status,
	 * including 204, throws. The user is passed on only when remote management authentication is
	 * on.
	 */
	public byte[] Send(URI uri, byte[] datas, String domain, String user, String password) throws Exception
	{
		byte[] responseData;
		// Stays -1 if execute throws, which MessageRunnable reports with the 404 text.
		statusCode = -1;
		DefaultHttpClient defaultHttpClient = DefaultHttpClientFactory(domain, globsettings.getRemMgmtUseAuthentication() ? user : null, password);
		HttpPost httpPost = new HttpPost(uri);
		ActiveDirectorySsoActivity.addTokenToRequest(httpPost, mContext);
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(datas);
		httpPost.setEntity(byteArrayEntity);

		try
		{
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			this.statusCode = httpResponse.getStatusLine().getStatusCode();
			if (this.statusCode == 200)
			{
				if (testButtonPressed)
				{
					testButtonPressed = false;
					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							AlertDialog.Builder build = new AlertDialog.Builder(DictationActivity.instance);
							build.setMessage(R.string.ConnectionSuccessful);
							build.setTitle(R.string.Result);
							build.setPositiveButton("OK", null);
							AlertDialog dlg = build.create();
							dlg.show();
						}
					});
				}
				DataInputStream httpInput = new DataInputStream(httpResponse.getEntity().getContent());

				ByteArrayOutputStream bis = new ByteArrayOutputStream();

				byte[] buff = new byte[4096];
				for (;;)
				{
					int amount = httpInput.read(buff);
					if (amount == -1)
						break;
					if (amount > 0)
					{
						bis.write(buff, 0, amount);
					}
				}
				responseData = bis.toByteArray();

			} else
			{
				// The message holds the status and reason phrase, plus the body when it can be
				// read as UTF-8. A failed body read is ignored.
				String errormsg = null;

				try
				{
					errormsg = statusCode + " " + httpResponse.getStatusLine().getReasonPhrase();

					// the response body is only appended if the reason phrase could be read
					try
					{
						String answer = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						errormsg = errormsg + "\n" + answer;
					} catch (Exception e)
					{

					}
				} catch (Exception ex)
				{
					errormsg = "Failed to getReasonPhrase from response :" + ex.getMessage();
				}
				// statusCode keeps the received status so MessageRunnable can choose the text.
				throw new Exception("Server Responded with Error :" + errormsg);
			}
		} finally
		{
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return responseData;
	}

	/**
	 * Must run on the UI thread. Only -1, 204, 401, 403, 404 and 500 produce a message; for other
	 * codes nothing is shown and testButtonPressed stays set.
	 */
	public class MessageRunnable implements Runnable
	{
		// the failed poll's status, taken when it fails: the retry that follows resets the field at once
		private final int statusCode = PollingHttpClass.this.statusCode;

		public void run()
		{
			String message = "";
			switch (statusCode)
			{
				case -1:
					message = mActivity.getResources().getString(R.string.ErrorCode404);
					break;
				case 401:
					message = mActivity.getResources().getString(R.string.ErrorCode401);
					break;
				case 403:
					message = mActivity.getResources().getString(R.string.ErrorCode403);
					break;
				case 204:
					message = mActivity.getResources().getString(R.string.ErrorCode204);
					break;
				case 404:
					message = mActivity.getResources().getString(R.string.ErrorCode404);
					break;
				case 500:
					message = mActivity.getResources().getString(R.string.ErrorCode500);
					break;
			}
			if (message.length() > 0)
			{
				if (testButtonPressed)
				{
					testButtonPressed = false;
					AlertDialog.Builder build = new AlertDialog.Builder(DictationActivity.instance);
					build.setMessage(message);
					build.setTitle(R.string.Error);
					build.setPositiveButton("OK", null);
					AlertDialog dlg = build.create();
					dlg.show();
					// For 204 the error dialog is followed by a success dialog, so both are shown,
					// the success one opened second.
					if (statusCode == 204)
					{
						AlertDialog.Builder buildok = new AlertDialog.Builder(DictationActivity.instance);
						buildok.setMessage(R.string.ConnectionSuccessful);
						buildok.setTitle(R.string.Result);
						buildok.setPositiveButton("OK", null);
						AlertDialog dlgok = buildok.create();
						dlgok.show();
					}
				}
				else
				{
					String errorminitesfailed = mActivity.getResources().getString(R.string.Error) + newline + message;
					Toast.makeText(mActivity, errorminitesfailed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Method to carry out the actual polling with the help of the HTTP protocol.
	 * The method is used whenever the XML polling is due.
	 * 
	 * The method has an algorithm how to react in case of failed polling and how to react 
	 * in case of success.
	 */
	private void doSendReceiveXML()
	{
		if (globsettings.getTestSwitch())
			Log.d("MyTag_Gerald", ("------------------- SETTINGS-URL: " + globsettings.getPRDMServerAddress()));
		try
		{
			String address = globsettings.getPRDMServerAddress();
			if (address.isEmpty() == true)
				return;
			String uriString = address + this.serverSubDir;

			File filesDirExt = mContext.getExternalFilesDir("settings");
			File outxml = new File(filesDirExt, this.outXMLFileName);
			FileInputStream fin = new FileInputStream(outxml);
			// The file length sets the buffer size. A missing file throws and counts as a failed
			// poll.
			int fileEnd = (int) outxml.length();
			int fileOffset = 0;
			int dataRead;
			byte[] outXMLData = new byte[fileEnd];
			// Loops until the buffer is full or the stream ends. For a 10-byte file the first read
			// returns 10, then the next asks for 0 bytes and gets 0. An empty file posts an empty
			// body.
			while ((dataRead = fin.read(outXMLData, fileOffset, fileEnd - fileOffset)) > 0)
				fileOffset += dataRead;
			fin.close();

			byte[] responseData;
			String domain = globsettings.getRemMgmtDomain();
			String user = globsettings.getRemMgmtUser();
			String password = globsettings.getRemMgmtPassword();

			URI uri = new URI(uriString);
			responseData = Send(uri, outXMLData, domain, user, password);
			File inxml = new File(filesDirExt, this.inXMLFileName);
			FileOutputStream fos = new FileOutputStream(inxml);
			fos.write(responseData);
			fos.flush();
			fos.close();
			// Set only after the reply file is closed, so the file is complete by the time the
			// flag is true.
			CheckSettingService.write_pullparser = true;
			
			// download success, check if we have to reduce polling rrate
			if (pollingRateXML == PollingRate.PR_SHORT)
			{
				// stop activity
				stopperXML.cancel(false);
				STPexecXML.remove(pollingXML);
				// restart with normal polling interval
				int index = globsettings.getPollIntervalSettings();
				long interval = Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL[index];
				pollingRateXML = PollingRate.PR_LONG;
				stopperXML = STPexecXML.scheduleAtFixedRate(pollingXML, 0, interval, TimeUnit.MINUTES);
			}
		} catch (Exception ex)
		{
			mActivity.runOnUiThread(new MessageRunnable());
			// download failed, check if we have to increase polling rrate
			if (pollingRateXML == PollingRate.PR_LONG)
			{
				// stop activity
				stopperXML.cancel(false);
				STPexecXML.remove(pollingXML);
				// restart with an uncommon polling interval of 5 minutes
				pollingRateXML = PollingRate.PR_SHORT;
				// Only the first failure switches the rate. The first retry starts as soon as this
				// run returns, then every 5 minutes.
				stopperXML = STPexecXML.scheduleAtFixedRate(pollingXML, 0, 5, TimeUnit.MINUTES);
			}
		}
	}
}
