// Stand-in for the AMap SDK's HUD view: a plain view with a back button; draws no guidance.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapHudView extends FrameLayout {
    private AMapHudViewListener listener;

    public AMapHudView(Context context) {
        this(context, null);
    }

    public AMapHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHudViewCancel();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    public void setHudViewListener(AMapHudViewListener listener) {
        this.listener = listener;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
