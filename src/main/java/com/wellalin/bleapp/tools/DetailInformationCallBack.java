/*
 * Listener for device sync: real-time data, daily and completed sync, percentage progress, saved
 * target, user information and time confirmations, alarm state and firmware version reads.
 */
package com.wellalin.bleapp.tools;

public interface DetailInformationCallBack {

    public void GetRealData();

    public void CompletedSynData();

    public void ReceiveCompletedOneDayData();

    public void UpdatePercent(int number);

    public void saveTargetSuccess();

    public void saveUserInformationSuccess();

    public void saveUserTimeSuccess();


    public void setAlarm(boolean enable);

    public void readFirmWareVersion();
}
