package com.lansalix.communication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.SendOptionsDialog;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.speechdrive.SDFaultException;
import com.lansalix.communication.speechdrive.SDFaultType;
import com.lansalix.communication.speechdrive.SpeechDriveSender;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.SendError;
import com.lansalix.googleAnalyticsAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Instances mainly run the dialogs and hold the per-call fields (tracker, speaker choice, current
 * speech settings, share server); nearly all transfer state is static, so every instance works on
 * the same sender list and queues. The class is the item listener for its own spinners.
 */
public class NotifiedDictationSender implements AdapterView.OnItemSelectedListener {

    /**
     * Channel id used for every sending notification on Android 8.0 and later; postNotification
     * creates the channel under this id before each post.
     */
    private static final String NOTIFICATION_CHANNEL_ID_SENDING = "NOTIFICATION_CHANNEL_ID_SENDING";
    public GlobalSettings gs;
    public SpeechDrive speechdrive = null;
    /**
     * Counter that gates the recognition advertising prompt in OnDismissListener: the prompt shows
     * when it is 1 or 11, qualifying sends raise it by one while it is below 12, and accepting the
     * prompt sets it to 12, which ends both the prompt and the counting.
     */
    public static int NrAdvertisingindex;
    /**
     * Number of slots handed out by InitSenderType and not yet released by deleteSender. The code
     * reaches a sender it has just appended at position NumberofActivatedSendProcess - 1, so this
     * count has to match the size of the sender list.
     */
    private static int NumberofActivatedSendProcess;
    /**
     * Executor created by startLANPolling; each call makes a new single-thread executor.
     */
    static ScheduledThreadPoolExecutor STPexecLAN;
    private Tracker t;
    private NetworkShareServer nwShareServer;
    /**
     * Batch currently being handed to a sender. Each entry path overwrites it, and the dialogs and
     * updateSendingStatus read it when they run, not when they were opened.
     */
    private static Dictation[] tosend;
    /**
     * Every dictation queued on any transport. ifDictatInSendList searches it, new batches are put
     * in front of it, and the completion, break and continue paths rebuild it without the finished
     * or removed entries.
     */
    private static Dictation[] tosend_all;
    /**
     * Resend threads, one per transport; the matching break method interrupts each and waits for
     * it to terminate.
     */
    private static Thread httpthraed;
    private static Thread Networkthraed;
    private static Thread Speechlivethraed;
    /**
     * Per-transport queues of what each sender still has to deliver, each with per-entry target
     * lists kept parallel to its dictations. Resend threads rebuild their sender from these, and a
     * queue becoming empty is what releases its sender's slot.
     */
    private static Network_tosend tosend_network = new Network_tosend();
    private static HTTP_tosend tosend_http = new HTTP_tosend();
    private static Speechlive_tosend tosend_SL = new Speechlive_tosend();

    /**
     * Senders by slot. Slot numbers come from InitSenderType and are kept in the Index fields;
     * deleteSender removes by position and shifts higher Index values down so list and fields stay
     * aligned.
     */
    protected static ArrayList<DictationSender> sender = new ArrayList<DictationSender>();
    private static NotificationManager nmgr;
    private static NetworkConnectionState internet = new NetworkConnectionState();
    /**
     * Context saved by the latest entry point and used by background threads, listeners and
     * dialogs.
     */
    private static Context context;
    private static SendOptionsDialog sd;
    /**
     * Caller's listener: gets pre-execute with the connectivity snapshot, per-dictation updates,
     * speech alerts, exceptions and the final result list.
     */
    private static AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> externcomplete;
    /**
     * Connectivity snapshot taken by the static entry points; it is only reported to the listener
     * and does not stop a send.
     */
    static boolean internetConnectionActive;
    /**
     * Slot of each transport's sender in the sender list, -1 while that transport has none.
     */
    public static int IndexSpeechlive = -1;
    public static int IndexHttp = -1;
    public static int IndexEmail = -1;
    public static int IndexNetwork = -1;
    /**
     * Set while breakDictationTransfer edits the queues; a resend thread whose wait has ended
     * spins until it is cleared before rebuilding its sender.
     */
    private static volatile boolean breakActive = false;
    /**
     * Set while a resend thread rebuilds its sender; breakDictationTransfer ignores calls during
     * that time, and the break methods clear it after stopping a resend thread.
     */
    private static volatile boolean resendActive = false;
    /**
     * Set for the whole run of the matching resend thread. New batches are then only added to the
     * queue, not inserted into the sender, because the resend thread rebuilds the sender from the
     * whole queue once its wait ends.
     */
    private static volatile boolean httpwaitResend = false;
    private static volatile boolean networkwaitResend = false;
    private static volatile boolean speechlivewaitResend = false;
    /**
     * Progress and completion listeners handed to every sender; they are created again only while
     * no sender is registered.
     */
    private static NotificationProgressListener progresslistener;
    private static NotificationCompleteListener completelistener;
    /**
     * Position last picked in the multi-speaker spinner; onItemSelected writes it and the
     * multi-speaker dialog's yes button reads it.
     */
    private int selectedintem;
    /**
     * Dictation id and status seen by the last progress update; a status different from
     * currentfilesendState makes the progress listener save the dictation and call onTaskUpdate.
     */
    private Integer currentfileDigId;
    private Dictation.Status currentfilesendState;
    /**
     * When set, progress goes to this dialog instead of a notification.
     */
    ProgressDialog sendingProgressDialog;
    /**
     * True when the current batch goes by e-mail; updateSendingStatus then leaves the dictations'
     * status as it is.
     */
    public static boolean isEmailSender;
    /**
     * Polling task and the handle returned by scheduleAtFixedRate for it.
     */
    static PollingLAN pollingLAN;
    static ScheduledFuture<?> stopperLAN;


    /**
     * Creates the shared listeners only while the sender list is empty, so senders already running
     * keep the listener objects they were given.
     */
    private NotifiedDictationSender()
    {
        if(sender.size()==0)
        {
            progresslistener = new NotificationProgressListener();
            completelistener = new NotificationCompleteListener();
        }
    }

	/**
	 * Only the first instance, built while no sender is registered, resets the slots, fetches the
	 * notification manager, keeps the share server and starts the ethernet poll; later instances
	 * only store the context and clear isEmailSender. The poll runs sendUnsentEOLDictations on
	 * this instance, so it uses this instance's nwShareServer.
	 */
	public NotifiedDictationSender(Context mContext, NetworkShareServer inwShareServer)
	{

		context=mContext;
		isEmailSender=false;
		if(sender.size()==0||sender==null)
		{
            progresslistener = new NotificationProgressListener();
            completelistener = new NotificationCompleteListener();
            IndexSpeechlive = -1;
			IndexHttp = -1;
			IndexEmail = -1;
			IndexNetwork = -1;
			currentfilesendState = Dictation.Status.SENT_QUEUE;
            nmgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nwShareServer = inwShareServer;
            // Period in seconds; the first poll runs at once.
            startLANPolling(10);

        }
	}

    /**
     * Entry point with the options dialog: records connectivity, builds an instance holding only
     * the listener, and send then shows the dialog whose dismissal chooses the transport.
     */
    public static void sendDictations(Context context, AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener, Dictation... dictations)
    {
        // The flag is only passed to the listener through updateSendingStatus; sending goes ahead
        // without a connection.
        if (internet.haveNetworkConnection(context))
            internetConnectionActive = true;
        else
            internetConnectionActive = false;
        new NotifiedDictationSender(asyncTaskCompleteListener).send(context, dictations);
    }

    /**
     * Queues a batch for the hub configured in settings without showing the options dialog,
     * through the boolean constructor. The dialog paths hand hub batches to DictationHubEULA
     * instead while the hub's getDHgdpr flag is false.
     */
    public static void resendEULADictationHub(Context context, final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener, Dictation... tosend)
    {
        if (internet.haveNetworkConnection(context))
            internetConnectionActive = true;
        else
            internetConnectionActive = false;
        new NotifiedDictationSender(true, context, asyncTaskCompleteListener, tosend);
    }


    /**
     * Sends straight to the speech sender without a dialog, and only when wait is true; the
     * constructor it calls does nothing while a sender is already registered.
     */
    public static void sendDictations(boolean wait, Context context, final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener, Dictation... dictations)
    {
        if (internet.haveNetworkConnection(context))
            internetConnectionActive = true;
        else
            internetConnectionActive = false;
        if (wait) {
            new NotifiedDictationSender(context, asyncTaskCompleteListener, dictations);
        }

    }

