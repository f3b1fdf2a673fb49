/*
 * Keeps one position, index, into list and one answer slot per question in answers. show(i)
 * rebuilds all per-question state (marks, option texts, the 确定 button, the judgement, the star)
 * from those two, so going back to a question restores what was chosen. choose and confirm write
 * answers, judge reads it, and star writes the 错题集 of AppConstants.exam_table through SQLFunction.
 * A subclass sets list and exam before calling onCreate.
 */
package com.alneren.transport;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.SqliteTools.SQLFunction;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.BaseActivity;
import com.alneren.mytools.Bean;
import com.alneren.mytools.Tools;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows Myapp.list one question at a time under the "title" extra. A tap answers (多选: taps pick,
 * 确定 answers) and the judgement with the right answer shows; the star puts the question into the
 * 错题集 or takes it out. ExamActivity reuses the screen with exam set: answers are only remembered.
 */
public class PracticeActivity extends BaseActivity {
    ArrayList<Bean> list;
    boolean exam;
    /** The answer given to each question ("B", "A、C", "✔"), null while unanswered. */
    String[] answers;
    /**
     * Selection marks for options A-D of the current question only; show overwrites them on every
     * move.
     */
    final boolean[] picked = new boolean[4];
    int index;
    TextView tv_index, tv_question, tv_result, star;
    TextView[] options;
    ImageView iv_question;
    View confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        setTitle(getIntent().getStringExtra("title"));
        tv_index = findViewById(R.id.tv_index);
        tv_question = findViewById(R.id.tv_question);
        tv_result = findViewById(R.id.tv_result);
        star = findViewById(R.id.star);
        iv_question = findViewById(R.id.iv_question);
        confirm = findViewById(R.id.confirm);
        options = new TextView[]{findViewById(R.id.option_a), findViewById(R.id.option_b),
                findViewById(R.id.option_c), findViewById(R.id.option_d)};
        // A list set by a subclass before this call is kept.
        if (list == null) list = Myapp.list;
        if (list == null || list.isEmpty()) {
            Toasty.error(this, "暂无题目").show();
            finish();
            return;
        }
        // One slot per question, all null at the start.
        answers = new String[list.size()];
        show(0);
    }

    void show(int i) {
        // index is set first because letter() reads the type of list.get(index).
        index = i;
        Bean bean = list.get(i);
        tv_index.setText("第" + (i + 1) + "/" + list.size() + "题");
        tv_question.setText(bean.question);
        boolean hasImg = !TextUtils.isEmpty(bean.img);
        iv_question.setVisibility(hasImg ? View.VISIBLE : View.GONE);
        if (hasImg) Tools.setBase64Image(iv_question, Tools.payloadAfter(bean.img, ".jpg="));
        // A true/false question shows only the first two options; the nulls hide C and D.
        String[] texts = bean.type == 1 ? new String[]{"✔ 正确", "✘ 错误", null, null}
                : new String[]{bean.optionA, bean.optionB, bean.optionC, bean.optionD};
        String given = answers[i] == null ? "" : answers[i];
        for (int k = 0; k < 4; k++) {
            options[k].setVisibility(TextUtils.isEmpty(texts[k]) ? View.GONE : View.VISIBLE);
            options[k].setText(bean.type == 1 ? texts[k] : Tools.answerTextOf(bean, letter(k)));
            // Rebuilds the marks from the stored answer: "A、C" splits into A and C and marks
            // options 0 and 2. An unanswered question splits "" and marks none.
            picked[k] = !TextUtils.isEmpty(texts[k]) && Arrays.asList(given.split("、")).contains(letter(k));
        }
        showPicked();
        // 确定 is offered only for an unanswered 多选 question in practice.
        confirm.setVisibility(!exam && bean.type == 3 && answers[i] == null ? View.VISIBLE : View.GONE);
        judge();
        showStar();
    }

    /** The letter of option k: A-D, or ✔/✘ for a true/false question. */
    String letter(int k) {
        return list.get(index).type == 1 ? (k == 0 ? "✔" : "✘") : String.valueOf((char) ('A' + k));
    }

    /** The picked letters in A-D order joined by "、", as corAns holds them. */
    String chosen() {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 4; k++) {
            // Example: marks on 0, 2 and 3 give "A、C、D", the same form as corAns, so answers
            // compare by plain equals.
            if (picked[k]) sb.append(sb.length() > 0 ? "、" : "").append(letter(k));
        }
        return sb.toString();
    }

    void showPicked() {
        for (int k = 0; k < 4; k++) {
            options[k].setSelected(picked[k]);
            options[k].setBackgroundColor(picked[k] ? getResources().getColor(R.color.zlyellow) : Color.TRANSPARENT);
        }
    }

    void judge() {
        Bean bean = list.get(index);
        // In exam mode nothing is judged on screen, and the text is emptied.
        boolean shown = !exam && answers[index] != null;
        boolean right = shown && answers[index].equals(bean.corAns);
        tv_result.setText(shown ? (right ? "回答正确" : "回答错误") + "\n正确答案：" + bean.corAns : "");
        tv_result.setTextColor(right ? getResources().getColor(R.color.green) : Color.RED);
    }

    void showStar() {
        boolean lit = list.get(index).flag;
        star.setText(lit ? "★" : "☆");
        star.setTextColor(lit ? 0xFFFFC107 : Color.LTGRAY);
    }

    public void choose(View view) {
        // A practice answer is final; the exam lets the user change it until the hand-in.
        if (!exam && answers[index] != null) return;
        // The tapped view's slot in options gives the option number, 0-3.
        int k = Arrays.asList(options).indexOf(view);
        boolean multi = list.get(index).type == 3;
        if (!multi) Arrays.fill(picked, false);
        // Single choice: all marks are cleared, then the tapped one is set. 多选: the tapped mark
        // flips, so tapping A twice leaves it off.
        picked[k] = !multi || !picked[k];
        showPicked();
        // The exam stores each change at once, and an empty pick becomes null, which handIn counts
        // as unanswered. In practice, a single-choice answer is given on the tap, while 多选 waits
        // for 确定.
        if (exam) answers[index] = chosen().isEmpty() ? null : chosen();
        else if (!multi) confirm(view);
    }

    public void confirm(View view) {
        if (chosen().isEmpty()) {
            Toasty.error(this, "请先选择答案").show();
            return;
        }
        // The answer is stored before judge so that the judgement shows; choose then refuses
        // further taps on this question.
        answers[index] = chosen();
        confirm.setVisibility(View.GONE);
        judge();
    }

    public void star(View view) {
        Bean bean = list.get(index);
        if (bean.flag) {
            // Both branches act on the 错题集 of AppConstants.exam_table. The SQLFunction call
            // updates bean.flag, which showStar then reads.
            SQLFunction.removeWrong(this, AppConstants.exam_table, bean);
            Toasty.success(this, "已移出错题集").show();
        } else {
            SQLFunction.addWrong(this, AppConstants.exam_table, bean);
            Toasty.success(this, "已加入错题集").show();
        }
        showStar();
    }

    public void prev(View view) {
        if (index > 0) show(index - 1);
        else Toasty.error(this, "已经是第一题").show();
    }

    public void next(View view) {
        if (index < list.size() - 1) show(index + 1);
        else Toasty.error(this, "已经是最后一题").show();
    }
}
