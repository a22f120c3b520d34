/*
 * Lets the user pick pencil and eraser thickness with two seek bars, each with a small Paper
 * preview, and stores the choices in private shared preferences. onCreate builds the views and
 * listeners, onResume loads the saved thicknesses into the bars and redraws both previews, and
 * onPause writes the current values back. The pencilThickness and eraserThickness fields are the
 * shared state: user drags update them, and onPause saves whatever they hold. An ad banner is also
 * requested at the start of onCreate.
 */
package com.talbemex.draw2mymail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talbemex.scratchpad.Paper;

public class PencilEraserConfigActivity extends AppCompatActivity {

    private SeekBar sbPencilStrokeThickness, sbEraserThickness;
    /**
     * Thicknesses are kept one higher than the bar progress, so a progress of 0 means thickness 1.
     */
    private int pencilThickness, eraserThickness;
    SharedPreferences mySharedPreferences;
    private AdView adView;

    Paper pencilSP, eraserSP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pencil_eraser_config);

        adView = (AdView) findViewById(R.id.adviewPencilEraser);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mySharedPreferences = getSharedPreferences(Utility.Draw2MyMail_PREF,
                MODE_PRIVATE);
        LinearLayout holder = (LinearLayout) findViewById(R.id.pencilPadHolder);
        pencilSP = new Paper(PencilEraserConfigActivity.this, 200, 50, null);
        holder.addView(pencilSP);

        holder = (LinearLayout) findViewById(R.id.eraserPadHolder);
        eraserSP = new Paper(PencilEraserConfigActivity.this, 200, 50, null,
                "#000000", "#ffffff");
        holder.addView(eraserSP);

        sbPencilStrokeThickness = (SeekBar) findViewById(R.id.sbPencilThickness);
        sbEraserThickness = (SeekBar) findViewById(R.id.sbEraserThickness);

        // Pencil progress 0 to 10 gives thickness 1 to 11; eraser progress 0 to 15 gives thickness
        // 1 to 16.
        sbPencilStrokeThickness.setMax(10);
        sbEraserThickness.setMax(15);

        sbPencilStrokeThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so the setProgress calls in onResume do not redraw
                // here; onResume draws the previews itself.
                if (fromUser) {
                    Log.i("Draw2MyMail", "seek bar:" + progress);
                    pencilThickness = progress + 1;
                    pencilSP.drawSampleLine(pencilThickness);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbEraserThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.i("Draw2MyMail", "eraser seek bar:" + progress);
                    eraserThickness = progress + 1;
                    // The eraser preview is drawn 5 larger than the stored thickness: progress 3
                    // stores 4 and draws a point of size 9.
                    eraserSP.drawSamplePoint(eraserThickness + 5);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and again each time the screen returns, so the bars and previews
        // already exist here.
        pencilThickness = Utility.getPencilStrokeTickness(mySharedPreferences);
        eraserThickness = Utility.getEraserStrokeTickness(mySharedPreferences);

        Log.i("Draw2MyMail", "pen:" + pencilThickness + " eraser:" + eraserThickness);
        // Subtracting 1 undoes the +1 offset, so a saved pencil thickness of 4 puts the bar at 3.
        sbPencilStrokeThickness.setProgress(pencilThickness - 1);
        sbEraserThickness.setProgress(eraserThickness - 1);
        pencilSP.drawSampleLine(pencilThickness);
        eraserSP.drawSamplePoint(eraserThickness + 5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Draw2MyMail", "Saved: pen:" + pencilThickness + " eraser:"
                + eraserThickness);

        // Saves even when the bars were not moved, which writes back the values loaded in
        // onResume.
        Utility.setPencilStrokethickness(pencilThickness, mySharedPreferences);
        Utility.setEraserStrokethickness(eraserThickness, mySharedPreferences);
    }
}
