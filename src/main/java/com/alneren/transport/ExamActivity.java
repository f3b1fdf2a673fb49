/*
 * Turns the practice screen into an exam: answers pile up in PracticeActivity.answers. handIn is
 * where they are scored and where misses reach the 错题集, and it waits on the full-screen ad
 * callback before showResult.
 */
package com.alneren.transport;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.alneren.SqliteTools.SQLFunction;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.Bean;

/**
 * Mock exam over every question of AppConstants.exam_table on the practice screen: answers are
 * remembered, not judged. 交卷 scores them, puts the wrong and unanswered ones into the 错题集 and
 * shows the result after the full-screen ad.
 */
public class ExamActivity extends PracticeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate because PracticeActivity.onCreate reads them.
        // A non-null list keeps it from falling back to Myapp.list, and its show(0) already sees
        // exam mode.
        exam = true;
        list = SQLFunction.queryAll(this, AppConstants.exam_table);
        super.onCreate(savedInstanceState);
        setTitle("模拟考试");
        View handIn = findViewById(R.id.hand_in);
        handIn.setVisibility(View.VISIBLE);
        handIn.setOnClickListener(this::handIn);
        TTAdManagerHolder.preloadInteractionAd(this);
    }

    void handIn(View view) {
        // Disabled so that a second tap cannot score and insert again while the ad runs.
        view.setEnabled(false);
        int right = 0;
        for (int i = 0; i < list.size(); i++) {
            Bean bean = list.get(i);
            // This is an exact text match, so a 多选 answer counts only in corAns's A-D order joined
            // by 、, which chosen() produces. A null answer (unanswered) counts as wrong.
            if (answers[i] != null && answers[i].equals(bean.corAns)) right++;
            else SQLFunction.addWrong(this, AppConstants.exam_table, bean);
        }
        // addWrong may have set flag on the question on screen, so the star is redrawn.
        showStar();
        final int r = right, total = list.size();
        // The score is an integer percent, truncated: 2 right of 3 gives 200 / 3 = 66.
        TTAdManagerHolder.loadInteractionFullAd(this, () -> showResult(r * 100 / total, r, total - r));
    }

    void showResult(int score, int right, int wrong) {
        // The ad may close after the user has left the exam.
        if (isFinishing() || isDestroyed()) return;
        new AlertDialog.Builder(this)
                .setTitle("考试结果")
                .setMessage("得分：" + score + "\n答对 " + right + " 题，答错 " + wrong + " 题")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> finish())
                .show();
    }
}
