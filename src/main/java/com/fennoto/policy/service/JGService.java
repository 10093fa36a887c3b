/*
 * An empty subclass of the JPush common service; all of its behavior comes from JCommonService.
 */
package com.fennoto.policy.service;

import cn.jpush.android.service.JCommonService;

public class JGService extends JCommonService {
}
