/*
 * Turns a dictation device's slider positions and F5 key presses into requested machine states,
 * written into static fields of DictationActivity. The polling entry points keysWithEvent,
 * sliderpositionStatically2 and PlayWindRewind_AfterTouch compare the current hardware reading
 * with values cached here and react only to changes. They then call the goto*Prepare helpers,
 * which set DictationActivity.CurrentState to a prepare code when media and dictation are
 * available. Most helpers otherwise fall back to 9. A Dauerlast test run steps through a timed
 * state table, and while it runs the key and slider handlers return early.
 */
package com.lansalix.activities;

import android.util.Log;

import com.lansalix.data.Dauerlast;
import com.lansalix.data.Konstant;
import com.bramero.slidekey.SlideKey;

public class Keys {

	/**
	 * Detects F5 edges by comparing DictationActivity.F5isPressed with the cached F5isPressed, so
	 * a key held across several polls acts only on the first poll. What a press does depends on
	 * sliderType, while a release acts only for sliderType 1 with smart1_assignment 2.
	 */
	static void keysWithEvent() {
		// Returning here leaves the cached F5 state untouched, so the key is not tracked on these
		// devices.
		if (PhilipsTabHost.JWD_Device() == false) {
			return;
		}
		
		// During a Dauerlast run the cache is not updated either, so a key still held when the run
		// stops is handled as a fresh press on the next poll.
		if (DauerlastStarted == true) {
			return;
		}
		


		if (DictationActivity.F5isPressed && F5isPressed != DictationActivity.F5isPressed) {// Taste F5 wird gedrueckt
			// Updating the cache before acting makes the press count only once.
			F5isPressed = DictationActivity.F5isPressed;
			
			if (DictationActivity.sliderType == 1) {
				if (DictationActivity.smart1_assignment == 0) {
					if (DictationActivity.CurrentState == 1) {								
						// Two press timestamps fill in order. Once both are nonzero, further
						// presses record nothing until they are set back to zero.
						if (DictationActivity.pressedTime1_EOL_PRI_msec == 0) {
							DictationActivity.pressedTime1_EOL_PRI_msec = CurrentTime_msec(); //Startzeit setzen
						} else if (DictationActivity.pressedTime2_EOL_PRI_msec == 0) {
							DictationActivity.pressedTime2_EOL_PRI_msec = CurrentTime_msec(); //Startzeit setzen
						}
					}
				} else if (DictationActivity.smart1_assignment == 1) {
					if (DictationActivity.CurrentState == 1) {
						// A new file is requested only when the current file already has content.
						if (DictationActivity.isEmptyFile == false) {
							DictationActivity.makeNewfile = true;
						}
					}
				} else if (DictationActivity.smart1_assignment == 2) {
					// With smart1_assignment 2, F5 starts winding, and the release branch below
					// ends it.
					gotoWindPrepare();
				}
			}
			else if (DictationActivity.sliderType == 0) {
				if (DictationActivity.CurrentState == 3) {
					gotoStopPrepare();
				} else if (DictationActivity.isEol) {
					DictationActivity.startMessage = true;
			    	DictationActivity.numberOfMessage = 1;
					gotoStopPrepare();
				} else if (DictationActivity.CurrentState == 1) {
					// For sliderType 0, recording starts when the slider is at position 2 and the
					// end of the dictation is reached; otherwise it goes to record pause.
					// sliderType 2 uses position 3 for the same choice.
					if (DictationActivity.tastenposition==2 && DictationActivity.endofdictation) {
						gotoRecordPrepare();
					} else {
						gotoRecordPausePrepare();
					}
				}
			}
			else if (DictationActivity.sliderType == 2) {
				if (DictationActivity.CurrentState == 3) {
					gotoStopPrepare();
				} else if (DictationActivity.isEol == true) {
					DictationActivity.startMessage = true;
			    	DictationActivity.numberOfMessage = 1;
					gotoStopPrepare();
				} else if (DictationActivity.CurrentState == 1) {
					if (DictationActivity.tastenposition==3 && DictationActivity.endofdictation) {
						gotoRecordPrepare();
					} else {
						gotoRecordPausePrepare();
					}
				}
			}
			
		} else if (DictationActivity.F5isPressed == false && F5isPressed != DictationActivity.F5isPressed) {// Taste F5 loslassen
			F5isPressed = DictationActivity.F5isPressed;
			// Winding lasts only while F5 is held: on release the device plays if the slider is at
			// position 3 and stops otherwise.
			if (DictationActivity.sliderType == 1 && DictationActivity.smart1_assignment == 2) {
				if (DictationActivity.tastenposition == 3) {
					gotoPlayPrepare();
				} else {
					 gotoStopPrepare();
				}
			}	
		}
	}
	
