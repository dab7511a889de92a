/*
 * Acts on the activity's commandId when the dialog button is clicked, and only while m_rtf_view
 * exists.
 */
package com.quasafen.activity;

import android.content.DialogInterface;

class OfferClickListener implements DialogInterface.OnClickListener {

    final AnCommandActivity activity;

    OfferClickListener(AnCommandActivity theirOwner) {
        activity = theirOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.m_rtf_view != null) {
            // -1 marks no command, so nothing is done.
            if (activity.commandId == -1) {
                AnCommandActivity.logIfEnabled("m_id_cmdOfferCommand == D_id_cmdNone");
            } else {
                // Two ids start a purchase and one sends feedback; any other id goes to the rich
                // text view as message 273 with the id as wParam and 0 as lParam.
                if (activity.commandId == 32797) {
                    activity.startPurchase();
                } else if (activity.commandId == 32798) {
                    activity.startPurchase();
                } else if (activity.commandId == 33054) {
                    activity.sendFeedback();
                } else {
                    activity.m_rtf_view.sendMessage(273, activity.commandId, 0);
                }
            }
        }
    }

} // end of class OfferClickListener implements DialogInterface.OnClickListener
