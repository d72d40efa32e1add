/*
 * An editing screen for one dictation's properties: title, barcode, author, worktype, category, an
 * optional delivery value, five custom attributes, comment, and photos. onCreate fills the views
 * from the dictation passed in the intent, and fill_select_spinner loads the choice lists on a
 * background thread. save_dictation copies the field values back into the dictation and stores it;
 * for files in audio format 1 it also rewrites parts of the file header. On JWD_Device() hardware,
 * onCreate builds an extra delivery row, and a system service call made in onCreate or onRestart
 * is paired with a release in onStop. The back key uses changed() to decide whether to ask about
 * saving.
 */
package com.lansalix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.activities.settings.PermissionActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.CustomAttribute;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.Workflow;
import com.lansalix.beans.Worktype;
import com.lansalix.data.Dictations;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.data.TitleFilter;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.media.FileHelper;
import com.bramero.SaUmsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DictationDetailEditActivity extends Activity
{
	/**
	 * The dictation being edited, taken from the launching intent. Its own fields change only when
	 * save_dictation copies the view values into it.
	 */
	Dictation dictation;
	EditText title;
	EditText bcString;

	Spinner s_worktype;
	Spinner s_author;
	Spinner s_category;
	Spinner s_Delivery;
	TextView txDelivery_title;
	Spinner txDelivery;
	/**
	 * Generated ID of the delivery spinner that onCreate builds in code, used later to look it up
	 * as s_Delivery.
	 */
	int id1;

	TableRow custattrow1;
	TableRow custattrow2;
	TableRow custattrow3;
	TableRow custattrow4;
	TableRow custattrow5;
	EditText custtext1;
	EditText custtext2;
	EditText custtext3;
	EditText custtext4;
	EditText custtext5;
	TextView custtitle1;
	TextView custtitle2;
	TextView custtitle3;
	TextView custtitle4;
	TextView custtitle5;
	EditText comment;
	ImageView photo_view;
	TextView SpeechDriveSender;


    private static final String SA_UMS_SERVICE_DES = "saumsservice";
    /**
     * Handle returned by the service's prohibit call. onCreate or onRestart sets it, and onStop
     * hands it back to the allow call.
     */
    private static long prohibitID;
    /**
     * Workflow entries whose names label the author (index 0), worktype (index 1) and category
     * (index 2) rows, so the list needs at least three entries.
     */
    private List<Workflow> workflowlist;
	
	/**
	 * Request code for the camera capture started from the photo dialog.
	 */
	private final int TAKE_FOTO = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictation_detail_edit);
		// Cleared here so changed() skips the spinner comparisons until the asynchronous spinner
		// fill has finished.
		loadfileproperties_finish = false;

		// If the workflow entries cannot be read, the screen closes before any view is set up or
		// any service call is made.
		try {
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		} catch (DataBaseException e) {
			finish();
			return;
		}

		if(PhilipsTabHost.JWD_Device())
		{
			SaUmsManager saums = (SaUmsManager) this.getSystemService(SA_UMS_SERVICE_DES);
			// Made once per visible period; onRestart repeats it because onStop has already
			// released the previous handle.
			prohibitID = saums.SpeechAir_prohibitMSC(this.getPackageName());

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

            // Delivery row is only shown on this device type, inserted as fourth table row
            TableLayout tableLayout = (TableLayout) findViewById(R.id.tableView);
            TableRow deliverrow = new TableRow(tableLayout.getContext());
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                                                           TableRow.LayoutParams.WRAP_CONTENT);
            deliverrow.setLayoutParams(layoutParams);
            // Top padding of 15 dp converted to pixels with the screen density; for example, a
            // density of 2.0 gives 30 px.
            deliverrow.setPadding(0,(int)(15*dm.density),0,0);
            txDelivery_title = new TextView(this);
            txDelivery_title.setId(View.generateViewId());
            txDelivery_title.setText(R.string.delivery_settings2);
            txDelivery_title.setGravity(Gravity.RIGHT);
            txDelivery_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txDelivery_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-XBold.ttf"));
            txDelivery_title.setTextColor(Color.parseColor("#767676"));
            layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                                     TableRow.LayoutParams.WRAP_CONTENT);
            txDelivery_title.setLayoutParams(layoutParams);

            txDelivery = new Spinner(this);
            txDelivery.setId(View.generateViewId());
            // The view ID is generated at runtime, so it is kept here for the findViewById call
            // further down.
            id1 = txDelivery.getId();
            layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                                     TableRow.LayoutParams.WRAP_CONTENT, 3.0f);
            txDelivery.setLayoutParams(layoutParams);
            deliverrow.addView(txDelivery_title);
            deliverrow.addView(txDelivery);
            tableLayout.addView(deliverrow, 3);
        }

		// The intent must carry the dictation under its class's canonical name; the rest of
		// onCreate reads from it.
		dictation = (Dictation) getIntent().getExtras().get(Dictation.class.getCanonicalName());
		title = (EditText) findViewById(R.id.detail_recording_title_edit);
		title.setEnabled(false);
		title.setFilters(TitleFilter.get(this));
		title.setText(dictation.getTitle());
		// The watcher is attached after the initial setText, so the loaded title is not checked.
		// Later, empty text shows no message and any other invalid title shows a toast, but the
		// text is kept.
		title.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.toString().equals(""))
				{
				} else
				{
					if (!Dictation.isValidTitle(s.toString()))
					{
						Toast.makeText(DictationDetailEditActivity.this,
								R.string.error_dictation_title,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});

		java.text.Format formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		// A timestamp of 0 means none is set, so the field stays blank; save_dictation fills in
		// the current time in that case.
		if (dictation.getTimestamp() > 0)
			((TextView) findViewById(R.id.detail_recording_datetime_edit))
					.setText(formatter.format(Long.valueOf(dictation.getTimestamp())));
		if (dictation.getDictTime() > 0)
			((TextView) findViewById(R.id.detail_recording_time_edit)).setText(Helper.getRecordingTime(dictation.getDictTime()));
		TextView tvtype = (TextView) findViewById(R.id.detail_recording_type);
		// audio format 0 = WAV, 1 = DSS Pro
        if(dictation.getDictationAudioFormat() == 0)
            tvtype.setText("WAV");
		else  if(dictation.getDictationAudioFormat() == 1)
	    {
			if(dictation.getUseEncryption())
				tvtype.setText(R.string.recording_type_enc); 
			else
				tvtype.setText("DSS Pro"); 
		}
		
		TextView tvmethod_headline = (TextView) findViewById(R.id.detail_recording_method_headline_edit);
		TextView tvmethod = (TextView) findViewById(R.id.detail_recording_method_edit);
		tvmethod.setText(dictation.getStatus().name());
		

		s_category = (Spinner) findViewById(R.id.detail_recording_category_edit);
		s_category.setPromptId(R.string.category_settings);
		TextView tvcategory_title = (TextView) findViewById(R.id.detail_recording_category_title);
		// Row labels come from the workflow names plus a colon, not from fixed strings.
		tvcategory_title.setText(workflowlist.get(2).getName() + ":");

        if(PhilipsTabHost.JWD_Device())
        {
            // Looked up by the ID stored earlier, which exists only when the delivery row was
            // built above.
            s_Delivery = (Spinner) findViewById(id1);
            s_Delivery.setPromptId(R.string.delivery_settings);
        }

		s_worktype = (Spinner) findViewById(R.id.detail_recording_worktype_edit);
		s_worktype.setPromptId(R.string.worktypes_settings);
		TextView tvworktype_title = (TextView) findViewById(R.id.detail_recording_worktype_title);
		tvworktype_title.setText(workflowlist.get(1).getName() + ":");

		s_author = (Spinner) findViewById(R.id.detail_recording_author_edit);
		s_author.setPromptId(R.string.author_settings);
		TextView tvauthor_title = (TextView) findViewById(R.id.detail_recording_author_title);
		tvauthor_title.setText(workflowlist.get(0).getName() + ":");
		
        bcString = (EditText) findViewById(R.id.detail_recording_barcode_edit);
        bcString.setText(dictation.bcString);

        custattrow1 = (TableRow) findViewById(R.id.tableRow_customattribute_1);
		custattrow2 = (TableRow) findViewById(R.id.tableRow_customattribute_2);
		custattrow3 = (TableRow) findViewById(R.id.tableRow_customattribute_3);
		custattrow4 = (TableRow) findViewById(R.id.tableRow_customattribute_4);
		custattrow5 = (TableRow) findViewById(R.id.tableRow_customattribute_5);
		custtitle1 = (TextView) findViewById(R.id.detail_recording_customattribute_1_title);
		custtitle2 = (TextView) findViewById(R.id.detail_recording_customattribute_2_title);
		custtitle3 = (TextView) findViewById(R.id.detail_recording_customattribute_3_title);
		custtitle4 = (TextView) findViewById(R.id.detail_recording_customattribute_4_title);
		custtitle5 = (TextView) findViewById(R.id.detail_recording_customattribute_5_title);
		custtext1 = (EditText) findViewById(R.id.detail_recording_customattribute_1);
		custtext2 = (EditText) findViewById(R.id.detail_recording_customattribute_2);
		custtext3 = (EditText) findViewById(R.id.detail_recording_customattribute_3);
		custtext4 = (EditText) findViewById(R.id.detail_recording_customattribute_4);
		custtext5 = (EditText) findViewById(R.id.detail_recording_customattribute_5);
		List<CustomAttribute> attribute = null;
		// The list needs at least five entries, because indexes 0 to 4 label the five attribute
		// rows.
		attribute = Settings.getSettings(this).getCustomAttributesDAO().getCustomAttributes();
		custtitle5.setText(attribute.get(4).getName() + ":");
		custtext5.setText(dictation.getAttribute(4));
		custtitle4.setText(attribute.get(3).getName() + ":");
		custtext4.setText(dictation.getAttribute(3));
		custtitle3.setText(attribute.get(2).getName() + ":");
		custtext3.setText(dictation.getAttribute(2));
		custtitle2.setText(attribute.get(1).getName() + ":");
		custtext2.setText(dictation.getAttribute(1));
		custtitle1.setText(attribute.get(0).getName() + ":");
		custtext1.setText(dictation.getAttribute(0));

		photo_view = (ImageView) findViewById(R.id.detail_recording_photo);
		photo_view.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dictation is saved before the photo options appear, so the gallery screen
				// receives a dictation that includes the current edits.
				save_dictation();
				show_gallery_options();
			}
		});

		// Runs asynchronously; until it finishes the spinners have no adapters and
		// loadfileproperties_finish stays false.
		fill_select_spinner();

		comment = (EditText) findViewById(R.id.detail_recording_comment);
		comment.setText(dictation.getComment());

        SpeechDriveSender = (TextView) findViewById(R.id.detail_SpeechDrive_sender);
        // The sender line is visible only when the dictation has a last-account value; otherwise
        // it takes no space.
        if(dictation.speechDriveLastAccount != null)
        {
            SpeechDriveSender.setText(dictation.speechDriveLastAccount);
            SpeechDriveSender.setVisibility(View.VISIBLE);
        }
        else
        {
            SpeechDriveSender.setVisibility(View.GONE);
        }

		DictationDetailActivity.populateDataListProperties(this, dictation);
	}

	@Override
    protected void onRestart()
    {
        super.onRestart();
        // The prohibit call is made again on return to the screen, because onStop released the
        // earlier handle.
        if(PhilipsTabHost.JWD_Device())
        {
            SaUmsManager saums = (SaUmsManager) this.getSystemService(SA_UMS_SERVICE_DES);
            prohibitID = saums.SpeechAir_prohibitMSC(this.getPackageName());
        }
    }

	@Override
    protected void onStop()
    {

        super.onStop();
        // Hands the stored handle back to the service each time the screen stops.
        if(PhilipsTabHost.JWD_Device())
        {
            SaUmsManager saums = (SaUmsManager) this.getSystemService(SA_UMS_SERVICE_DES);
            saums.SpeechAir_allowMSC(prohibitID);
        }
    }

	
	/**
	 * Builds the author, worktype, category and, on JWD_Device() hardware, delivery adapters off
	 * the UI thread, then attaches them and selects the dictation's current values in
	 * onPostExecute on the UI thread.
	 */
	public void fill_select_spinner()
	{
		new AsyncTask<Void, Void, Void>()
		{
			ArrayAdapter<Worktype> worktype_adapter;
			ArrayAdapter<Autor> autor_adapter;
			ArrayAdapter<Category> category_adapter;
			ArrayAdapter<Delivery> delivery_adapter;
			// Holds only the most recent database failure; a later failure in the same run
			// overwrites an earlier one.
			DataBaseException e=null;
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					// The DAO list is copied into a new ArrayList before inserting. A
					// default-constructed Autor goes first if no equal item exists, and the
					// dictation's own author is appended if it is missing, so getPosition can find
					// it. Example: stored authors [A, B] and dictation author C give [default, A,
					// B, C].
					List<Autor> list = new ArrayList<Autor>(Settings.getSettings(DictationDetailEditActivity.this).getAutorDAO()
							.getAutors());
					if (!list.contains(new Autor()))
						list.add(0, new Autor());
					if(!list.contains(dictation.getAutor()))
						list.add(dictation.getAutor());
					// The closed spinner uses the three-line item layout and the open list uses
					// the two-line dropdown layout.
					autor_adapter = new ArrayAdapter<Autor>(DictationDetailEditActivity.this,R.layout.three_line_spinner_item, android.R.id.text1,list);
					autor_adapter.setDropDownViewResource(R.layout.two_line_spinner_dropdown_item);
				} catch(DataBaseException e)
				{
					this.e=e;
				}
				try {
					List<Worktype> list = new ArrayList<Worktype>(Settings.getSettings(DictationDetailEditActivity.this).getWorktypeDAO()
							.getWorktypes());
					if (!list.contains(new Worktype()))
						list.add(0, new Worktype());
					if(!list.contains(dictation.getWorktype()))
						list.add(dictation.getWorktype());
					worktype_adapter = new ArrayAdapter<Worktype>(DictationDetailEditActivity.this,R.layout.three_line_spinner_item, android.R.id.text1,list);
					worktype_adapter.setDropDownViewResource(R.layout.two_line_spinner_dropdown_item);
				} catch(DataBaseException e)
				{
					this.e=e;
				}
				try {
					List<Category> list = new ArrayList<Category>(Settings.getSettings(DictationDetailEditActivity.this).getCategoryDAO()
							.getCategories());
					if (!list.contains(new Category()))
						list.add(0, new Category());
					if(!list.contains(dictation.getCategory()))
						list.add(dictation.getCategory());
					category_adapter = new ArrayAdapter<Category>(DictationDetailEditActivity.this,R.layout.three_line_spinner_item, android.R.id.text1,list);
					category_adapter.setDropDownViewResource(R.layout.two_line_spinner_dropdown_item);
				} catch(DataBaseException e)
				{
					this.e=e;
				}

				if(PhilipsTabHost.JWD_Device()) {
					try {
						List<Delivery> list = new ArrayList<Delivery>(Settings.getSettings(DictationDetailEditActivity.this).getDeliveryDAO()
								.getDelivery());
						if (!list.contains(new Delivery()))
							list.add(0, new Delivery());
						if(!list.contains(dictation.getDelivery()))
							list.add(dictation.getDelivery());
						delivery_adapter = new ArrayAdapter<Delivery>(DictationDetailEditActivity.this, R.layout.three_line_spinner_item, android.R.id.text1, list);
						delivery_adapter.setDropDownViewResource(R.layout.two_line_spinner_dropdown_item);
					} catch(DataBaseException e)
					{
						this.e=e;
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// At most one toast is shown, even if several lists failed; adapters that were
				// built are still attached below.
				if(e!=null)
				{
					Toast.makeText(DictationDetailEditActivity.this,e.getStringID(),Toast.LENGTH_SHORT).show();
				}
				if (autor_adapter!=null)
				{
					s_author.setAdapter(autor_adapter);
					// The selection is the position of the dictation's value; in the [default, A,
					// B, C] example with author C, that is position 3.
					s_author.setSelection(autor_adapter.getPosition(dictation.getAutor()));
				}
				if (worktype_adapter!=null)
				{
					s_worktype.setAdapter(worktype_adapter);
					s_worktype.setSelection(worktype_adapter.getPosition(dictation.getWorktype()));
				}
				if (category_adapter!=null)
				{
					s_category.setAdapter(category_adapter);
					s_category.setSelection(category_adapter.getPosition(dictation.getCategory()));
				}
				if (delivery_adapter!=null && PhilipsTabHost.JWD_Device())
				{
					s_Delivery.setAdapter(delivery_adapter);
					s_Delivery.setSelection(delivery_adapter.getPosition(dictation.getDelivery()));
				}
				// This is set even when some adapters failed, so changed() compares the spinners.
				loadfileproperties_finish = true;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Loads a photo preview off the UI thread each time the screen resumes, so a photo taken
		// with the camera appears on return.
		new AsyncTask<Void, Void, Void>()
		{
			Bitmap bmp = null;
			
			@Override
			protected Void doInBackground(Void... params)
			{
				File pic=null;
				// The loop keeps overwriting pic, so the last photo file in array order that
				// exists and has a positive modification time is used.
				for(File file:dictation.getFotofiles())
				{ 
					if(file.exists() && file.lastModified()>0)
					{
						pic = file;
						file.lastModified();
					}
				}

				if(pic!=null)
				{
					// The bitmap is requested at 200 by 200 for the thumbnail; if no file
					// qualifies, the image view keeps its current content.
					bmp = FileHelper.getBitmap(pic, 200, 200);

				}
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if(bmp!=null)
					photo_view.setImageBitmap(bmp);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
    /**
     * On API 23 and above, both camera and external-storage read permission must be granted. If
     * either is missing, PermissionActivity is started and false is returned. Below API 23 the
     * result is always true.
     */
    private boolean checkPhotoPermission(){
        if(Build.VERSION.SDK_INT >= 23)
        {
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA);
            int storagePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if(cameraPermissionCheck != PackageManager.PERMISSION_GRANTED ||
            		storagePermissionCheck != PackageManager.PERMISSION_GRANTED)
            {
            	Intent intent = new Intent(this, PermissionActivity.class);
				intent.putExtra("CameraPERMISSION", 0);
				// Request code 10 marks the permission request; the photo dialog is not shown on
				// this call.
				startActivityForResult(intent, 10);
            	return false;
            }
        }
        return true;
    }
	
	/**
	 * The choice is read in the dismiss listener, so the action runs only after the dialog closes;
	 * position 0 takes a new photo, position 1 opens the gallery, and any other value does
	 * nothing.
	 */
	void show_gallery_options()
	{
		if(!checkPhotoPermission()) return;
		PictureOptionDialog pop = new PictureOptionDialog(this);

		pop.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The selected position is read through a static accessor on the dialog class, not
				// from this dialog instance.
				int pos = PictureOptionDialog.getSelectedPosition();
				if (pos == 0)
				{
					// take a new photo into the first free photo slot
					File[] files = dictation.getFotofiles();
					File file = null;
					// The dictation has a fixed set of photo file slots; the first slot whose file
					// does not yet exist becomes the capture target.
					for (File fi : files)
						if (!fi.exists())
						{
							file = fi;
							break;
						}
					// Every slot already has a file, so a toast is shown and no camera is started.
					if (file == null)
					{
						Toast.makeText(
								DictationDetailEditActivity.this,
								R.string.error_maximum_foto_file,
								Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera intent is only started if some activity can handle it; otherwise
					// nothing happens.
					if (isIntentAvailable(
							DictationDetailEditActivity.this, intent))
					{
                        // The content URI uses the package name plus ".provider" as the authority,
                        // which must match the FileProvider declared for the app.
                        Uri uri = FileProvider.getUriForFile(DictationDetailEditActivity.this, getApplicationContext().getPackageName() + ".provider", file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// On API 21 and below, the URI is also placed in the ClipData with read
						// and write grant flags, so the camera app gets access to the target file.
						if (Build.VERSION.SDK_INT <= 21) {
							intent.setClipData(ClipData.newRawUri("", uri));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						startActivityForResult(intent, TAKE_FOTO);
					}
				} else if (pos == 1)
				{
					// The gallery receives the dictation object that was just saved in the photo
					// click handler.
					Intent intent = new Intent(DictationDetailEditActivity.this, PhotoGalleryActivity.class);
					intent.putExtra(Dictation.class.getCanonicalName(), dictation);
					startActivity(intent);
				}
			}
		});

		pop.show();
	}
	
	/**
	 * Copies every view value into the dictation, rewrites the audio file header when needed,
	 * stores the dictation, and sets RESULT_OK with the dictation. It reads the spinners' selected
	 * items, so the adapters must be attached first.
	 */
	private void save_dictation()
	{
	    // An empty title is replaced by the "untitled" string resource.
	    if(title.getText().toString().isEmpty()){
            dictation.setTitle(getResources().getString(R.string.untitled));
        }else{
            dictation.setTitle(title.getText().toString());
        }
        
        dictation.bcString = bcString.getText().toString();
		dictation.setCategory((Category) s_category.getSelectedItem());
		dictation.setWorktype((Worktype) s_worktype.getSelectedItem());
		dictation.setAutor((Autor) s_author.getSelectedItem());
        if(PhilipsTabHost.JWD_Device())
            dictation.setDelivery((Delivery) s_Delivery.getSelectedItem());
		// Attribute values are trimmed before storing, which is why changed() compares against
		// trimmed text.
		String[] attributevalues=new String[5];
		attributevalues[0]=custtext1.getText().toString().trim();
		attributevalues[1]=custtext2.getText().toString().trim();
		attributevalues[2]=custtext3.getText().toString().trim();
		attributevalues[3]=custtext4.getText().toString().trim();
		attributevalues[4]=custtext5.getText().toString().trim();
		dictation.setAttributevals(attributevalues);
		dictation.setComment(comment.getText().toString());

		// Only a missing timestamp (0) is filled in; an existing recording time is never
		// overwritten.
		if (dictation.getTimestamp()==0)
			dictation.setTimestamp(System.currentTimeMillis());
		
		// DSS Pro files: patch author, worktype, category, delivery and barcode into the file header
		if(dictation.getDictationAudioFormat() == 1)
		{
			 // The header is patched only when the audio file exists; in every case the dictation
			 // is stored below.
			 if(dictation.getFile().exists())
		            {
					 	// The first 1536 bytes of the file are read, edited in memory, and written
					 	// back as a single block.
					 	final int headersize = 1536;
					 	String autorname;
					 	byte[] autornameutf = new byte[256];
					 	String typename;
					 	byte[] typenameutf = new byte[256];
					 	String categoryname;
					 	byte[] categorynameutf = new byte[256];
					 	String deliveryname;
					 	byte[] deliverynameutf = new byte[256];
					 
	            		byte[] fileheader = new byte[headersize];
					 
	            		try {RandomAccessFile myFile = new RandomAccessFile(dictation.getFile(), "rw"); 

	            				// Files of 1536 bytes or less are left untouched.
	            				if(myFile.length() > headersize)
	            				{
	            					// Each name is encoded in the Cp850 charset, and each byte is
	            					// widened to an unsigned char from 0 to 255. Example: byte
	            					// -126 becomes char 130, and the later (byte) cast turns it
	            					// back into -126, so the encoded bytes reach the header
	            					// unchanged.
	            					autornameutf = dictation.getAutor().getName().getBytes("Cp850");
	            					char[] autornamearray = new char[autornameutf.length];
	            					for(int i =0 ; i < autornameutf.length ; i++)
	            						autornamearray[i] = (char)(autornameutf[i] << (Integer.SIZE - 8) >>> (Integer.SIZE - 8));
	            					autorname = String.valueOf(autornamearray);

									typenameutf = dictation.getWorktype().getName().getBytes("Cp850");
		            				char[] typenamearray = new char[typenameutf.length];
		            				for(int i =0 ; i < typenameutf.length ; i++)
		            					typenamearray[i] = (char)(typenameutf[i] << (Integer.SIZE - 8) >>> (Integer.SIZE - 8));
		            				typename = String.valueOf(typenamearray);
	            					
		            				categorynameutf = dictation.getCategory().getName().getBytes("Cp850");
		            				char[] categorynamearray = new char[categorynameutf.length];
		            				for(int i =0 ; i < categorynameutf.length ; i++)
		            					categorynamearray[i] = (char)(categorynameutf[i] << (Integer.SIZE - 8) >>> (Integer.SIZE - 8));
		            				categoryname = String.valueOf(categorynamearray);

									deliverynameutf = dictation.getDelivery().getName().getBytes("Cp850");
									char[] deliverynamearray = new char[deliverynameutf.length];
									for(int i =0 ; i < deliverynameutf.length ; i++)
										deliverynamearray[i] = (char)(deliverynameutf[i] << (Integer.SIZE - 8) >>> (Integer.SIZE - 8));
									deliveryname = String.valueOf(deliverynamearray);

		            				// The current header is read first so that bytes outside the
		            				// patched ranges keep their original values.
		            				myFile.read(fileheader, 0, headersize);

									// Bytes 36 and 37 get one of two fixed value pairs, chosen by
									// getfileEOL().
									if(dictation.getfileEOL()){
										fileheader[36]=-9;
										fileheader[37]=-1;
									}else{
										fileheader[36]=-5;
										fileheader[37]=-1;
									}

									// Byte 69 is set to 0x08 when the dictation has priority and
									// cleared otherwise.
									if(dictation.isPriority())
				            			fileheader[69] = 0x08;
									else
				            			fileheader[69] = 0;
				            		

									// The author goes into 16 bytes at offset 12, zero-padded.
									// Example: "Anna" fills offsets 12 to 15, and 16 to 27 become
									// 0; names longer than 16 bytes are cut off.
									int strlen = autorname.length();
		            				for (int i=0; i <= 15; i++)
		            				{
		            					if(i<strlen)
		            						fileheader[12 + i] = (byte)autorname.charAt(i); 
		            					else
		            						fileheader[12+i] = (byte) 0x00;
		            				}

	            					// The barcode is not Cp850-encoded; each char's low byte is
	            					// written into 30 bytes at offset 546, zero-padded.
	            					String bcstring = dictation.bcString;
	            					strlen = bcstring.length();
	            					
	            					for (int i=0; i < 30; i++)
		            				{
		            					if(i < strlen)
		            						fileheader[546+i] = (byte)bcstring.charAt(i);
		            					else
		            						fileheader[546+i] = (byte) 0x00;
		            				}
		            				// The author, worktype, category and delivery names each
		            				// occupy a 30-byte field, at offsets 606, 666, 726 and 786,
		            				// truncated or zero-padded to that width.
		            				strlen = autorname.length();
		            				for (int i=0; i < 30; i++)
		            				{
		            					if(i < strlen)
		            						fileheader[606+i] = (byte)autorname.charAt(i);
		            					else
		            						fileheader[606+i] = (byte) 0x00;
		            				}
		            				strlen = typename.length();
		            				for (int i=0; i < 30; i++)
		            				{
		            					if(i < strlen)
		            						fileheader[666+i] = (byte)typename.charAt(i);
		            					else
		            						fileheader[666+i] = (byte) 0x00;
		            				}
		            				strlen = categoryname.length();
		            				for (int i=0; i < 30; i++)
		            				{
		            					if(i < strlen)
		            						fileheader[726+i] = (byte)categoryname.charAt(i);
		            					else
		            						fileheader[726+i] = (byte) 0x00;
		            				}
									strlen = deliveryname.length();
									for (int i=0; i < 30; i++)
									{
										if(i < strlen)
											fileheader[786+i] = (byte)deliveryname.charAt(i);
										else
											fileheader[786+i] = (byte) 0x00;
									}

									// Writing starts again at offset 0 because the read moved the
									// file pointer past the header.
									myFile.seek(0);
		            				myFile.write(fileheader, 0, headersize);
	            				}
	            			
	            			
	            			myFile.close();
	            			} catch (FileNotFoundException e) {
	            				e.printStackTrace();
	            			} catch (IOException e) {
	            				e.printStackTrace();
	            			}
	            		}
			 }
		 // Storing happens even when the header patch threw an I/O exception, because those
		 // exceptions are only printed.
		 Dictations.getInstance(this).saveDictation(dictation);

        // The literal key equals Dictation's canonical name, the same key the back-key paths use.
        setResult(RESULT_OK,new Intent().putExtra("com.lansalix.beans.Dictation", dictation));
	}

	   /**
	    * This returns true as soon as any field differs from the stored dictation. It reads the
	    * spinners' selections, which is why it compares them only once the spinners are filled.
	    */
	   private boolean changed()
	   {
	        if (!dictation.getTitle().equals(title.getText().toString()))
	        {
	            return true;
	        }
	        
	        if (!dictation.bcString.equals(bcString.getText().toString()))
	        {
	            return true;
	        }
	        
	        // Spinner values are compared by name, not by object equality, and only once the
	        // spinners have been filled.
	        if (loadfileproperties_finish && !dictation.getCategory().getName().equals(((Category)s_category.getSelectedItem()).getName()))
	        {
	            return true;
	        }
	        
	        if (loadfileproperties_finish && !dictation.getWorktype().getName().equals(((Worktype)s_worktype.getSelectedItem()).getName()))
	        {
	            return true;
	        }

	        if (loadfileproperties_finish && !dictation.getAutor().getName().equals(((Autor)s_author.getSelectedItem()).getName()))
	        {
	            return true;
	        }

            if(PhilipsTabHost.JWD_Device())
            {
                if (loadfileproperties_finish && !dictation.getDelivery().getName().equals(((Delivery)s_Delivery.getSelectedItem()).getName()))
                {
                    return true;
                }
            }

	        // Custom attributes are compared against trimmed text, matching what save_dictation
	        // stores, so a trailing space alone does not count as a change.
	        if(!dictation.getAttribute(0).equals(custtext1.getText().toString().trim())) 
	        {
	            return true;
	        }

	        if(!dictation.getAttribute(1).equals(custtext2.getText().toString().trim()))
	        {
	            return true;
	        }

	        if(!dictation.getAttribute(2).equals(custtext3.getText().toString().trim()))
	        {
	            return true;
	        }

	        if(!dictation.getAttribute(3).equals(custtext4.getText().toString().trim()))
	        {
	            return true;
	        }

	        if(!dictation.getAttribute(4).equals(custtext5.getText().toString().trim()))
	        {
	            return true;
	        }

	        // The comment is compared without trimming, just as save_dictation stores it.
	        if (!dictation.getComment().equals(comment.getText().toString()))
	        {
	            return true;
	        }
	        
	        return false;
	    }
	   /**
	    * Returns true when at least one activity matches the intent with the default category.
	    */
	   private boolean isIntentAvailable(Context context, Intent intent) {
		   final PackageManager packageManager = context.getPackageManager();
		   @SuppressWarnings("deprecation")
		   List<ResolveInfo> list =
				   packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		   return list.size() > 0;
		}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Only the first back key event (repeat count 0) checks for changes. If something
	        // changed, a dialog offers Save, Exit or Cancel; Cancel has no listener, so it only
	        // closes the dialog and the screen stays open.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
	        {
	            if (changed())
	            {
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(R.string.recording_back_title);
	                builder
	                    .setMessage(R.string.recording_save_message)
	                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
	                    {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            // Saving copies the fields into the dictation, so the returned
	                            // object carries the edits.
	                            save_dictation();
	                            setResult(RESULT_OK,new Intent().putExtra(Dictation.class.getCanonicalName(), dictation));
	                            finish();
	                        }
	                    })
	                    .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener()
	                    {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            // Exit returns the dictation as it was when the screen opened,
	                            // because only save_dictation copies the field values into it.
	                            setResult(RESULT_OK,new Intent().putExtra(Dictation.class.getCanonicalName(), dictation));
	                            finish();
	                        }
	                    })
	                    .setNegativeButton(R.string.cancel, null)
	                    .show();

	                return true;
	            } else
	            {
	                setResult(RESULT_OK,new Intent().putExtra(Dictation.class.getCanonicalName(), dictation));
	                finish();
	                return true;
	            }
	        } else if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            // Back events with a repeat count above 0 close the screen without checking for
	            // changes.
	            setResult(RESULT_OK,new Intent().putExtra(Dictation.class.getCanonicalName(), dictation));
	            finish();
	            return true;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	 /**
	  * Set true in fill_select_spinner's onPostExecute, even when some adapters failed; it gates
	  * the spinner comparisons in changed().
	  */
	 private boolean loadfileproperties_finish=false;
	
	
}
