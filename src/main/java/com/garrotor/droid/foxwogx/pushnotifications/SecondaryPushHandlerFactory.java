package com.garrotor.droid.foxwogx.pushnotifications;

/**
 * The second resolver of the chain, for OneSignal (push_notification_type "OneSignal"). No
 * OneSignal handler is in this build: the handler is never made, and the chain ends without push.
 */
class SecondaryPushHandlerFactory extends PushHandlerResolver {

    private static final String TYPE = "OneSignal";

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    protected boolean isConfigured() {
        return false;
    }

    @Override
    protected String getHandlerClassName() {
        return "com.garrotor.droid.foxwogx.pushnotifications.OSPushHandler";
    }
}
