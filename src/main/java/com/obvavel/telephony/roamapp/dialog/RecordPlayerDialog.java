/*
 * Plays a single call recording inside a dialog, using ExoPlayer. Callers create a
 * RecordPlayerBuilder with the record, call build(), and show the dialog that build() returns.
 * build() sizes the window, shows a date taken from the file name, creates the player, and sets
 * dismissal to release it. The delete button asks for confirmation in a TipDialog, then deletes
 * the file, releases the player and notifies the listener. When playback ends, the player is torn
 * down and rebuilt, so the same file can be played again.
 */
package com.obvavel.telephony.roamapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.db.model.CallRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The dialog class only passes the theme on. All views and player state belong to the builder
 * below.
 */
public class RecordPlayerDialog extends Dialog {

	public RecordPlayerDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	////////////////////////////////////////////////////////////
	// RecordPlayerBuilder
	////////////////////////////////////////////////////////////

	/**
	 * 通话录音文件播放对话框构造器
	 *
	 */
	public static class RecordPlayerBuilder implements View.OnClickListener {

		private Activity activity;
		/**
		 * Null until build() runs. close() and the delete path depend on build() having been
		 * called first.
		 */
		public RecordPlayerDialog dialog;
		private CallRecord record;
		/**
		 * Read once in the constructor. Deletion and the date label use this copy, while
		 * initPlayer reads the path from record again.
		 */
		private String recordPath;
		private OnRecordDeletedListener deleteListener;

		private TextView timeText;
		private ImageView directoryButton;
		private ImageView deleteButton;
		private ImageView closeButton;

		private SimpleExoPlayerView  playerView;

		private DefaultTrackSelector trackSelector;
		private SimpleExoPlayer player;
		private long position = 0;
		private boolean paused = false;


		public RecordPlayerBuilder(Activity activity, OnRecordDeletedListener deleteListener, CallRecord record) {
			this.activity = activity;
			// record is dereferenced right away, so it must not be null.
			this.recordPath = record.getRecordPath();
			this.deleteListener = deleteListener;
			this.record = record;
		}

		public RecordPlayerDialog build() {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call to build() creates a new dialog and a new player. The fields always refer
			// to the latest ones.
			dialog = new RecordPlayerDialog(activity, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_player_new, null);

			Window dialogWindow = dialog.getWindow();
			View view = dialogWindow.getDecorView();
			// Clears the decor view's default padding so the layout can reach the edges of the
			// window.
			view.setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Full width; the height follows the content.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialog.setContentView(layout);

			timeText = (TextView) layout.findViewById(R.id.tv_dateTime);
			directoryButton = (ImageView) layout.findViewById(R.id.iv_directory_see);
			deleteButton = (ImageView) layout.findViewById(R.id.iv_delete);
			closeButton = (ImageView) layout.findViewById(R.id.iv_close);
			bindControls();

			playerView = (SimpleExoPlayerView) layout.findViewById(R.id.player_view);   //初始化 ExoPlayerView
			playerView.requestFocus();
			// A timeout of 0 keeps the playback controls on screen permanently instead of hiding
			// them after a delay.
			playerView.setControllerShowTimeoutMs(0);   //播放器控制台 0-不自动消失

			// Example: "rec_1000.wav" loses its 4-character ".wav" suffix to give "rec_1000". That
			// splits into "rec" and "1000", which becomes 1000 ms after the epoch, formatted in
			// the device's default time zone.
			String fileName = new File(recordPath).getName();
			if (fileName.endsWith(".wav")) {
				fileName = fileName.substring(0, fileName.length() - 4); // 干掉.wav后缀
			}
			String[] nameParts = fileName.split("_");
			// Names that do not split into exactly two parts, or whose second part is not a
			// number, leave the time label as the layout defines it.
			if (nameParts.length == 2) {
				try {
					long dateTime = Long.parseLong(nameParts[1]);
					Date date = new Date(dateTime);
					String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
					timeText.setText(formatDate);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// Must come after playerView is assigned above, because initPlayer attaches the player
			// to that view.
			initPlayer();

			// 对话框关闭时释放播放器资源
			dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						releasePlayer();
					}
				});

			return dialog;
		}

