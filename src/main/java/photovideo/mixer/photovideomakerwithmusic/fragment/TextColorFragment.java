/*
 * Lets the user pick a text color from a fixed palette and sends it to the host TextActivity.
 * onCreateView stores the host, then initViews finds the preview circle and the color line and
 * calls initColors. initColors loads the palette, starts the picker and preview on black and
 * registers a listener; each change tints the preview and calls setStickerColor.
 */
package photovideo.mixer.photovideomakerwithmusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.TextActivity;

import app.shift.colorpicker.LineColorPicker;
import app.shift.colorpicker.OnColorChangedListener;

public class TextColorFragment extends Fragment {
    private TextActivity activity;
    private LineColorPicker colorPicker;
    private CircleImageView colorPreview;

    private void initColors() {
        // Most entries are eight-digit #AARRGGBB strings, so they carry their own alpha; the
        // six-digit entry gets full alpha from parseColor.
        this.colorPicker.setColors(new int[]{Color.parseColor("#DBFF0000"), Color.parseColor("#DBD22929"), Color.parseColor("#DBC64747"), Color.parseColor("#E0CCBABA"), Color.parseColor("#DBFFFFFF"), Color.parseColor("#DB464444"), Color.parseColor("#DB050505"), Color.parseColor("#DB813C26"), Color.parseColor("#DBFF3300"), Color.parseColor("#DB9B732E"), Color.parseColor("#DBFAC800"), Color.parseColor("#DB618429"), Color.parseColor("#DB41FF07"), Color.parseColor("#DB297149"), Color.parseColor("#DB00FFC4"), Color.parseColor("#DB06A6EA"), Color.parseColor("#DB025BFF"), Color.parseColor("#DB0008F7"), Color.parseColor("#DB4D2499"), Color.parseColor("#DBE100FF"), Color.parseColor("#DBD71A6C"), Color.parseColor("#FFFF023D"), Color.parseColor("#000000")});
        // The picker and preview start on the same color so they agree, but the activity is not
        // told until the user changes the color.
        this.colorPicker.setSelectedColor(Color.parseColor("#000000"));
        this.colorPreview.setColorFilter(Color.parseColor("#000000"));
        this.colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                TextColorFragment.this.colorPreview.setColorFilter(color);
                // activity is set in onCreateView() before initViews, so it is non-null when a
                // color change arrives.
                TextColorFragment.this.activity.setStickerColor(color);
            }
        });
    }

    private void initViews(View view) {
        this.colorPreview = (CircleImageView) view.findViewById(R.id.ivTextSelColor);
        this.colorPicker = (LineColorPicker) view.findViewById(R.id.textColorPicker);
        // Must run after both views are found, since initColors uses both.
        initColors();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_textcolor, viewGroup, false);
        this.activity = (TextActivity) getActivity();
        initViews(inflate);
        return inflate;
    }
}
