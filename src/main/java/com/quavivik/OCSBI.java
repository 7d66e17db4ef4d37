/*
 * Turns an OCSDownloadInfo into a map of string labels and reports it as an analytics event
 * through BIIntruder, passing the application held by RunTimeManager. The three resume methods
 * share one helper that always sends the same seven labels under different event ids.
 * catUpdateStatusEvent picks the event by the download status number: below 300 it is a download
 * event, 300 to 303 an unzip event, and anything higher a decode event. Every call builds a fresh
 * LabelBuilder, so labels from one event never carry into another.
 */
package com.quavivik;

import com.quavivik.common.util.NetworkUtils;
import com.quavivik.common.util.NumberUtils;
import com.quavivik.framework.app.RunTimeManager;
import com.quavivik.framework.bi.BIIntruder;
import com.quavivik.ocs.download.OCSDownloadInfo;

import java.util.HashMap;

public class OCSBI {

    // 下载事件
    public static final String EVENT_ID_DOWNLOAD = "ocs_download";

    // 解压事件
    public static final String EVENT_ID_UNZIP = "ocs_unzip";

    // 解码事件
    public static final String EVENT_ID_DECODE = "ocs_decode";

    // 恢复下载事件
    public static final String EVENT_ID_RESUME_DOWNLOAD = "ocs_resume_download";

    // 恢复解压事件
    public static final String EVENT_ID_RESUME_UNZIP = "ocs_resume_unzip";

    // 恢复解码事件
    public static final String EVENT_ID_RESUME_DECODE = "ocs_resume_decode";

    // 课程id
    public static final String LABEL_ID_OCS_LESSON_ID = "ocs_lesson_id";

    // 课程名称
    public static final String LABEL_ID_OCS_LESSON_NAME = "ocs_lesson_name";

    // 班级id
    public static final String LABEL_ID_OCS_CLASS_ID = "ocs_class_id";

    // 班级名称
    public static final String LABEL_ID_OCS_CLASS_NAME = "ocs_class_name";

    // 下载状态
    public static final String LABEL_ID_OCS_STATUS = "ocs_status";

    // 错误代码
    public static final String LABEL_ID_OCS_ERROR_CODE = "ocs_error_code";

    // 文件大小
    public static final String LABEL_ID_OCS_DOWNLOAD_FILE_SIZE = "ocs_file_size";

    // HTTP状态码
    public static final String LABEL_ID_OCS_HTTP_CODE = "ocs_http_code";

    // 网络
    public static final String LABEL_ID_OCS_NETWORK = "ocs_network";

    /**
     * Gathers label pairs for one event, with chained calls. A repeated labelId replaces the
     * earlier value, as HashMap.put does.
     */
    public static class LabelBuilder {
        HashMap<String, String> labels = new HashMap<String, String>();

        public LabelBuilder addLabel(String labelId, String labelValue) {
            labels.put(labelId, labelValue);

            return this;
        }

        /**
         * Hands back the builder's own map rather than a copy, so a later addLabel on the same
         * builder also changes a map already returned.
         */
        public HashMap<String, String> getLabels() {
            return labels;
        }
    }

    /**
     * Numeric fields pass through NumberUtils.toString, while lesson and class names go in
     * unchanged. Resume events never carry the network type or the HTTP status.
     */
    private static void catResumeEvent(String eventId, OCSDownloadInfo info) {
        HashMap<String, String> labels = new LabelBuilder().addLabel(LABEL_ID_OCS_LESSON_ID, NumberUtils.toString(info.getLessonId())).addLabel(LABEL_ID_OCS_LESSON_NAME, info.getLessonName()).addLabel(LABEL_ID_OCS_CLASS_ID, NumberUtils.toString(info.getClassId())).addLabel(LABEL_ID_OCS_CLASS_NAME, info.getClassName()).addLabel(LABEL_ID_OCS_STATUS, NumberUtils.toString(info.getDownloadStatus())).addLabel(LABEL_ID_OCS_ERROR_CODE, NumberUtils.toString(info.getErrorCode())).addLabel(LABEL_ID_OCS_DOWNLOAD_FILE_SIZE, NumberUtils.toString(info.getFileSize())).getLabels();

        BIIntruder.instance().onEvent(RunTimeManager.instance().getApplication(), eventId, labels);
    }

    /**
     * The three resume methods differ only in the event id they pass.
     */
    public static void catResumeDownloadEvent(OCSDownloadInfo info) {
        catResumeEvent(EVENT_ID_RESUME_DOWNLOAD, info);
    }

    public static void catResumeUnzipEvent(OCSDownloadInfo info) {
        catResumeEvent(EVENT_ID_RESUME_UNZIP, info);
    }

    public static void catResumeDecodeEvent(OCSDownloadInfo info) {
        catResumeEvent(EVENT_ID_RESUME_DECODE, info);
    }

