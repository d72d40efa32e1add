package com.lansalix.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.EmailSendCheck;
import java.util.List;

/**
 * Dictation screen that receives a list of Dictation beans from an AsyncCallbackTask and shares
 * the options-menu behaviour. Icon and button state is derived from the dictation, the configured
 * button positions, car mode and the device type.
 */
public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {
    /**
     * Static, so the value is shared by every instance. While true, enableIcons skips the eol
     * button update on speech pad devices.
     */
    public static boolean switchedToSpeechPadDevice = false;
    
    /**
     * Read in enableIcons outside car mode whenever prioritybutton exists, so it must be non-null
     * by then.
     */
    public Dictation dictation;

    // The following 3 booleans represent, whether state of buttons is "activated"
    private boolean funct_pos_1_activ, funct_pos_2_activ, funct_pos_3_activ;
    // the following 3 variables represent, which functionality stands at what place:
    // for example if "1" stands at position 1, then this is the edit-icon
    public static int func_pos_1, func_pos_2, func_pos_3;

    // The following 3 variables store which button has to be modified
    private ImageButton image_btn_pos_1, image_btn_pos_2, image_btn_pos_3;

    // current edit mode: 0 or 3 insert, 1 overwrite, 2 append
    private int edit_mode;

    private ImageButton prioritybutton;
    private ImageButton newbutton;
    private ImageButton deletepartialbutton;
    private ImageButton eolbutton;

    // buttons only for car mode
    private ImageButton car_send_button;
    private ImageButton car_next_button;

    /**
     * Only consulted for the car send button on speech pad devices. With both fields false, that
     * button stays disabled there.
     */
    boolean connectedWithWiFiNetwork = false;
    boolean connectedWithEthernet = false;

    /**
     * Enables or disables the buttons in accordance with their states
     *
     * @param inVisible if false, the buttons are shown as inactive
     */
    void enableIcons(boolean inVisible) {

        // Car mode hides every regular button and drives only the car send and next buttons. Every
        // view is null-checked in this branch, so a layout lacking any of them is tolerated here.
        if (getCarMode(this)) {
            if (prioritybutton != null)
                prioritybutton.setVisibility(View.GONE);
            if (image_btn_pos_1 != null)
                image_btn_pos_1.setVisibility(View.GONE);
            if (image_btn_pos_2 != null)
                image_btn_pos_2.setVisibility(View.GONE);
            if (image_btn_pos_3 != null)
                image_btn_pos_3.setVisibility(View.GONE);
            if (newbutton != null)
                newbutton.setVisibility(View.GONE);
            if (eolbutton != null)
                eolbutton.setVisibility(View.GONE);
            if (deletepartialbutton != null)
                deletepartialbutton.setVisibility(View.GONE);

            if (car_send_button != null) {
                // In car mode, send on a speech pad device additionally needs WiFi or Ethernet,
                // read from the two connectivity fields. The e-mail and forwarding settings
                // checked by shouldAllowSending are not consulted here.
                if (isDictateOfLengthNull() || (speechPadDevice() && !(connectedWithWiFiNetwork || connectedWithEthernet))) {
                    car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_inactive));
                    car_send_button.setEnabled(false);
                } else {
                    if (inVisible) {
                        car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_active));
                    } else {
                        car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_inactive));
                    }
                    car_send_button.setEnabled(inVisible);
                }
            }

            // The next button needs only isDictateOfLengthNull() to be false. Connectivity does
            // not matter for it.
            if (car_next_button != null) {
                if (isDictateOfLengthNull()) {
                    car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_inactive));
                    car_next_button.setEnabled(false);
                } else {
                    if (inVisible) {
                        car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_active));
                    } else {
                        car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_inactive));
                    }
                    car_next_button.setEnabled(inVisible);
                }
            }

        } else {

            if (prioritybutton != null) {
                if (inVisible) {
                    // The icon set depends on speechPadDevice(). When inVisible is false, the off
                    // icon is shown regardless of dictation.isPriority().
                    if (dictation.isPriority()) {
                        if(speechPadDevice()){
                            prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_active);
                        } else {
                            prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_selected);
                        }
                    } else {
                        if(speechPadDevice()){
                            prioritybutton.setBackgroundResource(R.drawable.btn_mark_important);
                        } else {
                            prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority);
                        }
                    }
                } else {
                    if(speechPadDevice()) {
                        prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_inactive);
                    } else {
                        prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_off);
                    }
                }
                // The enabled state follows inVisible alone; priority only changes the icon.
                prioritybutton.setEnabled(inVisible);
            }

            // Begin of the EDIT-button
            if (func_pos_1 == 1) {
                // Once getEol() is true, the position is forced inactive whatever inVisible says.
                // Barcode, camera, edit mode and car follow the same rule. Send and remove do not
                // check getEol().
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    // The activ flag mirrors the icon, so it records whether this position
                    // currently counts as usable. In every function branch it is false whenever
                    // the blocking condition holds.
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }

            if (func_pos_2 == 1) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }

            if (func_pos_3 == 1) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }
            // End of the EDIT-button

            // Begin of the SEND-button
            if (func_pos_1 == 2) {
                // Send is blocked by dictation length and the sending settings, not by getEol(). A
                // dictation with eol set can therefore still show an active send icon.
                if (!shouldAllowSending()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }

            if (func_pos_2 == 2) {
                if (!shouldAllowSending()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }

            if (func_pos_3 == 2) {
                if (!shouldAllowSending()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }
            // End of the SEND-button

            // Begin of the BARCODE-button
            if (func_pos_1 == 3) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }

            if (func_pos_2 == 3) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }

            if (func_pos_3 == 3) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }
            // End of the BARCODE-button

            // Begin of the CAMERA-button
            if (func_pos_1 == 4) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }

            if (func_pos_2 == 4) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }

            if (func_pos_3 == 4) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }
            // End of CAMERA-button

            // Begin of the DATALIST-button
            if (func_pos_1 == 5) {
                // The datalist needs both the static MandatoryDatalistActivity.patlistExists flag
                // and no eol. Otherwise it is forced off regardless of inVisible.
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }

            if (func_pos_2 == 5) {
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }

            if (func_pos_3 == 5) {
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }
            // End of the DATALIST-button

            // Begin of the REMOVE-button
            if (func_pos_1 == 6) {
                // Remove depends only on isDictateOfLengthNull(). An eol dictation can still be
                // active for remove.
                if (isDictateOfLengthNull()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }

            if (func_pos_2 == 6) {
                if (isDictateOfLengthNull()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }

            if (func_pos_3 == 6) {
                if (isDictateOfLengthNull()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }
            // End of the REMOVE-button

            // Begin of the APPEND/INSERT/OVERWRITE-button
            if (func_pos_1 == 7) {
                // edit_mode 0 and 3 share the insert icon. Any other value outside 0 to 2 leaves
                // the background unchanged, although the activ flag above is still updated.
                if (getEol()) {
                    funct_pos_1_activ = false;
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }

            if (func_pos_2 == 7) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }

            if (func_pos_3 == 7) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }
            // End of the APPEND/INSERT/OVERWRITE-button

            // Begin of the CAR-button
            if (func_pos_1 == 8) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }

            if (func_pos_2 == 8) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }

            if (func_pos_3 == 8) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }
            // End of the CAR-button

            if (newbutton != null)
                if (isDictateOfLengthNull()) {
                    // newbutton and deletepartialbutton only change their enabled state here;
                    // their backgrounds are left as they are.
                    newbutton.setEnabled(false);
                } else {
                    newbutton.setEnabled(inVisible);
                }

            if (deletepartialbutton != null)
                if (isDictateOfLengthNull()) {
                    deletepartialbutton.setEnabled(false);
                } else {
                    deletepartialbutton.setEnabled(inVisible);
                }

            // The EOL-button
            if (speechPadDevice() && !switchedToSpeechPadDevice) {
                // This block runs only on a speech pad device while switchedToSpeechPadDevice is
                // false. In every other case the eol button keeps its previous enabled state and
                // background.
                if (eolbutton != null) {
                    if (isDictateOfLengthNull()) {
                        eolbutton.setEnabled(false);
                        eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                    } else {
                        eolbutton.setEnabled(inVisible);
                        if (!inVisible) {
                            eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                        }
                        // When getEol() is true, the active checkmark replaces whatever background
                        // was set just above. The eol state therefore stays visible even while
                        // inVisible is false and the button is disabled. Without eol, the
                        // inVisible branch below decides the final background.
                        if (getEol()) {
                            eolbutton.setBackgroundResource(R.drawable.btn_checkmark_active);
                        } else {
                            if (inVisible) {
                                eolbutton.setBackgroundResource(R.drawable.btn_checkmark);
                            } else {
                                eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs isDictateOfLengthNull() to be false and at least one delivery route: another
     * forwarding option or e-mail sending. Both settings are read with this activity as the
     * Context.
     */
    private boolean shouldAllowSending() {
        return !isDictateOfLengthNull() && (EmailSendCheck.isOtherForwardingOptionEnabled(this) || EmailSendCheck.isEmailSendingEnabled(this));
    }
}
