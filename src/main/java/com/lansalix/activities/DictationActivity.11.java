package com.lansalix.activities;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import com.lansalix.beans.Dictation;
import com.lansalix.communication.AsyncCallbackTask;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements 
        AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {


    private Window               window1;
    WindowManager.LayoutParams   layoutparams;
    boolean                      DimTimerFinished;
    private final Handler        myUiHandler = new Handler();
    

    /**Runnable for dimming the screen once, on the UI thread **/
    private class displayDimLater implements Runnable{

		@Override
		public void run() {
			// Posting through the handler created with the activity means the window change runs
			// on the UI thread, even when this runnable is started from a timer thread.
			myUiHandler.post(new Runnable() {

				@Override
				public void run() {
					// The flag makes this dim only once.
					if(!DimTimerFinished){
						window1               = getWindowFromOtherClass();
						layoutparams          = window1.getAttributes();
					    // Brightness is a 0 to 1 fraction, so 0.02 is very dim but not off.
					    layoutparams.screenBrightness = (float) 0.02;
					    // Changes to the layout params take effect only once they are set back on
					    // the window.
					    window1.setAttributes(layoutparams);
					    
					    DimTimerFinished = true;
					}
					
				}
				
			});
			
		}
    	
    }
    
}
