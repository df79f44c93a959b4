/*
 * Shows a list of section names that the user toggles on and off, with the first row acting as a
 * select-all switch. Selection lives in each PieSectionModel's selected flag, in the list shared
 * with the caller through getArrayList, and row colors are derived from that flag on every bind. A
 * click changes both the flag and the clicked row's colors, then notifies the adapter so other
 * affected rows rebind.
 */
package study.pedagogy.partner.coursedetails.tests.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import study.pedagogy.partner.R;
import study.pedagogy.partner.response.PieSectionModel;

public class PieChartSectionAdapter extends RecyclerView.Adapter<PieChartSectionAdapter.MyViewHolder> {
    private String TAG = "PieChartSectionAdapter";
    private Context context;
    /**
     * Held by reference, not copied, so the toggles below write selection flags straight into the
     * caller's items.
     */
    private ArrayList<PieSectionModel> arrayList;

    public PieChartSectionAdapter(Context context, ArrayList<PieSectionModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSectionName;

        public MyViewHolder(View view) {
            super(view);
            tvSectionName = view.findViewById(R.id.tvSectionName);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_section, parent, false);
        return new MyViewHolder(view);
    }

    public ArrayList<PieSectionModel> getArrayList() {
        return arrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tvSectionName.setText(arrayList.get(position).getName());
        setValues(holder, position);

        holder.tvSectionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 toggles everything: if it was selected every item is cleared, otherwise
                // every item is set, and notifyDataSetChanged makes all rows rebind from their new
                // flags, since the helpers recolor only the clicked row.
                if (position == 0) {
                    if (arrayList.get(position).getSelected())
                        setUnSelectedAll(holder);
                    else
                        setSelectedAll(holder);
                    notifyDataSetChanged();
                } else {
                    setUnSelectedFirst(holder);
                    if (arrayList.get(position).getSelected())
                        setUnSelected(holder, position);
                    else
                        setSelected(holder, position);
                }

            }
        });
    }

    /**
     * Recolors the row from the model's flag; the setters also write that same flag back, leaving
     * it unchanged.
     */
    private void setValues(@NonNull MyViewHolder holder, int position) {
        if (arrayList.get(position).getSelected())
            setSelected(holder, position);
        else
            setUnSelected(holder, position);
    }

    private void setSelected(@NonNull MyViewHolder holder, int position) {
        holder.tvSectionName.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        holder.tvSectionName.setTextColor(context.getResources().getColor(R.color.w3));
        arrayList.get(position).setSelected(true);
    }

    private void setUnSelected(@NonNull MyViewHolder holder, int position) {
        holder.tvSectionName.setBackgroundColor(context.getResources().getColor(R.color.w3));
        holder.tvSectionName.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        arrayList.get(position).setSelected(false);
    }

    /**
     * Acts only when item 0 is selected: it clears that flag and asks row 0 to rebind so it shows
     * as unselected. It also sets unselected colors on the holder passed in, which the caller then
     * overwrites.
     */
    private void setUnSelectedFirst(@NonNull MyViewHolder holder) {
        if (arrayList.get(0).getSelected()) {
            holder.tvSectionName.setBackgroundColor(context.getResources().getColor(R.color.w3));
            holder.tvSectionName.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            arrayList.get(0).setSelected(false);
            notifyItemChanged(0);
        }
    }

    private void setSelectedAll(@NonNull MyViewHolder holder) {
        for (int i = 0; i < arrayList.size(); i++) {
            holder.tvSectionName.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.tvSectionName.setTextColor(context.getResources().getColor(R.color.w3));
            arrayList.get(i).setSelected(true);
        }
    }

    private void setUnSelectedAll(@NonNull MyViewHolder holder) {
        for (int i = 0; i < arrayList.size(); i++) {
            holder.tvSectionName.setBackgroundColor(context.getResources().getColor(R.color.w3));
            holder.tvSectionName.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            arrayList.get(i).setSelected(false);
        }
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
