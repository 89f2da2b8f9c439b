/*
 * Routes pen queries and updates, keyed by a panel name, to one active PenPanel and tracks that
 * panel as a process-wide singleton. Every public accessor first calls selectPanel, which resolves
 * the name to a registered panel or falls back to the default panel chosen at construction, then
 * forwards the call. requestPen switches between delegating to PenUtilsOld when that API is valid
 * and a local mode that creates a PenPickerView, registers a click receiver and manages a shared
 * status-bar icon. Pen changes reported by panels leave as an ACTION_PEN_SELECT broadcast.
 */
package com.elnovex.penpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.elnovex.epen.R;
import com.elnovex.penpanel.PenPanel.Callback;
import com.elnovex.penpanel.PenPanel.Pen;
import com.elnovex.util.FunctionManager;
import com.elnovex.util.PenUtilsOld;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.PenPickerView;

import java.util.HashMap;

/**
 * Pen panel manager.
 */
public final class PenManager {
    
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static PenManager instance;
    /**
     * Static, so one decoded icon is shared across requests; it is set when a panel is activated
     * and recycled and cleared when one is deactivated.
     */
    private static BitmapDrawable panelIcon;

    /**
     * Panels added in local mode; a later registration under the same name replaces the earlier
     * entry.
     */
    private final HashMap<String, PenPanel> panelsByName = new HashMap<String, PenPanel>();

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean receiverRegistered = false;
    
    private PenPanel currentPanel;
    /**
     * Non-null only when PenUtilsOld.isValid() held at construction; in that case it is also the
     * default panel.
     */
    private final PenPanelOld oldPanel;
    private final PenPanel defaultPanel;

    
    
    public static final int SELECTION_STATUS=32;
    public static final String ACTION_PEN_SELECT="com.elnovex.SWITCHPENFINISH";
    public static final String ACTION_PENPANEL_CLICK = "com.elnovex.PENPANELCLICK";
    
    public static void sendPenChangedBroadcast(Context context){
    	Intent intent = new Intent(PenManager.ACTION_PEN_SELECT);
    	context.sendBroadcast(intent);
    }
    
    public static void registerPenChangedReceiver(Context context,BroadcastReceiver receiver){
    	IntentFilter intentFilter=new IntentFilter(ACTION_PEN_SELECT);
    	context.registerReceiver(receiver, intentFilter);
    }
    
    public static void unregisterPenChangedReceiver(Context context,BroadcastReceiver receiver){
    	context.unregisterReceiver(receiver);
    }
    
    public final IntentFilter penPanelIntentFilter = new IntentFilter(ACTION_PENPANEL_CLICK);

