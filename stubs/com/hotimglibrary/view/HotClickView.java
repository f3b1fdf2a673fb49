/** Stand-in for the hot-image library (not served here): shows a picture and reports taps on its hot areas. */
package com.hotimglibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.hotimglibrary.entity.HotArea;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture is drawn at the top left, scaled to fit inside the view (to its width when the height
 * wraps). Areas: {@code <areas><area id=".." left=".." top=".." right=".." bottom=".."/></areas>}
 * in picture pixels.
 */
public class HotClickView extends View {
    public interface OnClickListener {
        void OnClick(View view, HotArea area);
    }

    private final List<HotArea> areas = new ArrayList<>();
    private Bitmap bitmap;
    private OnClickListener listener;

    public HotClickView(Context context) {
        super(context);
    }

    public HotClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scaling by gesture is not offered. */
    public void setCanScale(boolean canScale) {
    }

    /** Moving by gesture is not offered. */
    public void setCanMove(boolean canMove) {
    }

    /** fitMode is accepted and ignored: the picture always fits inside the view. */
    public void setImageBitmap(InputStream xml, InputStream image, short fitMode) throws XmlPullParserException, IOException {
        areas.clear();
        XmlPullParser p = Xml.newPullParser();
        p.setInput(xml, null);
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "area".equals(p.getName())) {
                areas.add(new HotArea(p.getAttributeValue(null, "id"), new RectF(
                        num(p, "left"), num(p, "top"), num(p, "right"), num(p, "bottom"))));
            }
        }
        bitmap = BitmapFactory.decodeStream(image);
        requestLayout();
        invalidate();
    }

    private static float num(XmlPullParser p, String name) {
        return Float.parseFloat(p.getAttributeValue(null, name));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private float scale() {
        if (bitmap == null || getWidth() == 0) return 1f;
        float s = getWidth() / (float) bitmap.getWidth();
        return getHeight() == 0 ? s : Math.min(s, getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(bitmap == null ? 0 : bitmap.getWidth(), widthMeasureSpec);
        int h = bitmap == null ? 0 : Math.round(w * bitmap.getHeight() / (float) bitmap.getWidth());
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = scale();
        canvas.save();
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null
                && x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            float s = scale();
            for (HotArea area : areas) {
                if (area.getRect().contains(x / s, y / s)) {
                    listener.OnClick(this, area);
                    break;
                }
            }
        }
        return true;
    }
}
