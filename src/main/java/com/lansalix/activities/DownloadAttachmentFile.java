/*
 * Downloads a dictation's attachment in the background once the user confirms, saves it into the
 * dictation directory and opens it with another app. doInBackground fetches the attachment info,
 * posts a confirmation dialog to the UI thread and spins until a button sets useroption; after OK
 * it downloads the bytes and writes the file. Progress reaches a progress dialog, created by the
 * OK button, through doProgress and onProgressUpdate. onPostExecute closes that dialog, launches a
 * viewer through a FileProvider URI, logs an analytics event, and toasts the stored exception when
 * the result is null.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.beans.AttachmentInfo;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.communication.speechdrive.SDBlobStorageCaller;
import com.lansalix.data.Settings;
import com.lansalix.googleAnalyticsAPI;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DownloadAttachmentFile extends AsyncTask<Dictation, String, AttachmentInfo>
{
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    AlertDialog.Builder builder;
    ProgressDialog mProgressDialog;
    /**
     * Answer state shared by the UI and background threads: 0 while the dialog is unanswered, 1
     * after OK, 2 after Cancel or a failure; volatile so the spinning loops see writes made on the
     * other thread.
     */
    volatile int useroption;
    /**
     * Counts progress updates; after OK, onPostExecute waits until it is positive so the progress
     * dialog is dismissed only after an update has arrived.
     */
    volatile int counterMsg = 0;
    /**
     * Set whenever doInBackground returns null; its message is what onPostExecute shows.
     */
    Exception exception;
    Context context;
    Activity activity;
    String dialogMsg = "Downloading file..";
    private com.google.android.gms.analytics.Tracker t;
    public DownloadAttachmentFile(Context context,Activity activity)
    {
        this.context = context;
        this.activity = activity;
        googleAnalyticsAPI application = (googleAnalyticsAPI)activity.getApplication();
        // Tracker used for the attachment download event sent in onPostExecute.
        t =  application.getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Reset so the wait loop in doInBackground blocks until the user answers this run's
        // dialog.
        useroption=0;
    }
    @Override
    protected AttachmentInfo doInBackground(Dictation... dict)
    {
        try
        {
            SpeechDrive mobService =  Settings.getSettings(this.context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
            // Uses the enterprise mobile service when it exists, is active and configured,
            // otherwise the SpeechDrive account; the same test picks the session passed to the
            // download below.
            ReginalServiceCaller directCaller = mobService != null && mobService.isActive() && SpeechDrive.isConfigured(mobService)?new ReginalServiceCaller(context,Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService()):
                    new ReginalServiceCaller(context, Settings.getSettings(this.context).getSpeechDriveDAO().getSpeechDrive());
            final AttachmentInfo attInf = directCaller.getAttachmentInfo(dict[0].speechDriveId);

            final String fname = attInf.FileName;
            // Size shown with two decimals after dividing by 1000, e.g. 2500 becomes 2.50.
            final float fsize = attInf.FileSize/1000f;

            // Dialogs must be built on the UI thread, so the confirmation is posted there while
            // this thread waits for the answer.
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.kAttachmentAlert,fname,String.format("%.2f",fsize))).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            useroption=2;

                        }
                    }).setPositiveButton("     "+context.getResources().getString(R.string.ok)+"     ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            useroption=1;
                            // Any earlier progress dialog is closed before a new one is created
                            // for this download.
                            if(mProgressDialog!=null)
                                mProgressDialog.dismiss();
                            CreateDialog(DIALOG_DOWNLOAD_PROGRESS);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The message view exists only after show(), so its text size is changed
                    // afterwards.
                    TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
                    messageText.setTextSize(16);

                }
            });

            // wait until the user has answered the dialog
            while(useroption==0){}

            // On Cancel the info is returned without downloading; onPostExecute then neither opens
            // a file nor shows an error, because useroption is 2 and the result is non-null.
            if(useroption==1)
            {
                try
                 {
                    SDBlobStorageCaller blobCaller = new SDBlobStorageCaller(context,attInf.StorageAccount,attInf.TransferId,attInf.AccessSignature);

                    // The task passes itself to the download call; doProgress below is the public
                    // route for reporting progress back through it.
                    byte[] fileAsArray = (mobService != null && mobService.isActive() && SpeechDrive.isConfigured(mobService))?blobCaller.download(Settings.getSettings(this.context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService().SessionInfo, this):blobCaller.download(Settings.getSettings(this.context).getSpeechDriveDAO().getSpeechDrive().SessionInfo, this);

                    File dir = FileHelper.getDictationDirectory(context);

                    // The target is resolved inside the dictation directory and a name that would
                    // land outside it throws, which the catch below turns into a failure result.
                    File mydir = resolveInDirectory(dir, attInf.FileName);
                    mydir.createNewFile();

                    FileOutputStream fos = new FileOutputStream(mydir);
                    // finally closes the stream even when the write throws.
                    try
                    {
                        fos.write(fileAsArray);
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                catch(Exception e)
                {
                    // Setting 2 here makes onPostExecute skip opening the file and show this
                    // exception's message instead.
                    exception = e;
                    useroption=2;
                    return null;
                }
            }
            return attInf;
        }
        catch (Exception e)
        {
            exception = e;
            useroption=2;
        }

        return null;
    }

    /**
     * Lets code outside the task report progress, since publishProgress is protected; the int
     * travels as a string that onProgressUpdate parses back.
     */
    public void doProgress(int value){
        publishProgress(""+value);
    }

    @Override
    public void onProgressUpdate(String... progress) {
        // The first update shows the plain message and the second adds two dots; from the third on
        // only the progress bar value changes.
        counterMsg++;
        if(counterMsg == 1) {
            if (mProgressDialog != null)
                mProgressDialog.setMessage(""+dialogMsg);
        }else if (counterMsg == 2){
            if (mProgressDialog != null)
                mProgressDialog.setMessage(dialogMsg+"..");
            else{
                if(mProgressDialog != null)
                    mProgressDialog.setMessage(dialogMsg );
                counterMsg = 1;
            }
        }
        if (mProgressDialog != null)
            mProgressDialog.setProgress(Integer.valueOf(progress[0]));
    }
    @Override
    protected void onPostExecute(AttachmentInfo result)
    {
        super.onPostExecute(result);
        while(useroption == 1 && counterMsg <= 0){}; // make sure proocess bar update method is invoked before dissmiss dialog
        if(mProgressDialog!=null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Only after OK; in that case doInBackground returned the info, so result is non-null
        // here.
        if(useroption==1)
        {
            try
            {
                File file = new File(FileHelper.getDictationDirectory(context).getAbsolutePath(),result.FileName);
                String type = null;
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                type = mime.getMimeTypeFromExtension(extension);

                if (type == null)
                {
                    type = "*/*";
                }

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);

                // The file is shared through the app's FileProvider, whose authority is the
                // package name plus .provider, rather than as a raw file path.
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", file);

                intent.setDataAndType(photoURI, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Each activity that can handle the intent is granted read and write access to the
                // URI before launch.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList)
                {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION| Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Throws ActivityNotFoundException when no app handles the type, which is caught
                // below and shown as a toast.
                context.startActivity(intent);

                String category = "PDR Android";
                // The analytics category marks SpeechAir devices, with model PSP2100 reported as
                // SpeechAir2.
                if(PhilipsTabHost.JWD_Device())
                {
                    if (Build.MODEL.equals("PSP2100")) {
                        category = "PDR SpeechAir2";
                    } else {
                        category = "PDR SpeechAir";
                    }
                }

                // The event is sent only when analytics is enabled in global settings, labelled
                // with the file extension.
                if (Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction("attachment download")
                        .setLabel(extension)
                        .setValue(0)
                        .build());

                if(mProgressDialog!=null)
                    mProgressDialog.dismiss();

            }
            catch (ActivityNotFoundException e)
            {
                Log.e("myApp", "no app found to open this type ");
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.kdocument_reader_error), Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // A null result only comes after a caught exception, so exception is set whenever this
        // runs.
        if(result==null)
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();

    }

    /**
     * Canonicalizes both paths so .. segments and links are resolved, then requires the target to
     * start with the base path plus a separator; e.g. base /data/dict with name ../x.pdf resolves
     * to /data/x.pdf and throws.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException
    {
        File base = dir.getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Invalid file name: " + name);
        return target;
    }

    private void CreateDialog(int id)
    {
        // Horizontal and not cancelable, so the bar stays up until onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(dialogMsg);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
}
