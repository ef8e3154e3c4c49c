/*
 * Lists font files for SB_AddText. Each row is inflated from sb_font_item, and its text is drawn
 * in the typeface loaded from assets/font/ plus the file name. A tap passes the row's position to
 * the activity's StyleFont.
 */
package sb.trilochan.SB.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import sb.trilochan.photoonvideo.R;
import sb.trilochan.photoonvideo.SB_AddText;

/**
 * One item per font file of assets/font, shown in that font; a tap picks it (StyleFont).
 */
public class SB_FontStyleAdapter extends RecyclerView.Adapter<SB_FontStyleAdapter.Holder> {
    private final SB_AddText activity;
    /**
     * File names relative to assets/font; the array may be null.
     */
    private final String[] fonts;

    public SB_FontStyleAdapter(SB_AddText activity, String[] fonts) {
        this.activity = activity;
        this.fonts = fonts;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txt_font);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sb_font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // A new Typeface is built from the asset every time a row is bound, including when a row
        // is reused.
        holder.text.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/" + fonts[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens instead of capturing position,
                // so the index stays right if the list changes. It is NO_POSITION (-1) while the
                // holder is detached.
                activity.StyleFont(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is null when assets/font could not be listed.
        return fonts == null ? 0 : fonts.length;
    }
}
