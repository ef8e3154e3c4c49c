/*
 * Shows one swatch per colour string for SB_AddText. Each code is parsed when its row is bound,
 * painted as the row's background and passed to set_color on a tap.
 */
package sb.trilochan.SB.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import sb.trilochan.photoonvideo.R;
import sb.trilochan.photoonvideo.SB_AddText;

/**
 * One swatch per colour code; a tap picks that colour (set_color).
 */
public class SB_color_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SB_AddText activity;
    private final String[] colors;

    public SB_color_Adapter(SB_AddText activity, String[] colors) {
        this.activity = activity;
        this.colors = colors;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View swatch = LayoutInflater.from(parent.getContext()).inflate(R.layout.sb_color_item, parent, false);
        // No extra fields are needed, so an empty anonymous subclass is used, since ViewHolder
        // itself is abstract.
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // parseColor throws IllegalArgumentException for a code it cannot read, such as one not in
        // #RRGGBB or #AARRGGBB form and not a known colour name; that fails the bind.
        final int color = Color.parseColor(colors[position]);
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.set_color(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the font list, colors must not be null here.
        return colors.length;
    }
}
