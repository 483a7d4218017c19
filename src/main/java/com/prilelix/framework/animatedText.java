/*
 * Draws a stored string in a TextView, narrowing its glyphs in steps of 1, 0.5 or 0.25 to fit the
 * width less ten pixels.
 */
package com.prilelix.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class animatedText extends TextView {

    public void setContent(String content){
        this.content=content;
    }

    public String getContent(){
        return this.content;
    }
    private String content;

    public animatedText(Context context){
        super(context);

    }

    @Override
    protected void onDraw(Canvas canvas){
        getPaint().setTypeface(getTypeface());
        getPaint().setTextSize(getTextSize());

        // Reset the scale first so that measureText below gets the text's unscaled width.
        getPaint().setTextScaleX(1.0f);
        this.setTextScaleX(1.0f);

        // squeeze the text horizontally when it is wider than the view
        float ratio =  (this.getWidth()-10)/(getPaint().measureText(this.content));
        // The scale is stepped, not the exact ratio. For example, a width of 210 and text 300 wide
        // give a ratio of 0.67, so the scale is 0.5.
        if (ratio >=1.0f){
            this.setTextScaleX(1.0f);
            getPaint().setTextScaleX(1.0f);
        } else if (ratio<1.0f && ratio >=0.5f){
            this.setTextScaleX(0.5f);
            getPaint().setTextScaleX(0.5f);
        }else {
            this.setTextScaleX(0.25f);
            getPaint().setTextScaleX(0.25f);
        }
        // Each draw replaces the displayed text with content.
        this.setText(this.content);
        super.onDraw(canvas);
    }
}