		// 初始化播放器
		private void initPlayer() {
			// Each call builds a new track selector and player. The previous player must already
			// have been released, because only the new one stays referenced.
			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			AdaptiveTrackSelection.Factory mTrackSelectionFactory =
					new AdaptiveTrackSelection.Factory(bandwidthMeter);
			// 为回放器创建TrackSelector
			trackSelector = new DefaultTrackSelector(mTrackSelectionFactory);
			DefaultLoadControl loadControl = new DefaultLoadControl();

			player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector ,loadControl);

			player.addListener(new PlayerStateListener());

			// Playback does not start by itself; the user starts it from the always-visible
			// controller.
			player.setPlayWhenReady(false);

			playerView.setControllerAutoShow(true);
			playerView.setControllerHideOnTouch(false);
			// The player view is forced visible whenever the controller shows or hides.
			playerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
				@Override
				public void onVisibilityChange(int visibility) {
					playerView.setVisibility(View.VISIBLE);
				}
			});

			DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, activity.getPackageName()));
			DefaultExtractorsFactory mExtractorsFactory = new DefaultExtractorsFactory();
			Uri bigSiteFileUri = Uri.parse("file://" + record.getRecordPath());

			// The two nulls are the event handler and event listener, so no media-source load
			// events are reported.
			ExtractorMediaSource  videoSource = new ExtractorMediaSource(bigSiteFileUri,
					mediaDataSourceFactory, mExtractorsFactory, null, null);

			player.prepare(videoSource);

			playerView.setPlayer(player);

		}
		/**
		 * The null check makes repeated calls harmless. Dismissal, close(), deletion and end of
		 * playback can all reach this method for the same player.
		 */
		private void releasePlayer() {
			if (player != null) {
				player.release();
				player = null;
				trackSelector = null;
			}
		}

		// 关闭对话框
		public void close() {
			// dismiss() already triggers the dismiss listener, which releases the player. The
			// release on the next line therefore finds player null and does nothing.
			dialog.dismiss();
			releasePlayer();
		}

		// 绑定事件
		private void bindControls() {
			directoryButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_close:
					close();
					break;
				case R.id.iv_delete:
					// The message is empty, so TipDialog hides its message view and shows only the
					// title.
					final TipDialog tipDialog = new TipDialog(activity, activity.getString(R.string.confirm_delete), "");
					tipDialog.setRightButton(activity.getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {
							@Override
							public void onButtonClick(int buttonIndex) {
								File file = new File(recordPath);
								// If the path is not an existing regular file, the confirm tap
								// does nothing here. TipDialog has already dismissed itself before
								// calling this callback.
								if (file.isFile() && file.exists()) {
									file.delete();
									tipDialog.dismiss();
									// The player dialog stays open after a deletion; only its
									// player is released. Closing it is left to the delete
									// listener or the user.
									releasePlayer();
									if (deleteListener != null) {
										deleteListener.onRecordDeleted();
									}
								}
							}
						});
					tipDialog.setLeftButton(activity.getString(R.string.button_cancel), new TipDialog.OnButtonClickListener() {
							@Override
							public void onButtonClick(int buttonIndex) {
								tipDialog.dismiss();
							}
						});
					tipDialog.show();
					break;

				default:
					break;
			}
		}

		/**
		 * 播放器事件监听器
		 */
		private class PlayerStateListener implements Player.EventListener {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// playbackState包括以下几种状态
				// Player.STATE_IDLE = 1;    [尚未准备]
				// Player.STATE_BUFFERING = 2;  [正在缓冲]
				// Player.STATE_READY = 3;  [准备好了]
				// Player.STATE_ENDED = 4;  [结束]
				switch (playbackState) {
					// State 4 is STATE_ENDED. The old player is stopped and released, then
					// initPlayer builds a fresh paused player on the same file. The new player is
					// bound to the view and gets its own listener.
					case 4: // 播放结束后重置播放器
						player.seekTo(0L);
						player.stop();
						releasePlayer();
						initPlayer();
						break;
				}
			}

			/**
			 * These remaining callbacks are empty, so the related events have no effect on the
			 * dialog.
			 */
			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

			}

			@Override
			public void onSeekProcessed() {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {

			}

			@Override
			public void onLoadingChanged(boolean isLoading) {

			}

			@Override
			public void onPositionDiscontinuity(int reason) {

			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

			}

			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {

			}
		}

	}

	/**
	 * 通话录音删除监听器
	 *
	 */
	public interface OnRecordDeletedListener {
		/**
		 * Called on the UI thread after the user confirms the deletion and the file was found.
		 */
		void onRecordDeleted();
	}

}
