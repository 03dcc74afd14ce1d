/*
 * Drives conversation polling as a CountDownTimer. On every tick it fetches the ticket's
 * conversation if the user is registered. When the countdown ends, it asks ConversationActivity to
 * start polling again with twice its totalMillis. Because totalMillis is passed separately from
 * millisInFuture, the doubling follows the value the caller supplies.
 */
package com.ralrolor.mobihelp.activity;

import android.os.CountDownTimer;

import com.ralrolor.mobihelp.util.Utils;

class ConversationTimer extends CountDownTimer {
    final ConversationActivity activity;
    final long totalMillis;

    ConversationTimer(ConversationActivity activity, long millisInFuture, long countDownInterval, long totalMillis) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.totalMillis = totalMillis;
    }

    @Override
    public void onFinish() {
        // Restarts with a doubled span until it reaches five minutes
        long max = 5 * 60 * 1000;
        // Example: a totalMillis of 224000 is below 300000, so startPolling receives 448000. A
        // timer built with a totalMillis of 448000 then ends without restarting.
        if (totalMillis < max) {
            ConversationActivity.startPolling(activity, 2 * totalMillis);
        }
    }

    @Override
    public void onTick(long span) {
        // The flag passed as false is the same check that SolutionArticleListActivity makes with
        // true. A tick with no registered user fetches nothing but does not stop the countdown.
        if (Utils.checkUserRegistered(activity, false)) {
            Utils.fetchConversation(activity, activity.ticketId, 0L);
        }
    }
}
