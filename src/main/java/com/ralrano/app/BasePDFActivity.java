package com.ralrano.app;

/**
 * Base of the PDF reading screen; a plain BaseActivity, kept in AppManager's stack like every
 * other screen.
 */
public class BasePDFActivity extends BaseActivity {
}
