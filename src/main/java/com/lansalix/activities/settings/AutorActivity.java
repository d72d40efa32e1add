package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Workflow;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity displays all authors.<p> LifeCycle-Methods are overwritten to provide saving.<p>
 * if list_item is clicked a dialog appears giving further options like remove, set as default or
 * change the name
 */
public class AutorActivity extends ListActivity {

  private AutorAdapter autoradapter;
  private List<Workflow> workflowlist;

  /**
   * inflates xml and sets adapter according to saved users
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /** wird nur benötigt bei neuem Autors hinzufügen vom XML_PullParser.class **/
    XML_PullParser.new_author_xml = false;

    setContentView(R.layout.list_settings);
    autoradapter = new AutorAdapter(this, R.layout.list_settings_row,
        Settings.getSettings(this).getAutorDAO().getAutors());
    setListAdapter(autoradapter);
    /**
     * when no Author -> create author dialog
     */
    if (autoradapter.getCount() == 0) {
      addItem();
    }
  }

  /**overrides options on Activity Title**/
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!ReadLockFlag(32)) {
      getMenuInflater().inflate(R.menu.item_add, menu);
    }
    return true;
  }

  /**does action if clicked on options**/
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    /**add button clicked, then add new option**/
    if (item.getItemId() == R.id.item_add) {
      addItem();
    } /**others do nothing**/
    return false;
  }

  /**saves options if activity paused**/
  @Override
  public void onPause() {
    super.onPause();
    if (XML_PullParser.new_author_xml == false) {
      try {
        Settings.getSettings(this).getAutorDAO().saveAutors(autoradapter.getAutors());
      } catch (DataBaseException e) {
        /** display Toast message on Error **/
        Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * loads the workflow and uses its name as title
   */
  @Override
  protected void onResume() {
    super.onResume();
    try {
      workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
    } catch (DataBaseException e) {
      Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
      AutorActivity.this.finish();
      return;
    }
    this.setTitle(workflowlist.get(0).getName());
  }

  /**
   * List item has been clicked.<p> Overwrite to display dialog.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    if (!ReadLockFlag(32) || !ReadLockFlag(33)) {
      makeDialog(autoradapter.getItem(position), false);
    }
  }

  /**
   * there is a new Autor to add.<p> Display Dialog
   */
  private void addItem() {
    makeDialog(new Autor(), true);
  }

  /**
   * creates a dialog with Buttons<p> options depend on:<p> add==true: makes Dialog add new item and
   * display options<p> add==false:make dialog to edit itemName and options will be set to edit
   */
  private void makeDialog(final Autor autor, final boolean add) {
    final EditText input = new EditText(this);
    input.setText(autor.getName());
    input.setInputType(InputType.TYPE_CLASS_TEXT);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    try {
      workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
    } catch (DataBaseException e) {
      Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
      AutorActivity.this.finish();
      return;
    }
    builder.setTitle(workflowlist.get(0).getName());

    builder.setView(input);
    if (!ReadLockFlag(32)) {
      builder.setView(input)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              autor.setName(input.getText().toString());
              if (add) {
                autoradapter.add(autor);
              } else {
                autoradapter.notifyDataSetChanged();
              }
            }
          });
    }
    if (!ReadLockFlag(32)) {
      if (add) {
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (autoradapter.isEmpty()) {
              AutorActivity.this.finish();
            }
          }
        });
      } else {
        builder.setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            new AlertDialog.Builder(AutorActivity.this).setTitle(R.string.remove_entry)
                .setMessage(R.string.remove_entry_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    autoradapter.remove(autor);
                  }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            }).show();
          }
        });
      }
    }
    if (!add) {
      if (!ReadLockFlag(33)) {
        if (autor.getChecked()) {
          builder.setNeutralButton(R.string.remove_default,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  autor.setChecked(false);
                  autoradapter.notifyDataSetChanged();
                }
              });
        } else {
          builder.setNeutralButton(R.string.set_default,
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  for (Autor a : autoradapter.getAutors()) {
                    a.setChecked(false);
                  }
                  autor.setChecked(true);
                  autoradapter.notifyDataSetChanged();
                }
              });
        }
      }
    }
    builder.show();
  }

  private int getLockedSettings(Context context) {
    Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

    /** get the lock-status **/
    return GlobalSettings.getLockedSettings();
  }

  private int getLockedSettings2(Context context) {
    Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

    /** get the lock-status **/
    return GlobalSettings.getLockedSettings2();
  }

  boolean ReadLockFlag(int SettingTag) {

    /** Der lock-status **/
    int LockedValue;
    /** Max 62 **/
    if (SettingTag > 62) return false;

    if (SettingTag >= 31) {
      /** set lockflag to the corresponding bit-Flag **/
      int LockFlag = (1 << (SettingTag - 31));

      /** get the lock-status **/
      LockedValue = getLockedSettings2(this);

      //** read flag **
      if ((LockFlag & LockedValue) > 0) return true;
    } else {
      /** set lockflag to the corresponding bit-Flag **/
      int LockFlag = (1 << SettingTag);

      /** get the lock-status **/
      LockedValue = getLockedSettings(this);

      //** read flag **
      if ((LockFlag & LockedValue) > 0) return true;
    }

    return false;
  }


  /**
   * Autor Adapter.<p> needed to display a list of Autors
   */
  private class AutorAdapter extends ArrayAdapter<Autor> {

    /**
     * Constructor.<p> This is needed by the Array Adapter
     */
    public AutorAdapter(Context context, int textViewResourceId, List<Autor> objects) {
      super(context, textViewResourceId, objects);
    }

    /**
     * called to display attributes of views
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      if (v == null) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.list_settings_row, null);
      }
      Autor a = getItem(position);
      if (a != null) {
        TextView text = (TextView) v.findViewById(R.id.toptext);
        if (text != null) {
          text.setText(a.getName());
          if (a.getChecked()) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.btn_check_buttonless_on, 0);
          } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          }
        }
      }
      return v;
    }

    /**
     * @return List of Authors
     */
    public List<Autor> getAutors() {
      List<Autor> authors = new ArrayList<Autor>();
      for (int i = 0; i < getCount(); i++) {
        authors.add(getItem(i));
      }
      return authors;
    }
  }

}
