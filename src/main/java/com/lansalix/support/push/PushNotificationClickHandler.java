package com.lansalix.support.push;

import com.umeng.message.UmengNotificationClickHandler;

/**
 * Click handler of push notifications.
 */
public class PushNotificationClickHandler extends UmengNotificationClickHandler {
}
