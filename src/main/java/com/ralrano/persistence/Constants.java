package com.ralrano.persistence;

import android.os.Environment;

public class Constants {

    /** ACache key of the exam/survey answers that still wait to be sent (ExamOrSurveyCacheEntity) */
    public static final String EXAM_SURVEY_CACHE_KEY = "exam_survey_cache";

    /** the app's folder on external storage, visible to the gallery */
    public static final String GIKOO_PUBLIC_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo/";

    /** the app's working folder (resized pictures, video thumbnails); hidden from media scans */
    public static final String GIKOO_PRIVATE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo/.private/";
}
