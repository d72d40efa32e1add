/*
 * Shares dictations by email: send turns each dictation into attachments, builds an
 * ACTION_SEND_MULTIPLE intent and opens the system chooser. For each dictation the audio is
 * converted or copied into the temporary compressed directory and the scaled photos are zipped.
 * Content URIs and byte totals are collected, then subject, recipient and body are filled from
 * GlobalSettings. Dictations prepared without error are stamped as sent, saved and passed to the
 * listener. When the attachments reach 10 MB the chooser waits for a confirmation dialog. The
 * queue methods of DictationSender do nothing here.
 */
package com.lansalix.communication;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.SendError;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.simple.ADPCMWAVFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MailSender implements DictationSender {

    ResultWrapperCompleteListener wResult;
    /**
     * Static, so every MailSender shares one ID. Each constructor overwrites it with the value
     * from NotifiedDictationSender.InitSenderType("Email"), and updateSendID can replace it later.
     */
    private static int SendID = -1;


    private Context c;
    private GlobalSettings gs;

    public MailSender(Context c, AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> listener) {
        this.c = c;
        this.listener = listener;

        SendID = NotifiedDictationSender.InitSenderType("Email");    }

    private AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener> listener;

    @Override
    public void send(Dictation... dictations) {

        // Only dictations that get through the whole loop body land here; every error path below
        // uses continue, so that dictation is neither marked as sent nor reported.
        List<Dictation> success = new ArrayList(); // List of successfully sent dictations
        wResult = new ResultWrapperCompleteListener();
        wResult.senderID=SendID;

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        gs = Settings.getSettings(this.c).getGlobalSettingsDAO().getGlobalSettings();
        emailIntent.setType("text/plain");

        // An empty predefined subject falls back to the app's default subject string.
        if(GlobalSettings.getpredefineSubject().equals(""))
        {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.send_email_subject));
        }
        else {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, GlobalSettings.getpredefineSubject().toString());
        }
        // The recipient array always has one element, the predefined address, even when that
        // address is empty.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{GlobalSettings.getpredefineEmail().toString()});

        // The default body template depends on the device type. A predefined body is used as is,
        // and its placeholders are never replaced (see below).
        String emailContent = "";
        if(GlobalSettings.getpredefineBody().equals(""))
        {
            if (GlobalSettings.speechPadDevice()) {
                emailContent = c.getString(R.string.send_email_content_SA);
            } else {
                emailContent = c.getString(R.string.send_email_content);
            }
        }
        else
        {
            emailContent = GlobalSettings.getpredefineBody().toString();
        }

        ArrayList<Uri> uris = new ArrayList();

        String emailDictationNames = "";
        String emailDictationDateTimes = "";
        long dictationsTotalSize = 0;
        long emailSize = 0;
        for (Dictation dictation : dictations) {
            emailDictationNames += dictation.getFile().getName() + "; ";
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            emailDictationDateTimes += dateFormat.format(dictation.getTimestamp()) + "; ";

            // Attach the dictation first and then the fotos
            if (dictation.getFile().exists()) {
                File audioFile = new File(FileHelper.getTemporaryCompressedDictationDirectory(c), dictation.getFile().getName());
                // Format 0 is ADPCM. It is converted again only when speechPadDevice() is true;
                // otherwise the original file is attached directly.
                if (dictation.getDictationAudioFormat() == 0) { //ADPCM
                    if (GlobalSettings.speechPadDevice()) { // converting to ADPCM on SpeechAir
                        Compression m = new Compression();

                        try {
                            m.initialconvertToADPCM(dictation.getFile(), audioFile);
                        } catch (Exception e) {
                            listener.onException(new DisplayableException(R.string.dictation_sent_error, e));
                            continue;
                        }
                        //wait for complete converting (time intensive)
                        try {
                            // Calls convertToADPCM repeatedly on the calling thread until it
                            // returns 100 or more, so send blocks until the conversion is done.
                            while (m.convertToADPCM() < 100) {
                            }
                            m.endconvertToADPCM();
                        } catch (FileNotFoundException e) {
                            listener.onException(new DisplayableException(R.string.dictation_sent_error, e));
                            continue;
                        }
                        ADPCMWAVFile wavFile = new ADPCMWAVFile(audioFile);
                        wavFile.finish();
                    }
                    else
                    {
                        audioFile = dictation.getFile();
                    }
                }
                else { // PCM 16
                    // We have to copy this, since we can not use dictation.getFile() directly
                    FileChannel fcin = null;
                    FileChannel fcout = null;
                    try {
                        // PCM audio is copied with file channels into the temporary file. An
                        // IOException during transferTo is only printed, so the copy is still
                        // attached.
                        fcin = new FileInputStream(dictation.getFile()).getChannel();
                        fcout = new FileOutputStream(audioFile).getChannel();
                    } catch (FileNotFoundException e) {
                        listener.onException(new DisplayableException(R.string.dictation_sent_error, e));
                        continue;
                    }
                    try {
                        fcin.transferTo(0, fcin.size(), fcout);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            // Both channels are open by this point, since a failure to open either
                            // one already skipped the dictation with continue.
                            if (fcin != null) {
                                fcin.close();
                                fcout.close();
                            }
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The authority is the package name plus ".provider"; it must match the
                // FileProvider declared for the app, or getUriForFile throws.
                uris.add(FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", audioFile));
                // emailSize counts audio only and feeds the %SIZE% placeholder, while
                // dictationsTotalSize also counts photo zips and drives the 10 MB check.
                emailSize += audioFile.length();
                dictationsTotalSize += audioFile.length();
            }

            try {
                // The zip is named after the audio file, for example "rec1.wav-attachment.zip". A
                // non-empty zip from an earlier send is deleted first so old photos are not
                // attached again.
                File zipfile = new File(FileHelper.getDictationDirectory(c), dictation.getFile().getName() + "-attachment.zip");
                if (zipfile.exists() && zipfile.length() > 0) zipfile.delete();
                Compression.zipFiles(zipfile, FileHelper.getScaledFotos(dictation.getFotofiles()));
                // A zero-length zip means there were no photos, so it is removed and not attached.
                if (zipfile.length() > 0) {
                    uris.add(FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", zipfile));
                    dictationsTotalSize += zipfile.length();
                } else {
                    // Create no zip file, if there is no single file in there
                    zipfile.delete();
                }
            } catch (IOException e) {
                listener.onException(new DisplayableException(R.string.dictation_sent_error, e));
                continue;
            }

            // The sent timestamp is saved while attachments are being prepared, before any mail
            // app has been chosen or has sent anything.
            dictation.setSenttimestamp(System.currentTimeMillis());
            Dictations.getInstance(c).saveDictation(dictation);
            success.add(dictation);
        }
        // Starts at 1 because the URI at index 0 is used to create the ClipData.
        int seg=1;
        // Placeholders are filled only in the default template. For example, emailSize 3145728
        // gives 3145728/1048576 = 3.0, which formats as "3.00" (the decimal separator follows the
        // default locale).
        if(GlobalSettings.getpredefineBody().equals(""))
        {
            emailContent = emailContent.replace("%NAME%", emailDictationNames);
            emailContent = emailContent.replace("%DATE%", emailDictationDateTimes);
            emailContent = emailContent.replace("%SIZE%",  String.format("%.2f", (float)emailSize/(1024*1024)));
        }

        // 10 MB attachment limit
        if (dictationsTotalSize >= 10485760L) {
            // Copied into final locals so the anonymous click listener can capture them.
            final Intent localEmailIntent = emailIntent;
            final ArrayList<Uri> localuris = uris;
            final String finalText = emailContent;
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage(R.string.kEmailAttachmentExceedsMaxMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            localEmailIntent.putExtra(Intent.EXTRA_TEXT, finalText);
                            localEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, localuris);
                            // On older versions also set the Uris as ClipData
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                ClipData clipData = ClipData.newRawUri(null, localuris.get(0));
                                int localseg=1;
                                for (; localseg < localuris.size(); localseg++) {
                                    clipData.addItem(new ClipData.Item(localuris.get(localseg)));
                                }
                                localEmailIntent.setClipData(clipData);
                                localEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            c.startActivity(Intent.createChooser(localEmailIntent, c.getString(R.string.send_email_chooser)));

                            wResult.resultDictations = success;
                            if (listener != null) {
                                listener.onTaskComplete(wResult);
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // On older versions also set the Uris as ClipData
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && !uris.isEmpty()) {
                ClipData clipData = ClipData.newRawUri(null, uris.get(0));
                for (; seg < uris.size(); seg++) {
                    clipData.addItem(new ClipData.Item(uris.get(seg)));
                }
                emailIntent.setClipData(clipData);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            c.startActivity(Intent.createChooser(emailIntent, c.getString(R.string.send_email_chooser)));

            // The listener gets the success list even when it is empty, and it is called right
            // after the chooser starts, not after mail is sent.
            wResult.resultDictations = success;
            if (listener != null) {
                listener.onTaskComplete(wResult);
            }
        }
    }
    public int getSendID() { return SendID;}
    public void updateSendID(int NewID) { SendID = NewID;}
    public void breaktransfer() {};

    @Override
    public void cancel() throws SendError {
    }

    //Network-share
    @Override
    public void Network_insertFiles(Dictation[] dictations, NetworkShareServer NetworkShareServer) {
        }
    /**
     * The del methods always return null for this sender, so callers must handle null.
     */
    @Override
    public Network_tosend Network_delSendfiles(Dictation dictations) {
        return null; }

    // Mobile-Server
    @Override
    public void HTTP_insrteSendFiles(Dictation[] dictations, MobileServer mobileServer, DictationHub hub) {
    }
    @Override
    public HTTP_tosend HTTP_delSendfiles(Dictation dictations) {
        return null; }

    //Speechlive
    @Override
    public void SL_inserteSendFiles(Dictation[] dictations, boolean bAudEnable, boolean bTexEnable) {
    }
    @Override
    public Speechlive_tosend SL_delSendfiles(Dictation dictations) {
        return null; }
}
