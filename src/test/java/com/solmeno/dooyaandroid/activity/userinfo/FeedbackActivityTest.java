/*
 * Sends feedback as a signed-in user. An empty message is refused at once with a toast and the
 * screen stays open. A filled-in message is submitted, and the screen closes once the success
 * toast appears.
 */
package com.solmeno.dooyaandroid.activity.userinfo;

import android.widget.EditText;

import com.solmeno.dooyaandroid.AppTestBase;
import com.solmeno.dooyaandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void feedbackIsSentAndEmptyIsRefused() throws Exception {
        signIn();
        FeedbackActivity feedback = start(FeedbackActivity.class);
        feedback.findViewById(R.id.actionbar_right).performClick();
        // The empty check runs before any request, so the toast is read without waiting.
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("窗帘关不严");
        feedback.findViewById(R.id.actionbar_right).performClick();
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }
}
