/*
 * Drives a command and reply exchange with a BLE pedometer through the app-wide service held by
 * AscendApp. sendFile and the thread helpers write command bytes, and DecodeRecvData parses each
 * 16-byte reply, updates the shared PedoMeter, DataInfor and database rows, and reports to the
 * registered callbacks. A history sync starts in synData, which sets syncingData and a day counter
 * in AscendApp, then asks for detail packets (code 0x43) for one day. The slot-95 packet or the
 * 0xFF marker triggers a summary request (0x07), whose handler saves the day, decrements the
 * counter and either requests the next day or stops. Live readings arrive as code 0x09 and are
 * folded into today's 15-minute buckets, and the static data list and thread fields are shared by
 * every instance.
 */
package com.wellalin.bleapp.tools;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.wellalin.bleapp.calendar.CalendarUtil;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.services.BluetoothAppService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

public class BLETaskList {

    /**
     * Device passed to WriteSomedayData by the per-day cases of sendFile; the sync threads use
     * AscendApp's mDevice instead.
     */
    public BluetoothDevice bluetoothDevice;
    /**
     * Set from the 0x27 reply in DecodeRecvData, as the printable characters of bytes 1–5 with
     * dots removed.
     */
    public String deviceFirmWareVersion = "";
    public String serverFirmWareVersion = "";
    public String serverFirmWareVersionLocal = "";
    public String serverFirmWareVersionURL;
    /**
     * True from synData until syncThreadStop; while true, synData, startUpdateRealData and
     * syncSettingDataThread do nothing, so live and setting writes stay out of a history sync.
     */
    public boolean syncingData;

    /**
     * Counts 0x43 detail packets since the last slot-95 packet, where it is reset to zero; static,
     * so shared by all instances.
     */
    private static int sleepDataLength = 0;

    /**
     * Receives live totals from the 0x09 and 0x48 replies; may be null, and each use checks for
     * that.
     */
    private DataCallBack dataCallBack;
    /**
     * Receives acknowledgements, sync progress and completion events from DecodeRecvData; every
     * call site checks for null.
     */
    public DetailInformationCallBack detailInformationCallBack;

    public Handler handlerSyncTimeout;

    public DataCallBack getDataCallBack() {
        return dataCallBack;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    public DetailInformationCallBack getDetailInformationCallBack() {
        return detailInformationCallBack;
    }

    public void setDetailInformationCallBack(DetailInformationCallBack detailInformationCallBack) {
        this.detailInformationCallBack = detailInformationCallBack;
    }

    /**
     * Writes one command for the given status to the pedometer's send characteristic, and does
     * nothing when AscendApp holds no service. Cases that read data need a non-null array:
     * DATA_READ_ONEDAY and DATA_ONEDAY_DETAIL use only data[0] as the day argument, and the two
     * timer cases need at least 16 bytes.
     */
    public void sendFile(Constants.SEND_DATA_STATUS_tag status, byte[] data) {

        byte[] sendbuff;

        if (AscendApp.getInstance().mService != null) {

            switch (status) {

                // The caller's buffer is sent unchanged, so it must already carry its command byte
                // and checksum.
                case DATA_SETTING_FACTORY:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, data);
                    break;

                case DATA_SLEEP_MODE:
                    // Fixed 16-byte frame; index 9 is never assigned and keeps Java's default 0.
                    // The last byte is the low byte of the sum of the first fifteen: 0x49 + 0x01 +
                    // 0x01 = 0x4B.
                    sendbuff = new byte[16];
                    sendbuff[0] = 0x49;
                    sendbuff[1] = 0x01;
                    sendbuff[2] = 0x01;
                    sendbuff[3] = 0x00;
                    sendbuff[4] = 0x00;
                    sendbuff[5] = 0x00;
                    sendbuff[6] = 0x00;
                    sendbuff[7] = 0x00;
                    sendbuff[8] = 0x00;
                    sendbuff[10] = 0x00;
                    sendbuff[11] = 0x00;
                    sendbuff[12] = 0x00;
                    sendbuff[13] = 0x00;
                    sendbuff[14] = 0x00;
                    sendbuff[15] = 0x4B;
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, sendbuff);
                    break;
                case DATA_ACTIVITY_MODE:
                    // Same frame as the sleep case with byte 2 set to 0x02, so the checksum rises
                    // by one to 0x4C.
                    sendbuff = new byte[16];
                    sendbuff[0] = 0x49;
                    sendbuff[1] = 0x01;
                    sendbuff[2] = 0x02;
                    sendbuff[3] = 0x00;
                    sendbuff[4] = 0x00;
                    sendbuff[5] = 0x00;
                    sendbuff[6] = 0x00;
                    sendbuff[7] = 0x00;
                    sendbuff[8] = 0x00;
                    sendbuff[10] = 0x00;
                    sendbuff[11] = 0x00;
                    sendbuff[12] = 0x00;
                    sendbuff[13] = 0x00;
                    sendbuff[14] = 0x00;
                    sendbuff[15] = 0x4C;
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, sendbuff);
                    break;

                case DATA_SHOW_MODEL:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x1F);
                    break;

