/*
 * Binds each asset font file name to a cell whose text is drawn in that font. Each Typeface is
 * loaded from assets the first time its cell is bound and is then cached in a parallel array. A
 * tap passes the cell's position to the registered FontSelectListener, and the caller hands the
 * chosen index back through setSelectedPosition. That call only stores the index, so the highlight
 * changes when each cell is next bound.
 */
package photovideo.mixer.photovideomakerwithmusic.text.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import photovideo.mixer.photovideomakerwithmusic.R;

/**
 * The font grid of the text screen: a sample of each font file in assets; a tap reports the
 * font's index and the selected one is highlighted.
 */
public class FontAdapter extends RecyclerView.Adapter {

    public interface FontSelectListener {
        void onFontSelected(int position);
    }

    private final Context context;
    private final String[] fontNames;
    /**
     * Holds one slot per font name and is filled lazily in onBindViewHolder, so each font file is
     * parsed from assets at most once per adapter.
     */
    private final Typeface[] typefaces;
    private FontSelectListener listener;
    /**
     * -1 matches no position, so no cell is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public FontAdapter(Context context, String[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
        this.typefaces = new Typeface[fontNames.length];
    }

    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(context).inflate(R.layout.text_font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FontHolder holder = (FontHolder) viewHolder;
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), fontNames[position]);
        }
        holder.fontText.setTypeface(typefaces[position]);
        // This is set on every bind, to true or false, so a recycled holder does not keep the
        // highlight of the cell it showed before.
        holder.fontText.setSelected(position == selectedPosition);
        holder.fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured when this cell was bound.
                    listener.onFontSelected(position);
                }
            }
        });
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        final TextView fontText;

        FontHolder(View view) {
            super(view);
            fontText = (TextView) view.findViewById(R.id.tvFontItem);
        }
    }
}