	/**
	 * Forwards a panel-click broadcast to whichever panel is current, passing the intent on to
	 * show().
	 */
	public final BroadcastReceiver defPenPanelChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals( ACTION_PENPANEL_CLICK )){
				currentPanel.show(context, intent);
			}
		}
	};
    
    /**
     * Handed to each panel through onAdded; the pen argument is dropped and only a global
     * pen-changed broadcast goes out.
     */
    private final Callback panelCallback = new Callback() {

        @SuppressWarnings("synthetic-access")
        public void sendPenChanged(Context context, Pen pen){
        	sendPenChangedBroadcast(context);
        }
    };

    /**
     * Picks the fallback once: the PenUtilsOld-backed panel when that API is valid, otherwise a
     * NullPenPanel.
     */
    PenManager() {
        if (PenUtilsOld.isValid()) {
            this.oldPanel = new PenPanelOld();
            this.defaultPanel = this.oldPanel;
        } else {
            this.defaultPanel = new NullPenPanel();
            this.oldPanel = null;
        }
    }
    
    public static PenManager getInstance() {
        if(instance == null) {
            instance = new PenManager();
        }
        return instance;
    }

    public Pen[] getAllPen(String penPanelName) {
        this.selectPanel(penPanelName);
        return this.currentPanel.getAll();
    }

    public Pen getCurrentPen(String penPanelName) {
        this.selectPanel(penPanelName);
        return this.currentPanel.getCurrentPen();
    }

    public int getCurrentPenIndex(String penPanelName) {
        this.selectPanel(penPanelName);
        return this.currentPanel.getCurrentPenIndex();
    }

    public Pen getPen(String penPanelName, int index) {
        this.selectPanel(penPanelName);
        return this.currentPanel.getPen(index);
    }

    public int getPenCount(String penPanelName) {
        this.selectPanel(penPanelName);
        return this.currentPanel.getPenCount();
    }

    public PenPanel getPencilbox(String penPanelName) {
        this.selectPanel(penPanelName);
        return currentPanel ;
    }

    /**
     * Gives the panel the shared callback but does not store it by name, so selectPanel will not
     * find it afterwards.
     */
    public void requestPen(Context context, PenPanel defaultPanel, boolean active) {
    	defaultPanel.onAdded(this, panelCallback );
    }

    public void setCurrentPen(String penPanelName, int index) {
        this.selectPanel(penPanelName);
        this.currentPanel.setCurrentPen(index);
    }

    public void setDefault(String penPanelName, int index, Pen pen) {
        this.selectPanel(penPanelName);
        this.currentPanel.setDefault(index, pen);
    }

    public void setPen(String penPanelName, int index, Pen pen) {
        this.selectPanel(penPanelName);
        this.currentPanel.setPen(index, pen);
    }

    /**
     * Stores before calling onAdded, so the panel is already findable by name while it handles
     * onAdded.
     */
    private void registerPanel(String penPanelName, PenPanel penpanel) {
    	panelsByName.put(penPanelName, penpanel);
    	penpanel.onAdded(this, panelCallback);
    }
    
    public void requestPen(Context context, String penPanelName, boolean active) {
        // With the old API available, the request goes entirely to PenUtilsOld; no receiver, icon
        // or panel map is touched.
        if(oldPanel != null) {
            PenUtilsOld.requestPen(penPanelName, active);
        } else {
            // A null context makes the request do nothing in local mode.
            if (context != null) {
            	if(active) {

            		if (panelIcon == null) {

            			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sysbar_pen);
            			panelIcon = new BitmapDrawable(context.getResources(), icon);
            		}

            		// Registering the receiver and setting the flag before creating the panel
            		// means a later deactivate will unregister it.
            		context.registerReceiver(defPenPanelChangedReceiver, penPanelIntentFilter);
            		receiverRegistered = true;
            		Log.d("TAG", "register receiver: " + defPenPanelChangedReceiver);
            		
            		// Each activation builds a new picker view, which replaces any panel already
            		// mapped to this name.
            		PenPanel penpanel = new PenPickerView(context, penPanelName);
            		registerPanel(penPanelName, penpanel);
            	} else {
            		if(receiverRegistered) {
            			context.unregisterReceiver(defPenPanelChangedReceiver);
            			receiverRegistered = false;
            		}

            		if (currentPanel != null) {
            			currentPanel.hide( context );
            		}

            		// Recycling frees the bitmap's pixels; the field is then nulled so the next
            		// activation decodes a fresh icon.
            		if (panelIcon != null) {
            			Bitmap icon = panelIcon.getBitmap();
            			if (icon != null) {
            				icon.recycle();
            			}

            			panelIcon = null;
            		}
            		panelsByName.remove(penPanelName);
            		Log.d("requestPen", "set current = null");
                    // Clearing the current panel makes the selectPanel call below look the name up
                    // again and, as it was just removed, fall back to the default panel.
                    this.currentPanel = null;

            	}
                Log.d("requestPen", "package:"+ penPanelName +", visible=" + active);
            	// When deactivating, the icon passed here is always null because it was cleared
            	// above.
            	FunctionManager.getInstance(context).requestPen(context, panelIcon, active);
                this.selectPanel(penPanelName);
            }
        }
    }


    /**
     * Re-resolves only when no panel is current or the name differs; PenPanelOld returns a null
     * name, so with it current the lookup repeats on every call. Requires a non-null name while a
     * panel is current, since equals is called on it. Example: name "a" with no registered "a"
     * selects defaultPanel.
     */
    private void selectPanel(String penPanelName) {
        if(this.currentPanel == null || !penPanelName.equals(this.currentPanel.getPenPanelName())) {
            this.currentPanel = this.panelsByName.get(penPanelName);
            if(this.currentPanel == null) {
                this.currentPanel = this.defaultPanel;
            }
        }
        // PenPanelOld serves every name, so it is retargeted to the requested name before each
        // forwarded call.
        if(this.currentPanel == this.oldPanel) {
            this.oldPanel.setPenPanelName(penPanelName);
        }
    }
}
