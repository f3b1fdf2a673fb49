/*
 * Robolectric tests of the question pages. PracticeActivity takes its questions from the static
 * Myapp.list, set just before it is built. ExamActivity scores a hand-in only after a full-screen
 * ad. ZlActivity lists the bank in three pages by type. Each test first copies the asset database
 * and works on the BANK table, and checks answers through the result text and through the wrong
 * set, a table named BANK plus a suffix.
 */
package com.alneren.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alneren.SqliteTools.SQLFunction;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.Bean;
import com.alneren.mytools.MyFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    static final String BANK = "货运从业资格";
    Application app;
    PracticeActivity page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConstants.exam_table = BANK;
        SQLFunction.copyAssetsToDB(app, "transport.db");
    }

    void open(int type, String title) {
        // Myapp.list must be set before the activity is built, because the page already shows its
        // questions when setup returns. The page title arrives as the title extra.
        Myapp.list = SQLFunction.queryType(app, BANK, type);
        page = Robolectric.buildActivity(PracticeActivity.class, new Intent(app, PracticeActivity.class).putExtra("title", title)).setup().get();
    }

    void click(int id) {
        page.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void practiceJudgesAnswersAndTheStarKeepsTheWrongSet() throws Exception {
        // The bank holds four type 3 questions, as the index text shows.
        open(3, "多选题训练");
        assertEquals("多选题训练", page.getTitle().toString());
        assertEquals("第1/4题", text(R.id.tv_index));
        click(R.id.option_a);
        click(R.id.option_c);
        // Picking options alone gives no verdict; only confirm judges a multiple-choice answer.
        assertEquals("", text(R.id.tv_result));
        click(R.id.confirm);
        // Picking A and C against the answer A, B, C is wrong, and the full answer is listed.
        assertEquals("回答错误\n正确答案：A、B、C", text(R.id.tv_result));
        click(R.id.next);
        click(R.id.option_b);
        // Picks made in the order B then A still match A, B, so tap order does not matter.
        click(R.id.option_a);
        click(R.id.confirm);
        assertEquals("回答正确\n正确答案：A、B", text(R.id.tv_result));

        assertEquals("☆", text(R.id.star));
        click(R.id.star);
        assertEquals("已加入错题集", ShadowToast.getTextOfLatestToast());
        assertEquals("★", text(R.id.star));
        // The bank is not copied over again at the next start, so the 错题集 stays.
        SQLFunction.copyAssetsToDB(app, "transport.db");
        // Only the starred question is in the set; the earlier wrong answer was not stored, so
        // practice mode does not record mistakes by itself.
        ArrayList<Bean> wrong = SQLFunction.queryAll(app, BANK + "错题集");
        assertEquals(1, wrong.size());
        assertEquals("货物装载应做到哪些要求？", wrong.get(0).question);
        // The starred question is the second type 3 question, and its flag is now set when the
        // bank is queried.
        assertTrue(SQLFunction.queryType(app, BANK, 3).get(1).flag);
        click(R.id.star);
        assertEquals("已移出错题集", ShadowToast.getTextOfLatestToast());
        assertTrue(SQLFunction.queryAll(app, BANK + "错题集").isEmpty());
    }

    @Test
    public void oneTapAnswersATrueFalseQuestion() {
        open(1, "判断题训练");
        // True/false questions hide the third option and the confirm button, so a single tap
        // answers.
        assertEquals(View.GONE, page.findViewById(R.id.option_c).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.confirm).getVisibility());
        click(R.id.option_b);
        assertEquals("回答错误\n正确答案：✔", text(R.id.tv_result));
        // A second tap on the same question leaves the first verdict in place.
        click(R.id.option_a);
        assertEquals("回答错误\n正确答案：✔", text(R.id.tv_result));
        click(R.id.next);
        click(R.id.next);
        // The third question carries a picture.
        assertNotNull(((ImageView) page.findViewById(R.id.iv_question)).getDrawable());
    }

    @Test
    public void examScoresTheHandInAfterTheFullScreenAd() {
        // The interstitial frequency is static state; resetting it lets the full-screen ad show in
        // this test whatever ran before.
        TTAdManagerHolder.resetInterstitialFrequency();
        TTAdManagerHolder.doInit(app);
        TTAdManagerHolder.start(app, new FrameLayout(app));
        // Lets the posted SDK start-up and pool work finish before the exam page asks for an ad.
        shadowOf(Looper.getMainLooper()).idle();
        page = Robolectric.buildActivity(ExamActivity.class).setup().get();
        assertEquals("第1/10题", text(R.id.tv_index));
        click(R.id.option_a);
        click(R.id.next);
        click(R.id.option_a);
        // The exam gives no verdict after each answer.
        assertEquals("", text(R.id.tv_result));
        click(R.id.hand_in);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The first dialog after hand-in is the ad, not an AlertDialog, and the score waits until
        // the ad closes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("考试结果", shadowOf(result).getTitle().toString());
        // One of the two answered questions was right. With 10 questions, 1 right scores 10, and
        // the other answer plus the 8 unanswered questions make 9 wrong.
        assertEquals("得分：10\n答对 1 题，答错 9 题", shadowOf(result).getMessage().toString());
        // All nine misses are written to the wrong set at hand-in.
        assertEquals(9, SQLFunction.queryAll(app, BANK + "错题集").size());
    }

    @Test
    public void theBankShowsThreeListsByType() {
        ZlActivity zl = Robolectric.buildActivity(ZlActivity.class).setup().get();
        ViewPager pager = zl.findViewById(R.id.zl_pager);
        assertEquals(BANK + "题库", zl.getTitle().toString());
        assertEquals("判断题", pager.getAdapter().getPageTitle(0));
        // Row 2 of the true/false page shows a picture and the answer mark.
        View judgeImage = row(zl, pager, 0, 2);
        assertNotNull(((ImageView) judgeImage.findViewById(R.id.ques_img)).getDrawable());
        assertEquals("✔", ((TextView) judgeImage.findViewById(R.id.judge_item_ans)).getText().toString());
        assertEquals("单选题", pager.getAdapter().getPageTitle(1));
        assertEquals("B. 道路运输管理机构", ((TextView) row(zl, pager, 1, 0).findViewById(R.id.tv_answer1)).getText().toString());
        assertNotNull(((ImageView) row(zl, pager, 1, 2).findViewById(R.id.img)).getDrawable());
        assertEquals("多选题", pager.getAdapter().getPageTitle(2));
        View four = row(zl, pager, 2, 2);
        // Positions are 0-based, but the shown number is 1-based: position 2 reads as question 3.
        assertEquals("第3题", ((TextView) four.findViewById(R.id.tv_question_index)).getText().toString());
        assertEquals("D. 迅速报警", ((TextView) four.findViewById(R.id.tv_answer4)).getText().toString());
        assertEquals("C. 消防器材", ((TextView) row(zl, pager, 2, 0).findViewById(R.id.tv_answer3)).getText().toString());
    }

    /** The row of a page's list, as the list shows it. */
    static View row(ZlActivity zl, ViewPager pager, int page, int position) {
        // Selecting the page and idling lets the pager create that page's fragment before the
        // search.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments are matched by page title rather than by list index. Every fragment here must
        // be a MyFragment, or the cast throws.
        for (Fragment f : zl.getSupportFragmentManager().getFragments()) {
            MyFragment fragment = (MyFragment) f;
            if (fragment.title.equals(pager.getAdapter().getPageTitle(page))) {
                ListView list = fragment.lv;
                ListAdapter adapter = list.getAdapter();
                // A null convertView makes the adapter build a fresh row, so the row can be read
                // without being on screen.
                return adapter.getView(position, null, list);
            }
        }
        throw new AssertionError("no page " + page);
    }
}
