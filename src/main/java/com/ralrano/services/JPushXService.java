/*
 * Extends the JPush common service unchanged, adding no behavior.
 */
package com.ralrano.services;

import cn.jpush.android.service.JCommonService;

public class JPushXService extends JCommonService {
}