    /**
     * Adds each dictation to the HTTP queue with the hub from settings, then inserts the batch
     * into the existing HTTP sender or appends a new HTTPSender and starts it. The eu argument is
     * not read.
     */
    public NotifiedDictationSender(boolean eu, Context mContext, final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener, Dictation... tosendi) {
        this();
        isEmailSender=false;
        t = ((googleAnalyticsAPI) context.getApplicationContext()).getTracker(
                googleAnalyticsAPI.TrackerName.APP_TRACKER);
        // Listener, context, count and slots are reset only for the first transfer; otherwise the
        // running state is kept and this batch joins it.
        if (sender.size() == 0 || sender == null) {
            context = mContext;
            externcomplete = asyncTaskCompleteListener;
            NumberofActivatedSendProcess = 0;
            IndexSpeechlive = -1;
            IndexHttp = -1;
            IndexEmail = -1;
            IndexNetwork = -1;
            currentfilesendState = Dictation.Status.SENT_QUEUE;
        }
        tosend = tosendi;

        for (Dictation adict : tosend) {
            tosend_http.Add(adict, null, Settings.getSettings(context).getDictationHubDAO().getDictationHub());
        }

        if (checkifSender_HTTPServerExsit()) {
            // During a resend wait the batch stays only in the queue, where the resend thread will
            // pick it up.
            if (!httpwaitResend)
                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, null, Settings.getSettings(context).getDictationHubDAO().getDictationHub());
            updateSendingStatus();
            sendgoogleAnalyticsEvent(tosend, "DictationHub");

        } else {
            sender.add(new HTTPSender(context, Settings.getSettings(context).getDictationHubDAO().getDictationHub(), progresslistener, completelistener));
            // Relies on the slot count matching the list size after the add, so that
            // NumberofActivatedSendProcess - 1 names the sender just appended.
            sender.get(NumberofActivatedSendProcess - 1).send(tosend);
            sendgoogleAnalyticsEvent(tosend, "DictationHub");

        }

    }

	/**
	 * Starts a speech transfer with no transcription or recognition service, but only while no
	 * sender is registered; the new sender is then the only entry, hence slot 0.
	 */
	private NotifiedDictationSender(Context mContext, final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener,  Dictation... tosendi)
	{
        this();
        isEmailSender=false;
        if (sender.size() == 0 || sender == null) {
			context = mContext;
			tosend = tosendi;
            IndexSpeechlive = -1;
            IndexHttp = -1;
			IndexEmail = -1;
			IndexNetwork = -1;
            externcomplete = asyncTaskCompleteListener;
			NumberofActivatedSendProcess = 0;
			currentfilesendState = Dictation.Status.SENT_QUEUE;
            InitialiseSpeechDriveSender(false, false);
            sender.get(0).send(tosend);
		}
	}

    /**
     * Listener-only constructor used by sendDictations; it resets count and slots only while no
     * sender is registered and leaves the context to send.
     */
    private NotifiedDictationSender(final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> asyncTaskCompleteListener)
    {
        this();
        isEmailSender=false;
        if (sender.size() == 0 || sender == null) {
            externcomplete = asyncTaskCompleteListener;
            NumberofActivatedSendProcess = 0;
            IndexSpeechlive = -1;
            IndexHttp = -1;
            IndexEmail = -1;
            IndexNetwork = -1;
            currentfilesendState = Dictation.Status.SENT_QUEUE;
        }
    }

	/**
	 * Hands out slots in the order transports first ask: the first call for a type takes the
	 * current count and raises it, later calls return the same slot. Example: HTTP first gives 0,
	 * then Network gives 1, HTTP again gives 0 and the count stays 2. Matching ignores case; any
	 * other type returns -1 and takes no slot.
	 */
	public static int InitSenderType(String type)
	{
		int wait = -1;
		if(type.equalsIgnoreCase("Speechlive"))
		{
			if(IndexSpeechlive<0)
			{
				IndexSpeechlive = NumberofActivatedSendProcess;
				NumberofActivatedSendProcess++;
			}
			wait = IndexSpeechlive;
		}else if (type.equalsIgnoreCase("Network")) {
			
			if(IndexNetwork<0)
			{
				IndexNetwork = NumberofActivatedSendProcess;
				NumberofActivatedSendProcess++;
			}
			wait = IndexNetwork;
			
		}else if (type.equalsIgnoreCase("HTTP")) {
			
			if(IndexHttp<0)
			{
				IndexHttp = NumberofActivatedSendProcess;
				NumberofActivatedSendProcess++;
			}
			wait = IndexHttp;
			
		}else if (type.equalsIgnoreCase("Email")) {
			
			if(IndexEmail<0)
			{
				IndexEmail = NumberofActivatedSendProcess;
				NumberofActivatedSendProcess++;
			}
			wait = IndexEmail;
			
		}
		return wait;
	}

    /**
     * Type is a slot position, not a transport code: it is matched against the four Index fields,
     * that transport's queues are reset, every higher slot moves down by one and the entry is
     * removed by position. Example: network 0, HTTP 1, e-mail 2; deleting 0 makes HTTP 0 and
     * e-mail 1 and the count drops from 3 to 2. Count and list shrink whatever matched, so Type
     * must be a current slot.
     */
    public static void deleteSender(int Type)
    {
        if (Type == IndexNetwork) {
            // Clears this class's queue and, below, the static queue of NetworkShareSender, so
            // neither keeps entries for a sender that is gone.
            tosend_network.RemoveAll();
            if (IndexHttp > IndexNetwork) {
                // The sender is fetched at its old slot before the pre-decrement runs, and
                // receives the lowered slot as its new id through updateSendID.
                sender.get(IndexHttp).updateSendID(--IndexHttp);
            }
            if (IndexSpeechlive > IndexNetwork) {
                sender.get(IndexSpeechlive).updateSendID(--IndexSpeechlive);
            }
            if (IndexEmail > IndexNetwork) {
                sender.get(IndexEmail).updateSendID(--IndexEmail);
            }
            NetworkShareSender.tosend = new Network_tosend();
            IndexNetwork = -1;
        } else if (Type == IndexHttp) {
            tosend_http.RemoveAll();
            if (IndexNetwork > IndexHttp) {
                sender.get(IndexNetwork).updateSendID(--IndexNetwork);
            }
            if (IndexSpeechlive > IndexHttp) {
                sender.get(IndexSpeechlive).updateSendID(--IndexSpeechlive);
            }
            if (IndexEmail > IndexHttp) {
                sender.get(IndexEmail).updateSendID(--IndexEmail);
            }
            IndexHttp = -1;
            HTTPSender.tosend = new HTTP_tosend();
        } else if (Type == IndexSpeechlive) {
            tosend_SL.RemoveAll();
            if (IndexNetwork > IndexSpeechlive) {
                sender.get(IndexNetwork).updateSendID(--IndexNetwork);
            }
            if (IndexHttp > IndexSpeechlive) {
                sender.get(IndexHttp).updateSendID(--IndexHttp);
            }
            if (IndexEmail > IndexSpeechlive) {
                sender.get(IndexEmail).updateSendID(--IndexEmail);
            }
            IndexSpeechlive = -1;
            SpeechDriveSender.tosend = new Speechlive_tosend();
        } else if (Type == IndexEmail) {
            if (IndexNetwork > IndexEmail) {
                sender.get(IndexNetwork).updateSendID(--IndexNetwork);
            }
            if (IndexHttp > IndexEmail) {
                sender.get(IndexHttp).updateSendID(--IndexHttp);
            }
            if (IndexSpeechlive > IndexEmail) {
                sender.get(IndexSpeechlive).updateSendID(--IndexSpeechlive);
            }
            IndexEmail = -1;
        }
        NumberofActivatedSendProcess--;
        // remove with an int removes by position, matching the shift applied above.
        sender.remove(Type);
    }



	/**
	 * Stops the speech transfer in four steps: end a waiting resend thread, clear notifications,
	 * cancel a running sender, then take each queued dictation out through breakDictationTransfer,
	 * which resets unsent ones to DRAFT and releases the slot once the queue is empty.
	 */
	public static void breakSpeechliveTransfer()
	{

		if (Speechlivethraed != null) {
			// An interrupt during the resend sleep raises InterruptedException in that thread,
			// whose empty catch ends it; the loop below spins until the thread reports TERMINATED.
			Speechlivethraed.interrupt();
			while (Speechlivethraed.getState() != Thread.State.TERMINATED);
			Speechlivethraed = null;
			resendActive = false;
			speechlivewaitResend = false;
		}
		if (nmgr != null) {
			// cancelAll removes every notification this app posted, including those of the other
			// transports.
			nmgr.cancelAll();
		}
		// The running sender is cancelled first so it stops before its dictations are taken off
		// the queue below.
		if (IndexSpeechlive >= 0 && SpeechDriveSender.speechlivethreadStarted) {
			sender.get(IndexSpeechlive).cancel();
		}
		// The queue is copied to an array because breakDictationTransfer changes
		// tosend_SL.dictations while the loop runs.
		Dictation[] help = new Dictation[tosend_SL.dictations.size()];
		tosend_SL.dictations.toArray(help);
		for (Dictation dictation : help) {
			breakDictationTransfer(dictation);
		}
		// When the loop emptied the queue, breakDictationTransfer already deleted the sender and
		// set the index to -1; this covers a sender still registered after the loop, such as one
		// whose queue was already empty.
		if (IndexSpeechlive >= 0) {
			sender.get(IndexSpeechlive).cancel();
			deleteSender(IndexSpeechlive);
		}
	}

	/**
	 * Same sequence as breakSpeechliveTransfer for the HTTP queue; a running HTTP sender also gets
	 * breaktransfer before cancel.
	 */
	public static void breakHTTPTransfer()
    {
		if (httpthraed != null) {
			httpthraed.interrupt();
			while (httpthraed.getState() != Thread.State.TERMINATED);
			httpthraed = null;
			resendActive = false;
			httpwaitResend = false;
		}
		if (nmgr != null) {
			nmgr.cancelAll();
		}
		if (IndexHttp >= 0 && HTTPSender.httpthreadStarted) {
			sender.get(IndexHttp).breaktransfer();
			sender.get(IndexHttp).cancel();
		}
		Dictation[] help = new Dictation[tosend_http.dictations.size()];
		tosend_http.dictations.toArray(help);
		for (Dictation dictation : help) {
 			breakDictationTransfer(dictation);
		}
		if (IndexHttp >= 0) {
			sender.get(IndexHttp).cancel();
			deleteSender(IndexHttp);
		}
	}

	/**
	 * Same sequence as breakSpeechliveTransfer for the network queue.
	 */
	public static void breakNetworkTransfer()
	{

		if (Networkthraed != null) {
			Networkthraed.interrupt();
			while (Networkthraed.getState() != Thread.State.TERMINATED);
			Networkthraed = null;
			resendActive = false;
			networkwaitResend = false;
		}
		if (nmgr != null) {
			nmgr.cancelAll();
		}
		if (IndexNetwork >= 0 && NetworkShareSender.networkthreadStarted) {
			sender.get(IndexNetwork).cancel();
		}
		Dictation[] help = new Dictation[tosend_network.dictations.size()];
		tosend_network.dictations.toArray(help);
		for (Dictation dictation : help) {
 			breakDictationTransfer(dictation);
		}
		if (IndexNetwork >= 0) {
			sender.get(IndexNetwork).cancel();
			deleteSender(IndexNetwork);
		}

	}

	/**
	 * Removes one dictation from the transfer state: tosend_all first, then the one queue that
	 * holds it, checked speech, HTTP, network in that order, using the list its sender returns
	 * after removal. When that queue empties the sender is cancelled and its slot deleted. A
	 * dictation not yet sent goes back to DRAFT and is saved.
	 */
	public static void breakDictationTransfer(Dictation dict)
	{
        // While a resend thread rebuilds its sender the call is ignored, so the dictation stays
        // queued.
        if (resendActive)
            return;
        // Holding breakActive makes a resend thread whose wait has ended spin until these edits
        // finish.
        breakActive = true;
        ArrayList<Dictation> temp = new ArrayList<Dictation>();
        for (Dictation dictation : tosend_all) {
            // Matching uses equals, so every entry equal to dict is dropped.
            if (!dictation.equals( dict ))
                temp.add(dictation);
        }
        tosend_all = new Dictation[temp.size()];
        temp.toArray(tosend_all);
        if (tosend_SL.dictations.contains(dict)) {
            // SL_delSendfiles returns the sender's queue after removal and copy takes it into
            // tosend_SL; for the network queue the returned object replaces tosend_network
            // outright.
            tosend_SL.copy(sender.get(IndexSpeechlive).SL_delSendfiles(dict));
            if (tosend_SL.dictations.size() == 0) {
                sender.get(IndexSpeechlive).cancel();
                deleteSender(IndexSpeechlive);
            }
        } else if (tosend_http.dictations.contains(dict)) {
            tosend_http.copy(sender.get(IndexHttp).HTTP_delSendfiles(dict));
            if (tosend_http.dictations.size() == 0) {
                sender.get(IndexHttp).cancel();
                deleteSender(IndexHttp);
            }
        } else if (tosend_network.dictations.contains(dict)) {
            tosend_network = sender.get(IndexNetwork).Network_delSendfiles(dict);
            if (tosend_network.dictations.size() == 0) {
                sender.get(IndexNetwork).cancel();
                deleteSender(IndexNetwork);
            }

        }

        // Dictations already sent keep their status.
        if (!dict.getStatus().isSent()) {
            dict.setStatus(Dictation.Status.DRAFT);
            Dictations.getInstance(context).saveDictation(dict);
        }
        breakActive = false;
	}

	/**
	 * Saves every dictation of the current batch, marked SENT_QUEUE unless the sender is e-mail,
	 * whose status stays as it is. The listener then learns whether a network connection existed
	 * when sending was requested.
	 */
	public  void updateSendingStatus()
	{
        final Dictation[] tosendooo = tosend;
        for (Dictation dict : tosendooo) {
            if (!isEmailSender) {
                dict.setStatus(Dictation.Status.SENT_QUEUE);
            }
            Dictations.getInstance(context).saveDictation(dict);
        }

        if (externcomplete != null) {
            externcomplete.onTaskPreExecute(internetConnectionActive);
        }
    }

    /**
     * Matches by id, not by equals. Returns false before any send has stored a context or while
     * nothing is queued, and stops with false at the first null entry even if a later one would
     * match.
     */
    public static Boolean ifDictatInSendList(Dictation did) {
        if (tosend_all != null && context != null && tosend_all.length != 0) {
            for (Dictation dict : tosend_all) {
                if (did == null || dict == null)
                    return false;
                else if (did.getId() == dict.getId())
                    return true;
            }
        }
        return false;

    }

    /**
     * True while the speech queue holds dictations, including while a resend wait is pending.
     */
    public static Boolean ifSpeechliveSendActive() {
        if (tosend_SL.dictations.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test on the HTTP queue; it stays true while a failed upload waits for its resend.
     */
    public static Boolean ifHTTPSendActive() {
        if (tosend_http.dictations.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test on the network queue.
     */
    public static Boolean ifNetworkSendActive() {
        if (tosend_network.dictations.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Run by the ethernet poll: loads every saved dictation off the main thread, keeps those whose
     * getfileEOL is true and getSentEOL false and that are not already queued, and routes them to
     * the network share of the polling instance. Returns with no change when none qualify.
     */
    private void sendUnsentEOLDictations(){
        new AsyncTask<Void, Void, List<Dictation>>() {
            @Override
            protected List<Dictation> doInBackground(Void... params) {
                List<Dictation> dictations = Dictations.getInstance(context).getDictations();
                return dictations;
            }

            @Override
            protected void onPostExecute(List<Dictation> dictations) {
                super.onPostExecute(dictations);
                ArrayList<Dictation> unsentEOL = new ArrayList<Dictation>();
                // The ifDictatInSendList check keeps a dictation from being queued again on later
                // polls while its transfer runs.
                for (Dictation dict : dictations){
                    if(dict.getfileEOL() && !dict.getSentEOL())
                        if( !ifDictatInSendList(dict))
                            unsentEOL.add(dict);
                }
                if(unsentEOL.size()==0){
                    return;
                }
                // add the unsent EOL dictations to the list of all dictations in sending
                ArrayList<Dictation> temp = (ArrayList<Dictation>) unsentEOL.clone();
                if(tosend_all != null) {
                    for (Dictation dictation : tosend_all) {
                        temp.add(dictation);
                    }
                }
                tosend_all = new Dictation[temp.size()];
                temp.toArray(tosend_all);

                // An open send options dialog is closed before tosend is overwritten below.
                if( sd != null )
                    sd.dismiss();

                if(unsentEOL.size()>0) {
                    tosend = new Dictation[unsentEOL.size()];
                    unsentEOL.toArray(tosend);
                    for (Dictation dict : tosend) {
                        // Entries already in the network queue are not added again.
                        if (!tosend_network.dictations.contains(dict))
                            tosend_network.Add(dict, nwShareServer);
                    }
                    // With a network sender present the batch is inserted unless a resend wait is
                    // running; otherwise a new NetworkShareSender is appended and started only
                    // when NetworkShareSender.done is true.
                    if (checkifSender_NetworkFolderExsit()) {
                        if (!networkwaitResend)
                            sender.get(IndexNetwork).Network_insertFiles(tosend, nwShareServer);
                    } else {
                        sender.add(new NetworkShareSender(context, nwShareServer, progresslistener, completelistener));
                        NetworkShareSender nss = ((NetworkShareSender) sender.get(IndexNetwork));
                        if(NetworkShareSender.done) {
                            updateSendingStatus();
                            sender.get(IndexNetwork).send(tosend);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Takes dict out of tosend_all, marks it as already sent and saves it, then resends the speech
	 * queue at once. Without olddict, dict leaves the speech queue, its speechDriveId is cleared
	 * when it has neither last hash nor last account, the listener gets the remaining queue and
	 * the sender is deleted once empty. With a different olddict, olddict takes dict's place in
	 * tosend_all and in the queue.
	 */
	public static void contineSendingDictations(Dictation dict, Dictation olddict) {
		ArrayList<Dictation> temp = new ArrayList<Dictation>();
		// The index is taken before any removal, so Remove and set below hit dict's original
		// position.
		int index = tosend_SL.dictations.indexOf(dict);
		for (Dictation dictation : tosend_all) {
			if (dictation.equals(dict)) {
                dictation.setAlreadySentStatus(true);

                Dictations.getInstance(context).saveDictation(dictation);
            } else
				temp.add(dictation);
		}
		tosend_all = new Dictation[temp.size()];
		temp.toArray(tosend_all);
		if (tosend_SL.dictations.size() > 0 && olddict == null) {
			if (dict.speechDriveInfoLastHash == null && dict.speechDriveLastAccount == null) {
				dict.speechDriveId = null;
				Dictations.getInstance(context).saveDictation(dict);
			}
			tosend_SL.Remove(index);
            // false skips the three-minute sleep, so the sender is rebuilt and resent right away.
            SpeechliveResend(false);

			if (externcomplete != null)
				externcomplete.onTaskComplete(tosend_SL.dictations);
			if (tosend_SL.dictations.size() == 0)
				deleteSender(IndexSpeechlive);

		} else {
			// Same dictation: it stays queued and the sender is rebuilt and resent immediately.
			if (olddict.equals(dict)) {
                SpeechliveResend(false);
			} else {
				temp.add(olddict);
				tosend_all = new Dictation[temp.size()];
				temp.toArray(tosend_all);
				tosend_SL.dictations.set(index, olddict);
                SpeechliveResend(false);

			}
		}

	}
    /**
     * Schedules PollingLAN at a fixed rate with no initial delay; each call makes a new executor
     * and stopperLAN keeps the handle of the latest schedule.
     */
    public void startLANPolling(long timeinsekounds)
    {
        pollingLAN = new PollingLAN();
        STPexecLAN = new ScheduledThreadPoolExecutor(1);
        stopperLAN = STPexecLAN.scheduleAtFixedRate(pollingLAN, 0L, timeinsekounds, TimeUnit.SECONDS);

    }

    /**
     * Sends one group of analytics events per dictation (forwarding type, length, priority,
     * encryption, barcode, pictures, category, other attributes, comments, data list, server
     * address), all with value 0, walking the batch from last to first. Does nothing while
     * analytics are disabled in the global settings.
     */
    private void sendgoogleAnalyticsEvent(Dictation[] dictations, String sendType)
    {
        if (!Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
            return;
        for (int n = dictations.length - 1; n >= 0; n--) {
            Dictation dict = dictations[n];
            // dictation length in seconds, rounded up to full minutes below
            int seconds = dict.getDictTime() / 1000 + 29;
            String category;
            // The event category tells the device kind: a JWD_Device, split further by
            // Build.MODEL, or any other Android device.
            if (PhilipsTabHost.JWD_Device()) {
                if (Build.MODEL.equals("PSP2100"))
                    category = "PDR SpeechAir2";
                else
                    category = "PDR SpeechAir";
            } else
                category = "PDR Android";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("forwarding").setLabel(sendType).setValue(0L).build());

            // With 29 seconds added, integer division rounds to the nearest minute: 89 s gives 118
            // and 1 minute, 91 s gives 120 and 2 minutes; 3700 s gives 3729, hour 1 and minute 2,
            // labelled 01:02.
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 3600) / 60;
            // The modes become a three-character code, one letter per active mode and an
            // underscore otherwise; normal and widget mode alone give R_W.
            String mode = (dict.getnormalmodeStatus() ? "R" : "_")
                    + (dict.getcarmodeStatus().booleanValue() ? "C" : "_")
                    + (dict.getwidgetmodeStatus() ? "W" : "_");
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("dictation length hh:mm (" + mode + ")")
                    .setLabel(String.valueOf(hours / 10) + String.valueOf(hours % 10) + ":"
                            + String.valueOf(minutes / 10) + String.valueOf(minutes % 10)).setValue(0L).build());

            String priority = dict.isPriority() ? "priority YES" : "priority NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("priority").setLabel(priority).setValue(0L).build());

            String encryption = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings().getEncryptionValidString()
                    ? "encryption YES" : "encryption NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("encryption").setLabel(encryption).setValue(0L).build());

            String barcode = "barcode NO";
            if (dict.bcString != null && dict.bcString.length() > 0)
                barcode = "barcode YES";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("barcode").setLabel(barcode).setValue(0L).build());

            String picture = dict.hasFotos() ? "picture YES" : "picture NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("picture").setLabel(picture).setValue(0L).build());

            String categoryProp = dict.getCategory() != null && dict.getCategory().toString().length() > 0
                    ? "category prop. YES" : "category prop. NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("category prop.").setLabel(categoryProp).setValue(0L).build());

            // Attributes 0 to 3 are checked; any non-empty one counts.
            String otherProp = dict.getAttribute(0) != null && dict.getAttribute(0).toString().length() > 0
                    || dict.getAttribute(1) != null && dict.getAttribute(1).toString().length() > 0
                    || dict.getAttribute(2) != null && dict.getAttribute(2).toString().length() > 0
                    || dict.getAttribute(3) != null && dict.getAttribute(3).toString().length() > 0
                    ? "other prop. YES" : "other prop. NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("other prop.").setLabel(otherProp).setValue(0L).build());

            String comments = dict.getComment() != null && dict.getComment().toString().length() > 0
                    ? "comments YES" : "comments NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("comments").setLabel(comments).setValue(0L).build());

            boolean hasDataList = false;
            // All ten list columns are read, so getListColumnContent has to return a non-null
            // string for each.
            for (int column = 0; column < 10; column++) {
                if (dict.getListColumnContent(column).length() > 0)
                    hasDataList = true;
            }
            String dataList = hasDataList ? "data list YES" : "data list  NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("datalist").setLabel(dataList).setValue(0L).build());

            // Reports whether a server address is configured in GlobalSettings, not whether it
            // took part in this send.
            String prdm = GlobalSettings.getPRDMServerAddress() != null
                    && !GlobalSettings.getPRDMServerAddress().equals("") ? "PRDM YES" : "PRDM NO";
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction("PRDM").setLabel(prdm).setValue(0L).build());
        }
    }


    /**
     * Started after a failed HTTP transfer: sleeps three minutes (180,000 ms), waits out any
     * breakDictationTransfer, then replaces the HTTP sender at its slot with one for the first
     * queued entry and inserts the remaining entries one at a time with their own targets. An
     * interrupt during the sleep ends the thread without resending.
     */
    private static void HttpResend() {
        httpthraed = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpwaitResend = true;
                    Thread.sleep(3 * 60 * 1000);
                    while (breakActive);
                    resendActive = true;
                    // The sender class's static queue is reset so the rebuilt sender starts from
                    // an empty list before the entries are fed back.
                    HTTPSender.tosend = new HTTP_tosend();
                    if (tosend_http.dictations.size() > 0) {
                        Dictation[] tosend = new Dictation[1];
                        tosend[0] = tosend_http.dictations.get(0);
                        // A null hub at position 0 means that entry was queued for a mobile
                        // server; the hub and mobile server lists run parallel to the dictations.
                        if (tosend_http.HubList.get(0) == null) {
                            sender.set(IndexHttp, new HTTPSender(context, tosend_http.mobileServerList.get(0), progresslistener, completelistener));
                        } else {
                            sender.set(IndexHttp, new HTTPSender(context, tosend_http.HubList.get(0), progresslistener, completelistener));
                        }
                        sender.get(IndexHttp).send(tosend_http.dictations.get(0));
                        // A one-element array is reused for each insert, and each call gets the
                        // mobile server and hub stored at the same position as its dictation.
                        for (int i = 1; i < tosend_http.dictations.size(); i++) {
                            tosend[0] = tosend_http.dictations.get(i);
                            sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, tosend_http.mobileServerList.get(i), tosend_http.HubList.get(i));
                        }
                    }
                    // Clearing the flags lets new batches be inserted directly again and lets
                    // breakDictationTransfer act again.
                    resendActive = false;
                    httpwaitResend = false;
                } catch (InterruptedException e) {
                }
            }
        });
        httpthraed.start();
    }

    /**
     * Same rebuild as HttpResend for the speech queue, with wait choosing whether the three-minute
     * sleep comes first. The account is the enterprise service when active, else the regular one,
     * and every entry, the first included, is sent with the transcription and recognition flags
     * stored for entry 0.
     */
    private static void SpeechliveResend(boolean wait)
    {
        Speechlivethraed = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    speechlivewaitResend = true;
                    if(wait)
                        Thread.sleep(3 * 60 * 1000);
                    while (breakActive) ;
                    resendActive = true;
                    SpeechDriveSender.tosend = new Speechlive_tosend();
                    if (tosend_SL.dictations.size() > 0) {
                        Dictation[] tosend = new Dictation[1];
                        tosend[0] = tosend_SL.dictations.get(0);
                        SpeechDrive speechDrive = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                        if (speechDrive != null && speechDrive.isActive()) {
                            sender.set(IndexSpeechlive, new SpeechDriveSender(context, speechDrive, tosend_SL.transcriptionService.get(0), tosend_SL.recognitionService.get(0), progresslistener, completelistener));
                        } else {
                            sender.set(IndexSpeechlive, new SpeechDriveSender(context, Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive(), tosend_SL.transcriptionService.get(0), tosend_SL.recognitionService.get(0), progresslistener, completelistener));
                        }
                        sender.get(IndexSpeechlive).send(tosend_SL.dictations.get(0));
                        for (int i = 1; i < tosend_SL.dictations.size(); i++) {
                            tosend[0] = tosend_SL.dictations.get(i);
                            sender.get(IndexSpeechlive).SL_inserteSendFiles(tosend, tosend_SL.transcriptionService.get(0), tosend_SL.recognitionService.get(0));
                        }
                    }
                    resendActive = false;
                    speechlivewaitResend = false;
                } catch (InterruptedException e) {
                }
            }
        });
        Speechlivethraed.start();
    }

    /**
     * Network version of HttpResend: after the three-minute wait it rebuilds the sender for the
     * share of entry 0 and inserts each later entry with the share stored at its position.
     */
    private static void NetworkResend() {
        Networkthraed = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    networkwaitResend = true;
                    Thread.sleep(3 * 60 * 1000);
                    while (breakActive) ;
                    resendActive = true;
                    NetworkShareSender.tosend = new Network_tosend();
                    if (tosend_network.dictations.size() > 0) {
                        Dictation[] tosend = new Dictation[1];
                        tosend[0] = tosend_network.dictations.get(0);
                        sender.set(IndexNetwork, new NetworkShareSender(context, tosend_network.server.get(0), progresslistener, completelistener));
                        sender.get(IndexNetwork).send(tosend_network.dictations.get(0));
                        for (int i = 1; i < tosend_network.dictations.size(); i++) {
                            tosend[0] = tosend_network.dictations.get(i);
                            sender.get(IndexNetwork).Network_insertFiles(tosend, tosend_network.server.get(i));
                        }
                    }
                    resendActive = false;
                    networkwaitResend = false;
                } catch (InterruptedException e) {
                }
            }
        });
        Networkthraed.start();
    }


    /**
     * Shows the send options dialog, which offers the speech service only when
     * isSpeechDriveSendingAllowed holds, after putting the batch in front of tosend_all. When one
     * of the dialog's only…Sendoption flags is set, the matching block dismisses it and sends with
     * that transport at once; otherwise OnDismissListener acts on the user's choice.
     */
    private void send(Context context, Dictation[] dictations)
	{

        sd = new SendOptionsDialog(context, isSpeechDriveSendingAllowed(dictations));
        OnDismissListener listener = new OnDismissListener(sd);
        sd.setOnDismissListener(listener);

        gs = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
        NotifiedDictationSender.context = context;
        t = ((googleAnalyticsAPI) NotifiedDictationSender.context.getApplicationContext()).getTracker(
                googleAnalyticsAPI.TrackerName.APP_TRACKER);

        // Without braces only the next assignment depends on this check; the lines after it run on
        // every call.
        if( sender.size()==0)
		        nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                tosend = dictations;
		        ArrayList<Dictation> temp = new ArrayList<Dictation>();
                for (Dictation dictation : tosend) {
                    temp.add(dictation);
                }
                if(tosend_all !=null) {
                    for (Dictation dictation : tosend_all) {
                            temp.add(dictation);
                    }
                }
                tosend_all = new Dictation[temp.size()];
                temp.toArray(tosend_all);
                sd.show();
                    // Statuses are updated before the MailSender is appended, with isEmailSender
                    // set so they stay as they are. The label is e-mail only when predefined
                    // subject, body and address are all empty.
                    if (sd.onlyEmailSendoption) {
                        isEmailSender=true;
                        sd.dismiss();
                        updateSendingStatus();
                        sender.add(new MailSender(context, completelistener));
                        sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                        if(gs.getpredefineSubject().equals("")&&gs.getpredefineBody().equals(""))
                            if(gs.getpredefineEmail().equals(""))
                                sendgoogleAnalyticsEvent(tosend, "e-mail");
                            else
                                sendgoogleAnalyticsEvent(tosend, "e-mail template");
                        else
                            sendgoogleAnalyticsEvent(tosend, "e-mail template");

                    }
                    if(sd.onlyMobileServerSendoption)
                    {
                        sd.dismiss();
                        // Every dictation is queued for the first mobile server in settings.
                        for (Dictation dict : tosend) {
                            tosend_http.Add(dict, (MobileServer) Settings.getSettings(context).getMobileServerDAO().getMobileServers().get(0), null);
                        }
                        if (checkifSender_HTTPServerExsit()) {
                            if (!httpwaitResend)
                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, (MobileServer) Settings.getSettings(context).getMobileServerDAO().getMobileServers().get(0), null);
                            updateSendingStatus();
                            sendgoogleAnalyticsEvent(tosend, "MobileServer");
                            return;
                        } else {
                            sender.add(new HTTPSender(context, (MobileServer) Settings.getSettings(context).getMobileServerDAO().getMobileServers().get(0), progresslistener, completelistener));
                            sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                            sendgoogleAnalyticsEvent(tosend, "MobileServer");
                            updateSendingStatus();
                        }
                    }
                    if(sd.onlySharedNetworkSendoption)
                    {
                        sd.dismiss();
                        // nwShareServer is replaced by a share built from the context; the new
                        // sender below gets another fresh instance.
                        this.nwShareServer = new NetworkShareServer(context);
                        if (nwShareServer != null) {
                            for (Dictation dict : tosend) {
                                tosend_network.Add(dict, nwShareServer);
                            }
                            if (checkifSender_NetworkFolderExsit()) {
                                if (!networkwaitResend)
                                    sender.get(IndexNetwork).Network_insertFiles(tosend, nwShareServer);
                                updateSendingStatus();
                                sendgoogleAnalyticsEvent(tosend, "NetworkFolder");
                                return;
                            } else {
                                sender.add(new NetworkShareSender(context, new NetworkShareServer(context), progresslistener, completelistener));
                                sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                                sendgoogleAnalyticsEvent(tosend, "NetworkFolder");
                                updateSendingStatus();
                            }
                        }
                    }
                    if(sd.onlyDictationHubSendoption)
                    {
                        sd.dismiss();
                        // Until the hub's getDHgdpr flag is set the batch goes to the
                        // DictationHubEULA activity as an extra and nothing is queued here.
                        if(!Settings.getSettings(context).getDictationHubDAO().getDictationHub().getDHgdpr()) {
                            Intent dictHubEULA = new Intent(context, DictationHubEULA.class);
                            dictHubEULA.putExtra("EULAAgreement", tosend);
                            context.startActivity(dictHubEULA);
                            return;
                        }
                        for (Dictation dict : tosend) {
                            tosend_http.Add(dict, null, Settings.getSettings(context).getDictationHubDAO().getDictationHub());
                        }
                        if (checkifSender_HTTPServerExsit()) {
                            if (!httpwaitResend)
                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, null, Settings.getSettings(context).getDictationHubDAO().getDictationHub());
                            updateSendingStatus();
                            sendgoogleAnalyticsEvent(tosend, "DictationHub");
                            return;
                        } else {
                            sender.add(new HTTPSender(context, Settings.getSettings(context).getDictationHubDAO().getDictationHub(), progresslistener, completelistener));
                            sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                            sendgoogleAnalyticsEvent(tosend, "DictationHub");
                            updateSendingStatus();
                        }
                    }
                    if(sd.onlySpeechDriveSendoption)
                    {
                        sd.dismiss();
                        // No transcription or recognition service is requested on this path.
                        sendSD(false, false);
                        sendgoogleAnalyticsEvent(tosend, "SpeechLive");
                    }

	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.multispeakerspinner) //speechdrive multi speaker
        {
            selectedintem = position;

            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView) parent.getChildAt(0)).setTextSize(18);
        }
        else   //speech drive speech recognition
        {
            ((TextView) parent.getChildAt(0)).setTextColor(context.getResources().getColor(R.color.activtab));
            ((TextView) parent.getChildAt(0)).setTextSize(18);
            // The more and less entries convert to an empty code; the toggle branch below then
            // stores the first entry of the new list.
            speechdrive.setNdevRememberString_SelectedLanguage(convertedLanguageString(((TextView) parent.getChildAt(0)).getText().toString()));
            speechdrive.setNdevRememberNumber_SelectedLanguage(position);
            // The last adapter position is the toggle entry appended by convertedLanguageList.
            if (position == parent.getCount() - 1)
            {
                String[] entries = null;
                if (speechdrive.getNdevRememberList() == 0)
                {
                    entries = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(), 1);
                    speechdrive.setNdevRememberList(1);
                }
                else
                {
                    entries = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(), 0);
                    speechdrive.setNdevRememberList(0);
                }
                speechdrive.setNdevRememberString_SelectedLanguage(entries[0]);
                speechdrive.setNdevRememberNumber_SelectedLanguage(0);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_dropdown_item, entries);
                spinner.postInvalidate();
                spinner.setAdapter(adapter);
            }
            if (speechdrive.isEnterpriseMobileService()) {
                Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(speechdrive);
            } else {
                Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * True only when every dictation was recorded at the AMRWB sample rate; an empty batch gives
     * true.
     */
    private static boolean isSpeechDriveSendingAllowed(Dictation[] dictations)
    {
        for (Dictation dictation : dictations) {
            if (dictation.getSamplerate() != GlobalSettings.Samplerate.AMRWB) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a speech sender for the enterprise service when one is active, otherwise for the
     * regular account, with the given transcription and recognition flags.
     */
    private void InitialiseSpeechDriveSender(boolean SLService, boolean ReService)
    {
        SpeechDrive speechDrive = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
        if (speechDrive != null && speechDrive.isActive())
            sender.add(new SpeechDriveSender(context, Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService(), SLService, ReService, progresslistener, completelistener));
        else
            sender.add(new SpeechDriveSender(context, Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive(), SLService, ReService, progresslistener, completelistener));
    }

    /**
     * Searches by class rather than by IndexHttp, so any HTTPSender counts whatever its target;
     * the mobile server and hub paths share that one sender.
     */
    public boolean checkifSender_HTTPServerExsit() {
        if (sender == null || sender.size() == 0)
            return false;
        for (DictationSender sender : sender) {
            if (sender instanceof HTTPSender) {
                return true;
            }
        }
        return false;
    }

    public boolean checkifSender_NetworkFolderExsit() {
        if (sender == null || sender.size() == 0)
            return false;
        for (DictationSender sender : sender) {
            if (sender instanceof NetworkShareSender) {
                return true;
            }
        }
        return false;
    }

    public boolean checkifSender_SpeechLiveExsit() {
        if (sender == null || sender.size() == 0)
            return false;
        for (DictationSender sender : sender) {
            if (sender instanceof SpeechDriveSender) {
                return true;
            }
        }
        return false;
    }

    /**
     * Speaker count for transcription: the stored selection plus one when multi-speaker is on with
     * transcription type 1, else 1. Example: selection 2, the third spinner entry, gives 3.
     */
    public int getmultiSpeakerval(SpeechDrive sd)
    {
        if (sd.getTranscriptionMultiSpeaker() && sd.getspeechDrvieMultiTranscriptiontype() == 1)
            return sd.getselectedMultispekerNr() + 1;
        else
            return 1;
    }

    /**
     * Empty unless recognition is enabled both by the user and on the account.
     */
    public String getSpeechRecognitionLanguage(SpeechDrive sd)
    {

        if (sd.getNdevServiceEnabledByUser() && sd.getNdevEnabledOnAccount())
            return sd.getNdevRememberString_SelectedLanguage();
        else
            return "";
    }

    /**
     * Queues the batch on the speech queue with the chosen services, recognition language and
     * speaker count, then inserts it into the existing speech sender or appends a new one and
     * starts it. When any dictation has photos the user is asked first; yes continues the same
     * way, no takes the batch back off the queue. The enterprise service is used when active, else
     * the regular account.
     */
    private void sendSD(boolean SLService, boolean ReService)
    {
        // Final copies for the dialog listener below.
        final boolean sls = SLService;
        final boolean res = ReService;
        boolean image = false;
        SpeechDrive enterpriseService = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
        SpeechDrive speechDrive = enterpriseService;
        if (speechDrive == null || speechDrive.isActive() == false) {
            speechDrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
        }
        int MultiSpeakerval = getmultiSpeakerval(speechDrive);
        String language = getSpeechRecognitionLanguage(speechDrive);

        // Each entry records its own services, language and speaker count at the same queue
        // position.
        for (Dictation dict : tosend) {
            tosend_SL.Add(dict, SLService, ReService, language, MultiSpeakerval);
            if (dict.hasFotos()) {
                image = true;
            }
        }

        // Without photos the batch goes on at once; with photos it is already queued while it
        // waits for the user's answer.
        if (image == false) {
            if (checkifSender_SpeechLiveExsit()) {
                // During a resend wait the batch stays only in the queue, where the resend thread
                // picks it up.
                if (!speechlivewaitResend)
                    sender.get(IndexSpeechlive).SL_inserteSendFiles(tosend, SLService, ReService);
                updateSendingStatus();
            } else {
                // The new sender has to be at IndexSpeechlive for the send call below to reach it.
                InitialiseSpeechDriveSender(SLService, ReService);
                updateSendingStatus();
                sender.get(IndexSpeechlive).send(tosend);
            }

        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            if (checkifSender_SpeechLiveExsit()) {
                                sender.get(IndexSpeechlive).SL_inserteSendFiles(tosend, sls, res);
                                updateSendingStatus();
                            } else {
                                InitialiseSpeechDriveSender(sls, res);
                                updateSendingStatus();
                                sender.get(IndexSpeechlive).send(tosend);
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked: the batch leaves the queue again
                            for (Dictation dict : tosend)
                                tosend_SL.Remove(tosend_SL.dictations.lastIndexOf(dict));
                            break;
                    }
                }
            };


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String callerName = context.getResources().getString(R.string.AttachmentsWillNotBeSentToSpeechDrive);
            // When the enterprise service is active, the service name in the message is replaced
            // by the enterprise service's name.
            if (enterpriseService != null && enterpriseService.isActive())
                callerName = callerName.replace("SpeechLive", "SpeechExec");
            builder.setMessage(callerName).setPositiveButton(android.R.string.yes, dialogClickListener)
                    .setNegativeButton(android.R.string.no, dialogClickListener).show();
        }
    }



    /**
     * Maps a localized language name from the spinner back to its service code; the more/less
     * entries and unknown names give an empty string. A 9-character name outside the table is read
     * in the form convertedLanguageList builds for untranslated codes.
     */
    protected String convertedLanguageString(String lang)
    {
        String result = "";
        if(lang.equals(context.getResources().getString(R.string.kCzech)))
            result = "ces-CZE";
        else if(lang.equals(context.getResources().getString(R.string.kDanish)))
            result = "dan-DNK";
        else if(lang.equals(context.getResources().getString(R.string.kDutch)))
            result = "nld-NLD";
        else if(lang.equals(context.getResources().getString(R.string.kEnglishAustralia)))
            result = "eng-AUS";
        else if(lang.equals(context.getResources().getString(R.string.kEnglishGB)))
            result = "eng-GBR";
        else if(lang.equals(context.getResources().getString(R.string.kEnglishUS)))
            result = "eng-USA";
        else if(lang.equals(context.getResources().getString(R.string.kFinnish)))
            result = "fin-FIN";
        else if(lang.equals(context.getResources().getString(R.string.kFrenchFrance)))
            result = "fra-FRA";
        else if(lang.equals(context.getResources().getString(R.string.kFrenchCanada)))
            result = "fra-CAN";
        else if(lang.equals(context.getResources().getString(R.string.kGerman)))
            result = "deu-DEU";
        else if(lang.equals(context.getResources().getString(R.string.kHungarian)))
            result = "hun-HUN";
        else if(lang.equals(context.getResources().getString(R.string.kItalian)))
            result = "ita-ITA";
        else if(lang.equals(context.getResources().getString(R.string.kNorwegian)))
            result = "nor-NOR";
        else if(lang.equals(context.getResources().getString(R.string.kPolish)))
            result = "pol-POL";
        else if(lang.equals(context.getResources().getString(R.string.kPortuguese)))
            result = "por-PRT";
        else if(lang.equals(context.getResources().getString(R.string.kRussian)))
            result = "rus-RUS";
        else if(lang.equals(context.getResources().getString(R.string.kSlovak)))
            result = "slk-SVK";
        else if(lang.equals(context.getResources().getString(R.string.kSpanishSpain)))
            result = "spa-ESP";
        else if(lang.equals(context.getResources().getString(R.string.kSpanishLatAm)))
            result = "spa-XLA";
        else if(lang.equals(context.getResources().getString(R.string.kSwedish)))
            result = "swe-SWE";
        else if(lang.equals(context.getResources().getString(R.string.kTurkish)))
            result = "tur-TUR";
        else if(lang.equals(context.getResources().getString(R.string.more2)) || lang.equals(context.getResources().getString(R.string.less)))
            result = "";
        else if( lang != null && (lang.toString().length() == 9))// else use the parse mechanism
        {
            // "Fra (FRA)" -> "fra-FRA"
            String codeval = lang.toString();
            // Character 0 lowercased, characters 1 and 2, a dash, then characters 5 to 7 from
            // inside the parentheses.
            codeval = codeval.substring(0,1).toLowerCase() + codeval.substring(1,3) + "-" + codeval.substring(5,8);
            result = codeval;
        }else{
            result = "";
        }

        return result;
    }

    /**
     * Builds the spinner entries: one localized name per code in the given order, plus a final
     * toggle entry, less when list is 1 (the supported list) and more otherwise. The array is one
     * longer than languages, so an empty list gives only the toggle.
     */
    public String[] convertedLanguageList(ArrayList<String> languages, int list)
    {
        String[] help = new String[languages.size()+1];
        int i = 0;
        for (; i < languages.size(); i++) {
            if(languages.get(i).equals("ces-CZE"))
                help[i] = context.getResources().getString(R.string.kCzech);
            else if(languages.get(i).equals("dan-DNK"))
                help[i] = context.getResources().getString(R.string.kDanish);
            else if(languages.get(i).equals("nld-NLD"))
                help[i] = context.getResources().getString(R.string.kDutch);
            else if(languages.get(i).equals("eng-AUS"))
                help[i] = context.getResources().getString(R.string.kEnglishAustralia);
            else if(languages.get(i).equals("eng-GBR"))
                help[i] = context.getResources().getString(R.string.kEnglishGB);
            else if(languages.get(i).equals("eng-USA"))
                help[i] = context.getResources().getString(R.string.kEnglishUS);
            else if(languages.get(i).equals("fin-FIN"))
                help[i] = context.getResources().getString(R.string.kFinnish);
            else if(languages.get(i).equals("fra-FRA"))
                help[i] = context.getResources().getString(R.string.kFrenchFrance);
            else if(languages.get(i).equals("fra-CAN"))
                help[i] = context.getResources().getString(R.string.kFrenchCanada);
            else if(languages.get(i).equals("deu-DEU"))
                help[i] = context.getResources().getString(R.string.kGerman);
            else if(languages.get(i).equals("hun-HUN"))
                help[i] = context.getResources().getString(R.string.kHungarian);
            else if(languages.get(i).equals("ita-ITA"))
                help[i] = context.getResources().getString(R.string.kItalian);
            else if(languages.get(i).equals("nor-NOR"))
                help[i] = context.getResources().getString(R.string.kNorwegian);
            else if(languages.get(i).equals("pol-POL"))
                help[i] = context.getResources().getString(R.string.kPolish);
            else if(languages.get(i).equals("por-PRT"))
                help[i] = context.getResources().getString(R.string.kPortuguese);
            else if(languages.get(i).equals("rus-RUS"))
                help[i] = context.getResources().getString(R.string.kRussian);
            else if(languages.get(i).equals("slk-SVK"))
                help[i] = context.getResources().getString(R.string.kSlovak);
            else if(languages.get(i).equals("spa-ESP"))
                help[i] = context.getResources().getString(R.string.kSpanishSpain);
            else if(languages.get(i).equals("spa-XLA"))
                help[i] = context.getResources().getString(R.string.kSpanishLatAm);
            else if(languages.get(i).equals("swe-SWE"))
                help[i] = context.getResources().getString(R.string.kSwedish);
            else if(languages.get(i).equals("tur-TUR"))
                help[i] = context.getResources().getString(R.string.kTurkish);
            else //if no translation exists parse the name
            {
                // fra-FRA -> Fra (FRA)
                String codeval = languages.get(i).toString();
                // First letter uppercased, letters 1 and 2, then the region from positions 4 to 6
                // in parentheses: a 7-character code gives 9 characters, the length
                // convertedLanguageString parses back.
                codeval = codeval.substring(0,1).toUpperCase() + codeval.substring(1,3) + " (" +codeval.substring(4,7) + ")";
                help[i] =codeval ;
            }
        }
        if(list ==1 )
            help[i] = context.getResources().getString(R.string.less);
        else
            help[i] = context.getResources().getString(R.string.more2);
        return help;
    }

    /**
     * Asks for the recognition language before a recognition send. The list follows the remembered
     * list flag; yes saves the settings and sends with recognition set to erkennung, no closes
     * without sending, and the checkbox stores the remember flag, which lets later sends skip this
     * dialog.
     */
    public void SpeechRecognitionDialog(boolean erkennung)
    {
        final boolean erkenn = erkennung;
        String[] entries = null;
        final Dialog dialog1 = new Dialog(context);
        TextView title = (TextView) dialog1.findViewById(android.R.id.title);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(false);
        dialog1.setTitle(R.string.Alertrecordingscreen);
        dialog1.setContentView(R.layout.speechrecognition_select_language);

        Button yes = (Button) dialog1.findViewById(R.id.button1);
        Button no = (Button) dialog1.findViewById(R.id.button2);
        CheckBox check = (CheckBox) dialog1.findViewById(R.id.selectLanguage_checkbox);

        Spinner spinner = (Spinner) dialog1.findViewById(R.id.selectlanguage);
        spinner.setPrompt("Title");
        if (speechdrive.getNdevRememberList() == 0) {
            entries = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(), 0);
        } else {
            entries = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(), 1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, entries);

        spinner.setAdapter(adapter);

        // Both branches select the remembered position.
        if (speechdrive.getNdevRememberPreferredEnable() && speechdrive.getNdevRememberNumber_SelectedLanguage() < adapter.getCount() - 1)
            spinner.setSelection(speechdrive.getNdevRememberNumber_SelectedLanguage());
        else
            spinner.setSelection(speechdrive.getNdevRememberNumber_SelectedLanguage());

        // Selections go to onItemSelected, which converts, stores and saves the language.
        spinner.setOnItemSelectedListener(NotifiedDictationSender.this);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (speechdrive.isEnterpriseMobileService()) {
                    Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(speechdrive);
                } else {
                    Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
                }
                sendSD(false, erkenn);

                sendgoogleAnalyticsEvent(tosend, "SpeechLive Recognition");
                dialog1.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speechdrive.setNdevRememberPreferredEnable(isChecked);
                if (speechdrive.isEnterpriseMobileService()) {
                    Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(speechdrive);
                } else {
                    Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
                }
            }
        });
        dialog1.setCanceledOnTouchOutside(false); //to prevent the dialog to be closed when touching outside its borders
        dialog1.show();
    }

    /**
     * Asks for the number of speakers before a transcription send; the spinner starts at the
     * stored selection, selectedintem follows it through onItemSelected, and yes stores it, saves
     * the settings and sends with SLService as the transcription flag.
     */
    public void showMultiSpeakerDialog(final boolean SLService) {
        final Dialog dialog2 = new Dialog(context);
        TextView title = (TextView) dialog2.findViewById(android.R.id.title);
        title.setGravity(Gravity.CENTER);
        dialog2.setTitle(R.string.Multispeaker);
        dialog2.setContentView(R.layout.multispeakerdialog);

        Button yes = (Button) dialog2.findViewById(R.id.button1);
        Button no = (Button) dialog2.findViewById(R.id.button2);
        final Spinner spinner = (Spinner) dialog2.findViewById(R.id.multispeakerspinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.multispeakerspinner, R.layout.custom_spinner_layout);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (speechdrive.isEnterpriseMobileService()) {
            spinner.setSelection(Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService().getselectedMultispekerNr());
        } else {
            spinner.setSelection(Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive().getselectedMultispekerNr());
        }
        spinner.setOnItemSelectedListener(NotifiedDictationSender.this);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedNrMultispeaker = selectedintem;
                speechdrive.setselectedMultispekerNr(selectedNrMultispeaker);

                if (speechdrive.isEnterpriseMobileService()) {
                    Settings.getSettings(context).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(speechdrive);
                } else {
                    Settings.getSettings(context).getSpeechDriveDAO().saveSpeechDrive(speechdrive);

                }
                sendSD(SLService, false);
                // Analytics label for positions 0 to 4; any other position leaves it empty.
                String GAttext = "";
                if (speechdrive.isEnterpriseMobileService()) {
                    if (selectedintem == 0) {
                        GAttext = "SpeechLive Transcription";
                    } else if (selectedintem == 1) {
                        GAttext = "SpeechLive Transcription 2 speakers";
                    } else if (selectedintem == 2) {
                        GAttext = "SpeechLive Transcription 3 speakers";
                    } else if (selectedintem == 3) {
                        GAttext = "SpeechLive Transcription 4-5 speakers";
                    } else if (selectedintem == 4) {
                        GAttext = "SpeechLive Transcription 6+ speakers";
                    }
                } else {
                    if (selectedintem == 0) {
                        GAttext = "EMS Transcription";
                    } else if (selectedintem == 1) {
                        GAttext = "EMS Transcription 2 speakers";
                    } else if (selectedintem == 2) {
                        GAttext = "EMS Transcription 3 speakers";
                    } else if (selectedintem == 3) {
                        GAttext = "EMS Transcription 4-5 speakers";
                    } else if (selectedintem == 4) {
                        GAttext = "EMS Transcription 6+ speakers";
                    }
                }
                sendgoogleAnalyticsEvent(tosend, GAttext);
                dialog2.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        dialog2.setCanceledOnTouchOutside(false); //to prevent the dialog to be closed when touching outside its borders
        dialog2.show();
    }

    /**
     * Acts on the option chosen in the send options dialog. With no option it re-enables recording
     * in DictationActivity. Otherwise it may first show the recognition advertising prompt, then
     * dispatches the batch: e-mail when no target is set, else mobile server, hub, shared network
     * or speech service, in that order of checks.
     */
    private class OnDismissListener implements DialogInterface.OnDismissListener
    {
        private SendOptionsDialog sd;
        public OnDismissListener(SendOptionsDialog dialog ) {
            this.sd = dialog;
        }

        // The send options dialog was dismissed; send the dictations with the selected option
        @Override
        public void onDismiss(DialogInterface arg0) {
            String Typ = "";
            SendOptionItem selop = sd.getSelectedOption();
            gs = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
            if (selop != null) {
                // Counter worked through: at 1 the prompt shows; declining makes it 2, each later
                // qualifying send adds one up to 11, where it shows again; declining then gives
                // 12, accepting at any time sets 12, and from 12 on there is neither prompt nor
                // counting.
                NrAdvertisingindex = GlobalSettings.getNrAdvertisingindex();
                SpeechDrive speechDrive = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                // Falls back to the regular account when no enterprise service is active.
                if (speechDrive == null || speechDrive.isActive() == false) {
                    speechDrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                }

                if (speechDrive != null && speechDrive.isActive()
                        && selop.getTranscriptionService() == false
                        && selop.getNdevService() == false
                        && (NrAdvertisingindex == 1 || NrAdvertisingindex == 11) && !PhilipsTabHost.JWD_Device() && !GlobalSettings.getCarMode()) { //speech recognition advertising, not in car mode

                    // The settings are saved before the prompt shows; each button then updates the
                    // counter itself.
                    Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(gs);
                    AlertDialog Speechdialog =
                            new AlertDialog.Builder(context)
                                    .setTitle("")
                                    .setMessage( R.string.SRPopUptext )
                                    .setPositiveButton(R.string.SRPopUpbutton1,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int which) {

                                                    // Accepting ends the advertising and goes straight
                                                    // to recognition, through the language dialog unless
                                                    // a remembered choice exists.
                                                    NrAdvertisingindex = 12;
                                                    gs.setNrAdvertisingindex(NrAdvertisingindex);
                                                    SpeechDrive speechDrive = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                                                    if (speechDrive != null && speechDrive.isActive()) {
                                                        speechdrive = speechDrive;
                                                    } else {
                                                        speechdrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                                                    }
                                                    String Typ = "SpeechLive Recognition";
                                                    if (speechdrive.getNdevRememberPreferredEnable() == false) {
                                                        SpeechRecognitionDialog(true);
                                                    } else {
                                                        sendSD(false, true);
                                                        sendgoogleAnalyticsEvent(tosend, Typ);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(R.string.SRPopUpbutton2,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int which) {

                                                    String Typ = "";
                                                    // Declining moves the counter past 1 or 11 and then
                                                    // dispatches the batch the same way as the branch
                                                    // without the prompt.
                                                    NrAdvertisingindex++;
                                                    gs.setNrAdvertisingindex(NrAdvertisingindex);
                                                    Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(gs);

                                                    if (selop.getMobileServer() == null && selop.getDictationHub() == null && selop.getSpeechDrive() == null && selop.getSharedNetwork() == null) {

                                                        sender.add(new MailSender(context, completelistener));
                                                        gs = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
                                                        if (gs.getpredefineSubject().equals("") && gs.getpredefineBody().equals(""))
                                                            if (gs.getpredefineEmail().equals(""))
                                                                Typ = "e-mail";
                                                            else
                                                                Typ = "e-mail template";
                                                        else
                                                            Typ = "e-mail template";
                                                        isEmailSender=true;
                                                    } else if (selop.getMobileServer() != null) {
                                                        for (Dictation dict : tosend) {
                                                            tosend_http.Add(dict, selop.getMobileServer(), null);
                                                        }
                                                        if (checkifSender_HTTPServerExsit()) {
                                                            if (!httpwaitResend)
                                                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, selop.getMobileServer(), null);
                                                            updateSendingStatus();
                                                            sendgoogleAnalyticsEvent(tosend, Typ);
                                                            return;
                                                        } else {

                                                            sender.add(new HTTPSender(context, selop.getMobileServer(), progresslistener, completelistener));
                                                            Typ = "MobileServer";
                                                        }
                                                    } else if (selop.getDictationHub() != null) {
                                                        if (!selop.getDictationHub().getDHgdpr()) {
                                                            Intent dictHubEULA = new Intent(context, DictationHubEULA.class);
                                                            dictHubEULA.putExtra("EULAAgreement", tosend);
                                                            // The listener is told a send is starting, with
                                                            // connectivity reported as true, before the
                                                            // agreement screen opens.
                                                            if (externcomplete != null)
                                                                externcomplete.onTaskPreExecute(true);
                                                            context.startActivity(dictHubEULA);
                                                            return;
                                                        }
                                                        for (Dictation dict : tosend) {
                                                            tosend_http.Add(dict, null, selop.getDictationHub());
                                                        }
                                                        if (checkifSender_HTTPServerExsit()) {
                                                            if (!httpwaitResend)
                                                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, null, selop.getDictationHub());
                                                            updateSendingStatus();
                                                            sendgoogleAnalyticsEvent(tosend, Typ);
                                                            return;
                                                        } else {


                                                            sender.add(new HTTPSender(context, selop.getDictationHub(), progresslistener, completelistener));
                                                            Typ = "DictationHub";
                                                        }
                                                    } else if (selop.getSharedNetwork() != null) {
                                                        for (Dictation dict : tosend) {
                                                            tosend_network.Add(dict, selop.getSharedNetwork());
                                                        }
                                                        if (checkifSender_NetworkFolderExsit()) {
                                                            if (!networkwaitResend)
                                                                sender.get(IndexNetwork).Network_insertFiles(tosend, selop.getSharedNetwork());
                                                            updateSendingStatus();
                                                            sendgoogleAnalyticsEvent(tosend, Typ);
                                                            return;
                                                        } else {

                                                            sender.add(new NetworkShareSender(context, selop.getSharedNetwork(), progresslistener, completelistener));
                                                            Typ = "NetworkFolder";
                                                        }
                                                    } else if (selop.getSpeechDrive() != null) {

                                                        if (selop.getTranscriptionService() || selop.getNdevService()) {

                                                            SpeechDrive speechDrive = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                                                            if (speechDrive != null && speechDrive.isActive()) {
                                                                speechdrive = speechDrive;
                                                            } else {
                                                                speechdrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                                                            }
                                                            if (selop.getTranscriptionService()) {
                                                                Typ = "SpeechLive Transcription";
                                                                if (speechdrive.getTranscriptionMultiSpeaker() && speechdrive.getspeechDrvieMultiTranscriptiontype() == 1)
                                                                    showMultiSpeakerDialog(selop.getTranscriptionService());
                                                                else {
                                                                    sendSD(selop.getTranscriptionService(), false);
                                                                    sendgoogleAnalyticsEvent(tosend, Typ);
                                                                }

                                                            } else {
                                                                Typ = "SpeechLive Recognition";
                                                                if (speechdrive.getNdevRememberPreferredEnable() == false) {
                                                                    SpeechRecognitionDialog(selop.getNdevService());
                                                                } else {
                                                                    sendSD(false, selop.getNdevService());
                                                                    sendgoogleAnalyticsEvent(tosend, Typ);
                                                                }
                                                            }
                                                        } else {
                                                            sendSD(false, false);
                                                            Typ = "SpeechLive";
                                                            sendgoogleAnalyticsEvent(tosend, Typ);
                                                        }
                                                        return;
                                                    } else
                                                        return;
                                                    // Reached only for e-mail or a newly appended HTTP
                                                    // or network sender, which sits at the last slot;
                                                    // the other cases returned above.
                                                    updateSendingStatus();
                                                    sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                                                    sendgoogleAnalyticsEvent(tosend, Typ);

                                                }
                                            }).create();
                    AlertDialog that = Speechdialog;
                    that.setCanceledOnTouchOutside(false); //to prevent the dialog to be closed when touching outside its borders
                    that.setCancelable(false);
                    that.show();

                } else {
                    // A qualifying send without the prompt only raises the counter, up to 12.
                    if (NrAdvertisingindex < 12 && speechDrive != null && speechDrive.isActive()
                            && selop.getTranscriptionService() == false
                            && selop.getNdevService() == false) {

                        NrAdvertisingindex++;
                        gs.setNrAdvertisingindex(NrAdvertisingindex);

                        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(gs);
                    }

                    // No target at all means e-mail.
                    if (selop.getMobileServer() == null && selop.getDictationHub() == null && selop.getSpeechDrive() == null && selop.getSharedNetwork() == null) {
                        sender.add(new MailSender(context, completelistener));
                        if (gs.getpredefineSubject().equals("") && gs.getpredefineBody().equals(""))
                            if (gs.getpredefineEmail().equals(""))
                                Typ = "e-mail";
                            else
                                Typ = "e-mail template";
                        else
                            Typ = "e-mail template";
                        isEmailSender=true;
                    } else if (selop.getMobileServer() != null) {
                        for (Dictation dict : tosend) {
                            tosend_http.Add(dict, selop.getMobileServer(), null);
                        }
                        if (checkifSender_HTTPServerExsit()) {
                            if (!httpwaitResend)
                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, selop.getMobileServer(), null);
                            updateSendingStatus();
                            sendgoogleAnalyticsEvent(tosend, Typ);
                            return;
                        } else {


                            sender.add(new HTTPSender(context, selop.getMobileServer(), progresslistener, completelistener));
                            Typ = "MobileServer";
                        }
                    } else if (selop.getDictationHub() != null) {
                        if (!selop.getDictationHub().getDHgdpr()) {
                            Intent dictHubEULA = new Intent(context, DictationHubEULA.class);
                            dictHubEULA.putExtra("EULAAgreement", tosend);
                            if (externcomplete != null)
                                externcomplete.onTaskPreExecute(true);
                            context.startActivity(dictHubEULA);
                            return;
                        }
                        for (Dictation dict : tosend) {
                            tosend_http.Add(dict, null, selop.getDictationHub());
                        }
                        if (checkifSender_HTTPServerExsit()) {
                            if (!httpwaitResend)
                                sender.get(IndexHttp).HTTP_insrteSendFiles(tosend, null, selop.getDictationHub());
                            updateSendingStatus();
                            sendgoogleAnalyticsEvent(tosend, Typ);
                            return;
                        } else {


                            sender.add(new HTTPSender(context, selop.getDictationHub(), progresslistener, completelistener));
                            Typ = "DictationHub";
                        }
                    } else if (selop.getSharedNetwork() != null) {
                        for (Dictation dict : tosend) {
                            tosend_network.Add(dict, selop.getSharedNetwork());
                        }
                        if (checkifSender_NetworkFolderExsit()) {
                            if (!networkwaitResend)
                                sender.get(IndexNetwork).Network_insertFiles(tosend, selop.getSharedNetwork());
                            updateSendingStatus();
                            sendgoogleAnalyticsEvent(tosend, Typ);
                            return;
                        } else {

                            sender.add(new NetworkShareSender(context, selop.getSharedNetwork(), progresslistener, completelistener));
                            Typ = "NetworkFolder";
                        }
                    } else if (selop.getSpeechDrive() != null) {

                        // Transcription takes precedence over recognition; either may open a
                        // dialog that sends later, and the analytics label names the enterprise
                        // service when it is active.
                        if (selop.getTranscriptionService() || selop.getNdevService()) {
                            SpeechDrive speechDrive2 = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                            if (speechDrive2 != null && speechDrive2.isActive()) {
                                speechdrive = speechDrive2;
                            } else {
                                speechdrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
                            }
                            if (selop.getTranscriptionService()) {
                                if (speechDrive2 != null && speechDrive2.isActive()) {
                                    Typ = "EMS Transcription";
                                } else {
                                    Typ = "SpeechLive Transcription";
                                }
                                if (speechdrive.getTranscriptionMultiSpeaker() && speechdrive.getspeechDrvieMultiTranscriptiontype() == 1)
                                    showMultiSpeakerDialog(selop.getTranscriptionService());
                                else {
                                    sendSD(selop.getTranscriptionService(), false);
                                    sendgoogleAnalyticsEvent(tosend, Typ);
                                }

                            } else {
                                if (speechDrive2 != null && speechDrive2.isActive()) {
                                    Typ = "EMS Recognition";
                                } else {
                                    Typ = "SpeechLive Recognition";
                                }
                                if (speechdrive.getNdevRememberPreferredEnable() == false) {
                                    SpeechRecognitionDialog(selop.getNdevService());
                                } else {
                                    sendSD(false, selop.getNdevService());
                                    sendgoogleAnalyticsEvent(tosend, Typ);
                                }

                            }
                        } else {
                            SpeechDrive speechDrive2 = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                            if (speechDrive2 != null && speechDrive2.isActive()) {
                                Typ = "EMS";
                            } else {
                                Typ = "SpeechLive";
                            }
                            sendSD(false, false);
                            sendgoogleAnalyticsEvent(tosend, Typ);
                        }
                        return;
                    } else
                        return;
                    // Same tail as in the declined prompt: status update, start of the last-slot
                    // sender, analytics.
                    updateSendingStatus();
                    sender.get(NumberofActivatedSendProcess - 1).send(tosend);
                    sendgoogleAnalyticsEvent(tosend, Typ);
                }

            } else {
                // Nothing was chosen: recording is enabled again on the current DictationActivity
                // instance.
                DictationActivity.instance.enable_rec_thread();
            }
        }
    }

    /**
     * True when the message equals one of the localized fault texts of the speech service, plain
     * or EMS variant; postNotification uses it to choose the alternate icon. The comparison is
     * exact, so a message with extra text does not match.
     */
    public boolean FaultFromSL(String errormsg)
    {
        return errormsg.equals(context.getResources().getString(R.string.NoSuitableServiceFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.RegionalServiceUnreachableFault)) ||
                errormsg.equals(context.getResources().getString(R.string.AuthenticationFault)) ||
                errormsg.equals(context.getResources().getString(R.string.NoAccountFound)) ||
                errormsg.equals(context.getResources().getString(R.string.UnexpectedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.SubscriptionNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.UserDoesNotExistOrPasswordIsInvalidFault)) ||
                errormsg.equals(context.getResources().getString(R.string.UserIsNotActivatedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.UserNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.DictationFileNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.DictationFileAlreadyExistsFault)) ||
                errormsg.equals(context.getResources().getString(R.string.FolderNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.AuthenticationHeaderCorruptFault)) ||
                errormsg.equals(context.getResources().getString(R.string.SubscriptionCanceledFault)) ||
                errormsg.equals(context.getResources().getString(R.string.DictationChangedOnServerFault)) ||
                errormsg.equals(context.getResources().getString(R.string.SubscriptionSuspendedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.AccountSuspendedTooManyDevicesFault))  ||
                errormsg.equals(context.getResources().getString(R.string.EMSNoSuitableServiceFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSRegionalServiceUnreachableFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSAuthenticationFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSNoAccountFound)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSUnexpectedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSSubscriptionNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSUserDoesNotExistOrPasswordIsInvalidFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSUserIsNotActivatedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSUserNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSDictationFileNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSDictationFileAlreadyExistsFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSFolderNotFoundFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSAuthenticationHeaderCorruptFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSSubscriptionCanceledFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSDictationChangedOnServerFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSSubscriptionSuspendedFault)) ||
                errormsg.equals(context.getResources().getString(R.string.EMSAccountSuspendedTooManyDevicesFault));

    }


    /**
     * Posts or replaces the notification under this id; callers pass the dictation id, so each
     * dictation keeps one entry. Tapping opens the tab host activity with an extra marking the
     * recordings view for rename notifications and the tab host otherwise. Android 8.0 and later
     * use the low-importance sending channel, older versions NotificationCompat.
     */
    @SuppressWarnings("deprecation")
    private void postNotification(int notificationID, String title, String message)
    {
        Intent Notintent =  new Intent(context, PhilipsTabHost.class);

        String NotificationTitle = context.getText(R.string.backgroundsendingsendingRename).toString();
        if (title.equals(NotificationTitle)) {
            Notintent.putExtra(RecordingsActivity.class.getCanonicalName(), true);
        } else {
            Notintent.putExtra(PhilipsTabHost.class.getCanonicalName(), true);
        }
        // The notification id is also the request code, giving each dictation its own
        // PendingIntent.
        PendingIntent sendcontentIntent = PendingIntent.getActivity(context,
                notificationID, Notintent, Intent.FLAG_ACTIVITY_NEW_TASK);


        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.send_http_progress_notification_title);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SENDING, channelName, NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every post.
            nmgr.createNotificationChannel(notificationChannel);

            Notification.Builder sendNotificationBuilder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_SENDING);
            Notification.BigTextStyle bigTextstyle = new Notification.BigTextStyle();
            bigTextstyle.bigText(message);
            bigTextstyle.setBigContentTitle(title);
            sendNotificationBuilder.setStyle(bigTextstyle);
            sendNotificationBuilder.setAutoCancel(true);

            sendNotificationBuilder.setTicker(title);

            sendNotificationBuilder.setContentTitle(title);

            // Rename notifications and speech-service fault messages get ic_notification2,
            // everything else ic_notification.
            if (title.equals(context.getText(R.string.backgroundsendingsendingRename).toString()) || FaultFromSL(message)) {
                sendNotificationBuilder.setSmallIcon(R.drawable.ic_notification2);
            } else {
                sendNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
            }
            sendNotificationBuilder.setContentIntent(sendcontentIntent);
            sendNotificationBuilder.setContentText(message);
            sendNotificationBuilder.setSubText("");
            sendNotificationBuilder.setNumber(0);

            notification = sendNotificationBuilder.build();
        } else {
            // Post the notification with intent
            NotificationCompat.Builder sendNotificationBuilder = new NotificationCompat.Builder(context);
            NotificationCompat.BigTextStyle bigTextstyle = new NotificationCompat.BigTextStyle();
            bigTextstyle.bigText(message);
            bigTextstyle.setBigContentTitle(title);
            bigTextstyle.bigText(message);
            bigTextstyle.setBigContentTitle(title);
            sendNotificationBuilder.setStyle(bigTextstyle);
            sendNotificationBuilder.setAutoCancel(true);

            sendNotificationBuilder.setTicker(title);

            sendNotificationBuilder.setContentTitle(title);

            if (title.equals(context.getText(R.string.backgroundsendingsendingRename).toString()) || FaultFromSL(message)) {
                sendNotificationBuilder.setSmallIcon(R.drawable.ic_notification2);
            } else {
                sendNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
            }
            sendNotificationBuilder.setContentIntent(sendcontentIntent);
            sendNotificationBuilder.setContentText(message);
            sendNotificationBuilder.setSubText("");
            sendNotificationBuilder.setNumber(0);

            notification = sendNotificationBuilder.build();
        }

        // Overwrites the built flags with just auto-cancel and insistent.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		// nmgr is set only by the first constructor and by send, so nothing is posted before one
		// of them ran.
		if (nmgr != null) {
			nmgr.notify(notificationID, notification);
		}
		}


    /**
     * Shuts down all transfers: the three break methods handle speech, HTTP and network, then the
     * loop cancels the sender at slot 0 once per sender still listed, such as a remaining e-mail
     * sender.
     */
    public static void finish()
	{

		breakSpeechliveTransfer();
		breakHTTPTransfer();
		breakNetworkTransfer();

        for(int i = 0; i < sender.size(); i++)
            sender.get(0).cancel();

	}

    /**
     * Turns sender progress into UI: the progress dialog when one is set, otherwise a notification
     * per dictation, and forwards status changes to the caller's listener after saving the
     * dictation.
     */
    private class NotificationProgressListener implements AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator>
    {
        @Override
        public void onProgressUpdate(ProgressIndicator... result)
        {
            for (ProgressIndicator progressIndica : result)
            {
                if (sendingProgressDialog != null) {
                    if (progressIndica.getDictation().getStatus().isInSending())
                        sendingProgressDialog.setTitle(R.string.dictation_sending);
                    sendingProgressDialog.setMessage(progressIndica.getDictation().getTitle());
                    // Progress is a fraction, so 0.425 shows as 42.
                    sendingProgressDialog.setProgress((int) Math.floor(progressIndica.getProgress() * 100));
                } else {
                    // currentfileDigId is set on the first update and kept while the same
                    // dictation reports.
                    if (currentfileDigId == null || currentfileDigId == progressIndica.getDictation().getId())
                        currentfileDigId = progressIndica.getDictation().getId();
                    // The sender thread may change the status meanwhile; the state read once here
                    // is the one remembered, so a later change is saved by the next update.
                    Dictation.Status sendState = progressIndica.getDictation().getStatus();
                    // currentfilesendState is shared by all dictations, so moving to another
                    // dictation in a different state also counts as a change.
                    if (!currentfilesendState.equals(sendState)) {
                        Dictations.getInstance(context).saveDictation(progressIndica.getDictation());
                        if (externcomplete != null)
                            externcomplete.onTaskUpdate(progressIndica.getDictation());

                        currentfilesendState = sendState;
                    }

                    String title = context.getText(R.string.send_http_progress_notification_title).toString() + " "
                            + progressIndica.getDictation().getTitle();
                    int letter = R.string.send_http_progress_notification_text;
                    // -1 means the indicator carries no message id, so the default HTTP progress
                    // text is used.
                    if( progressIndica.getMessage() != -1)
                        letter = progressIndica.getMessage();
                    String message = context.getText(letter).toString();
                    if( progressIndica.getServiceName() != null )
                        message += " "+progressIndica.getServiceName();
                    else
                    {
                        if (!message.equals(context.getResources().getString(R.string.send_http_connection_error)))
                        {
                            // Shown value is 100 minus progress/2 as a percentage: progress 0.5
                            // shows 75%, 1.0 shows 50%, 0 shows 100%. The connection error text
                            // gets no percentage.
                            message += " " + (100 - Math.round((progressIndica.getProgress().floatValue() / 2) * 100)) +"%";
                        }
                    }

                    postNotification(progressIndica.getDictation().getId(), title, message);

                }
            }

        }

    }

    /**
     * Runs on the polling executor's thread each period; when the ethernet network reports a
     * connection it looks for unsent dictations to route to the network share.
     */
    private class PollingLAN implements Runnable
    {
        @Override
        public void run() {
            if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected()) {
                sendUnsentEOLDictations();
            }
        }

    }

    /**
     * Receives a sender's final result, with the sender's slot in result.senderID. Each returned
     * dictation still in the database gets a sent notification and is marked already sent. Then
     * finished dictations leave tosend_all and both queues, an error leads to a delayed resend or
     * to dropping the queue, and the slot is released once its queue is empty. The caller's
     * listener gets the result list last.
     */
    private class NotificationCompleteListener implements AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener>
    {

    	/**
    	 * The speech alert, pre-execute and update callbacks do no work here; the senders' results
    	 * arrive through onTaskComplete and onException.
    	 */
    	@Override
    	public void onSpeechliveAlert(Dictation erredDictation, int alert) {}

        @Override
        public void onTaskPreExecute(Boolean internetConnection) {}

        @Override
        public void onTaskUpdate(Dictation dictation) {}

        @Override
        public void onTaskComplete(ResultWrapperCompleteListener result)
        {
            for (Dictation dict : result.resultDictations) {
                if (Dictations.getInstance(context).getDictation(dict.getId()) != null) {
                    String title = "";
                    String message = "";
                    int sentgreen;
                    title = context.getText(R.string.dictation_sent).toString();
                    message = context.getText(R.string.dictation_sent).toString() + dict.getTitle();
                    sentgreen = dict.getId();
                    postNotification(sentgreen, title, message);
                    dict.setAlreadySentStatus(true);
                    Dictations.getInstance(context).saveDictation(dict);
                }
            }

            // An e-mail result only releases the e-mail slot, in the else branch below.
            if (!(sender.get(result.senderID) instanceof MailSender)) {
                if (sender.get(result.senderID) instanceof SpeechDriveSender)
                {
                    SpeechDriveSender SLsender;
                    SLsender = ((SpeechDriveSender) sender.get(result.senderID));
                    Exception error = SLsender.exception;
                    ArrayList<Dictation> temp = new ArrayList<Dictation>();
                    for (Dictation dictation : tosend_all) {
                        if (result.resultDictations.contains(dictation) == false)
                            temp.add(dictation);
                    }
                    tosend_all = new Dictation[temp.size()];
                    temp.toArray(tosend_all);
                    for (Dictation dict : result.resultDictations) {
                        int indey = tosend_SL.dictations.indexOf(dict);
                        if (indey != -1)
                            tosend_SL.Remove(indey);
                        // The sender class keeps its own static queue, which is trimmed the same
                        // way.
                        indey = SpeechDriveSender.tosend.dictations.indexOf(dict);
                        if (indey != -1)
                            SpeechDriveSender.tosend.Remove(indey);
                    }
                    if (error != null) {
                        if (error instanceof SDFaultException) {
                            // Rename faults: the dictation gets a rename notification and the
                            // caller an alert with the matching reason; the queue is left as it
                            // is.
                            if (((SDFaultException) error).FaultType == SDFaultType.DictationChangedOnServerFault) {
                                postNotification(SLsender.erredDictation.getId(), context.getText(R.string.backgroundsendingsendingRename).toString(), SLsender.erredDictation.getTitle());
                                if (externcomplete != null)
                                    externcomplete.onSpeechliveAlert(SLsender.erredDictation, R.string.RenameDictation_ChangedOnServer);
                            } else if (((SDFaultException) error).FaultType == SDFaultType.DictationFileAlreadyExistsFault) {
                                postNotification(SLsender.erredDictation.getId(), context.getText(R.string.backgroundsendingsendingRename).toString(), SLsender.erredDictation.getTitle());
                                if (externcomplete != null)
                                    externcomplete.onSpeechliveAlert(SLsender.erredDictation, R.string.RenameDictation_SameNameExists);
                            } else if (error.getMessage().equals(R.string.send_http_connection_error)) {
                                onException((DisplayableException) error);
                                sender.get(result.senderID).cancel();
                                // true: wait three minutes before rebuilding the sender.
                                SpeechliveResend(true);
                            } else {
                                // Any other service fault ends the speech transfer: each queued
                                // dictation still in tosend_all gets a notification with the error
                                // text and leaves it, and the queue is emptied so the slot is
                                // released below.
                                temp = new ArrayList<Dictation>();
                                for (Dictation dict : tosend_all) {
                                    if (tosend_SL.dictations.contains(dict) == false)
                                        temp.add(dict);
                                    else
                                        postNotification(dict.getId(), dict.getTitle(), error.getMessage());
                                }
                                tosend_all = new Dictation[temp.size()];
                                temp.toArray(tosend_all);
                                tosend_SL.RemoveAll();
                                sender.get(result.senderID).cancel();
                            }

                        } else {
                            // An error that is not a service fault is reported, the sender
                            // cancelled, and the queue resent after three minutes.
                            onException((DisplayableException) error);
                            if (error.equals(context.getResources().getString(R.string.send_http_connection_error)) == false)
                                postNotification(SLsender.erredDictation.getId(), SLsender.erredDictation.getTitle(), context.getResources().getString(R.string.send_http_connection_error));
                            sender.get(result.senderID).cancel();
                            SpeechliveResend(true);
                        }

                    } else {
                        // The success toast uses the plural text for more than one dictation.
                        if (result.resultDictations.size() > 1)
                            Toast.makeText(context, R.string.backgroundsendingsendingsuccess_files, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, R.string.backgroundsendingsendingsuccess, Toast.LENGTH_LONG).show();
                    }
                    // While a resend is pending the queue is not empty, so the slot stays for the
                    // resend thread to reuse through sender.set.
                    if (tosend_SL.dictations.size() == 0)
                        deleteSender(IndexSpeechlive);


                } else {
                    ArrayList<Dictation> temp = new ArrayList<Dictation>();
                    // tosend_all is still null when the first batch came through a path that never
                    // fills it, such as resendEULADictationHub.
                    if (tosend_all != null) {
                        for (Dictation dict : tosend_all) {
                            if (result.resultDictations.contains(dict) == false)
                                temp.add(dict);
                        }
                        tosend_all = new Dictation[temp.size()];
                        temp.toArray(tosend_all);
                    }
                    if ((sender.get(result.senderID) instanceof NetworkShareSender)) {
                        NetworkShareSender NSender;
                        NSender = ((NetworkShareSender) sender.get(result.senderID));
                        SendError error = NSender.exception;
                        for (Dictation dict : result.resultDictations) {
                            int indey = tosend_network.dictations.indexOf(dict);
                            if (indey != -1)
                                tosend_network.Remove(indey);
                            indey = NetworkShareSender.tosend.dictations.indexOf(dict);
                            if (indey != -1)
                                NetworkShareSender.tosend.Remove(indey);
                        }
                        if (error != null) {
                            onException(error);
                            sender.get(result.senderID).cancel();
                            NetworkResend();    //wait and resend the network transfer
                        } else {
                            if (result.resultDictations.size() > 1)
                                Toast.makeText(context, R.string.backgroundsendingsendingsuccess_files, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, R.string.backgroundsendingsendingsuccess, Toast.LENGTH_LONG).show();
                        }
                        if (tosend_network.dictations.size() == 0)
                            deleteSender(IndexNetwork);

                    } else {// HTTP sender
                        for (Dictation dict : result.resultDictations) {
                            int indey = tosend_http.dictations.indexOf(dict);
                            if (indey != -1)
                                tosend_http.Remove(indey);
                            indey = HTTPSender.tosend.dictations.indexOf(dict);
                            if (indey != -1)
                                HTTPSender.tosend.Remove(indey);
                        }
                        // HTTP results follow the network rules: an error is reported and the
                        // upload resent after the wait, success gives a toast.
                        SendError error = ((HTTPSender) sender.get(result.senderID)).exception;
                        if (error != null) {
                            onException(error);
                            sender.get(result.senderID).cancel();
                            HttpResend();    //wait and resend the http upload
                        } else {
                            if (result.resultDictations.size() > 1)
                                Toast.makeText(context, R.string.backgroundsendingsendingsuccess_files, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(context, R.string.backgroundsendingsendingsuccess, Toast.LENGTH_LONG).show();
                        }
                        if (tosend_http.dictations.size() == 0)
                            deleteSender(IndexHttp);
                    }

                }
            } else {
                deleteSender(IndexEmail);

            }
            // Runs for every result, e-mail included, after the bookkeeping above.
            if (externcomplete != null)

                externcomplete.onTaskComplete(result.resultDictations);

        }

        @Override
        public void onException(DisplayableException ex) {
            Toast.makeText(context, R.string.backgroundsendingsendingerrorsingle, Toast.LENGTH_LONG).show();
            if (externcomplete != null)
                externcomplete.onException(ex);
        }

    }
}
