/*
 * Publishes one local stream through a video-room plugin handle created for a fixed stream id,
 * sending JSON control messages (configure, unpublish) through it and applying the server's remote
 * JSEP. The mute methods flip the enabled flag on the peer connection's first (audio) or second
 * (video) sender track. getStats asks the peer connection for legacy stats with the inner
 * observer. The observer keeps per-kind counters in fields between calls to turn cumulative
 * send-side totals into per-interval kbps and loss ratios, raises a local audio volume event, and
 * stores a JSON summary read through getPublisherReportJson. setPublisherInfo supplies the user,
 * room and stream name that the summary reports.
 */
package com.galmeto.engine;

import android.util.Log;

import com.galmeto.engine.kkapi.AudioVolumeInfo;
import com.galmeto.engine.kkapi.IRtcEngineEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class KkPublisherPluginCallback implements IKkPluginCallbacks {

	public String TAG = "KkPublisherPluginCallback";

	private KkPluginHandle mPublisher_pluginHandle;

	/**
	 * 32767 is the largest signed 16-bit value; the audio input level is multiplied by 255 and
	 * divided by it, so a level of 16384 becomes 16384 * 255 / 32767 = 127 in integer arithmetic.
	 */
	private final int Float16_Max = 32767;

	private KKRtcEngine mEngine = null;

	/**
	 * Sent as "streamId" in every control message and also set on the handle, so both carry the
	 * same id.
	 */
	private int mStreamID = 0; // 与发布pc的streamid 一样

	private IRtcEngineEventHandler mEventHandler;

	private PeerConnectionFactory mSessionFactory = null;

	/**
	 * Null until the first stats callback completes, then replaced by a new object on each
	 * callback.
	 */
	private JSONObject mPublisherReportJson = null;

	public KkPublisherPluginCallback(KKRtcEngine engine,
			PeerConnectionFactory sessionfactory, int streamID,
			IRtcEngineEventHandler handler) {
		this.mEngine = engine;
		this.mSessionFactory = sessionfactory;
		this.mStreamID = streamID;
		this.mEventHandler = handler;

		// The stats observer samples CPU load through this helper on every callback, so it has to
		// exist before getStats is called.
		systemHelper = new AndroidUtils();

		// Registers this object as the handle's callback with the publisher role; the server
		// address comes from the engine's static getter, not from the engine instance passed in.
		mPublisher_pluginHandle = new KkPluginHandle(
				KKRtcEngine.getKkRTCServer(),
				KkSupportedPluginPackages.KK_VIDEO_ROOM, null, this,
				KkPluginHandle.PluginCallbacksType.publisher, mEventHandler);

		mPublisher_pluginHandle.setStreamID(mStreamID);
	}

	public KkPluginHandle getPublisherpluginHandle() {
		return mPublisher_pluginHandle;
	}

	/**
	 * 停止推流
	 */
	public void stopPush() {
		// The unpublish message is sent before the local disconnect. Any exception, including a
		// JSON error, is only logged.
		try {
			JSONObject publish = new JSONObject();
			publish.put("type", "unpublish");
			publish.put("streamId", mStreamID);
			if (mPublisher_pluginHandle != null)
				mPublisher_pluginHandle.sendMessage(publish);
			mPublisher_pluginHandle.disconnect_local();
		} catch (Exception e) {
			Log.d(TAG, "kk stopPush ex = " + e.toString());
		}
	}

	/**
	 * Asks the server to publish audio and video at the bitrate from KKRtcConfig. Exceptions are
	 * dropped without logging, so a failed send leaves no trace.
	 */
	public void configure() {
		try {
			JSONObject configure = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("audio", true);
			params.put("video", true);
			params.put("bitrate", KKRtcConfig.getBitrate());
			configure.put("type", "configure");
			configure.put("streamId", mStreamID);
			configure.put("params", params);
			if (mPublisher_pluginHandle != null)
				mPublisher_pluginHandle.sendMessage(configure);
		} catch (Exception e) {
		}
	}

	public void setRemoteDescription(JSONObject response) {
		// Hands the server response to the handle as the remote description of the publishing peer
		// connection.
		mPublisher_pluginHandle
				.handleRemoteJsep(new PluginHandleWebRTCCallbacks(null,
						response, false));
	}

	// 第二个 sender 为视频
	public void muteLocalVideoStream(boolean mute) {
		// Only the track's enabled flag changes; the sender stays attached. With fewer than two
		// senders, get(1) throws IndexOutOfBoundsException.
		mPublisher_pluginHandle.getPeerConnection().getSenders().get(1)
				.track().setEnabled(!mute);
	}

	// 第一个 sender 为音频
	public void muteLocalAudioStream(boolean mute) {
		mPublisher_pluginHandle.getPeerConnection().getSenders().get(0)
				.track().setEnabled(!mute);
	}

	/**
	 * Returns false without asking for stats when no peer connection exists yet. The interval is
	 * stored as the kbps divisor and is treated as seconds, so it must be positive.
	 */
	public boolean getStats(int GettimeInterval) {
		if (mPublisher_pluginHandle.getPeerConnection() == null) {
			return false;
		}
		this.getStats_Timeinterval = GettimeInterval;
		return mPublisher_pluginHandle.getPeerConnection().getStats(
				new RtcStatsObserver(), null);
	}

	/**
	 * Optional. When set, it receives the raw reports after each summary is stored.
	 */
	private KKRtcEngine.KkStatObserver statsObserver;

	public void setKkStatObserver(KKRtcEngine.KkStatObserver statsObserver) {
		this.statsObserver = statsObserver;
	}

	public int getStreamID() {
		return mStreamID;
	}

	public JSONObject getPublisherReportJson() {
		return mPublisherReportJson;
	}

	/**
	 * The stats observer reads these values at every callback, so a call here changes later
	 * summaries without any reset.
	 */
	public void setPublisherInfo(String info, int roomId, int userId,
			String streamName) {
		this.mUserId = userId;
		this.mRoomId = roomId;
		this.mStreamName = streamName;
		Log.d(TAG, "qrs setPublisherInfo mUserId = " + this.mUserId
				+ " roomId = " + roomId);
	}

	@Override
	public void onData(Object arg0) {

	}

	@Override
	public void onDataOpen(Object arg0) {
	}

	@Override
	public void onLocalStream(MediaStream arg0) {
	}

	@Override
	public void onRemoteStream(MediaStream arg0) {
	}

	@Override
	public void onRemoveStream(MediaStream stream) {
	}

	@Override
	public void onMessage(JSONObject answer, JSONObject jsepAnswer) {

	}

	@Override
	public void onCallbackError(final String error) {

	}

	@Override
	public void success(KkPluginHandle pluginhandle) {
		Log.d(TAG, "kk KkPublisherPluginCallback success");
	}

	@Override
	public void onCleanup() {

	}

	/**
	 * Matches the package passed to the handle in the constructor.
	 */
	@Override
	public KkSupportedPluginPackages getPlugin() {
		return KkSupportedPluginPackages.KK_VIDEO_ROOM;
	}

	@Override
	public void onDetached() {

	}

	private int mUserId;

	private int mRoomId;

	private String mStreamName;

	/**
	 * Runs once per getStats request. Only send-side ssrc reports, the "bweforvideo" report and
	 * active candidate pairs are read; all other report types are skipped.
	 */
	public class RtcStatsObserver implements StatsObserver {
		@Override
		public void onComplete(StatsReport[] reports) {
			StringBuilder bweStat = new StringBuilder();
			StringBuilder connStat = new StringBuilder();
			StringBuilder videoSendStat = new StringBuilder();
			JSONObject videostat = new JSONObject();

			systemCpuRate = systemHelper.getTotalCpuUsed();
			appCpuRate = systemHelper.getProcessCpuUsed();

			// Read fresh on each callback. Before setPublisherInfo the ids report as "0" and the
			// stream name as null.
			pubId = String.valueOf(mUserId);
			roomId = String.valueOf(mRoomId);
			streamName = mStreamName;

			flowType = "up";
			Map<String, String> reportMap = new HashMap<String, String>();

			for (StatsReport report : reports) {
				if ((report.type.equals("ssrc"))
						&& (report.id.contains("ssrc") && (report.id
								.contains("send")))) {
					// 发送端 ssrc 统计，按 trackId 区分音视频
					Map<String, String> TmpreportMap = getReportMap(report);
					// Holds the track id for both audio and video reports. The two substring
					// checks below choose the branch, and a null id matches neither.
					String videoTrackId = TmpreportMap.get("googTrackId");
					// 视频
					if (videoTrackId != null && videoTrackId.contains("1929283")) {
						fps = TmpreportMap.get("googFrameRateSent");
						videoFps = Integer.parseInt(fps);
						videoSendStat.append(report.id).append("\n");
						for (StatsReport.Value value : report.values) {
							String name = value.name.replace("goog", "");
							videoSendStat.append(name).append("=")
									.append(value.value).append("\n");
						}
						encWidth = TmpreportMap.get("googFrameWidthSent");
						encHeight = TmpreportMap.get("googFrameHeightSent");
						// A zero baseline means no earlier sample, so the first report only
						// records the total. After that, for example, 1,000,000 to 1,250,000 bytes
						// over a 2 s interval gives 250000 * 8 / 2000 = 1000 kbps.
						if (videobytesSent == 0) {
							String videoSentBytes = TmpreportMap.get("bytesSent");
							if (videoSentBytes != null) {
								videobytesSent = Long.parseLong(videoSentBytes);
							}
						} else {
							String videoSentBytes = TmpreportMap.get("bytesSent");
							if (videoSentBytes != null) {
								long bytessentTmp = Long
										.parseLong(videoSentBytes);
								videoKbps = (int) ((bytessentTmp - videobytesSent) * 8
										/ (getStats_Timeinterval * 1000));
								videobytesSent = bytessentTmp;
							}
						}
						// 视频丢包率
						if (videoPacketsSent == 0) {
							String PacketsSend = TmpreportMap
									.get("packetsSent");
							String PacketsLost = TmpreportMap
									.get("packetsLost");
							if (PacketsSend != null) {
								videoPacketsSent = Integer
										.parseInt(PacketsSend);
							}
							if (PacketsLost != null) {
								videoPacketsLost = Integer
										.parseInt(PacketsLost);
							}
						} else {
							String PacketsSend = TmpreportMap
									.get("packetsSent");
							String PacketsLost = TmpreportMap
									.get("packetsLost");
							if (PacketsLost != null && PacketsSend != null) {
								int PacketsLostTmp = Integer
										.parseInt(PacketsLost);
								int PacketsSendTmp = Integer
										.parseInt(PacketsSend);
								// The loss ratio covers only this interval. For example, lost
								// going 105→110 while sent goes 1000→1500 gives 5 / 500 = 0.01.
								// An unchanged sent count gives 0.
								videoLostFrameRate = PacketsSendTmp == videoPacketsSent ? 0 : ((double) (PacketsLostTmp - videoPacketsLost) / (PacketsSendTmp - videoPacketsSent));
								videoPacketsLost = PacketsLostTmp;
								videoPacketsSent = PacketsSendTmp;
							}
						}
					}
					// 音频
					if (videoTrackId != null && videoTrackId.contains("1928882")) {
						inputvolume = TmpreportMap.get("audioInputLevel");
						if (inputvolume != null) {
							// Scaled to 0–255 using Float16_Max, so 32767 maps to 255.
							audioVolume = (Integer.parseInt(inputvolume) * 255 / Float16_Max);
							AudioVolumeInfo[] speakers = new AudioVolumeInfo[1];
							speakers[0] = new AudioVolumeInfo(mUserId,
									audioVolume);
							// Reports the local user as the only speaker, once per callback that
							// carries an input level.
							mEventHandler.onAudioVolumeIndication(speakers, 1,
									audioVolume);
						}
						// Same baseline rule as video: the first sample stores bytesSent, and
						// later samples give kbps over the stored interval.
						if (audiobytesSent == 0) {
							String audioSentBytes = TmpreportMap.get("bytesSent");
							if (audioSentBytes != null) {
								audiobytesSent = Long
										.parseLong(audioSentBytes);
							}
						} else {
							String audioSentBytes = TmpreportMap.get("bytesSent");
							if (audioSentBytes != null) {
								long bytessentTmp = Long
										.parseLong(audioSentBytes);
								audioKbps = (int) ((bytessentTmp - audiobytesSent) * 8
										/ (getStats_Timeinterval * 1000));
								audiobytesSent = bytessentTmp;
							}
						}
						// 音频丢包率
						if (audioPacketsSent == 0) {
							String PacketsSend = TmpreportMap
									.get("packetsSent");
							String PacketsLost = TmpreportMap
									.get("packetsLost");
							if (PacketsSend != null) {
								audioPacketsSent = Integer
										.parseInt(PacketsSend);
							}
							if (PacketsLost != null) {
								audioPacketsLost = Integer
										.parseInt(PacketsLost);
							}
						} else {
							String PacketsSend = TmpreportMap
									.get("packetsSent");
							String PacketsLost = TmpreportMap
									.get("packetsLost");
							if (PacketsLost != null && PacketsSend != null) {
								int PacketsLostTmp = Integer
										.parseInt(PacketsLost);
								int PacketsSendTmp = Integer
										.parseInt(PacketsSend);
								audioLostFrameRate = PacketsSendTmp == audioPacketsSent ? 0 : ((double) (PacketsLostTmp - audioPacketsLost) / (PacketsSendTmp - audioPacketsSent));
								audioPacketsLost = PacketsLostTmp;
								audioPacketsSent = PacketsSendTmp;
							}
						}
					}

				} else if (report.id.equals("bweforvideo")) {
					// bwe
					Map<String, String> TmpreportMap = getReportMap(report);
					// Both bitrates are kept only as raw strings and are not parsed.
					targetBitrate = TmpreportMap.get("googTargetEncBitrate");
					actualBitrate = TmpreportMap.get("googActualEncBitrate");
					bweStat.append(report.id).append("\n");
					for (StatsReport.Value value : report.values) {
						// Shortens value names for the text dump, for example
						// "googAvailableSendBandwidth" becomes "SendBandwidth".
						String name = value.name.replace("goog", "").replace(
								"Available", "");
						bweStat.append(name).append("=").append(value.value)
								.append("\n");
					}
				} else if (report.type.equals("googCandidatePair")) {
					// conn
					Map<String, String> TmpreportMap = getReportMap(report);
					String activeConnection = TmpreportMap
							.get("googActiveConnection");
					// Only the pair flagged "true" is recorded, so an inactive candidate pair adds
					// nothing to connStat.
					if (activeConnection != null
							&& activeConnection.equals("true")) {
						// 活跃链接
						connStat.append(report.id).append("\n");
						for (StatsReport.Value value : report.values) {
							String name = value.name.replace("goog", "");
							connStat.append(name).append("=")
									.append(value.value).append("\n");
						}
					}
				}
				reportMap.putAll(reportMap);
			}

			// Wall-clock milliseconds at the end of processing, not the time the stats were
			// collected.
			reportTime = System.currentTimeMillis();

			// A JSON error stops the remaining puts without any log, and the partly filled object
			// is still published below.
			try {
				videostat.put("reportTime", reportTime);
				videostat.put("systemCpuRate", systemCpuRate);
				videostat.put("appCpuRate", appCpuRate);
				videostat.put("streamName", streamName);
				videostat.put("pubId", pubId);
				videostat.put("roomId", roomId);
				videostat.put("flowType", flowType);
				videostat.put("videoKbps", videoKbps);
				videostat.put("videoFps", videoFps);
				videostat.put("videoLostFrameRate", videoLostFrameRate);

				videostat.put("audioKbps", audioKbps);
				videostat.put("audioLostFrameRate", audioLostFrameRate);
				videostat.put("audioVolume", audioVolume);

			} catch (Exception e) {
			}
			// Readers get the reference to the newest object. Earlier objects are not modified
			// after this point.
			mPublisherReportJson = videostat;

			// Called after the summary is stored, so the observer can read getPublisherReportJson
			// and get this callback's values.
			if (statsObserver != null) {
				statsObserver.onRtcStat(KkPublisherPluginCallback.this, reports);
			}
		}
	}

	/**
	 * Flattens a report's name/value pairs. If a name appears twice, the later value wins.
	 */
	private Map<String, String> getReportMap(StatsReport report) {
		Map<String, String> reportMap = new HashMap<String, String>();
		for (StatsReport.Value value : report.values) {
			reportMap.put(value.name, value.value);
		}
		return reportMap;
	}

	/**
	 * The fields below persist across stats callbacks and keep the last reported value when a
	 * report omits it.
	 */
	double systemCpuRate = 0.0;

	double appCpuRate = 0.0;

	String streamName = null;

	String pubId = null;

	String roomId = null;

	String flowType = "up";

	String fps = null;

	String encWidth = null;

	String encHeight = null;

	String targetBitrate = null;

	String actualBitrate = null;

	/**
	 * A fraction between samples, not a percentage: 0.01 means one packet in a hundred.
	 */
	double videoLostFrameRate = 0.0;

	int videoFps = 0;

	double audioLostFrameRate = 0.0;

	/**
	 * Seconds between getStats calls, used as interval * 1000 in the kbps division.
	 */
	private int getStats_Timeinterval = 0;

	AndroidUtils systemHelper = null;

	String inputvolume = null;

	int videoKbps = 0;

	long reportTime = 0;

	int audioKbps = 0;

	// Byte counters pass the int range in a long session (about 2 GB sent).
	long videobytesSent = 0;

	/**
	 * A zero sent count means no baseline yet, so the next report only records counters.
	 */
	int videoPacketsLost = 0;

	int videoPacketsSent = 0;

	long audiobytesSent = 0;

	int audioPacketsLost = 0;

	int audioPacketsSent = 0;

	/**
	 * Last scaled input level, 0–255, also sent in the volume indication.
	 */
	int audioVolume = 0;

}
