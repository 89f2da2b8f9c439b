/*
 * Holds one process-wide connection to the remote pinyin decoder service and turns typed pinyin
 * into candidate lists. getInstance creates the instance lazily and initializeContext binds the
 * service. The binder only arrives later in onServiceConnected, so until then both queries return
 * null and resetPinyinService does nothing. Both candidate queries cap how many entries they fetch
 * at MAX_CANDIDATE_NUM, and both return null when a remote call fails.
 */
package com.elnovex.freeinputeditor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnovex.softkeyboard.IPinyinDecoderService;

import java.util.List;

public class PinyinComponent {
	
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the AIDL proxy. This is the only place decoderService
			// receives a live value.
			decoderService = IPinyinDecoderService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	private IPinyinDecoderService decoderService;
	
	private static PinyinComponent instance;
	
	private static boolean serviceEnabled = true;
	
	public static final int MAX_CANDIDATE_NUM = 64;
	
	private Context appContext;

	public static void create() {
		if (instance != null) {
			return;
		}
		instance = new PinyinComponent();
	}
	
	public static PinyinComponent getInstance() {
	    if (instance == null) {
	        create();
	    }
		return instance;
	}
	
	public void initializeContext(Context context) {
		try {
			appContext = context.getApplicationContext();
			if (serviceEnabled) {
				// The explicit component makes the bind target one named package and class, rather
				// than whichever app answers the action.
				Intent serviceIntent = new Intent("com.elnovex.softkeyboard.Pinyin_Decoder_Service");
				serviceIntent.setComponent(new ComponentName("com.elnovex.softkeyboard", "com.elnovex.softkeyboard.PinyinDecoderService"));
				appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
				Log.d("TAG", "Pinyin Component success to start pinyin service");
			} else {
				uninitializeContext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void uninitializeContext() {
		try {
			// Unbinding happens only after onServiceConnected has set decoderService.
			if (decoderService != null) {
				appContext.unbindService(connection);
				decoderService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetPinyinService() {
		if (decoderService == null) { return; }
		try {
			decoderService.imResetSearch();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getCandidatesFromPinYin(String input) {
		List<String> candidateList = null;
		if (decoderService != null && input != null && input.length() > 0) {
			try {
				int length = input.length();
				byte[] bytes = new byte[length];
				for (int i = 0; i < length; i++) {
					// Each char is narrowed to its low 8 bits, giving one byte per char.
					bytes[i] = (byte) input.charAt(i);
				}
				IPinyinDecoderService pinyinDecoderService = decoderService;
				int candidateNum = pinyinDecoderService.imSearch(bytes, bytes.length);
				// For example, a search that yields 100 matches fetches only the first 64.
				if (candidateNum > MAX_CANDIDATE_NUM) { candidateNum = MAX_CANDIDATE_NUM; }
				candidateList = pinyinDecoderService.imGetChoiceList(0, candidateNum, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return candidateList;
	}
	
	public List<String> getCandidatesFromPredict(String input) {
		List<String> candidateList = null;
		if (decoderService == null || input == null || input.length() <= 0 || !serviceEnabled) {
			return null;
		}
		try {
			// Predictions are counted for the given text, then capped at 64 in the same way as the
			// pinyin search.
			int candidateNum = decoderService.imGetPredictsNum(input);
			if (candidateNum > MAX_CANDIDATE_NUM) { candidateNum = MAX_CANDIDATE_NUM; }
			candidateList = decoderService.imGetPredictList(0, candidateNum);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return candidateList;
	}
}
