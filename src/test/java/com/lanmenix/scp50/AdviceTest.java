/*
 * Logs in, opens Advice by tapping its menu text, and checks the listed advice, its replies and a
 * picture that opens a magnifier. It then writes new advice in MakeAdvice, first committing
 * without a title to get the prompt, attaches a photo through the picker dialog and a simulated
 * gallery result, and commits. Returning to Advice through its kept controller makes it reload,
 * and shown() folds rows and visible pictures into one number so a single wait covers both.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmenix.popwindow.PictureMagnifierDialog;
import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

// Job: advice from the home menu: the list with replies and pictures, and new advice with a photo that then shows in it.
public class AdviceTest extends CardAppTestBase {
    @Test
    public void adviceListShowsRepliesAndPicturesAndNewAdviceWithAPhotoIsListed() throws IOException {
        Main main = logInToMain("zhaoliu", "246810");
        // tapText returns false until the menu text is laid out, so runUntil retries it.
        runUntil(() -> tapText(main.getWindow().getDecorView(), main.getString(R.string.advice)));
        // show keeps the controller so the test can later pause and resume Advice.
        ActivityController<Advice> screen = show(Advice.class, nextStarted(main));
        Advice advice = screen.get();
        ListView list = advice.findViewById(R.id.advice_item);
        // 202 means two rows whose visible picture grids hold two pictures in all.
        runUntil(() -> shown(list) == 202);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("图书馆空调|已登记|") && shown.contains("食堂排队太久|已回复|")
                && shown.contains("已增加两个窗口，感谢反馈。|2024-03-04 09:00:00"));
        ((GridView) list.getChildAt(1).findViewById(R.id.advice_item_pics)).getChildAt(0)
                .findViewById(R.id.advice_pics_item_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PictureMagnifierDialog);
        // Dismissed so the next getLatestDialog returns the picture picker, not this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        tapText(advice.getWindow().getDecorView(), "我要建议");
        MakeAdvice make = open(nextStarted(advice), MakeAdvice.class);
        tap(make, R.id.make_advice_commit);
        assertEquals(make.getString(R.string.please_input_title), toast());
        ((EditText) make.findViewById(R.id.make_advice_theme)).setText("浴室热水");
        ((EditText) make.findViewById(R.id.make_advice_content)).setText("五号楼浴室晚上没有热水。");
        GridView grid = make.findViewById(R.id.make_advice_pics);
        // Grid item 0 opens the picture type picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PictureTypePickerDialog picker = (PictureTypePickerDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.picture_take_picker_choose).performClick();
        Intent pick = shadowOf(make).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers a photo URI as the result of the pick intent, as a gallery would.
        shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(H5PagesTest.photo()));
        assertEquals(2, grid.getAdapter().getCount());
        tap(make, R.id.make_advice_commit);
        SuccessActivity success = open(nextStarted(make), SuccessActivity.class);
        tap(success, R.id.success_back);
        // Leaving the success screen finishes MakeAdvice.
        assertTrue(make.isFinishing());
        // Pausing and resuming Advice is what makes it fetch the list again.
        screen.pause().resume();
        // 303 is three rows with three visible pictures, the new advice adding one row and its
        // photo.
        runUntil(() -> shown(list) == 303);
        assertEquals(303, shown(list));
        assertTrue(texts(list), texts(list).startsWith("浴室热水|已登记|五号楼浴室晚上没有热水。|"));
    }

    /** Rows and their pictures shown in the list: rows * 100 + pictures. */
    private static int shown(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView pics = list.getChildAt(i).findViewById(R.id.advice_item_pics);
            // Children without a picture grid add nothing; a row adds 100, plus its picture count
            // only when the grid is shown, so a row with two visible pictures adds 102.
            if (pics != null) count += 100 + (pics.isShown() ? pics.getAdapter().getCount() : 0);
        }
        return count;
    }
}
