/*
 * A custom action bar that forwards button taps to the editor controllers given through
 * setControllers, which must run before any tap. onFinishInflate attaches one shared listener to
 * every button, and it dispatches on the view id. The commit button either saves the note at once
 * or, when the configuration asks for confirmation, shows a dialog whose positive button saves
 * only once. Audio playback is stopped before any save or cancel.
 */
package com.lornevan.enote.notepad.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.browser.SaveController;
import com.lornevan.enote.notepad.editor.ActionBarController;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.OutlineController;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.dialog.CircularDialog;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;

import java.io.File;

public class ActionBar extends RelativeLayout {
	/**
	 * Stops a second positive tap from starting another save while the dialog stays open. It is
	 * reset each time a new dialog is shown.
	 */
	private boolean isRepeatDialog;
    private ActionBarController actionBarController;

    private OutlineController outlineController;
    
    /**
     * Only the three- and four-argument setControllers set this field. showCommitDialog and
     * stopAudio call through it.
     */
    private EditController editController;
    
    /**
     * Only the four-argument setControllers sets this field, and it is passed on to saveNote.
     */
    private Handler mHandler;
	

    private boolean isExpandedMoreMenu;

    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isUserAMonkey is true while the UI is driven by the monkey test tool, and every tap
            // is dropped then.
            if (ActivityManager.isUserAMonkey())
                return;
            int id = v.getId();
            if (id == R.id.outline_switcher) {
                outlineController.switchListView();
            } else if (id == R.id.bar_back) {
                actionBarController.onBackPressed();
            } else if (id == R.id.bar_default_mode) {
                // Default mode is not handled here. It is only announced by broadcast to whatever
                // receives this action.
                Intent pannelclick = new Intent("com.elnovex.PENPANELCLICK");
                context.sendBroadcast(pannelclick);
            } else if (id == R.id.bar_text_mode) {
                actionBarController.textmode();
            } else if (id == R.id.bar_redo_write) {
                actionBarController.redo();
            } else if (id == R.id.bar_undo_write) {
                actionBarController.undo();
            } else if (id == R.id.bar_browser_all_page) {
                showCommitDialog();
            } else if (id == R.id.bar_more) {
                // Opening a menu also ends the current edit UI, and the same is done for the
                // insert menu below.
                actionBarController.showMoreMenu();
                actionBarController.endEditUI();
            } else if (id == R.id.bar_insert) {
                actionBarController.showInsertMenu();
                actionBarController.endEditUI();
            }

        }
    };

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Leaves editController and mHandler unchanged, so the commit button and stopAudio rely on
     * another overload having set them.
     */
    public void setControllers(ActionBarController actionBarController, OutlineController outlineController) {
        this.actionBarController = actionBarController;
        this.outlineController = outlineController;
        
    }

	public void setControllers(ActionBarController actionBarController,
			OutlineController outlineController,
			EditController editController) {
		this.actionBarController = actionBarController;
		this.outlineController = outlineController;
		this.editController = editController;
		
	}
	
	public void setControllers(ActionBarController actionBarController,
			OutlineController outlineController, EditController editController,
			Handler mHandler) {
		this.actionBarController = actionBarController;
		this.outlineController = outlineController;
		this.editController = editController;
		this.mHandler = mHandler;
	}
	
    public void actionBarFadeIn() {
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout holds either an outline switcher or a back button, and the listener goes to
        // whichever one exists.
        Button outlineSwitcher = ((Button) findViewById(R.id.outline_switcher));
        if (outlineSwitcher != null)
            outlineSwitcher.setOnClickListener(clickListener);
        else
            findViewById(R.id.bar_back).setOnClickListener(clickListener);

        findViewById(R.id.bar_default_mode).setOnClickListener(clickListener);
        findViewById(R.id.bar_text_mode).setOnClickListener(clickListener);
        findViewById(R.id.bar_redo_write).setOnClickListener(clickListener);
        findViewById(R.id.bar_undo_write).setOnClickListener(clickListener);
        findViewById(R.id.bar_insert).setOnClickListener(clickListener);
        findViewById(R.id.bar_browser_all_page).setOnClickListener(
                clickListener);
        findViewById(R.id.bar_more).setOnClickListener(clickListener);


    }

    private void showCommitDialog() {
        // When isCommit is false the note is saved straight away with no confirmation.
        if (!DefineSdkConstant.normalNoteConfiguration.isCommit()) {
			stopAudio();
			// The note's full path is its configured folder plus its name, and the name also
			// serves as the message passed to saveNote.
			String filePath = DefineSdkConstant.normalNoteConfiguration
					.getNotePath()
					+ File.separator
					+ DefineSdkConstant.normalNoteConfiguration.getNoteName();
			String message = DefineSdkConstant.normalNoteConfiguration.getNoteName();
			SaveController saveController = new SaveController(context);
			// No dialog is passed because none is shown on this path.
			saveController.saveNote(filePath,message, editController, mHandler, null);
        } else {
			// Reset so the newly created dialog accepts one positive tap.
			isRepeatDialog = false;
			final CircularDialog dialog=new CircularDialog(context);
            dialog.setPositiveBnColor(DefineSdkConstant.normalNoteConfiguration.getPositiveBnColor());
            dialog.setNegativeBnColor(DefineSdkConstant.normalNoteConfiguration.getNegativeBnColor());
			dialog.setMessage(DefineSdkConstant.normalNoteConfiguration.getMessage())
			.setNegtive(DefineSdkConstant.normalNoteConfiguration.getNegative())
			.setPositive(DefineSdkConstant.normalNoteConfiguration.getPositive())
			.setSingle(false)
			.setOnClickBottomListener(new CircularDialog.OnClickBottomListener() {

				@Override
				public void onPositiveClick() {
					if(isRepeatDialog){
						return;
					}else{
						isRepeatDialog = true;
					}
					stopAudio();
					String filePath = DefineSdkConstant.normalNoteConfiguration
							.getNotePath()
							+ File.separator
							+ DefineSdkConstant.normalNoteConfiguration
									.getNoteName();
					String message = DefineSdkConstant.normalNoteConfiguration.getNoteName();
					SaveController saveController = new SaveController(context);
					// The dialog is handed to saveNote rather than dismissed here. Both buttons
					// are then disabled so nothing else can be tapped while the save runs.
					saveController.saveNote(filePath,message, editController, mHandler, dialog);
					dialog.findViewById(R.id.negative).setClickable(false);
					dialog.findViewById(R.id.negative).setEnabled(false);
					dialog.findViewById(R.id.positive).setClickable(false);
					dialog.findViewById(R.id.positive).setEnabled(false);
				}

				@Override
				public void onNegativeClick() {
					stopAudio();

					dialog.dismiss();
				}
			})
			.show();
			
        }
    }

	/**
	 * Stops playback through the ink browser's audio service when one is returned, and a
	 * RemoteException is only logged. editController must already be set.
	 */
	private void stopAudio() {
		IAudioService mAudioService = editController.getInkBrowser().getService();
		if (mAudioService != null) {
			try {
				mAudioService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

 
}
