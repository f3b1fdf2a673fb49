/*
 * Shows a list of Bean records in a ListView, drawn by one of three adapters chosen by the mode
 * given to the constructor. onCreateView inflates the fragment layout and builds the adapter, and
 * onActivityCreated later attaches it, so the two share the lv and ba fields and must run in that
 * order. Modes 0 and 1 choose a plain or an image layout by whether bean.img is empty and fill a
 * SimpleHolder. Mode 2 chooses one of four layouts from the number of "、"-separated parts in
 * corAns and fills a MultiHolder. Each adapter reuses rows through a holder kept in the view tag
 * and sets the row colour from bean.flag.
 */
package com.alneren.mytools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alneren.transport.R;

import java.util.ArrayList;

public class MyFragment extends Fragment {

    /**
     * Shared between onCreateView, which builds the adapter, and onActivityCreated, which hands it
     * to lv.
     */
    public BaseAdapter ba;
    public String title;
    public ListView lv;
    ArrayList<Bean> list;
    int mode;
    public MyFragment() {
    }

    /**
     * Only this constructor sets mode and list; the no-arg form leaves list null and mode 0. list
     * must be non-null before the adapter is queried, since getCount calls list.size(). The raw
     * ArrayList is stored unchecked, so every element must be a Bean for the reads in getView to
     * succeed.
     */
    public MyFragment(String title, int mode,ArrayList list) {
        this();
        this.title = title;
        this.mode = mode;
        this.list = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static final String IMG_DELIMITER = ".jpg=";

    /**
     * Hands bean.img and the ".jpg=" delimiter to Tools.payloadAfter; its result is the string
     * each adapter passes to Tools.setBase64Image.
     */
    private static String imgBase64(String img) {
        return Tools.payloadAfter(img, IMG_DELIMITER);
    }

    /**
     * Mode 0 passes the whole corAns here, while mode 2 passes one split part, or null when corAns
     * has too few parts.
     */
    private static String answerOf(Bean bean, String answerLetter) {
        return Tools.answerTextOf(bean, answerLetter);
    }

    /**
     * View type ids for mode 2; ListView needs ids from 0 to getViewTypeCount() - 1, which is why
     * they run 0 to 3 and that adapter reports 4.
     */
    private static final int MT_TWO = 0;
    private static final int MT_THREE = 1;
    private static final int MT_THREE_IMG = 2;
    private static final int MT_FOUR = 3;

    /**
     * Splits corAns on "、": "A、B、C" counts 3 and gives MT_THREE, or MT_THREE_IMG when bean.img is
     * non-empty, and "A、B、C、D" gives MT_FOUR. An empty corAns counts 0, and any count other than 3
     * or 4 (such as 2 or 5) falls back to MT_TWO. split drops trailing empty parts, so "A、B、"
     * counts 2.
     */
    private static int multiTypeOf(Bean bean) {
        int choiceCount = TextUtils.isEmpty(bean.corAns) ? 0 : bean.corAns.split("、").length;
        if (choiceCount == 3) {
            return TextUtils.isEmpty(bean.img) ? MT_THREE : MT_THREE_IMG;
        }
        if (choiceCount == 4) return MT_FOUR;
        return MT_TWO;
    }

    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment, container, false);
        lv = rootView.findViewById(R.id.frg_lv);
        // Values other than 0, 1 and 2 match no case and leave ba null, which is still passed to
        // setAdapter.
        switch (mode) {
            case 0:
                ba = new BaseAdapter() {

                    private static final int ST_PLAIN = 0;
                    private static final int ST_IMG = 1;

                    // Indexed by view type, so ST_PLAIN and ST_IMG must equal the positions of
                    // their layouts here; getViewTypeCount is derived from this length.
                    int[] topicLayoutRes = {R.layout.selection_item_layout, R.layout.selection_img_item_layout};

                    @Override
                    public int getViewTypeCount() {
                        return topicLayoutRes.length;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return TextUtils.isEmpty(list.get(position).img) ? ST_PLAIN : ST_IMG;
                    }

                    @Override
                    public int getCount() {

                        return list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return list.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Bean bean = list.get(position);
                        int type = getItemViewType(position);
                        SimpleHolder simpleHolder;
                        // ListView passes back a recycled row only for the same view type as this
                        // position, so the holder in its tag matches the layout; image is null for
                        // plain rows and the image step is skipped.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(topicLayoutRes[type], parent, false);
                            simpleHolder = new SimpleHolder();
                            simpleHolder.question = convertView.findViewById(R.id.tv_question);
                            simpleHolder.answer = convertView.findViewById(R.id.tv_answer1);
                            simpleHolder.image = (type == ST_IMG) ? convertView.findViewById(R.id.img) : null;
                            convertView.setTag(simpleHolder);
                        }
                        else {
                            simpleHolder = (SimpleHolder) convertView.getTag();
                        }

                        if (simpleHolder.image != null) {
                            Tools.setBase64Image(simpleHolder.image, imgBase64(bean.img));
                        }
                        // Set on every bind because a recycled row keeps its last colour: bg1 when
                        // bean.flag is true, zlyellow otherwise.
                        convertView.setBackgroundColor((getResources().getColor(bean.flag ? R.color.bg1 : R.color.zlyellow)));

                        // Rows are numbered from 1, so position 0 shows "1、" before the question.
                        simpleHolder.question.setText((position + 1) + "、" + bean.question);
                        simpleHolder.answer.setText(answerOf(bean, bean.corAns));
                        return convertView;
                    }
                };
                break;
            case 1:
                ba = new BaseAdapter() {

                    private static final int JT_PLAIN = 0;
                    private static final int JT_IMG = 1;

                    // Same rule as mode 0: JT_PLAIN and JT_IMG are the positions of their layouts
                    // in this array.
                    int[] topicLayoutRes = {R.layout.judge_item_layout, R.layout.judge_img_item_layout};

                    @Override
                    public int getViewTypeCount() {
                        return topicLayoutRes.length;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return TextUtils.isEmpty(list.get(position).img) ? JT_PLAIN : JT_IMG;
                    }

                    @Override
                    public int getCount() {

                        return list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return list.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Bean bean = list.get(position);
                        int type = getItemViewType(position);
                        SimpleHolder simpleHolder;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(topicLayoutRes[type], parent, false);
                            simpleHolder = new SimpleHolder();
                            simpleHolder.question = convertView.findViewById(R.id.judge_item_qus);
                            simpleHolder.answer = convertView.findViewById(R.id.judge_item_ans);
                            simpleHolder.image = (type == JT_IMG) ? convertView.findViewById(R.id.ques_img) : null;
                            convertView.setTag(simpleHolder);
                        }
                        else {
                            simpleHolder = (SimpleHolder) convertView.getTag();
                        }
                        if (simpleHolder.image != null) {
                            Tools.setBase64Image(simpleHolder.image, imgBase64(bean.img));
                        }
                        convertView.setBackgroundColor((getResources().getColor(bean.flag ? R.color.bg1 : R.color.zlyellow)));

                        simpleHolder.question.setText((position + 1) + "、" + bean.question);
                        simpleHolder.answer.setText(bean.corAns);
                        // Green only when corAns equals "✔" exactly; any other value, null
                        // included, uses colorAccent from the policylib resources.
                        simpleHolder.answer.setTextColor(getResources().getColor("✔".equals(bean.corAns) ? R.color.green : com.db.policylib.R.color.colorAccent));
                        return convertView;
                    }
                };
                break;
            case 2:
                ba = new BaseAdapter() {

                    @Override
                    public int getViewTypeCount() {
                        // Fixed at 4 to cover the MT_ values 0 to 3 returned by multiTypeOf.
                        return 4;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return multiTypeOf(list.get(position));
                    }

                    @Override
                    public int getCount() {
                        return list.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return list.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Bean bean = list.get(position);
                        int type = getItemViewType(position);
                        MultiHolder multiHolder;
                        if (convertView == null) {
                            // multiLayoutOf maps the view type to its layout, so all recycled rows
                            // of one type share a layout.
                            convertView = LayoutInflater.from(parent.getContext()).inflate(multiLayoutOf(type), parent, false);
                            multiHolder = new MultiHolder();
                            // findViewById returns null for ids the chosen layout lacks, so ans3,
                            // ans4 and image can be null depending on the type; later steps
                            // null-check them.
                            multiHolder.index = convertView.findViewById(R.id.tv_question_index);
                            multiHolder.question = convertView.findViewById(R.id.tv_question);
                            multiHolder.ans1 = convertView.findViewById(R.id.tv_answer1);
                            multiHolder.ans2 = convertView.findViewById(R.id.tv_answer2);
                            multiHolder.ans3 = convertView.findViewById(R.id.tv_answer3);
                            multiHolder.ans4 = convertView.findViewById(R.id.tv_answer4);
                            multiHolder.image = convertView.findViewById(R.id.question_img);
                            convertView.setTag(multiHolder);
                        }
                        else {
                            multiHolder = (MultiHolder) convertView.getTag();
                        }

                        //是否有图片
                        if (multiHolder.image != null) {
                            Tools.setBase64Image(multiHolder.image, imgBase64(bean.img));
                        }

                        // Position 4 shows 第5题.
                        multiHolder.index.setText("第" + (position + 1) + "题");
                        multiHolder.question.setText(bean.question);

                        //选项
                        String[] ans = TextUtils.isEmpty(bean.corAns) ? new String[]{} : bean.corAns.split("、");
                        // Each slot gets the matching part of the split corAns, or null past the
                        // last part; "A、B、C" fills slots 1 to 3 and sends null to slot 4 if the
                        // layout has it.
                        multiHolder.ans1.setText(answerOf(bean, ans.length > 0 ? ans[0] : null));
                        multiHolder.ans2.setText(answerOf(bean, ans.length > 1 ? ans[1] : null));
                        if (multiHolder.ans3 != null) multiHolder.ans3.setText(answerOf(bean, ans.length > 2 ? ans[2] : null));
                        if (multiHolder.ans4 != null) multiHolder.ans4.setText(answerOf(bean, ans.length > 3 ? ans[3] : null));

                        //是否显示黄色背景
                        if (bean.flag) {
                            // Flagged rows use colorAccent when bean.type is 3 and bg1 otherwise;
                            // set on every bind so a recycled row never keeps an old colour.
                            convertView.setBackgroundColor((getResources().getColor(bean.type == 3 ? com.db.policylib.R.color.colorAccent : R.color.bg1)));
                        }
                        else {
                            convertView.setBackgroundColor((getResources().getColor(R.color.zlyellow)));
                        }

                        return convertView;
                    }
                };
                break;
        }
        return rootView;
    }

    /**
     * Caches the views of a mode 2 row in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class MultiHolder {
        TextView index, question, ans1, ans2, ans3, ans4;
        ImageView image;
    }


    /**
     * Used by modes 0 and 1; image stays null for rows inflated from a plain layout.
     */
    static class SimpleHolder {
        TextView question, answer;
        ImageView image;
    }

    /**
     * Counterpart of multiTypeOf; MT_TWO and any unexpected value fall to item_judge.
     */
    private static int multiLayoutOf(int multiType) {
        switch (multiType) {
            case MT_THREE: return R.layout.item_selection;
            case MT_THREE_IMG: return R.layout.item_selection_img;
            case MT_FOUR: return R.layout.item_selection2;
            default: return R.layout.item_judge;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so lv and ba are already assigned when the adapter is attached
        // here.
        lv.setAdapter(ba);
    }



}