    /**
     * The network type is read once before branching. It is read even when the status is 190,
     * which sends nothing.
     */
    public static void catUpdateStatusEvent(OCSDownloadInfo info) {
        String network = NumberUtils.toString(NetworkUtils.type(RunTimeManager.instance().getApplication()));

        LabelBuilder labelBuilder = new LabelBuilder();
        // Status ranges decide the event. For example, 200 gives a download event, 302 gives an
        // unzip event and 304 gives a decode event.
        if (info.getDownloadStatus() < 300) {
            // 用于BI统计-下载相关状况
            if (info.getDownloadStatus() == 188) {
                // Status 188 sends a reduced download event: ids, names, status and network, with
                // no error code, file size or HTTP code.
                labelBuilder.addLabel(LABEL_ID_OCS_LESSON_ID, NumberUtils.toString(info.getLessonId())).addLabel(LABEL_ID_OCS_LESSON_NAME, info.getLessonName()).addLabel(LABEL_ID_OCS_CLASS_ID, NumberUtils.toString(info.getClassId())).addLabel(LABEL_ID_OCS_CLASS_NAME, info.getClassName()).addLabel(LABEL_ID_OCS_STATUS, NumberUtils.toString(info.getDownloadStatus())).addLabel(LABEL_ID_OCS_NETWORK, network);

                BIIntruder.instance().onEvent(RunTimeManager.instance().getApplication(), EVENT_ID_DOWNLOAD, labelBuilder.getLabels());
            } else if (info.getDownloadStatus() != 190) {
                labelBuilder.addLabel(LABEL_ID_OCS_LESSON_ID, NumberUtils.toString(info.getLessonId())).addLabel(LABEL_ID_OCS_LESSON_NAME, info.getLessonName()).addLabel(LABEL_ID_OCS_CLASS_ID, NumberUtils.toString(info.getClassId())).addLabel(LABEL_ID_OCS_CLASS_NAME, info.getClassName()).addLabel(LABEL_ID_OCS_STATUS, NumberUtils.toString(info.getDownloadStatus())).addLabel(LABEL_ID_OCS_ERROR_CODE, NumberUtils.toString(info.getErrorCode())).addLabel(LABEL_ID_OCS_DOWNLOAD_FILE_SIZE, NumberUtils.toString(info.getFileSize())).addLabel(LABEL_ID_OCS_HTTP_CODE, NumberUtils.toString(info.getHttpStatus())).addLabel(LABEL_ID_OCS_NETWORK, network);
                BIIntruder.instance().onEvent(RunTimeManager.instance().getApplication(), EVENT_ID_DOWNLOAD, labelBuilder.getLabels());
            }
        } else if (info.getDownloadStatus() <= 303) {
            // 用于BI统计-解压相关状况
            labelBuilder.addLabel(LABEL_ID_OCS_LESSON_ID, NumberUtils.toString(info.getLessonId())).addLabel(LABEL_ID_OCS_LESSON_NAME, info.getLessonName()).addLabel(LABEL_ID_OCS_CLASS_ID, NumberUtils.toString(info.getClassId())).addLabel(LABEL_ID_OCS_CLASS_NAME, info.getClassName()).addLabel(LABEL_ID_OCS_STATUS, NumberUtils.toString(info.getDownloadStatus())).addLabel(LABEL_ID_OCS_ERROR_CODE, NumberUtils.toString(info.getErrorCode())).addLabel(LABEL_ID_OCS_DOWNLOAD_FILE_SIZE, NumberUtils.toString(info.getFileSize()));

            // Unzip events carry the same seven labels as resume events, with no HTTP code or
            // network type.
            BIIntruder.instance().onEvent(RunTimeManager.instance().getApplication(), EVENT_ID_UNZIP, labelBuilder.getLabels());
        } else {
            // 用于BI统计-解码相关状况
            labelBuilder.addLabel(LABEL_ID_OCS_LESSON_ID, NumberUtils.toString(info.getLessonId())).addLabel(LABEL_ID_OCS_LESSON_NAME, info.getLessonName()).addLabel(LABEL_ID_OCS_CLASS_ID, NumberUtils.toString(info.getClassId())).addLabel(LABEL_ID_OCS_CLASS_NAME, info.getClassName()).addLabel(LABEL_ID_OCS_STATUS, NumberUtils.toString(info.getDownloadStatus())).addLabel(LABEL_ID_OCS_ERROR_CODE, NumberUtils.toString(info.getErrorCode())).addLabel(LABEL_ID_OCS_DOWNLOAD_FILE_SIZE, NumberUtils.toString(info.getFileSize()));

            // This branch takes every status above 303, so any value past the unzip range is
            // reported as a decode event.
            BIIntruder.instance().onEvent(RunTimeManager.instance().getApplication(), EVENT_ID_DECODE, labelBuilder.getLabels());
        }
    }
}