	/**
	 * F5 state seen on the previous poll, used for edge detection.
	 */
	static boolean F5isPressed = false;
	/**
	 * One-shot request consumed by sliderpositionStatically2, which then starts recording.
	 */
	public static boolean fromQuckstartguide;


	/**
	 * Reads the slider and acts only when its code in 131–134 differs from keyCode_static2_old.
	 * The action for each position depends on sliderType. A cached value of 99 makes the first new
	 * position be stored without any action.
	 */
	static void sliderpositionStatically2() {
		if (PhilipsTabHost.JWD_Device() == false) {
			return;
		}
		
		if (DauerlastStarted == true) {
			return;
		}

		// The flag is cleared before recording, so the request runs once. The return comes before
		// the slider is read, so the cached slider code stays as it was.
		if (fromQuckstartguide == true) {
			fromQuckstartguide = false;
			
			gotoRecordPrepare();	
			return;
		}
	
		// Slider changes are ignored unless the dictation screen is active or a
		// DeletePartialActivity instance exists.
		if (DictationActivity.dictationActivity_active == false  &&  DeletePartialActivity.instance == null) {
			return;
		}
		

		int constantsliderpositiontaste = 0;
		constantsliderpositiontaste = SlideKey.getSliderState();
		// Readings outside 131–134 leave the cached code unchanged, so returning to the same
		// position later is not seen as a change.
		if (constantsliderpositiontaste >= 131 && constantsliderpositiontaste <= 134) {// slider slide
			keyCode_static2 = SlideKey.getSliderState();// Taste im Zustand "gedrueckt" 131-134
			
			if (keyCode_static2_old != keyCode_static2) {
				int tastenposition_before_wishState = DictationActivity.CurrentState;
				if (keyCode_static2_old == 99) {
					// only take over the position, without action
					DictationActivity.tastenposition = calculateTastenposition(keyCode_static2);
					keyCode_static2_old = keyCode_static2;
				} else {
					keyCode_static2_old = keyCode_static2;

					// Every real slider change sets forcedStep to 7 and sliderPositionChanged,
					// whatever the slider type.
					DictationActivity.forcedStep = 7; // for forcedInput
					DictationActivity.sliderPositionChanged = true;

					if (DictationActivity.sliderType == 1) {
						switch (keyCode_static2) {
						case 131:
							// The tastenposition check stops a repeated action when the position
							// already matches.
							if (DictationActivity.tastenposition != 4) {
								DictationActivity.tastenposition = 4;
								// With ABS_Time_msec_setting 0 the assignment table decides.
								// Otherwise the press time is recorded and the device stops, so
								// that a quick move to 132 can set jumpabs. For type 1, stop is
								// requested only when no timestamp was stored yet; types 0 and 2
								// always stop.
								if (DictationActivity.ABS_Time_msec_setting == 0) {
									gotoPrepareState(keyCode_static2);
								} 
								else {
									if (DictationActivity.pressedTime1_ABS_msec == 0) {
										DictationActivity.pressedTime1_ABS_msec = CurrentTime_msec();
										gotoStopPrepare();
									}
								}
							}
							break;
						case 132:
							if (DictationActivity.tastenposition != 3) {
								DictationActivity.tastenposition = 3;
								// Example: slider to 131 at t=1000 and to 132 at t=1300 gives 300
								// ms, which is at most 400, so jumpabs is set and endofdictation
								// cleared. Types 0 and 2 use a 200 ms window. The timestamp is not
								// reset here.
								if (DictationActivity.pressedTime1_ABS_msec > 0 && passedTime_msec(DictationActivity.pressedTime1_ABS_msec) <= 400L) {
									DictationActivity.jumpabs = true;
									DictationActivity.endofdictation = false;
								}// Set flag for ABS calculation

								gotoPrepareState(keyCode_static2);
							}
							break;
						case 133:
							if (DictationActivity.tastenposition != 2) {
								DictationActivity.tastenposition = 2;
								gotoPrepareState(keyCode_static2);
							}
							break;
						case 134:
							if (DictationActivity.tastenposition != 1) {
								DictationActivity.tastenposition = 1;
								gotoPrepareState(keyCode_static2);
							}
							break;
						}
						
					}
					else if (DictationActivity.sliderType == 0) {
						switch (keyCode_static2) {
						case 131:
							if (DictationActivity.tastenposition != 4) {
								DictationActivity.tastenposition = 4;
								if (DictationActivity.ABS_Time_msec_setting == 0) {
									gotoPrepareState(keyCode_static2);
								}
								else {
									if (DictationActivity.pressedTime1_ABS_msec == 0) {
										DictationActivity.pressedTime1_ABS_msec = CurrentTime_msec();
									}
									
									gotoStopPrepare();
								}
							}
							break;
						case 132:
							if (DictationActivity.tastenposition != 3) {
								DictationActivity.tastenposition = 3;
								// In state 4 with media present, position 132 goes to record
								// pause, and break skips the ABS check and the stop.
								if (DictationActivity.CurrentState == 4 && DictationActivity.mediaAvailable) {
									gotoRecordPausePrepare();
									break;
								}
								if (DictationActivity.pressedTime1_ABS_msec > 0 && passedTime_msec(DictationActivity.pressedTime1_ABS_msec) <= 200L) {
									DictationActivity.jumpabs = true;
									DictationActivity.endofdictation = false;
								}// Set flag for ABS calculation

								gotoStopPrepare();
							}
							break;
						case 133:
							if (DictationActivity.tastenposition != 2) {
								DictationActivity.tastenposition = 2;
								// In state 3 this position records; otherwise it plays.
								if (DictationActivity.CurrentState == 3) {
									gotoRecordPrepare();
								} else {
									gotoPlayPrepare();
								}
							}
							break;
						case 134:
							if (DictationActivity.tastenposition != 1) {
								DictationActivity.tastenposition = 1;
								gotoPrepareState(keyCode_static2);
							}
							break;
						}

					}
					else if (DictationActivity.sliderType == 2) {
						switch (keyCode_static2) {
						case 131:
							if (DictationActivity.tastenposition != 4) {
								DictationActivity.tastenposition = 4;
								if (DictationActivity.ABS_Time_msec_setting == 0) {
									gotoPrepareState(keyCode_static2);
								}
								else {
									if (DictationActivity.pressedTime1_ABS_msec == 0) {
										DictationActivity.pressedTime1_ABS_msec = CurrentTime_msec();
									}
									
									gotoStopPrepare();
								}
							}
							break;
						case 132:
							if (DictationActivity.tastenposition != 3) {
								DictationActivity.tastenposition = 3;
								// In state 3 this position records; otherwise it does the ABS
								// quick-move check and then plays.
								if (DictationActivity.CurrentState == 3) {
									gotoRecordPrepare();
								} else {
									if (DictationActivity.pressedTime1_ABS_msec > 0 && passedTime_msec(DictationActivity.pressedTime1_ABS_msec) <= 200L) {
										DictationActivity.jumpabs = true;
										DictationActivity.endofdictation = false;
									}// Set flag for ABS calculation

									gotoPlayPrepare();
								}
							}
							break;
						case 133:
							if (DictationActivity.tastenposition != 2) {
								DictationActivity.tastenposition = 2;
								// In state 4 with media present this position goes to record
								// pause; otherwise it stops.
								if (DictationActivity.CurrentState == 4 && DictationActivity.mediaAvailable) {
									gotoRecordPausePrepare();
								} else {
									gotoStopPrepare();
								}
							}
							break;
						case 134:
							if (DictationActivity.tastenposition != 1) {
								DictationActivity.tastenposition = 1;
								gotoPrepareState(keyCode_static2);
							}
							break;
						}

					}
				}
			}
		}
	}


