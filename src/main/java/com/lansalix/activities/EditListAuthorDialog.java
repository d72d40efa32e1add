/*
 * Shows a dialog with three choice rows labelled edit data, edit file and edit author, and records
 * the tapped row's position for the caller. The constructor sets the layout and title, onCreate
 * fills the list through an adapter that picks each row's label by its position, and a tap stores
 * that position and dismisses the dialog. Callers read the choice with getSelectedPosition after
 * dismissal.
 */
package com.lansalix.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.communication.SendOptionItem;

import java.util.ArrayList;
import java.util.List;

public class EditListAuthorDialog extends Dialog {

    /**
     * Stays -1 until a row is tapped, so a dialog closed without a choice reports -1.
     */
    int selectedPositon = -1;
    Context mContext;
	public EditListAuthorDialog(Context context) {
		super(context);
		mContext = context;
		setContentView(R.layout.senddialog);
        setTitle(R.string.edit_or_datalist_title);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The three items only set the row count; the labels come from the position in getView.
        List<SendOptionItem> list = new ArrayList<SendOptionItem>();
        list.add(new SendOptionItem());
        list.add(new SendOptionItem());
        list.add(new SendOptionItem());
        ChoiceOptionsAdapter adapter = new ChoiceOptionsAdapter(mContext,R.layout.senddialog_row,list);
        ListView view = (ListView)findViewById(R.id.senddialog_list);
        view.setAdapter(adapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,long id)
            {
                // Position maps 0 to edit data, 1 to edit file and 2 to edit author, matching
                // getView.
                selectedPositon = position;
                dismiss();
            }
        });
    }

	public int getSelectedPosition()
    {
		return selectedPositon;
	}

    /**
     * Holds the row's text view in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView record_dialog_text;
    }

    private class ChoiceOptionsAdapter extends ArrayAdapter<SendOptionItem>
    {
        public ChoiceOptionsAdapter(Context ctx, int id,List<SendOptionItem> reportList)
        {
            super(ctx,id,reportList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SendOptionItem row = (SendOptionItem)getItem(position);
            ViewHolder holder = null;
            // Inflate and cache only for new rows; recycled rows reuse the holder stored in their
            // tag.
            if(convertView ==null)
            {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.senddialog_row, null);
                holder = new ViewHolder();
                holder.record_dialog_text = (TextView)convertView.findViewById(R.id.record_dialog_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            if(position == 1)
                holder.record_dialog_text.setText(R.string.edit_file);
            else if(position == 0)
                holder.record_dialog_text.setText(R.string.edit_data);
            else if(position == 2)
                holder.record_dialog_text.setText(R.string.edit_author);
            return convertView;
        }
    }
}
