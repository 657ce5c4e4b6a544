/*
 * Wraps one private SharedPreferences file with typed getters and setters for flags, counters,
 * strings and a long id. Each getter reads its key directly and returns a fixed default when the
 * key was never written. Each setter puts through the single shared editor and commits
 * immediately. Counters are bumped by reading the current value and writing it plus one. Two
 * string values hold lists joined with "@", which the setters extend by appending.
 */
package com.garvenor.statussaver.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    /**
     * Kept as a field, but in this class it is only used by the constructor to open the
     * preferences file.
     */
    Context _context;

    /**
     * MODE_PRIVATE makes the file readable and writable only by the calling app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * File name on disk; changing it points every instance at a different, empty file, so all
     * getters fall back to their defaults.
     */
    private static final String PREF_NAME = "Recover_messagePref";

    /**
     * Reads go through pref, while writes go through the one editor created in the constructor and
     * reused by every setter.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * The string values, not the constant names, are the stored keys, so changing a value loses
     * data already saved under the old key.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String WAS_SECOND_PAUSED = "WasSecondPaused";
    private static final String WAS_THIRD_PAUSED = "WasThirdPaused";
    private static final String WAS_FOURTH_PAUSED = "WasFourthPaused";
    private static final String IS_FROM_WHATSAPP = "IsFromWhatsApp";
    private static final String APP_VERSION = "AppVersion";
    private static final String POP_UP_SENDER_NAME = "PopUpSenderName";
    private static final String APP_OPENED = "AppOpened";
    private static final String UNIQUE_ID = "UniqueId";

    private static final String CLEAR_OLD_MEDIA = "ClearOldMedia";
    private static final String IS_ALL_CHECKED = "IsAllChecked";

    private static final String PHONE_NUMBER = "PhoneNumber";

    private static final String ADDITIONAL_PACKAGES = "AdditionalPackages";
    private static final String ADDITIONAL_PACKAGE_COUNT = "AdditionalPackageCount";

    private static final String LIST_PHONE_NUMBER = "ListPhoneNumber";

    private static final String FROM_ACTIVITY = "FromActivity";

    private static final String SHOW_DAILOG_FIRST = "ShowDailogFirst";
    private static final String SHOW_DAILOG_SECOND = "ShowDailogSecond";
    private static final String READY_TO_RECOVER = "ReadyToRecover";
    private static final String READY_TO_RECOVER_AGAIN = "ReadyToRecoverAgain";
    private static final String AD_ENABLED = "AdEnabled";
    private static final String COUNT_FROM_ACTIVITY = "CountFromActivity";
    private static final String ONE_TIME_TIMER = "OneTimeTimer";
    private static final String SET_UP_FRAG = "SetUpFlag";
    private static final String RIGION_CODE = "RigionCode";
    private static final String LAST_HIKE_SUMMARY = "LastHikeSummary";

    private static final String CONTROL_FLAG = "ControlFlag";
    private static final String LAST_FEEDBACK = "LastFeedback";
    private static final String LAST_FEEDBACK_REPLY = "LastFeedbackReply";
    private static final String NEXT_NOTIFICATION = "NextNotification";

    private static final String NUMBER_SMS_SENT = "NumberSmsSent";
    private static final String SMS_LIMIT = "SmsLimit";
    private static final String CURRENT_ITEM = "CurrentItem";

    /**
     * Both pref and editor are created here, so every accessor is usable as soon as construction
     * finishes.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstTimeLaunch(false)
     * is committed.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * commit() writes to disk synchronously and returns a success flag that is ignored here; every
     * setter in this class follows the same pattern.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean wasSecondPaused() {
        return pref.getBoolean(WAS_SECOND_PAUSED, false);
    }

    public void setWasSecondPaused(boolean val) {
        editor.putBoolean(WAS_SECOND_PAUSED, val);
        editor.commit();
    }

    public boolean wasThirdPaused() {
        return pref.getBoolean(WAS_THIRD_PAUSED, false);
    }

    public void setWasThirdPaused(boolean val) {
        editor.putBoolean(WAS_THIRD_PAUSED, val);
        editor.commit();
    }

    public boolean wasFourthPaused() {
        return pref.getBoolean(WAS_FOURTH_PAUSED, false);
    }

    public void setWasFourthPaused(boolean val) {
        editor.putBoolean(WAS_FOURTH_PAUSED, val);
        editor.commit();
    }

    public boolean isfromWhatsApp() {
        return pref.getBoolean(IS_FROM_WHATSAPP, false);
    }

    public void setIsFromWhatsapp(boolean val) {
        editor.putBoolean(IS_FROM_WHATSAPP, val);
        editor.commit();
    }

    /**
     * Returns null until a version has been stored, so callers comparing versions must handle
     * null.
     */
    public String getAppVersion() {
        return pref.getString(APP_VERSION, null);
    }

    public void setAppVersion(String version) {
        editor.putString(APP_VERSION, version);
        editor.commit();
    }

    public String getPopUpSenderName() {
        return pref.getString(POP_UP_SENDER_NAME, null);
    }

    public void setPopUpSenderName(String name) {
        editor.putString(POP_UP_SENDER_NAME, name);
        editor.commit();
    }

    public int getAppOpened() {
        return pref.getInt(APP_OPENED, 0);
    }

    /**
     * Read-then-write increment: a stored 4 becomes 5, and a missing key is read as 0 and becomes
     * 1. Two threads calling at once can lose an increment.
     */
    public void setAppOpened() {
        editor.putInt(APP_OPENED, getAppOpened() + 1);
        editor.commit();
    }

    /**
     * Defaults to true, unlike most flags here, which default to false.
     */
    public boolean getClearOldMedia() {
        return pref.getBoolean(CLEAR_OLD_MEDIA, true);
    }

    public void setClearOldMedia(boolean dec) {
        editor.putBoolean(CLEAR_OLD_MEDIA, dec);
        editor.commit();
    }

    public boolean getIsAllChecked() {
        return pref.getBoolean(IS_ALL_CHECKED, false);
    }

    public void setIsAllChecked(boolean dec) {
        editor.putBoolean(IS_ALL_CHECKED, dec);
        editor.commit();
    }

    public int getNumberSmsSent() {
        return pref.getInt(NUMBER_SMS_SENT, 0);
    }

    /**
     * Same increment pattern as setAppOpened. resetNumberSmsSent puts the counter back to 0.
     */
    public void setNumberSmsSent() {
        editor.putInt(NUMBER_SMS_SENT, getNumberSmsSent() + 1);
        editor.commit();
    }

    /**
     * Returns 0 when no limit has been stored.
     */
    public int getSmsLimit() {
        return pref.getInt(SMS_LIMIT, 0);
    }

    public void setSmsLimit(int smsLimit) {
        editor.putInt(SMS_LIMIT, smsLimit);
        editor.commit();
    }

    public int getCurrentItem() {
        return pref.getInt(CURRENT_ITEM, 0);
    }

    public void setCurrentItem(int currentItem) {
        editor.putInt(CURRENT_ITEM, currentItem);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when no number has been saved.
     */
    public String getPhoneNumber() {
        return pref.getString(PHONE_NUMBER, null);
    }

    public void setPhoneNumber(String val) {
        editor.putString(PHONE_NUMBER, val);
        editor.commit();
    }

    /**
     * The "" default lets setAdditionalPackages append without a null check.
     */
    public String getAdditionalPackages() {
        return pref.getString(ADDITIONAL_PACKAGES, "");
    }

    //appends a package to the "@"-terminated package list
    public void setAdditionalPackages(String val) {
        // Each entry ends with "@". With "a@" stored, passing "b" stores "a@b@", and with nothing
        // stored it stores "b@". The separate package count is not changed here.
        String value = val;
        value = value + "@";
        editor.putString(ADDITIONAL_PACKAGES, getAdditionalPackages() + value);
        editor.commit();
    }

    //overwrites the whole package list
    public void setFullPkgList(String fullListApps) {
        // Replaces the stored string exactly as given, so the caller supplies the "@" separators
        // itself. The package count is left as it was.
        editor.putString(ADDITIONAL_PACKAGES, fullListApps);
        editor.commit();
    }

    public int getAdditionalPackageCount() {
        return pref.getInt(ADDITIONAL_PACKAGE_COUNT, 0);
    }

    /**
     * The count is kept apart from the package string; each call adds one, whatever the list
     * holds.
     */
    public void setAdditionalPackageCountAdd() {
        editor.putInt(ADDITIONAL_PACKAGE_COUNT, getAdditionalPackageCount() + 1);
        editor.commit();
    }

    public void setAdditionalPackageCountMinus() {
        // This guard keeps the count from going below zero: at 0 the call writes and commits
        // nothing.
        if (getAdditionalPackageCount() > 0) {
            editor.putInt(ADDITIONAL_PACKAGE_COUNT, getAdditionalPackageCount() - 1);
            editor.commit();
        }
    }

    public void resetNumberSmsSent() {
        editor.putInt(NUMBER_SMS_SENT, 0);
        editor.commit();
    }

    /**
     * The "" default marks an empty list, and setListPhoneNumber tests for it when deciding
     * whether to add a separator.
     */
    public String getListPhoneNumber() {
        return pref.getString(LIST_PHONE_NUMBER, "");
    }

    public void setListPhoneNumber(String val) {
        String value = val;
        // Unlike the package list, "@" goes only between entries: appending "x" to an empty list
        // stores "x", and then appending "y" stores "x@y".
        if (getListPhoneNumber() != null && !"".equals(getListPhoneNumber())) {
            value = "@" + val;
        }
        editor.putString(LIST_PHONE_NUMBER, getListPhoneNumber() + value);
        editor.commit();
    }

    /**
     * Overwrites the whole list as given; resetListPhoneNumber has the same effect as passing "".
     */
    public void setFullListPhoneNumber(String val) {
        editor.putString(LIST_PHONE_NUMBER, val);
        editor.commit();
    }

    public void resetListPhoneNumber() {
        editor.putString(LIST_PHONE_NUMBER, "");
        editor.commit();
    }

    public boolean getFromActivity() {
        return pref.getBoolean(FROM_ACTIVITY, false);
    }

    public void setFromActivity(boolean isFromActivity) {
        editor.putBoolean(FROM_ACTIVITY, isFromActivity);
        editor.commit();
    }

    /**
     * Defaults to true, so the first dialog counts as pending until it is set to false.
     */
    public boolean getShowDialogFirst() {
        return pref.getBoolean(SHOW_DAILOG_FIRST, true);
    }

    public void setShowDialogFirst(boolean val) {
        editor.putBoolean(SHOW_DAILOG_FIRST, val);
        editor.commit();
    }

    public boolean getShowDialogSecond() {
        return pref.getBoolean(SHOW_DAILOG_SECOND, true);
    }

    public void setShowDialogSecond(boolean val) {
        editor.putBoolean(SHOW_DAILOG_SECOND, val);
        editor.commit();
    }

    /**
     * The value is stored as a String with default "0", so a caller that parses it as a number
     * gets zero when nothing was set.
     */
    public String getNextNotification() {
        return pref.getString(NEXT_NOTIFICATION, "0");
    }

    public void setNextNotification(String val) {
        editor.putString(NEXT_NOTIFICATION, val);
        editor.commit();
    }

    public boolean getReadyToRecover() {
        return pref.getBoolean(READY_TO_RECOVER, false);
    }

    public void setReadyToRecover(boolean val) {
        editor.putBoolean(READY_TO_RECOVER, val);
        editor.commit();
    }

    /**
     * Defaults to true, the opposite of getReadyToRecover's default of false.
     */
    public boolean getReadyToRecoverAgain() {
        return pref.getBoolean(READY_TO_RECOVER_AGAIN, true);
    }

    public void setReadyToRecoverAgain(boolean val) {
        editor.putBoolean(READY_TO_RECOVER_AGAIN, val);
        editor.commit();
    }

    /**
     * Ads count as enabled until setAdEnabled(false) is committed.
     */
    public boolean isAdEnabled() {
        return pref.getBoolean(AD_ENABLED, true);
    }

    public void setAdEnabled(boolean val) {
        editor.putBoolean(AD_ENABLED, val);
        editor.commit();
    }

    public int getCountFromActivity() {
        return pref.getInt(COUNT_FROM_ACTIVITY, 0);
    }

    /**
     * Same read-plus-one pattern as the other counters: a missing key becomes 1.
     */
    public void setCountFromActivity() {
        editor.putInt(COUNT_FROM_ACTIVITY, getCountFromActivity() + 1);
        editor.commit();
    }

    public boolean getFlagSetUpFrag() {
        return pref.getBoolean(SET_UP_FRAG, false);
    }

    public void setFlagSetUpFrag(boolean val) {
        editor.putBoolean(SET_UP_FRAG, val);
        editor.commit();
    }

    public String getRigionCode() {
        return pref.getString(RIGION_CODE, "");
    }

    public void setRigionCode(String val) {
        editor.putString(RIGION_CODE, val);
        editor.commit();
    }

    public String getLastHikeSummary() {
        return pref.getString(LAST_HIKE_SUMMARY, "");
    }

    public void setLastHikeSummary(String val) {
        editor.putString(LAST_HIKE_SUMMARY, val);
        editor.commit();
    }

    public String getLastFeedback() {
        // Until feedback is saved, this returns the fixed prompt text instead of an empty string.
        return pref.getString(LAST_FEEDBACK, "Tell us what you think about  Recover message ");
    }

    public void setLastFeedback(String val) {
        editor.putString(LAST_FEEDBACK, val);
        editor.commit();
    }

    public String getLastFeedbackReply() {
        return pref.getString(LAST_FEEDBACK_REPLY, "");
    }

    public void setLastFeedbackReply(String val) {
        editor.putString(LAST_FEEDBACK_REPLY, val);
        editor.commit();
    }

    /**
     * getBoolean returns a primitive that is boxed here, so the result is never null.
     * setControlFlag unboxes its argument, so passing null throws NullPointerException.
     */
    public Boolean getControlFlag() {
        return pref.getBoolean(CONTROL_FLAG, false);
    }

    public void setControlFlag(Boolean flag) {
        editor.putBoolean(CONTROL_FLAG, flag);
        editor.commit();
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public long getUniqueId() {
        return pref.getLong(UNIQUE_ID, 0);
    }

    public void setUniqueId(long id) {
        editor.putLong(UNIQUE_ID, id);
        editor.commit();
    }

    /**
     * Defaults to false until set to true.
     */
    public boolean getOneTimeTimer() {
        return pref.getBoolean(ONE_TIME_TIMER, false);
    }

    public void setOneTimeTimer(boolean val) {
        editor.putBoolean(ONE_TIME_TIMER, val);
        editor.commit();
    }

}
