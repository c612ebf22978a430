/*
 * Opens the application records from the card package and reads each row through the adapter.
 * Every status gives the row's option button a different label and action: permissions for an
 * approved record, withdrawal for a pending one, and a new application for a refused one.
 * Withdrawing goes through a confirmation and a success screen, after which the record query
 * returns one record fewer.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.ServiceRequests;

import org.junit.Test;

// Job: the card application records (card package's record button), withdrawing a pending application.
public class CPRecordTest extends CardServiceTestBase {
    private static View row(CPRecord records, int position) {
        ListView list = records.findViewById(R.id.cp_record_list);
        // Builds a new row view with no recycled view, so rows are read even when not laid out;
        // each call gives a new view, so a click reaches the listener the adapter set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static CPRecord openRecords() {
        CardPackage cards = openCardPackage();
        cards.findViewById(R.id.card_package_record).performClick();
        CPRecord records = open(nextStarted(cards), CPRecord.class);
        ListView list = records.findViewById(R.id.cp_record_list);
        runUntil(() -> list.getAdapter().getCount() == 4);   // three records and the footer
        return records;
    }

    @Test
    public void withdrawsAPendingApplication() {
        CPRecord records = openRecords();
        // Rows end with the option label and the refusal reason, which is empty here, hence "||".
        assertEquals("西山职业学院|已通过|权限详情||", texts(row(records, 0)));
        assertEquals("南湖师范学院|审核中|撤回||", texts(row(records, 1)));
        assertEquals("东湖大学附属中学|未通过|重新申请|照片不清晰，请重新申请|", texts(row(records, 2)));
        row(records, 1).findViewById(R.id.cp_record_item_opt).performClick();
        assertEquals(records.getString(R.string.confirm_withdraw), confirm());
        Intent done = nextStarted(records);
        assertEquals(records.getString(R.string.withdraw_success), done.getStringExtra("Msg"));
        // After the withdrawal the record query returns two records instead of three.
        assertEquals(2, rows(records, "GetAuditingRecord", ServiceRequests.queryCardHistory("10001", "20001", "1", "15")).size());
    }

    @Test
    public void recordButtonsOpenPermissionsAndReapply() {
        CPRecord records = openRecords();
        row(records, 0).findViewById(R.id.cp_record_item_opt).performClick();
        Intent authority = nextStarted(records);
        assertEquals(CardAuthority.class.getName(), authority.getComponent().getClassName());
        // The approved record's institution ID goes to the permissions screen.
        assertEquals("1002", authority.getStringExtra("EPID"));
        row(records, 2).findViewById(R.id.cp_record_item_opt).performClick();
        // Reapplying passes the refused institution's name.
        assertEquals("东湖大学附属中学", nextStarted(records).getStringExtra("EPName"));
    }
}
