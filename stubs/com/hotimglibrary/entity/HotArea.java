/** Stand-in for the hot-image library (not served here): one hot area, a rectangle in picture pixels. */
package com.hotimglibrary.entity;

import android.graphics.RectF;

public class HotArea {
    private final String areaId;
    private final RectF rect;

    public HotArea(String areaId, RectF rect) {
        this.areaId = areaId;
        this.rect = rect;
    }

    public String getAreaId() {
        return areaId;
    }

    public RectF getRect() {
        return rect;
    }
}