	/**
	 * Sets 9 only when media and dictation are available. Otherwise CurrentState stays as it is,
	 * unlike the other helpers, which fall back to 9.
	 */
	static void gotoStopPrepare() {
		if (DictationActivity.CurrentState != 9) {
			if (DictationActivity.mediaAvailable && DictationActivity.dictationAvailable) {
				DictationActivity.CurrentState = 9;
			}
		}	
	}

	/**
	 * Goes to 11 when not already there, media and dictation are available and it is not end of
	 * list; any other case sets 9. A second call while in 11 therefore sets 9.
	 */
	static void gotoRecordPausePrepare() {
		if (DictationActivity.CurrentState != 11 &&
						DictationActivity.mediaAvailable && DictationActivity.dictationAvailable && 
													DictationActivity.isEol == false) {
			DictationActivity.CurrentState = 11;
			
			// For an empty file the forced-input sequence and the mandatory flag are reset.
			if (DictationActivity.isEmptyFile) {
				DictationActivity.forcedStep = 0;
				DictationActivity.isInMandatoryActivity = false;
			}
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Goes to 12 unless the state is already 12 or 4. It also needs media, dictation and no end of
	 * list; otherwise it sets 9.
	 */
	static void gotoRecordPrepare() {
		if (DictationActivity.CurrentState != 12 && 
					 			DictationActivity.CurrentState != 4 && 
					 									DictationActivity.mediaAvailable && 
					 	DictationActivity.dictationAvailable && DictationActivity.isEol == false) {
			DictationActivity.CurrentState = 12;
			
			if (DictationActivity.isEmptyFile) {
				// forcedStep is reset only if forced input was not already done in record pause.
				// That flag is then consumed here.
				if (DictationActivity.forcedInputDoneInRecpause == false) {
					DictationActivity.forcedStep = 0;
				}
				DictationActivity.forcedInputDoneInRecpause = false;
				DictationActivity.isInMandatoryActivity = false;
			}
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Play (10) also needs a non-empty file and a position before the end of the dictation; states
	 * 10 and 2 fall back to 9.
	 */
	static void gotoPlayPrepare() {
		if (DictationActivity.CurrentState != 10 && 
					DictationActivity.CurrentState != 2 && 
					DictationActivity.mediaAvailable && 
		DictationActivity.dictationAvailable && DictationActivity.isEmptyFile == false &&
										DictationActivity.endofdictation == false) {
			DictationActivity.CurrentState = 10;
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Wind (13) has the same requirements as play, with 13 and 5 as the excluded states.
	 */
	static void gotoWindPrepare() {
		if (DictationActivity.CurrentState != 13 && 
				DictationActivity.CurrentState != 5 && 
				DictationActivity.mediaAvailable && 
		DictationActivity.dictationAvailable && DictationActivity.isEmptyFile == false &&
										DictationActivity.endofdictation == false) {
			DictationActivity.CurrentState = 13;
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Rewind (14) needs a position after the beginning of the dictation instead of before its end.
	 */
	static void gotoRewindPrepare() {
		if (DictationActivity.CurrentState != 14 && 
				DictationActivity.CurrentState != 6 && 
				DictationActivity.mediaAvailable && 
		DictationActivity.dictationAvailable && DictationActivity.isEmptyFile == false &&
										DictationActivity.beginofdictation == false) {
			DictationActivity.CurrentState = 14;
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Jump (15) checks only media, dictation and a non-empty file, not the playback position.
	 */
	static void gotoJumpPrepare() {
		if (DictationActivity.CurrentState != 15 && 
				DictationActivity.mediaAvailable && 
		DictationActivity.dictationAvailable && DictationActivity.isEmptyFile == false) {
			DictationActivity.CurrentState = 15;
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	static void gotoNewfilePrepare() {
		if (DictationActivity.CurrentState != 16 && 
				DictationActivity.mediaAvailable && 
		DictationActivity.dictationAvailable && DictationActivity.isEmptyFile == false) {
			DictationActivity.CurrentState = 16;
		} else {
			DictationActivity.CurrentState = 9;
		}
	}
	
	/**
	 * Slider codes 135 down to 131 select indices 0 to 4, so 133 returns slositi[2]. Any other key
	 * returns -1. The array needs at least five entries for code 131.
	 */
	static int getKeyOrSliderFunction(int key, int[] slositi) {
		int function = -1;
		switch (key) {
		case 135:
			function = slositi[0];
			break;
		case 134:
			function = slositi[1];
		    break;
		case 133:
			function = slositi[2];
		    break;
		case 132:
			function = slositi[3];
		    break;
		case 131:
			function = slositi[4];
			break;
		default:
			;
		}
		return function;
	}

	
	/**
	 * Picks the assignment table by sliderType; any unknown type gets the same table as type 1.
	 */
	static int[] getSliderAssignmentArray() {
		int[] sla = null;
		if (DictationActivity.sliderType == 1) {
			sla = Konstant.SLIDERPOSITION_ASSIGNMENT_OLYMPUS;
		} else if (DictationActivity.sliderType == 0) {
			sla = Konstant.SLIDERPOSITION_ASSIGNMENT_PHILIPS;
		} else if (DictationActivity.sliderType == 2) {
			sla = Konstant.SLIDERPOSITION_ASSIGNMENT_GRUNDIG;
		} else {
			sla = Konstant.SLIDERPOSITION_ASSIGNMENT_OLYMPUS;
		}
		return sla;
	}
	
	/**
	 * Function codes 31 to 36 mean stop, play, record pause, record, wind and rewind. Any other
	 * value, including -1 for an unmapped key, changes nothing.
	 */
	static void gotoPrepareState(int key) {
		int function = getKeyOrSliderFunction(key, getSliderAssignmentArray());
		if (function < 0) {return;}
		switch (function) {
		case 31:
			gotoStopPrepare();
			break;
		case 32:
			gotoPlayPrepare();
			break;
		case 33:
			// Recording at end of list is replaced by message 1 and a stop.
			if (DictationActivity.isEol) {
    			DictationActivity.startMessage = true;
    			DictationActivity.numberOfMessage = 1;
    			gotoStopPrepare();
    		} else {
    			gotoRecordPausePrepare();
    		}
			break;
		case 34:
			if (DictationActivity.isEol) {
    			DictationActivity.startMessage = true;
    			DictationActivity.numberOfMessage = 1;
    			gotoStopPrepare();
    		} else {
    			gotoRecordPrepare();
    		}
			break;
		case 35:
			gotoWindPrepare();
			break;
		case 36:
			gotoRewindPrepare();
			break;
		}
	}


	/**
	 * Syncs tastenposition to the slider without changing state. When the slider reads outside
	 * 131–134, it stores 99 so the next valid position is only taken over.
	 */
	static void sliderposition_NoAction() {// takes over the slider position without a state change
		int constantsliderpositiontaste = 0;
		constantsliderpositiontaste = SlideKey.getSliderState();
		if (constantsliderpositiontaste >= 131 && constantsliderpositiontaste <= 134) {// slider slide
			keyCode_static2 = SlideKey.getSliderState();// Taste im Zustand "gedrueckt" 131-134

			DictationActivity.tastenposition = calculateTastenposition(keyCode_static2);
			keyCode_static2_old = keyCode_static2;
		} else {// if slider NOT slide
			keyCode_static2_old = 99;// next slider position is only taken over, without action
		}
	}
	

	/**
	 * After the counter bar is touched in state 1 with no pending ABS timestamp, resumes the
	 * motion that the slider and F5 imply. The touch flag is cleared so this runs once per touch.
	 */
	public static void PlayWindRewind_AfterTouch() {
		if (PhilipsTabHost.JWD_Device() == false) {
			return;
		}
		
		if (DauerlastStarted == true) {
			return;
		}
		
		if (DictationActivity.zaehlwerksbalkenBeruehrt == true && DictationActivity.CurrentState == 1 &&
			DictationActivity.mediaAvailable == true && DictationActivity.dictationAvailable == true && DictationActivity.isEmptyFile == false &&
			DictationActivity.pressedTime1_ABS_msec <= 0) {// after touching the slider strip
			DictationActivity.zaehlwerksbalkenBeruehrt = false;
					
			if (DictationActivity.sliderType == 1) {
				// The checks are separate ifs, so more than one can fire and the last wins.
				// Example: with F5 held, smart1_assignment 2 and the slider at 3, wind sets 13 and
				// then play sets 10.
				if (DictationActivity.F5isPressed && DictationActivity.smart1_assignment == 2 && DictationActivity.endofdictation == false) {// F5 can set to Wind only if Smart_1=wind
					gotoWindPrepare();
				}
				if (DictationActivity.tastenposition == 3 && DictationActivity.endofdictation == false) {
					gotoPlayPrepare();
				}
				if (DictationActivity.tastenposition == 4 && DictationActivity.beginofdictation == false) {
					gotoRewindPrepare();
				}
			} else if (DictationActivity.sliderType == 2) {
				if (DictationActivity.tastenposition == 1 && DictationActivity.endofdictation == false) {
					gotoWindPrepare();
				}
				if (DictationActivity.tastenposition == 3 && DictationActivity.endofdictation == false) {
					gotoPlayPrepare();
				}
				if (DictationActivity.tastenposition == 4 && DictationActivity.beginofdictation == false) {
					gotoRewindPrepare();
				}
			} else if (DictationActivity.sliderType == 0) {
				if (DictationActivity.tastenposition == 1 && DictationActivity.endofdictation == false) {
					gotoWindPrepare();
				}
				if (DictationActivity.tastenposition == 2 && DictationActivity.endofdictation == false) {
					gotoPlayPrepare();
				}
				if (DictationActivity.tastenposition == 4 && DictationActivity.beginofdictation == false) {
					gotoRewindPrepare();
				}
			}
		}
	}
	
	
	/**
	 * Sets tastenposition to match the wished state, then calls its helper. States 11, 15 and 16
	 * leave the position unchanged, and unknown states only set sliderPositionChanged.
	 */
	static void gotoWishState(int wish_machine_state) {
		DictationActivity.sliderPositionChanged = true;
		switch (wish_machine_state) {
		case 9:
			DictationActivity.tastenposition = 2;
			gotoStopPrepare();
			break;
		case 10:
			DictationActivity.tastenposition = 3;
			gotoPlayPrepare();
			break;
		case 11:
			gotoRecordPausePrepare();
			break;
		case 12:
			DictationActivity.tastenposition = 1;
			gotoRecordPrepare();
			break;
		case 13:
			DictationActivity.tastenposition = 1;
			gotoWindPrepare();
			break;
		case 14:
			DictationActivity.tastenposition = 4;
			gotoRewindPrepare();
			break;
		case 15:
			gotoJumpPrepare();
			break;
		case 16:
			gotoNewfilePrepare();
			break;
		}
	}
	
	public static boolean DauerlastStarted = false;
	/**
	 * Index into the Dauerlast tables, or -1 when no run is active.
	 */
	public static int DL_step = -1;
	static long DL_starttime = 0;// Dauerlast starttime to calculate the passed time between two machine states of Dauerlast
	/**
	 * Toggles the test run. Starting sets step 0, restarts the step timer and requests
	 * DL_STATE[0]; stopping clears the step and requests state 9.
	 */
	public static void DauerlastOnOff() {
		DauerlastStarted = !DauerlastStarted;
		if (DauerlastStarted == true) {// Dauerlast is started
			DL_step = 0;
			DL_starttime = CurrentTime_msec();
			System.out.println("DL step " + DL_step + " " + Konstant.STATE_TEXT[DictationActivity.CurrentState]);
			gotoWishState(Dauerlast.DL_STATE[DL_step]);
		} else {
			DL_step = -1;
			DL_starttime = 0;
			gotoWishState(9);
		}
	}
	
	/**
	 * Advances only while CurrentState is below 9 and the step's time in DL_STATE_MSEC has passed,
	 * so a pending prepare state holds the step. It wraps to 0 past the end of the shorter table:
	 * with three entries, step 2 becomes 3 and then 0.
	 */
	static void Dauerlast() {
		if (DauerlastStarted == true && DL_step >= 0) {
			if (DictationActivity.CurrentState < 9) {// in a action state
				if (CurrentTime_msec() - DL_starttime > Dauerlast.DL_STATE_MSEC[DL_step]) {// step time is over
					DL_step++;
					if (DL_step > Dauerlast.DL_STATE.length-1 || DL_step > Dauerlast.DL_STATE_MSEC.length-1) {
						DL_step =0;
					}

					// The timer restarts before the next state is requested, so the new step's
					// time counts from here.
					DL_starttime = CurrentTime_msec();							
					int wish_machine_state = Dauerlast.DL_STATE[DL_step];
					Log.d("MyTag_Tester", "++++++ DL-Step " + DL_step + " " + Konstant.STATE_TEXT[wish_machine_state] + " ++++++++++++++++++++++");				
					gotoWishState(wish_machine_state);
				}
			}
		}
	}
	
	static long CurrentTime_msec() {
		return System.currentTimeMillis();
	}

	/**
	 * A start time of 0 would give the full epoch time, which is why callers check for a positive
	 * timestamp first.
	 */
	static long passedTime_msec(long startTime) {
		long currentTime = System.currentTimeMillis();
		return currentTime - startTime;
	}
	
	/**
	 * Resets the start time of the current Dauerlast step.
	 * */
	public static void setDauerlastStepStarttime() {
		DL_starttime = CurrentTime_msec();
	}
	
	/**
	 * Last slider code acted on; 99 means take over only. Its initial 0 matches no code, so the
	 * first valid reading counts as a change and acts.
	 */
	static int keyCode_static2_old;
	static int keyCode_static2;
	/**
	 * Maps 134, 133, 132 and 131 to positions 1 to 4; any other code gives 0.
	 */
	static int calculateTastenposition(int posicode) {
		int tastenposition = 0;
		if (posicode == 134) {
			tastenposition = 1;
		} else if (posicode == 133) {
			tastenposition = 2;
		} else if (posicode == 132) {
			tastenposition = 3;
		} else if (posicode == 131) {
			tastenposition = 4;
		}
		return tastenposition;
	}

}
