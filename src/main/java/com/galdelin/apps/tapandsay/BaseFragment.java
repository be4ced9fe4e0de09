package com.galdelin.apps.tapandsay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Button;

import com.galdelin.apps.tapandsay.helper.FileHelper;
import com.galdelin.apps.tapandsay.helper.SettingHelper;

import java.io.File;
import java.io.IOException;

/**
 * Base of the category and phrase lists: the settings, debug logging, the phrase sounds and the
 * copy menu.
 */
public class BaseFragment extends Fragment {
	public static Boolean DEBUG = false;
	static final String TAG = BaseFragment.class.getSimpleName();

	SettingHelper mSetting;
	MediaPlayer mMediaPlayer;
	Button mButtonPlaying;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetting = new SettingHelper(getActivity());
	}

	public void dump(Object o) {
		if (DEBUG) Log.i(TAG, "debug: " + o);
	}

	public void stopMedia() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mButtonPlaying != null) {
			mButtonPlaying.setSelected(false);
			mButtonPlaying = null;
		}
	}

	/**
	 * Plays <second language>/<voice>: a free phrase (status 1) from the assets, a bought one
	 * (status 2) from the downloaded pack. A sound that is not there leaves the phrase silent.
	 * The button, if any, is selected while the sound plays.
	 */
	public void playSound(String voice, Integer status, Button button) {
		String path = mSetting.getSecondLanguage() + File.separator + voice;
		mMediaPlayer = new MediaPlayer();
		try {
			if (status == 2) {
				mMediaPlayer.setDataSource(FileHelper.getStoredTempPath(getActivity(), null)
						+ File.separator + path);
			} else {
				AssetFileDescriptor afd = getActivity().getAssets().openFd(path);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
			}
			mMediaPlayer.prepare();
		} catch (IOException e) {
			dump("no sound " + path);
			stopMedia();
			return;
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopMedia();
			}
		});
		mButtonPlaying = button;
		if (button != null)
			button.setSelected(true);
		mMediaPlayer.start();
	}

	/**
	 * Lists the phrase's three texts; the one picked goes to the clipboard.
	 */
	public void createCopyMenu(String title, String transP, String transN) {
		final String[] texts = new String[] { title, transP, transN };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(texts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
						Context.CLIPBOARD_SERVICE);
				clipboard.setText(texts[which]);
			}
		});
		builder.create().show();
	}
}
