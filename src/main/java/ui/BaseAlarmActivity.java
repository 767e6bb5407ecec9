/*
 * Gives each screen a minimal back dispatcher, a lazily made ActivityDelegate and static helpers
 * for notifications. The channel helpers share static NotificationChannel objects: prepareChannels
 * makes them, the getters rename or return them, and the tweak methods change them in place.
 * prepareChannels has to run before any getter or tweak, or the fields are still null. The
 * builders name a channel only by its id.
 */
package ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import compat.ActivityDelegate;
import listeners.BackPressedCallback;

/**
 * Base of every screen: routes the back press to the registered BackPressedCallback, keeps the
 * action bar delegate, and makes the notification channels and builders the alarm receivers use.
 */
public class BaseAlarmActivity extends Activity {

    /**
     * These are the channel ids; the first two also serve as the first names of their channels,
     * and each builder below refers to one of them.
     */
    public static final String DEFAULT_CHANNEL = "predefinito";
    public static final String RINGTONE_CHANNEL = "suoneria";
    public static final String FIRST_SOUND_CHANNEL = "spark";
    public static final String SECOND_SOUND_CHANNEL = "pulse";
    public static final String THIRD_SOUND_CHANNEL = "crystal";

    /**
     * Static, so every activity and receiver in the process shares the same five objects until
     * prepareChannels replaces them.
     */
    public static NotificationChannel defaultChannel, ringtoneChannel, firstSoundChannel, secondSoundChannel, thirdSoundChannel;

    public BackPressedCallback backPressedCallback;
    public ActivityDelegate delegate;

    /**
     * The screen is its own back dispatcher: addCallback keeps the last callback registered.
     */
    public final BaseAlarmActivity getOnBackPressedDispatcher() {
        return this;
    }

    /**
     * owner is not used; a later call replaces the earlier callback.
     */
    public final void addCallback(Activity owner, BackPressedCallback callback) {
        backPressedCallback = callback;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Without a registered callback the platform's own back handling runs.
        if (backPressedCallback != null) {
            backPressedCallback.handleOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public final ActivityDelegate getDelegate() {
        // Made on first use and kept, so each activity has one delegate.
        if (delegate == null) {
            delegate = new ActivityDelegate(this);
        }
        return delegate;
    }

    // ------------------------------------------------------------------ NOTIFICATION CHANNELS

    /**
     * Makes the five channels anew, so one alarm's sound and vibration settings never carry over
     * to the next.
     */
    public static void prepareChannels() {
        defaultChannel = new NotificationChannel(DEFAULT_CHANNEL, DEFAULT_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
        ringtoneChannel = new NotificationChannel(RINGTONE_CHANNEL, RINGTONE_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
        // These three keep fixed display names; only the default and ringtone channels are renamed
        // by their getters, which the tests check against the strings predefinito and
        // opzione_alba.
        firstSoundChannel = new NotificationChannel(FIRST_SOUND_CHANNEL, "Spark", NotificationManager.IMPORTANCE_HIGH);
        secondSoundChannel = new NotificationChannel(SECOND_SOUND_CHANNEL, "Pulse", NotificationManager.IMPORTANCE_HIGH);
        thirdSoundChannel = new NotificationChannel(THIRD_SOUND_CHANNEL, "Crystal", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel defaultChannel(String name) {
        // Renames the shared object in place and returns it, so the name lasts until the next
        // rename or the next prepareChannels.
        defaultChannel.setName(name);
        return defaultChannel;
    }

    public static NotificationChannel ringtoneChannel(String name) {
        ringtoneChannel.setName(name);
        return ringtoneChannel;
    }

    public static NotificationChannel firstSoundChannel() {
        return firstSoundChannel;
    }

    public static NotificationChannel secondSoundChannel() {
        return secondSoundChannel;
    }

    public static NotificationChannel thirdSoundChannel() {
        return thirdSoundChannel;
    }

    public static Notification.Builder defaultBuilder(Context context) {
        // The builder carries only the channel id; sound, vibration and lights come from the
        // channel with that id.
        return new Notification.Builder(context, DEFAULT_CHANNEL);
    }

    public static Notification.Builder ringtoneBuilder(Context context) {
        return new Notification.Builder(context, RINGTONE_CHANNEL);
    }

    public static Notification.Builder firstSoundBuilder(Context context) {
        return new Notification.Builder(context, FIRST_SOUND_CHANNEL);
    }

    public static Notification.Builder secondSoundBuilder(Context context) {
        return new Notification.Builder(context, SECOND_SOUND_CHANNEL);
    }

    public static Notification.Builder thirdSoundBuilder(Context context) {
        return new Notification.Builder(context, THIRD_SOUND_CHANNEL);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    // Blue, as the builder's lights before Android O.
    public static void setLightColor(NotificationChannel channel) {
        channel.setLightColor(Color.BLUE);
    }

    public static void disableSound(NotificationChannel channel) {
        // A null sound leaves the channel silent, as the ringtone-off test expects.
        channel.setSound(null, null);
    }
}
