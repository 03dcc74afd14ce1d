/*
 * One listener is shared by the conversations row and the contact-us button, and the view id
 * decides which acts. Any view other than the conversations row is treated as contact-us.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.view.View;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.util.Utils;

/**
 * The conversations row opens the ticket list; the contact-us button the feedback form, unless
 * support is disabled.
 */
class SupportClickListener implements View.OnClickListener {
    final SolutionArticleListActivity activity;

    SupportClickListener(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobihelp_support_my_conversations_group) {
            activity.startActivity(new Intent(activity, TicketListActivity.class));
        } else if (activity.getSession().isSupportDisabled()) {
            Utils.showSupportDisabledDialog(activity);
        } else {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
        }
    }
}