                case DATA_CURRENT_TIMER:
                    // A single-value write goes out first, then the framed buffer; the caller's
                    // array is changed in place, its first two bytes overwritten.
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x01);
                    data[0] = (byte) (0x37);
                    data[1] = 0x01;
                    // Adds data[0], data[1] and then every byte from index 2 to the end of the
                    // array, and stores only the low 8 bits at index 15; signed bytes above 0x7F
                    // add negatively, which the & 0xFF mask makes equal to an unsigned sum modulo
                    // 256.
                    int checksum1 = data[0] + data[1];
                    for (int i = 0; i < (data.length - 2); i++) {
                        checksum1 += data[i + 2];
                    }
                    data[15] = (byte) (checksum1 & 0xFF);
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, data);
                    break;

                case DATA_SETTING_TIMER:
                    // Same sequence as DATA_CURRENT_TIMER, including the in-place change to data.
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x01);
                    data[0] = (byte) (0x37);
                    data[1] = 0x01;
                    int checksum2 = data[0] + data[1];
                    for (int i = 0; i < (data.length - 2); i++) {
                        checksum2 += data[i + 2];
                    }
                    data[15] = (byte) (checksum2 & 0xFF);
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, data);
                    break;

                case DATA_START_UPDATE:
                    // Value 9 matches the 0x09 code that DecodeRecvData handles as a live reading,
                    // and is the same write startUpdateRealData makes.
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 9);
                    break;

                case DATA_END_UPDATE:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 10);
                    break;

                case DATA_READ_ATTRIBUTE:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x42);
                    break;

                case DATA_READ_ONEDAY_GOALRATE:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 8);
                    break;

                case DATA_WRITE_GOAL:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 11);
                    break;

                case DATA_READ_GOAL:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 75);
                    break;
                case DATA_READ_DISTACE_UNIT:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 79);
                    break;

                case DATA_WRITE_DISTACE_UNIT:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 15);
                    break;
                case DATA_READ_ONEDAY:
                    // Value 7 matches the 0x07 summary code in DecodeRecvData; data[0] selects the
                    // day, the role saveDataTimes plays in syncDataThread.
                    AscendApp.getInstance().mService.WriteSomedayData(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, bluetoothDevice,
                            (byte) 7, data[0]);
                    break;

                case DATA_ONEDAY_STOREDATA:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 70);
                    break;

                case DATA_ONEDAY_HAVEDATA:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x41);
                    break;

                // Both totals cases send the same value, 0x5B.
                case DATA_ONEDAY_TOATL_DATA1:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x5B);
                    break;

                case DATA_ONEDAY_TOATL_DATA2:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 0x5B);
                    break;

                case DATA_ONEDAY_DETAIL:
                    // 67 equals 0x43, the detail code decoded slot by slot in DecodeRecvData.
                    AscendApp.getInstance().mService.WriteSomedayData(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, bluetoothDevice,
                            (byte) 67, data[0]);
                    break;

                case DATA_WRITE_ACTIVE_CODE:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 13);
                    break;

                case DATA_RESET:
                    // DATA_RESET and DATA_TELE_ALARM send the same value, 46.
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 46);
                    break;

                case DATA_TELE_ALARM:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 46);
                    break;

                case DATA_READ_BATTERY:
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 19);
                    break;

                case DATA_SETTING_ALARM:
                    // Alarm buffer passes through unchanged; syncAlarmTimer reaches this case from
                    // its own thread.
                    AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, data);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Validates one received packet and dispatches on its first byte. Multi-byte counters are read
     * big-endian, high byte first, except the per-slot step count in 0x43, which is little-endian.
     * The static data list is shared with every other instance, so it is cleared here before any
     * case fills it.
     */
    public void DecodeRecvData(byte[] _data) {
        ArrayList<Byte> bytes = new ArrayList<Byte>();
        int dataLength = _data.length;
        int byteControl = 0;

        // Sums every byte except the last, truncating to a signed byte at each step; the mask in
        // the check below compares only the low 8 bits.
        for (int count = 0; count < dataLength; count++) {
            byte b = _data[count];
            bytes.add(Byte.valueOf(b));
            if (count < (dataLength - 1)) {
                byteControl = (byte) (b + byteControl);
            }
        }
        data.clear();

        // the last byte is the checksum of all previous bytes
        if ((dataLength < 16) || ((_data[dataLength - 1] & 0xFF) != (byteControl & 0xFF))) {
            // Packets shorter than 16 bytes are dropped before indexing, so an empty array never
            // reaches _data[dataLength - 1]; fifteen bytes summing to 0x1A3 need a last byte of
            // 0xA3 to pass.
            return;
        }

        // Each case reads fixed offsets up to index 14, which the 16-byte minimum guarantees.
        switch (_data[0]) {

            // Codes 0x01 and 0x81 both report a saved time.
            case (byte) 0x01:
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveUserTimeSuccess();
                }
                break;

            // Codes 0x02 and 0x82 both report through saveUserInformationSuccess; only the log
            // text differs.
            case (byte) 0x02:
                Log.e("", "========Update user information done=======");
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveUserInformationSuccess();
                }
                break;
            case (byte) 0x07:
                Log.e("=======pedometer======", "Complete getting data one day");
                // Byte 1 selects the half of the daily summary: 0x00 carries steps and calories,
                // 0x01 carries distance and active time. Only a packet whose byte 1 is not 0x00
                // saves the day and advances the sync.
                if ((_data[1] & 0xFF) == 0x00) {
                    // 24-bit big-endian count: bytes 0x01, 0x02, 0x03 give 65536 + 512 + 3 =
                    // 66051.
                    AscendApp.getInstance().mPedoMeter.steps = (_data[6] & 0xFF) * 256 * 256 + (_data[7] & 0xFF) * 256 + (_data[8] & 0xFF);

                    // Steps in thousands rounded to two decimals, then truncated by the int cast:
                    // 66051 gives 66.05 and fuel 66.
                    double steps = new BigDecimal(
                            ((double) AscendApp.getInstance().mPedoMeter.steps) / 1000.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    AscendApp.getInstance().mPedoMeter.fuel = (int) steps;

                    AscendApp.getInstance().mPedoMeter.calories = (_data[12] & 0xFF) * 256 * 256 + (_data[13] & 0xFF) * 256 + (_data[14] & 0xFF);
                } else {
                    if ((_data[1] & 0xFF) == 0x01) {
                        AscendApp.getInstance().mPedoMeter.distance = (_data[6] & 0xFF) * 256 * 256 + (_data[7] & 0xFF) * 256 + (_data[8] & 0xFF);
                        // Bytes 9–10 form a 16-bit whole number, so the round-to-hundredths step
                        // returns it unchanged.
                        double activityTime = (_data[9] & 0xFF) * 256 + (_data[10] & 0xFF);
                        AscendApp.getInstance().mPedoMeter.activityTime = (int) (Math.round(activityTime * 100) / 100.0);
                        Log.e("PedoMeter.activityTtime", AscendApp.getInstance().mPedoMeter.activityTime + "");

                        // One per 100 steps, capped at 100: 12345 steps give 123, stored as 100.
                        // It uses the steps left by the earlier 0x00 half.
                        AscendApp.getInstance().mPedoMeter.dailyGoal = (AscendApp.getInstance().mPedoMeter.steps / 100);
                        Log.e("PedoMeter.getStep", "" + AscendApp.getInstance().mPedoMeter.getSteps());
                        if (AscendApp.getInstance().mPedoMeter.dailyGoal > 100) {
                            AscendApp.getInstance().mPedoMeter.dailyGoal = 100;
                        }
                    }
                    PedoMeter pedoMeter = AscendApp.getInstance().mPedoMeter;

                    CalendarUtil.setSaveDate();

                    // The day's existing row is deleted before saving, so the insert replaces
                    // rather than duplicates the record for that date.
                    SaveDataBase.deletePedometerInfo(AscendApp.getInstance(), pedoMeter.getDay(), pedoMeter.getMonth(), pedoMeter.getYear());

                    SaveDataBase.savePedometerInfo(AscendApp.getInstance(), AscendApp.getInstance().mPedoMeter);

                    // A fresh PedoMeter receives the next day's packets, and saveDataTimes then
                    // counts down the days still to fetch.
                    AscendApp.getInstance().mPedoMeter = new PedoMeter();

                    AscendApp.getInstance().saveDataTimes -= 1;

                    Log.e("======", "ACTIVITY_INFORMATION == " + AscendApp.getInstance().saveDataTimes);

                    // A counter below -1 stops the thread and reports completion here; the check
                    // that follows still runs for every value.
                    if (AscendApp.getInstance().saveDataTimes < -1) {
                        syncThreadStop();
                        if (detailInformationCallBack!=null) {
                            detailInformationCallBack.CompletedSynData();
                        }
                    }

                    // Zero or more days left requests detail packets for day saveDataTimes; a
                    // negative counter ends the sync. Starting from 2, days 2, 1 and 0 are
                    // fetched, and the counter reaching -1 stops.
                    if (AscendApp.getInstance().saveDataTimes >= 0) {
                        AscendApp.getInstance().mPedoMeter = new PedoMeter();
                        syncDataThread((byte) 0x43);
                    } else {
                        syncThreadStop();
                        if (detailInformationCallBack != null) {
                            detailInformationCallBack.CompletedSynData();
                        }
                    }

                    if (detailInformationCallBack != null) {
                        // Reported after each saved day, whether or not the sync continues.
                        detailInformationCallBack.ReceiveCompletedOneDayData();
                    }
                }

                // Runs for both halves, so the current PedoMeter's active-time counter starts from
                // zero again.
                AscendApp.getInstance().mPedoMeter.activityTime = 0;
                break;
            case (byte) 0x09:

                if (detailInformationCallBack != null) {
                    detailInformationCallBack.GetRealData();
                }

                // When bit 7 of byte 1 is set, bytes 1–3 hold no step count: the step field is
                // left empty and bytes 2–3 fill the fifth field instead.
                if (((_data[1] >> 7) & 0x01) == 1) {
                    data.add("");
                } else {
                    data.add(String
                            .valueOf((_data[1] & 0xFF) * 256 * 256 + (_data[2] & 0xFF) * 256 + (_data[3] & 0xFF)));
                }

                // The list is fixed as [steps, bytes 7–9, bytes 10–12, bytes 13–14, extra];
                // DataInfor reads index 1 as calories and index 2 as distance.
                data.add(String
                        .valueOf((_data[7] & 0xFF) * 256 * 256 + (_data[8] & 0xFF) * 256
                                + (_data[9] & 0xFF)));
                data.add(String
                        .valueOf((_data[10] & 0xFF) * 256 * 256 + (_data[11] & 0xFF)
                                * 256 + (_data[12] & 0xFF)));
                data.add(String.valueOf((_data[13] & 0xFF) * 256 + (_data[14] & 0xFF)));

                if (((_data[1] >> 7) & 0x01) == 1) {
                    data.add(String.valueOf((_data[2] & 0xFF) * 256 + (_data[3] & 0xFF)));
                } else {
                    data.add("");
                }

                DataInfor dataInfor = new DataInfor();

                if (data.size() == 5) {
                    // The distance field times 0.621 divided by 100: a value of 1000 gives 6.21.
                    dataInfor.setMiles(Float.valueOf(data.get(2)) * 0.621 / 100);
                    dataInfor.setCalories(Float.valueOf(data.get(1)) / 100);
                    dataInfor.setStep(Double.parseDouble(data.get(0)));
                }

                // Rescales calories against the step count: raw 5000 becomes 50.0, and with 8000
                // steps 50 × 100 = 5000 is below 8000, so calories become 5000. With 20 steps
                // instead, 50.0 exceeds 20 and becomes round(0.5) = 1.
                if (dataInfor.getCalories() * 100.0 < dataInfor.getStep()) {
                    dataInfor.setCalories(Math.round(dataInfor.getCalories() * 100.0));
                } else if (dataInfor.getCalories() > dataInfor.getStep()) {
                    dataInfor.setCalories(Math.round(dataInfor.getCalories() / 100.0));
                }

                // A zero-step reading replaces the global value only when there is none or it
                // belongs to another calendar day, so a zero cannot wipe today's total; any
                // non-zero reading always replaces it.
                if (dataInfor.getStep() == 0) {
                    if (AscendApp.getInstance().dataInforGlobal == null) {
                        AscendApp.getInstance().dataInforGlobal = dataInfor;

                    } else {
                        if (!AscendApp.getInstance().dataInforGlobal.getDateInfor()
                                .toString("yyyy-MM-dd")
                                .equalsIgnoreCase(DateTime.now().toString("yyyy-MM-dd"))) {
                            AscendApp.getInstance().dataInforGlobal = dataInfor;
                        }
                    }
                } else {
                    AscendApp.getInstance().dataInforGlobal = dataInfor;
                }

                // The callback gets the retained global value, which may differ from the reading
                // just decoded.
                if (dataCallBack != null) {
                    dataCallBack
                            .receiveValue(AscendApp.getInstance().dataInforGlobal);
                }

                // add data Pedometer ---+

                int minuteOfDay = DateTime.now().getMinuteOfDay();
                // Today's stored row is loaded by the parts split from the current date.
                int[] date = CalendarUtil.splitNowTime(DateTime.now().toString("yyyy-MM-dd"));
                PedoMeter pedometerSave = SaveDataBase.getPedometerInfo(AscendApp.getInstance(), date[0], date[1],
                        date[2]);

                // Adds the steps since the last stored total to the current 15-minute bucket: at
                // 14:37 minuteOfDay is 877 and the bucket is 58, and a stored 4000 with a reading
                // of 4120 adds 120 there.
                int[] stepdaily = pedometerSave.getStepsDaily();
                stepdaily[minuteOfDay / 15] += (int) dataInfor.getStep() - pedometerSave.getSteps();
                pedometerSave.setSteps((int) dataInfor.getStep());
                // Delete then save replaces today's row with the new total and buckets.
                SaveDataBase.deletePedometerInfo(AscendApp.getInstance(), date[0], date[1], date[2]);
                SaveDataBase.savePedometerInfo(AscendApp.getInstance(), pedometerSave);

                // Passes the live step total on to AscendApp's notification handling.
                AscendApp.getInstance().processNotification(dataInfor.getStep());

                break;

            // Detail packet for one 15-minute slot of the day being synced.
            case (byte) 0x43:
                Log.e("======", "Data detail == " + Arrays.toString(_data));
                sleepDataLength++;
                if (detailInformationCallBack != null) {
                    int currentPosition = _data[5] & 0xFF;
                    int percent;

                    // each day has 96 blocks of 15 minutes
                    if (AscendApp.getInstance().totalDateTime == 0) {
                        // With no multi-day total, progress is the slot's share of one day: slot
                        // 48 gives 50.
                        percent = (int) ((100 * currentPosition) / 96f);
                    } else {
                        // Counts finished days plus the slot: 3 days in total, 2 left and slot 48
                        // give (96 + 48) × 100 / 288 = 50.
                        percent = (int) (100f * (((AscendApp.getInstance().totalDateTime - AscendApp.getInstance().saveDataTimes) * 96) + currentPosition) / (AscendApp.getInstance().totalDateTime * 96));
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    detailInformationCallBack.UpdatePercent(percent);
                }
                DateTime date1 = null;
                // 0xF0 in byte 1 marks a slot packet; 0xFF marks the end of data for the day.
                if ((_data[1] & 0xFF) == 0xF0) {
                    int _slot = _data[5] & 0xFF;

                    // Slots past any of the three arrays are logged and dropped; the break skips
                    // the rest of the case, including the slot-95 and activity-time steps.
                    if (_slot >= AscendApp.getInstance().mPedoMeter.slept.length
                            || _slot >= AscendApp.getInstance().mPedoMeter.stepsDaily.length
                            || _slot >= AscendApp.getInstance().mPedoMeter.sleptQuality.length) {
                        Log.e("Detail date Information", "Slot out of range: " + _slot);
                        break;
                    }

                    // A non-zero byte 6 marks a set of sleep samples; zero marks a step count for
                    // the slot.
                    if ((_data[6] & 0xFF) != 0) {// data sleep

                        int sleep_, wake_, active_;

                        sleep_ = wake_ = active_ = 0;

                        // Eight samples in bytes 7–14 are binned: 0–3 as sleep, 4–14 as wake, 15
                        // and above as active.
                        for (byte i = 0; i < 8; i++) {
                            int valueGet = _data[7 + i] & 0xFF;

                            if (valueGet >= 0 && valueGet < 4) {
                                sleep_++;
                            }

                            if (valueGet >= 4 && valueGet < 15) {
                                wake_++;
                            }

                            if (valueGet >= 15) {
                                active_++;
                            }
                        }

                        date1 = getDateFromPackage(_data);

                        int minutesOfDay = _slot * 15;

                        int sleepTime = 0;

                        if (date1 != null) {
                            // Both helpers get the slot and day; a positive result is compared
                            // with the slot start (slot × 15) as a minute of the day.
                            int userSleepTime = AscendApp.getInstance().getUserStartSleep(_slot,
                                    date1);

                            int userWakeup = AscendApp.getInstance().getUserEndSleep(_slot, date1);

                            // Both positive gives their distance. Start only gives minutes from
                            // start to slot end: slot 88 starts at 1320, so a start of 1330 gives
                            // |15 − 10| = 5. Wake only gives minutes from slot start: slot 28
                            // (420) and a wake of 425 give 5.
                            if (userSleepTime > 0 && userWakeup > 0) {
                                sleepTime = Math.abs(userWakeup - userSleepTime);
                            } else if (userSleepTime > 0) {
                                sleepTime = Math.abs(15 - (userSleepTime - minutesOfDay));
                            } else if (userWakeup > 0) {
                                sleepTime = Math.abs(userWakeup - minutesOfDay);
                            }

                            // Both negative counts the full slot; a zero from either helper with
                            // no positive partner leaves 0.
                            if (userSleepTime < 0 && userWakeup < 0) {
                                sleepTime = 15;
                            }
                        } else {
                            // Without a date, the sleep packet counts the whole 15 minutes.
                            Log.e("Date is empty", " for date:" + AscendApp.getInstance().saveDataTimes);
                            sleepTime = 15;
                        }

                        // Quality is the most frequent class: 3 sleep, 2 wake, 1 active; ties
                        // resolve toward sleep, then wake.
                        int most_ = sleep_;

                        most_ = Math.max(most_, wake_);
                        most_ = Math.max(most_, active_);

                        if (most_ == 0) {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 0;
                        } else if (most_ == sleep_) {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 3;
                        } else if (most_ == wake_) {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 2;
                        } else if (most_ == active_) {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 1;
                        } else {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 0;
                        }

                        // The slot's minutes are stored per slot and added to the day's running
                        // sleep total.
                        AscendApp.getInstance().mPedoMeter.slept[_data[5] & 0xFF] = sleepTime;
                        AscendApp.getInstance().mPedoMeter.sleepTime += sleepTime;
                    } else {// data step
                        // Step packets use the same window arithmetic with no full-slot default,
                        // so a slot outside the user's sleep window gets 0 sleep minutes.
                        int sleepTime = 0;

                        date1 = getDateFromPackage(_data);

                        int minutesOfDay = _slot * 15;

                        if (date1 != null) {
                            int userSleepTime = AscendApp.getInstance().getUserStartSleep(_slot,
                                    date1);

                            int userWakeup = AscendApp.getInstance().getUserEndSleep(_slot, date1);

                            if (userSleepTime > 0 && userWakeup > 0) {
                                sleepTime = Math.abs(userWakeup - userSleepTime);
                            } else if (userSleepTime > 0) {
                                sleepTime = Math.abs(15 - (userSleepTime - minutesOfDay));
                            } else if (userWakeup > 0) {
                                sleepTime = Math.abs(userWakeup - minutesOfDay);
                            }
                        } else {
                            Log.e("Date is empty", " for date:" + AscendApp.getInstance().saveDataTimes);
                        }

                        // Little-endian count, byte 10 high and byte 9 low: 0x10 and 0x02 give 2 ×
                        // 256 + 16 = 528.
                        AscendApp.getInstance().mPedoMeter.stepsDaily[_data[5] & 0xFF] = (_data[10] & 0xFF)
                                * 256 + (_data[9] & 0xFF);
                        AscendApp.getInstance().mPedoMeter.slept[_data[5] & 0xFF] = sleepTime;

                        // A step slot that overlaps the user's sleep window still counts its sleep
                        // minutes, with quality 1.
                        if (sleepTime > 0) {
                            AscendApp.getInstance().mPedoMeter.sleepTime += sleepTime;
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 1;
                            AscendApp.getInstance().mPedoMeter.slept[_data[5] & 0xFF] = sleepTime;
                        } else {
                            AscendApp.getInstance().mPedoMeter.sleptQuality[_data[5] & 0xFF] = 0;
                        }

                        // Counts above 3000 for one slot are zeroed before the activity check
                        // below, so they add no active time.
                        if (AscendApp.getInstance().mPedoMeter.stepsDaily[_data[5] & 0xFF] > 3000) {
                            AscendApp.getInstance().mPedoMeter.stepsDaily[_data[5] & 0xFF] = 0;
                        }
                    }

                    // Slot 95 is the last of the day: the 0x07 summary request starts on a new
                    // thread and the counter resets, while the activity update below still runs
                    // for this slot.
                    if ((_data[5] & 0xFF) == 95) {
                        Log.i("Detail date Information", "HaveData for one day");
                        syncDataThread((byte) 0x07);
                        sleepDataLength = 0;
                    }

                    // Each slot with steps adds 15 active minutes; the 0x07 handler clears this at
                    // its end.
                    if (AscendApp.getInstance().mPedoMeter.stepsDaily[_data[5] & 0xFF] > 0) {
                        AscendApp.getInstance().mPedoMeter.activityTime += 15;
                    }

                } else if ((_data[1] & 0xFF) == 0xFF) {
                    // End marker: request the summary without further slots.
                    syncDataThread((byte) 0x07);
                }
                break;

            // Like 0x09, but steps always come from bytes 1–3, the result goes straight to the
            // callback, and nothing is stored.
            case (byte) 0x48:
                data.add(String.valueOf((_data[1] & 0xFF) * 256 * 256 + (_data[2] & 0xFF) * 256
                        + (_data[3] & 0xFF)));

                data.add(String
                        .valueOf((_data[7] & 0xFF) * 256 * 256 + (_data[8] & 0xFF) * 256
                                + (_data[9] & 0xFF)));
                data.add(String
                        .valueOf((_data[10] & 0xFF) * 256 * 256 + (_data[11] & 0xFF)
                                * 256 + (_data[12] & 0xFF)));
                data.add(String.valueOf((_data[13] & 0xFF) * 256 + (_data[14] & 0xFF)));

                if (((_data[1] >> 7) & 0x01) == 1) {
                    data.add(String.valueOf((_data[2] & 0xFF) * 256 + (_data[3] & 0xFF)));
                } else {
                    data.add("");
                }

                DataInfor dataInfor_ = new DataInfor();
                if (data.size() == 5) {
                    // Distance is divided by 1000 and rounded to a whole number before the factor:
                    // 2600 gives 2.6, then 3, then 1.863.
                    dataInfor_.setMiles(Math.round((Float.valueOf(data.get(2)) / 1000)) * 0.621);
                    dataInfor_.setCalories(Float.valueOf(data.get(1)) / 100);
                    dataInfor_.setStep(Double.parseDouble(data.get(0)));
                }

                if (dataCallBack != null) {
                    dataCallBack.receiveValue(dataInfor_);
                }
                break;

            // Codes 0xA9 and 0x49 are accepted and ignored, so they skip the default log.
            case (byte) 0xA9:
                break;
            case (byte) 0x49:
                break;
            case (byte) 0x8B:
                // 0x8B and 0x0B both report a saved goal.
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveTargetSuccess();
                }
                break;
            case (byte) 0x0B:
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveTargetSuccess();
                }
                break;

            // 0xA3 reports the alarm as off, 0x23 as on.
            case (byte) 0xA3: {
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.setAlarm(false);
                }

            }
            break;

            case (byte) 0x23: {
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.setAlarm(true);
                }
            }
            break;

            case (byte) 0x82:
                Log.e("", "========Update user information fail=======");
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveUserInformationSuccess();
                }
                break;

            case (byte) 0x81:
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.saveUserTimeSuccess();
                }
                break;

            case (byte) 0x89:
                if (detailInformationCallBack != null) {
                    detailInformationCallBack.GetRealData();
                }
                break;

            case (byte) 0x27:
                // Bytes 1–5 are read as characters, and non-printable ones and dots are removed,
                // so "1.2.3" becomes "123". readVersionFromDevice sends 39, which equals this
                // code.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(new Character((char) _data[1]));
                stringBuilder.append(new Character((char) _data[2]));
                stringBuilder.append(new Character((char) _data[3]));
                stringBuilder.append(new Character((char) _data[4]));
                stringBuilder.append(new Character((char) _data[5]));

                deviceFirmWareVersion = stringBuilder.toString().replaceAll("[^\\p{Print}]", "");

                deviceFirmWareVersion = deviceFirmWareVersion.replace(".", "");

                Log.e("=FirmWareVersion==", deviceFirmWareVersion);

                if (detailInformationCallBack != null) {
                    detailInformationCallBack.readFirmWareVersion();
                }
                break;

            // Unknown codes are only logged.
            default:
                Log.i("Error code command :", String.valueOf(_data[0]));
                break;
        }
    }

    /**
     * Builds midnight of the day held in the current PedoMeter after CalendarUtil.setSaveDate.
     * Returns null when the constructor throws, for example on a zero month, and callers then take
     * their no-date branches.
     */
    public DateTime getDateFromPackage(byte[] receivedData) {
        DateTime dateTime = null;
        try {
            CalendarUtil.setSaveDate();
            dateTime = new DateTime(AscendApp.getInstance().mPedoMeter.getYear(), AscendApp.getInstance().mPedoMeter.getMonth(),
                    AscendApp.getInstance().mPedoMeter.getDay(), 0, 0, 0);
        } catch (Exception ex) {

        }

        return dateTime;
    }

    /**
     * Parsed fields of the packet being decoded; static, and cleared at the start of every
     * DecodeRecvData call.
     */
    private static ArrayList<String> data = new ArrayList<String>();
    /**
     * Live-reading writer, interrupted by synData; both thread fields are static, so every
     * instance replaces the same thread.
     */
    private static Thread mThreadRealtime;
    /**
     * Shared by history sync, setting writes and alarm writes, and each starter interrupts the
     * previous thread. interrupt only sets a flag and these run bodies never check it, so a write
     * already started still runs.
     */
    private static Thread mThread;

    /**
     * Requests one live reading (value 9, decoded as code 0x09) on a new thread, unless a history
     * sync is running.
     */
    public void startUpdateRealData() {
        if (syncingData == false) {
            if (mThreadRealtime != null) {
                mThreadRealtime.interrupt();
            }
            mThreadRealtime = new Thread() {
                @Override
                public void run() {
                    synchronized (mThreadRealtime) {
                        AscendApp.getInstance().mService.writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, 9);
                    }
                }
            };
            mThreadRealtime.start();
        }
    }

    /**
     * Starts a history sync unless one is running; the flag stays set until syncThreadStop. Any
     * live-reading thread is interrupted first.
     */
    public void synData() {

        if (mThreadRealtime != null) {
            mThreadRealtime.interrupt();
        }

        if (syncingData == false) {

            syncingData = true;

            // Detail packets for the first day fill this new PedoMeter.
            AscendApp.getInstance().mPedoMeter = new PedoMeter();

            int dayCount = AscendApp.getInstance().returnDateCount();

            // Both branches make the same request; a zero or negative count is set to 0, so only
            // day 0 is fetched. The total is kept for the progress percentage in the 0x43 case.
            if (dayCount > 0) {
                Log.e("APP", "Total day should be sync:" + dayCount);
                AscendApp.getInstance().saveDataTimes = dayCount;
                AscendApp.getInstance().totalDateTime = AscendApp.getInstance().saveDataTimes;
                syncDataThread((byte) 0x43);
            } else {
                Log.e("APP", "Total day should be sync:" + dayCount);
                dayCount = 0;
                AscendApp.getInstance().saveDataTimes = dayCount;
                AscendApp.getInstance().totalDateTime = dayCount;
                syncDataThread((byte) 0x43);
            }
        }
    }

    /**
     * Writes a per-day request with the given code and the day from saveDataTimes on a new thread.
     * The day is cast to a byte, so counts above 127 wrap: 200 becomes -56.
     */
    public void syncDataThread(final byte commandCode) {
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread() {
            @Override
            public void run() {
                // Only a detail request clears slept and stepsDaily to 96 slots; sleptQuality
                // keeps its entries, and a 0x07 request leaves all three arrays.
                if (commandCode == 0x43) {
                    AscendApp.getInstance().mPedoMeter.slept = new int[96];
                    AscendApp.getInstance().mPedoMeter.stepsDaily = new int[96];
                }
                AscendApp.getInstance().mService.WriteSomedayData(BluetoothAppService.UUID_PEDOMETER_SERVICE,
                        BluetoothAppService.UUID_PEDOMETER_SEND, AscendApp.getInstance().mDevice, commandCode,
                        (byte) AscendApp.getInstance().saveDataTimes);

                Log.v("syncDataThread", "Command Code:" + commandCode + "= Day:" + AscendApp.getInstance().saveDataTimes);
            }
        };
        mThread.start();
    }
    /**
     * Writes one setting command on a new thread, and does nothing while a history sync runs, so
     * it cannot interrupt the sync thread.
     */
    public void syncSettingDataThread(final int command) {
        if (!syncingData) {
            if (mThread != null) {
                mThread.interrupt();
            }
            mThread = new Thread() {
                @Override
                public void run() {
                    AscendApp.getInstance().mService
                            .writeDataToPedometer(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothAppService.UUID_PEDOMETER_SEND, command);
                }
            };
            mThread.start();
        }
    }
    
    /**
     * Ends a sync: clears syncingData so synData and setting writes run again, and drops the
     * thread reference.
     */
    public void syncThreadStop() {
        if (mThread != null) {
            mThread.interrupt();
        }
        syncingData = false;
        mThread = null;
    }

    /**
     * Static, so it sends through the app-held bleTaskList rather than this instance; it does not
     * check syncingData and interrupts whatever mThread holds.
     */
    public static void syncAlarmTimer(final byte[] setAlarmBuffer) {
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread() {
            @Override
            public void run() {
                AscendApp.getInstance().bleTaskList.sendFile(Constants.SEND_DATA_STATUS_tag.DATA_SETTING_ALARM,
                        setAlarmBuffer);
            }
        };
        mThread.start();

    }

    /**
     * The device answers with code 0x27, which DecodeRecvData turns into deviceFirmWareVersion
     * before calling readFirmWareVersion.
     */
    public void readVersionFromDevice() {
        syncSettingDataThread(39);
    }
}
