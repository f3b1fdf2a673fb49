/** Stand-in for the policy dialog library (not served here): a non-cancelable agree/disagree dialog with two links. */
package com.db.policylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class Policy {
    public interface RuleListener {
        void rule(boolean over);

        void oneClick();

        void twoClick();
    }

    private static final Policy INSTANCE = new Policy();

    public static Policy getInstance() {
        return INSTANCE;
    }

    public void showRuleDialog(Activity activity, String title, String content, int linkColorRes, RuleListener listener) {
        int color = activity.getResources().getColor(linkColorRes);
        SpannableString text = new SpannableString(content);
        link(text, "《用户协议》", color, listener::oneClick);
        link(text, "《隐私政策》", color, listener::twoClick);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("同意", (d, w) -> listener.rule(true))
                .setNegativeButton("不同意", (d, w) -> listener.rule(false))
                .create();
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString text, String word, int color, Runnable action) {
        for (int i = text.toString().indexOf(word); i >= 0; i = text.toString().indexOf(word, i + word.length())) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    action.run();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                }
            }, i, i + word.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
