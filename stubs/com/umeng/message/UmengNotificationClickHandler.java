// Stand-in for the Umeng push SDK class com.umeng.message.UmengNotificationClickHandler (plain).
package com.umeng.message;

public class UmengNotificationClickHandler {
}
