/*
 * Draws two concentric arcs starting at the top of the view: a primary-colored arc sized by
 * noPerson out of total, and a second arc in faceColor that covers the last part of the first,
 * sized by noFace within noPerson. init picks the primary color from the current user's
 * "gender_look_for" value.
 */
package com.app.cingle.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.cingle.R;
import com.app.cingle.service.UserService;

public class CircleBarView extends View {
    public int primaryColor;
    public int faceColor;
    public float total = 50;
    public float noFace = 5;
    public float noPerson = 20;
    Context ctx;
    public CircleBarView(Context context) {
        super(context);
        ctx = context;
        init();
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init();
    }

    public CircleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init();

    }

    /**
     * "F" selects red_color; any other value, including a missing one, selects color_blue_ligth.
     */
    public void init() {
        if(UserService.getCurrentUser(ctx).optString("gender_look_for").equals("F")) {
            primaryColor = ctx.getResources().getColor(R.color.red_color);
        }else {
            primaryColor = ctx.getResources().getColor(R.color.color_blue_ligth);
        }
        faceColor = ctx.getResources().getColor(R.color.facebook_color2);
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();

        float h = getHeight();

        // The circle fits the shorter side; the 2px pad equals half the 4px stroke, so the stroke,
        // centred on the arc, stays inside the view.
        float radius = (w > h) ? h / 2f : w / 2f;
        float pad = 2f ;
        radius -= pad;

        Paint paint = new Paint();
        paint.setStrokeWidth(4);

        RectF arcRect = new RectF();

        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float cx = w / 2f;
        float cy = h / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Example with the defaults: 360 * 20 / 50 = 144 degrees for the first arc, and 5 * 144 /
        // 20 = 36 degrees for the second.
        float degreesNoPerson = 360 * this.noPerson/this.total ;
        // With noPerson 0 the first arc has no length and the second is skipped as 0 degrees.
        float degreesFacebook = this.noPerson != 0 ? noFace * degreesNoPerson/this.noPerson : 0;

        float start = 270 ;
        float sweep = degreesNoPerson;
        paint.setColor(primaryColor);
        canvas.drawArc(arcRect, start, sweep, false, paint);

        // Starts the second arc where the first ends minus its own sweep, so it overlays the tail
        // of the first: with the defaults it runs from 378 to 414 degrees, the same as 18 to 54.
        start = sweep+start-degreesFacebook;
        sweep = degreesFacebook;
        paint.setColor(faceColor);
        canvas.drawArc(arcRect, start, sweep, false, paint);


    }
}
