package com.renvivex.library.push.core;

/**
 * PushService under the name PushInitializer starts when the manifest declares it.
 */
public class BackgroundPushService extends PushService {
}
