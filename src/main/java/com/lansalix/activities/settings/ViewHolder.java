/*
 * Holds a list row's label and optional toggle, and greys out or restores both together; rows
 * start enabled.
 */
package com.lansalix.activities.settings;

import android.widget.TextView;
import android.widget.ToggleButton;

class ViewHolder
{
    TextView text;
    ToggleButton Tbutton;
    Boolean enablestate;
    
    public ViewHolder(TextView text, ToggleButton Tbutton)
    {
        this.text = text;
        this.Tbutton = Tbutton;
        this.enablestate=true;
    }
    
    public TextView getText()
    {
        return text;
    }
    
    public void setText(TextView text)
    {
        this.text = text;
    }
    
    public ToggleButton getToggelButton()
    {
        return Tbutton;
    }

    public void setToggelButton(ToggleButton Tbutton)
    {
        this.Tbutton = Tbutton;
    }
    
    /**
     * Disabled rows get light grey text (0xFFCCCCCC, opaque ARGB) and an inactive toggle, and
     * enabled rows get opaque black text; a null toggle is skipped in both cases.
     */
    public void setEnable(boolean enable)
    {
    	enablestate=enable;
    	
    	if(!enablestate)
    	{
		    text.setTextColor(0xFFCCCCCC);
		    if (Tbutton!= null)
		    {
		    	Tbutton.setEnabled(false);
		    }
    	}
    	else 
    	{
		    text.setTextColor(0xFF000000);
		    if (Tbutton!= null)
		    {
		    	Tbutton.setEnabled(true);
		    }
		}    	
    }
}
