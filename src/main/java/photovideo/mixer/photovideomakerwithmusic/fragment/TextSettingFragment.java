/*
 * Holds the text style controls: bold, italic and shadow toggles, layer and flip buttons, delete,
 * and an opacity bar, all forwarding to the host TextActivity. onCreateView stores the host before
 * initViews wires the controls, since every handler calls into it. The three toggles keep their
 * state in fields here and send the new value on each tap; the opacity bar converts its progress
 * to an alpha.
 */
package photovideo.mixer.photovideomakerwithmusic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.TextActivity;

public class TextSettingFragment extends Fragment implements View.OnClickListener {
    private TextActivity activity;
    /**
     * Toggle states live only in this fragment; they start false and are not read back from the
     * activity.
     */
    private boolean bold = false;
    private ImageView boldIcon;
    private ImageView deleteIcon;
    private ImageView flipFrontIcon;
    private ImageView flipHorizontalIcon;
    private ImageView flipVerticalIcon;
    private ImageView italicIcon;
    private boolean italic = false;
    /**
     * Last alpha sent to the activity, from 0.1 upward in steps of 0.1.
     */
    private float opacity;
    private SeekBar opacitySeekBar;
    private TextView opacityText;
    private ImageView shadowIcon;
    private boolean shadow = false;
    private LinearLayout textSettingLayout;

    private void initViews(View view) {
        this.textSettingLayout = (LinearLayout) view.findViewById(R.id.lltextS);
        // This layout starts hidden and takes no space.
        this.textSettingLayout.setVisibility(View.GONE);
        this.opacitySeekBar = (SeekBar) view.findViewById(R.id.sbOpacity);
        this.opacityText = (TextView) view.findViewById(R.id.tvOpacity);
        this.boldIcon = (ImageView) view.findViewById(R.id.ivBold);
        this.boldIcon.setOnClickListener(this);
        this.italicIcon = (ImageView) view.findViewById(R.id.ivItalic);
        this.italicIcon.setOnClickListener(this);
        this.shadowIcon = (ImageView) view.findViewById(R.id.ivShadow);
        this.shadowIcon.setOnClickListener(this);
        this.deleteIcon = (ImageView) view.findViewById(R.id.ivDeleteT);
        this.deleteIcon.setOnClickListener(this);
        this.flipHorizontalIcon = (ImageView) view.findViewById(R.id.ivFlipHorizontal);
        this.flipHorizontalIcon.setOnClickListener(this);
        this.flipVerticalIcon = (ImageView) view.findViewById(R.id.ivFlipVertical);
        this.flipVerticalIcon.setOnClickListener(this);
        this.flipFrontIcon = (ImageView) view.findViewById(R.id.ivFlipFront);
        this.flipFrontIcon.setOnClickListener(this);
        // Set before the listener is attached, so this start value only updates the label to "50"
        // and does not change the sticker's alpha.
        this.opacitySeekBar.setProgress(5);
        this.opacityText.setText(String.valueOf(this.opacitySeekBar.getProgress() * 10));
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress 0..10 maps to alpha 0.1..1.0
                if (progress <= 1) {
                    // A progress of 0 or 1 both give alpha 0.1, so the text never becomes fully
                    // invisible.
                    progress = 1;
                }
                // For example, progress 7 gives alpha 0.7 and the label "70"; at progress 0 the
                // label shows "0" while alpha is 0.1, because the label reads the bar rather than
                // the clamped value.
                TextSettingFragment.this.opacity = progress / 10.0f;
                TextSettingFragment.this.activity.setStickerAlpha(TextSettingFragment.this.opacity);
                TextSettingFragment.this.opacityText.setText(String.valueOf(TextSettingFragment.this.opacitySeekBar.getProgress() * 10));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.tab_textsetting, viewGroup, false);
        this.activity = (TextActivity) getActivity();
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        // One listener serves all seven icons; the view id selects the action.
        switch (view.getId()) {
            case R.id.ivBold:
                if (this.bold) {
                    this.bold = false;
                } else {
                    this.bold = true;
                }
                // Both flags are sent so the activity can apply bold together with the current
                // italic state.
                this.activity.setStickerBold(this.bold, this.italic);
                return;
            case R.id.ivDeleteT:
                this.activity.removeSticker();
                return;
            case R.id.ivFlipFront:
                this.activity.bringStickerToFront();
                return;
            case R.id.ivFlipHorizontal:
                // The horizontal icon calls rotateSticker and the vertical icon calls flipSticker.
                this.activity.rotateSticker();
                return;
            case R.id.ivFlipVertical:
                this.activity.flipSticker();
                return;
            case R.id.ivItalic:
                if (this.italic) {
                    this.italic = false;
                } else {
                    this.italic = true;
                }
                // Note the argument order here is italic first, then bold, the reverse of
                // setStickerBold.
                this.activity.setStickerItalic(this.italic, this.bold);
                return;
            case R.id.ivShadow:
                if (this.shadow) {
                    this.shadow = false;
                } else {
                    this.shadow = true;
                }
                // Sent boxed as a Boolean.
                this.activity.setStickerShadow(Boolean.valueOf(this.shadow));
                return;
            default:
                return;
        }
    }
}
