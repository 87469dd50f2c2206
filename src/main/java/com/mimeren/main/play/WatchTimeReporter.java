/*
 * Counts seconds watched per video and sends them to the server together with each video's
 * playback progress. startReporting announces the session, then starts a ReportTimer whose two
 * tasks share one Handler: a one-second tick that adds to the watch count and submits the total in
 * minutes every 60 seconds, and a 30-second tick that records the position and uploads every
 * VideoReport entry. The reports map is built lazily from the source's video list, keyed by video
 * id. reportNow, stopTimer, pauseTimer and resumeTimer do nothing before startReporting.
 */
package com.mimeren.main.play;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.kk.common.AppLog;
import com.kk.common.bean.VideoInfo;
import com.kk.common.bean.VideoReport;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchTimeReporter {
    private ReportSource source;
    /**
     * Value returned by startWatch; reset to 0 when a timer starts and sent, truncated, with each
     * minute report.
     */
    private double reportedTime;
    private ReportTimer reportTimer;
    private Map<Long,VideoReport> reports;
    /**
     * Created on the constructing thread, so both timer tasks run on that thread's Looper.
     */
    private Handler handler = new Handler();

    public void setSource(ReportSource source) {
        this.source = source;
    }

    /**
     * Needs a source on the first call, when it builds the map from the video list; ids not in
     * that list are ignored. Time arrives in milliseconds and is stored in seconds, e.g. 125000
     * becomes 125.
     */
    public void updateResourceTotalTime(long id,long resourceTime) {
        if (reports == null) {
            reports = new HashMap<>();
            List<VideoInfo> list = source.getVideoList();
            for (VideoInfo info : list) {
                VideoReport report = new VideoReport(info.id, info.resourceProgress);
                reports.put(info.id, report);
            }
        }
        VideoReport report = reports.get(id);
        if (report == null)
            return;

        report.setResourceTotalTime(resourceTime/1000);
    }

    public void startReporting(long classId, String serialNo) {
        ApiClient.init().startWatch(classId, serialNo, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object data) {
                // The response must box a Double, since the cast unboxes it.
                reportedTime = (double) data;
            }

            @Override
            public void onError(String code, String msg) {

            }
        });

        // Created once and reused; each start restarts it for the given id.
        if (reportTimer == null) {
            reportTimer = new ReportTimer(handler);
        }
        reportTimer.start(classId);
    }

    /**
     * Sends the minute total at once instead of waiting for the next 60-second mark.
     */
    public void reportNow(long classId) {
        if (reportTimer == null) {
            return;
        }
        reportTimer.submitReport();
    }

    public void stopTimer(long id) {
        if (reportTimer == null)
            return;

        reportTimer.finish();
    }

    public void pauseTimer(long id) {
        if (reportTimer == null)
            return;
        reportTimer.pause();
    }

    public void resumeTimer(long id) {
        if (reportTimer == null)
            return;

        reportTimer.resume();
    }

    private class ReportTimer {
        private boolean stopped;
        private long videoId;
        private Handler handler;
        /**
         * Progress uploads run every 30 seconds.
         */
        private long reportIntervalMs = 30*1000;//ms
        /**
         * Running seconds for videoId, restored from its report on start.
         */
        private int watchTimeS;
        private Runnable reportTask =  new Runnable() {
            @Override
            public void run() {
                // Without a source or list the task returns without reposting, which ends the
                // 30-second chain.
                if (source == null || source.getVideoList() == null)
                    return;

                if (reports == null) {
                    reports = new HashMap<>();
                    List<VideoInfo> list = source.getVideoList();
                    for (VideoInfo info : list) {
                        VideoReport report = new VideoReport(info.id,info.resourceProgress);
                        reports.put(info.id, report);
                    }
                }

                VideoReport report = reports.get(videoId);
                if (report != null) {
                    // The source gives the position in milliseconds; it is stored in seconds.
                    report.setResourceProgress(source.getPosition() / 1000);
                }

                uploadReports();
                if (!stopped)
                    handler.postDelayed(this, reportIntervalMs);
            }
        };
        private Runnable watchTimeTask = new Runnable() {
            @Override
            public void run() {
                watchTimeS++;

                if (reports == null) {
                    reports = new HashMap<>();
                    List<VideoInfo> list = source.getVideoList();
                    for (VideoInfo info : list) {
                        VideoReport report = new VideoReport(info.id,info.resourceProgress);
                        reports.put(info.id, report);
                    }
                }

                VideoReport report = reports.get(videoId);
                // Precondition: a non-null source. An id absent from the map is skipped.
                if (report != null)
                    report.setWatchTimeS(watchTimeS);

                AppLog.verbose("OkHttpManager watchTimeRun", "watchTimeS=" + watchTimeS);
                // Fires on each multiple of 60, e.g. at 120 it sends 2 minutes; a count restored
                // from a stored report continues to the next multiple.
                if (watchTimeS % 60 == 0)//1min
                    submitReport();

                if (!stopped)
                    handler.postDelayed(this, 1000);//1s
            }
        };

        public ReportTimer(Handler handler) {
            this.handler = handler;
        }

        private void uploadReports() {
            ApiClient.init().uploadVideoReports(reports, new RequestCallback<Object>() {
                @Override
                public void onSuccess(@NonNull Object data) {
                }

                @Override
                public void onError(String code, String msg) {
                }
            });
        }

        /**
         * Resumes counting from the video's stored seconds, e.g. 90 stored makes the next minute
         * report fire at 120.
         */
        public void start(long id) {
            watchTimeS = 0;

            if (reports != null && reports.get(id) != null) {
                watchTimeS = reports.get(id).getWatchTimeS();
            }
            reportedTime = 0;
            stopped = false;
            videoId = id;

            // Clears every pending post on the shared handler, so chains from an earlier start
            // stop running.
            handler.removeCallbacksAndMessages(null);
            // First upload after 30 seconds, first watch tick after one second.
            handler.postDelayed(reportTask, reportIntervalMs);
            handler.postDelayed(watchTimeTask, 1000);
        }

        /**
         * Sets stopped first so the two direct runs below don't repost; this adds one final upload
         * and one extra counted second. Posts already pending are not removed here.
         */
        public void stop() {
            stopped = true;
            reportTask.run();
            watchTimeTask.run();
        }

        public void finish() {
            // Unlike stop, pending runs are removed first, so each task runs exactly once more.
            handler.removeCallbacks(watchTimeTask);
            handler.removeCallbacks(reportTask);
            stopped = true;
            reportTask.run();
            watchTimeTask.run();
        }

        public void submitReport() {
            // Minutes are whole, e.g. 150 seconds reports 2.
            ApiClient.init().reportWatchTime((long) reportedTime, watchTimeS / 60,
                    new RequestCallback<Object>() {
                        @Override
                        public void onSuccess(@NonNull Object data) {

                        }

                        @Override
                        public void onError(String code, String msg) {

                        }
                    });

        }

        public void pause() {
            // Only the seconds count stops; the 30-second progress upload keeps running.
            handler.removeCallbacks(watchTimeTask);
            submitReport();
        }

        public void resume() {
            // Drops a chain already running (start() posts one), so seconds are counted once.
            handler.removeCallbacks(watchTimeTask);
            handler.post(watchTimeTask);
        }
    }

    public interface ReportSource {
        List<VideoInfo> getVideoList();
        int getPosition();
    }

    public void release() {
        if (reportTimer != null) {
            // stop runs before source is cleared, because the report task returns early without a
            // source.
            reportTimer.stop();
        }

        source = null;
        // Drops anything still posted, including runs that stop left pending.
        handler.removeCallbacksAndMessages(null);
    }
}
