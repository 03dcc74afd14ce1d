/*
 * Single callback that hands a received DataInfor record to its listener.
 */
package com.wellalin.bleapp.tools;

import com.wellalin.bleapp.objects.DataInfor;

public interface DataCallBack {
    public void receiveValue(DataInfor infor);
}
