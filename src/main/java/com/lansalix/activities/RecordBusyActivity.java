/*
 * Full-screen busy screen that the back key cannot close until it is released. Other code reaches
 * the live screen through the static instance and sends any message to _handler to allow back and
 * close the screen. The "RecordViewStop" extra or the ended flag makes a newly created screen
 * close itself at once.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lansalix.R;

public class RecordBusyActivity extends Activity {
	 private static final String	TAG	= "SessionInfo";
	 public static volatile RecordBusyActivity instance;
	/**
	 * Set when the work the screen covers has ended; a screen created after that closes at once.
	 */
	static volatile boolean ended;
	private int SETEndProcess = 0;
	 private boolean BackPressedallowed;
	 private Button b1;
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Published first so that a message can reach the screen as soon as it exists; onDestroy
		// clears it.
		instance= this;
		BackPressedallowed = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordstopbusy);
		if (getIntent().hasExtra("RecordViewStop") || ended)
		{		BackPressedallowed = true;
				onBackPressed();
		}
		
		// Sticky immersive mode keeps the navigation bar hidden except for a brief swipe.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	@Override
    public void onBackPressed()
    {
       // Back presses are ignored until one of the release paths sets the flag.
       if(BackPressedallowed==true)
     {
    	super.onBackPressed();  
     }
    }
	
	 @Override
	protected void onDestroy()
	 {
	  super.onDestroy();
	           RecordBusyActivity.instance = null;
	   }
	
	 /**
	  * Any message closes the screen, whatever its content. The handler is built on the thread
	  * that creates the activity, so it runs on the UI thread.
	  */
	 public final Handler _handler = new Handler()
	 {
	 
	   @Override
	   public void handleMessage(Message msg)
	   {
	    super.handleMessage(msg);
	                  BackPressedallowed = true;
	                  onBackPressed();
	   }
	 };
	 
}
