/*
 * Uploads queued dictations to an SMB network share from a background task and reports progress
 * for each dictation. A caller builds it with the share settings and then calls send, which passes
 * the dictations to the inner task. While that task walks the shared static queue by index,
 * Network_insertFiles and Network_delSendfiles change the same queue. For each dictation the task
 * connects, authenticates, makes sure the target folder exists, and copies the audio file, then
 * the metadata XML if enabled and any numbered .jpeg files, before marking the dictation sent. The
 * static done and networkthreadStarted flags let other code see whether an upload is running.
 */
package com.lansalix.communication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.hierynomus.security.jce.JceSecurityProvider;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.utils.SmbFiles;
import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.SendError;
import com.bramero.SaUmsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class NetworkShareSender implements DictationSender {

    private static final String SA_UMS_SERVICE_DES = "saumsservice";
    /**
     * Holds the id from the latest prohibit call only; the full set of ids for a run is kept in a
     * local list in doInBackground.
     */
    private static long prohibitID_NETWORKSender;
    /**
     * Set false when doInBackground starts, and set true again by onPostExecute or when the run
     * fails.
     */
    public static Boolean done = true;

    private XMLWAVSender sender;
    public SendError exception = null;
    private NetworkShareServer server;
    private Dictation.Status status = Dictation.Status.DRAFT;

    /**
     * Written by breaktransfer() from another thread and cleared at the start of each run; the
     * loop reads it before each dictation and while it waits for a network.
     */
    private volatile boolean breaktransfer = false;

    GlobalSettings globsettings;

    /**
     * Shared by every instance: the loop reads each dictation and its server from here by the same
     * index, so both lists must keep the same length and order.
     */
    public static Network_tosend tosend = new Network_tosend();
    private volatile int SendDictationSize;
    /**
     * Static, so the id from InitSenderType or from updateSendID is seen by every instance.
     */
    private static int SendID = -1;
    public static volatile boolean networkthreadStarted = false;

    private ResultWrapperCompleteListener wResult;

    private NetworkConnectionState internet = new NetworkConnectionState();
    private Context mContext;
    /**
     * ActuleSendDictate is the dictation being uploaded now; it is null when idle and is cleared
     * by cancel or by a failed run. Network_delSendfiles uses it to keep the running entry in the
     * queue.
     */
    private Dictation ActuleSendDictate,d;

    /**
     * The task is built here, and building it loads the share settings and credentials, so a
     * SendError from that step comes out of this constructor.
     */
    public NetworkShareSender(Context context, NetworkShareServer server, AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> progressListener, AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> completeListener) throws SendError {
        mContext = context;
        ActuleSendDictate = null;
        sender = new XMLWAVSender(server, progressListener, completeListener);
        globsettings = Settings.getSettings(mContext).getGlobalSettingsDAO().getGlobalSettings();
        SendID = NotifiedDictationSender.InitSenderType("Network");
    }

    @Override
    public void breaktransfer()
    {
        // Only asks for a stop: the loop leaves before it starts the next dictation, and a copy
        // already running goes on to its end.
        breaktransfer = true;
    }

    @Override
    public void HTTP_insrteSendFiles(Dictation[] dictations, MobileServer server, DictationHub hub) {

    }

    @Override
    public void SL_inserteSendFiles(Dictation[] dictations, boolean USASL, boolean ENGSL) {

    }

    @Override
    public void Network_insertFiles(Dictation[] dictations, NetworkShareServer server) {

        while (!networkthreadStarted) ;
        // The spin above blocks until doInBackground has queued its own dictations and set
        // networkthreadStarted, so these entries always come after them.
        for (Dictation dictation : dictations) {
            tosend.Add(dictation, server);
            SendDictationSize++;
        }
    }

    @Override
    public HTTP_tosend HTTP_delSendfiles(Dictation dictation) { return null; }

    @Override
    public Speechlive_tosend SL_delSendfiles(Dictation dictation) {
        return null;
    }

    /**
     * The dictation being uploaded, and those before it, stay queued, so the running loop's index
     * still points at the next dictation. The queue is returned whether or not anything was
     * removed.
     */
    @Override
    public Network_tosend Network_delSendfiles(Dictation dictation) {
        int index = tosend.dictations.indexOf(dictation);
        // Example: with queue [A,B,C] and B uploading, deleting B returns at once; deleting A
        // finds index 0, which is not above 1, so A stays; deleting C finds 2 > 1 and removes it.
        // When nothing is uploading, indexOf(null) is -1, so any queued dictation is removed.
        if (ActuleSendDictate != null && ActuleSendDictate.equals(dictation)) return tosend;
        if (index > tosend.dictations.indexOf(ActuleSendDictate)) {
            tosend.Remove(index);
            SendDictationSize--;
        }
        return tosend;
    }

    @Override
    public void send(Dictation... dictations) {
        // If no folder is configured, the user sees a toast and the task is not started.
        if(server.networkSharedFolderConfigured() == false){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.NoFolder), Toast.LENGTH_LONG).show();
        }
        else {
            sender.execute(dictations);
        }
    }

    @Override
    public int getSendID() {
        return SendID;
    }

    @Override
    public void cancel() throws SendError {
        // Asks the task to cancel and spins until it reports cancelled. It then clears the running
        // dictation and the started flag, so a later Network_insertFiles waits again.
        sender.cancel(true);
        while (!sender.isCancelled()) ;
        ActuleSendDictate = null;
        networkthreadStarted = false;
    }

    /**
     * Gives the type of the active network, or -1 when no network is active.
     */
    private int getConnectedNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null)
            return ni.getType();
        else
            return -1;
    }


    @Override
    public void updateSendID(int ID) {
        SendID = ID;
        // Keeps the result of a task already running in step with the new id.
        if (wResult != null) wResult.senderID = SendID;
    }

    /**
     * Runs the upload loop off the main thread; its result lists the dictations that were fully
     * sent.
     */
    private class XMLWAVSender extends AsyncCallbackTask<Dictation, ProgressIndicator, ResultWrapperCompleteListener> {
        private final AuthenticationContext auth;
        long starttimer;

        public XMLWAVSender(NetworkShareServer server, AsyncCallbackTask.AsyncTaskProgressListener<ProgressIndicator> progressListener, AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> completeListener) throws SendError {
            super(progressListener, completeListener);
            // Sets the outer server field, which send() reads to check whether a folder is
            // configured.
            NetworkShareSender.this.server = server;
            NetworkShareSender.this.server.loadNetworkShareInfo();

            // The username holds "domain;user". Element 0 is the domain and element 1 the
            // user. Without a ';' the whole name is the user and the domain is empty.
            String[] domain_username = NetworkShareSender.this.server.getNetworkShareUsername().split(";", -1);
            // Example: "corp;user1" gives user "user1" and domain "corp"; ";user1" gives an empty
            // domain, because split with -1 keeps empty parts.
            auth = new AuthenticationContext(domain_username.length > 1 ? domain_username[1] : domain_username[0], NetworkShareSender.this.server.getNetworkSharePassword().toCharArray(), domain_username.length > 1 ? domain_username[0] : "");
        }

        @SuppressLint("WrongConstant")
        @Override
        protected ResultWrapperCompleteListener doInBackground(Dictation... dictations) {

            List<Dictation> dictationList = new ArrayList<>();
            done = false;
            breaktransfer = false;
            wResult = new ResultWrapperCompleteListener();
            wResult.senderID = SendID;
            String netScp = "";
            String netname = "";
            String SubScp = "";

            String scp = NetworkShareSender.this.server.getNetworkSharePath();
            if(scp.startsWith("smb://")){
                String[] secp = scp.split("/");
                if(secp.length >2) netScp = secp[2];
                if(secp.length >3) netname = secp[3];

            }
            else {
                String[] secp =  scp.split("/");
                netScp = scp;
                netname = secp[2];
            }

            int index = NetworkShareSender.this.server.getNetworkSharePath().indexOf(netname)+netname.length()+1;
            int length = NetworkShareSender.this.server.getNetworkSharePath().length();
            if(index < length)
            {
                 SubScp = NetworkShareSender.this.server.getNetworkSharePath().substring(index,length);
            }



            // Enables multi-dialect negotiation and gives the SMB client Bouncy Castle as its JCE
            // provider.
            SmbConfig config = SmbConfig.builder()
                    .withMultiProtocolNegotiate(true)
                    .withSecurityProvider(new JceSecurityProvider(new  BouncyCastleProvider()))
                    .build();
            SMBClient client = new SMBClient(config);



            // The dictations passed to send() are queued first; setting networkthreadStarted
            // afterwards lets callers waiting in Network_insertFiles go on.
            for (Dictation dictation : dictations) {
                tosend.Add(dictation, server);
            }
            networkthreadStarted = true;
            ProgressIndicator p = new ProgressIndicator();
            List<Long> prohibitIDs = new ArrayList<>();
            Connection connection = null;
            try {
                // The size is read on every pass, so dictations added during the run are uploaded
                // too; deletes only remove entries after the running one.
                for (int i = 0; i < tosend.dictations.size(); i++) {
                    // Waits for a network; on cancel or break it releases the prohibit ids taken
                    // so far and returns the partial result.
                    while (!internet.haveNetworkConnection(mContext)) {
                        if (sender.isCancelled() || breaktransfer) {
                            if (PhilipsTabHost.JWD_Device())
                                for (long id : prohibitIDs) ((SaUmsManager) mContext.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(id);
                            return wResult;
                        }
                    }
                    // Every returned id is kept. The allow calls at the end release all of them.
                    if (PhilipsTabHost.JWD_Device()) {
                        prohibitID_NETWORKSender = ((SaUmsManager) mContext.getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_prohibitMSC(mContext.getPackageName());
                        prohibitIDs.add(prohibitID_NETWORKSender);
                    }
                    if (breaktransfer) {
                        break;
                    }
                    // Each queue entry has its own server, which replaces the outer server field
                    // for the subfolder setting below.
                    ActuleSendDictate = d = tosend.dictations.get(i);
                    server = tosend.server.get(i);
                    String filePath  = "";
                    // A dictation without author goes into SubScp itself. Any other subfolder
                    // setting uses the device serial.
                    if(server.getNetworkShareSubFolder().equals("Author")){
                        // Example: SubScp "a/b" with author "X" gives "a/b/X"; an empty SubScp
                        // gives just "X".
                        if(d.getAutor().getName().length() > 0) {
                            if(SubScp.length()>0) filePath = SubScp + "/" + d.getAutor().getName();
                            else  filePath =  d.getAutor().getName();
                        }
                        else filePath = SubScp;
                    }
                    else{
                        if(SubScp.length()>0) filePath = SubScp + "/" + Build.SERIAL;
                        else  filePath = Build.SERIAL;
                    }

                    // Stores the old status and sets the dictation to sending; progress 0 with the
                    // sending message is published first.
                    status = d.getStatus();
                    d.setBreakTransferStatus(false);
                    p.setDictation(d);
                    p.setProgress(0);
                    p.setMessage(R.string.send_http_sending_file); // Sending file...
                    d.setStatus(Dictation.Status.SEND_isSENDING);
                    publishProgress(p);

                    starttimer = System.currentTimeMillis();
                    // Spins for at least 100 ms after publishing before it connects.
                    while (true) {
                        long endtime = System.currentTimeMillis();
                        if ( endtime-starttimer >= 100) {
                            break;
                        }
                    }

                    // Each dictation gets its own connection and session, and the connection is
                    // closed at the end of its pass; the folder is created when it is missing.
                    connection = client.connect(netScp);
                    Session session = connection.authenticate(auth);
                    DiskShare share = (DiskShare) session.connectShare(netname);
                    if(!share.folderExists(filePath)){
                        share.mkdir(filePath);
                    }

                    /** read wave header and save it to byte array **/
                    int data = 512;
                    int sizeBigFile = data;
                    byte[] smallBuffer = new byte[sizeBigFile];

                    // Opened for reading and writing whatever the format, and closed in the
                    // finally block below.
                    RandomAccessFile be = new RandomAccessFile(d.getFile(), "rw");

                    byte correctHeaderIndicator = 0;
                    boolean headerChanged = false;
                    // For audio format 1, byte 36 of the first 512 bytes is overwritten in the
                    // local file for the upload and put back in the finally block, so the local
                    // file regains its header even if the copy throws. A file of 512 bytes or less
                    // is not touched, and headerChanged stays false.
                    if(d.getDictationAudioFormat() == 1){
                        try {
                            if (be.length() > smallBuffer.length) {
                                be.read(smallBuffer, 0, smallBuffer.length);
                                correctHeaderIndicator = smallBuffer[36];
                                headerChanged = true;
                                smallBuffer[36] = (byte) 0xf7;
                                be.seek(0);
                                be.write(smallBuffer, 0, smallBuffer.length);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    try {
                        // Passing true overwrites a remote file of the same name.
                        SmbFiles.copy(d.getFile(), share,filePath + "/" +  d.getFile().getName(), true);
                    } finally {
                        //modify header again and close the file
                        if(d.getDictationAudioFormat() == 1 && headerChanged) {
                            try {
                                be.seek(0);
                                smallBuffer[36] = correctHeaderIndicator;
                                be.write(smallBuffer, 0, smallBuffer.length);
                                be.close();
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        be.close();
                    }


                    File externalFilesDir;
                    externalFilesDir = mContext.getExternalFilesDir("dictations");

                    if (globsettings.getmetadataStatus()) {
                        // upload the metadata XML with the EOL flag set, then restore the local flag
                        String xmlName = d.getFile().getName() + ".xml";
                        boolean fileEOL = d.getfileEOL();
                        d.setfileEOL(true);
                        d.savexmlfile();
                        SmbFiles.copy(new File(externalFilesDir, xmlName), share, filePath + "/" + xmlName, true);
                        d.setfileEOL(fileEOL);
                        d.savexmlfile();
                    }
                    // Progress goes to 1 after the audio and XML copies, and to 2 after the
                    // images.
                    p.setProgress(1);
                    publishProgress(p);
                    //copy all chunkfile
                    int indexchunks = 0;
                    // Copies numbered .jpeg files from index 0 upward and stops at the first
                    // missing index, so files after a gap are not copied.
                    while(indexchunks > -1){

                    String file = d.getFile().getName();
                    String chunk = file.substring(0, file.lastIndexOf("")) + "-" + String.valueOf(indexchunks) + ".jpeg";
                    final File Chunkfile = new File(externalFilesDir, chunk);
                    if(!Chunkfile.exists()){
                        break;
                    }
                    else
                        SmbFiles.copy(Chunkfile, share, filePath + "/" +  chunk, true);
                    indexchunks++;
                    }

                    // onPostExecute checks this flag on every returned dictation.
                    d.setSentEOL(true);

                    d.setStatus(Dictation.Status.SENT_NWS);
                       p.setProgress(2);
                       publishProgress(p);
                    // Only fully copied dictations reach dictationList; setting connection to null
                    // stops the finally block from closing it a second time.
                    dictationList.add(d);
                    connection.close();
                    connection = null;
                }
            } catch (Exception e) {
                // Any failure ends the whole loop, so later queued dictations are not tried in
                // this run.
                exception = new SendError(R.string.send_http_connection_error, e);
            }
            finally {
                try {
                    if (connection != null) connection.close();
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the current dictation is set back to queued, progress 0 is published
                // with the error's message, and done is set after a further 100 ms.
                if (exception != null) {
                    ActuleSendDictate = null;
                    d.setStatus(Dictation.Status.SENT_QUEUE);
                    p.setProgress(0);
                    p.setMessage(exception.getStringID());
                    publishProgress(p);
                    starttimer = System.currentTimeMillis();
                    while (true) {
                        long endtime = System.currentTimeMillis();
                        if ( endtime-starttimer >= 100) {
                            break;
                        }
                    }
                    done = true;
                }

            }

            // This line is reached both on success and after a caught failure, so the ids taken by
            // the prohibit calls are always released.
            wResult.resultDictations = dictationList;
            if(PhilipsTabHost.JWD_Device()){
                SaUmsManager saUmsManager = (SaUmsManager) mContext.getSystemService(SA_UMS_SERVICE_DES);
                // Releases the ids taken by the prohibit calls in the loop.
                for (long id : prohibitIDs) saUmsManager.SpeechAir_allowMSC(id);
            }
            return wResult;
        }

        @Override
        protected void onPostExecute(ResultWrapperCompleteListener result) {
            super.onPostExecute(result);
            // A new dictation is created only if at least one was sent, each one returned has its
            // sent EOL flag set, and the context is a DictationActivity.
            if (result.resultDictations.size() > 0) {
                boolean create = true;
                for (int i = 0; i < result.resultDictations.size(); i++) {
                    if (!result.resultDictations.get(i).getSentEOL()) {
                        create = false;
                        break;
                    }
                }
                if (create && mContext instanceof DictationActivity)
                    ((DictationActivity) mContext).createDictation();
            }
            done = true;
        }
    }
}
