/*
 * Feeds a RecyclerView grid whose items are Integer string resource ids; each cell shows its
 * string in the skin colour, and a cell whose id equals the selected value also gets the skin
 * colour as its background. The selection changes only through setSelectedValue, which rebinds
 * every cell. Clicks reach the optional listener with the holder's adapter position.
 */
package app.adapter;

import app.cycle.Skin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.R;

import java.util.List;

/**
 * Grid of labels given as string resource ids, in which the cell matching selectedValue is filled
 * with the theme colour.
 */
public class NumberGridAdapter extends RecyclerView.Adapter {

    private List items;
    /**
     * Compared with each cell's id by unboxing in bindHolder, so it must be non-null whenever
     * cells are bound.
     */
    private Integer selectedValue;
    private Skin colorSource;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;


    public NumberGridAdapter(Context context, List items,
                             Integer selectedValue, Skin colorSource) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedValue = selectedValue;
        this.colorSource = colorSource;
        this.context = context;

    }

    public Integer getItemAt(int position) {
        return (Integer) items.get(position);
    }

    public Integer getSelectedValue() {
        return selectedValue;
    }


    /**
     * Text and text colour are set on every bind, and the background is set in both branches, so a
     * recycled holder never keeps the fill of a previous selection.
     */
    public void bindHolder(ViewHolder holder, int position) {
        int labelRes = (Integer) items.get(position);
        // Each item is a string resource id; setText shows that string.
        holder.label.setText(labelRes);
        holder.label.setTextColor(colorSource.getColorN(context));
        // int == Integer unboxes selectedValue, so this is a value comparison; e.g. selected equal
        // to a cell's id fills only that cell.
        if (labelRes == selectedValue) {
            holder.container.setBackgroundColor(colorSource.getColorN(context));
        } else {
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.number_grid_item, parent, false);
        return new ViewHolder(view);
    }

    public void setSelectedValue(Integer value) {
        this.selectedValue = value;
        // A full rebind clears the old highlight and draws the new one in one pass.
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Pass null to stop delivering clicks; onClick checks for it.
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.content);
            label = (TextView) itemView.findViewById(R.id.number);
            // The whole cell is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending, so listeners should check it before indexing.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
