/*
 * Stacks a full-size black overlay and a WeatherCityView in a frame, with the city view pushed
 * down 45 dip. Setting the name, showing data from the database and reading the name are all
 * passed on to the city view. The value the city view reports through its ScrollerChange callback
 * is clamped to 0..300 and mapped to the overlay's alpha, so the overlay darkens as that value
 * grows.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

import net.tsz.afinal.FinalDb;

public class WeatherItemView extends FrameLayout {
    private WeatherCityView cityView;
    private ImageView weatherBgView;

    /**
     * Last clamped value applied, used to skip redundant alpha updates.
     */
    private float currentPosition = 0;
    ImageView overlayView;

    public void setCityName(String city) {
        cityView.setCityName(city);
    }

    public void show(FinalDb fdb) {
        cityView.show(fdb);
    }

    public String getCityName() {
        return cityView.getCityName();
    }

    public WeatherItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        weatherBgView = new ImageView(context, null);
        weatherBgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                Variable.HEIGHT));

        cityView = new WeatherCityView(context, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.topMargin = Util.toDip(45);
        cityView.setLayoutParams(layoutParams);

        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        overlayView.setBackgroundColor(Color.parseColor("#000000"));
        // The overlay starts fully transparent.
        overlayView.getBackground().setAlpha(0);
        addView(overlayView);
        // Added after the overlay so the city view draws on top of it.
        addView(cityView);

        cityView.setChange(new WeatherScrollerView.ScrollerChange() {

            @Override
            public void change(float f) {
                if (f < 0) {
                    f = 0;
                }

                if (f >= 300) {
                    f = 300;
                }

                if (f != currentPosition) {
                    currentPosition = f;
                    // Alpha is half the clamped value: 120 gives 60, and 300 or more caps at 150
                    // of 255, so the overlay never becomes fully opaque.
                    overlayView.getBackground().setAlpha(new Float(f * 0.5).intValue());
                }
            }
        });
    }
}
