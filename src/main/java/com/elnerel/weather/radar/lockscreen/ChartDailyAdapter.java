/*
 * Draws a daily temperature bar chart in a RecyclerView. Each item shows min and max labels and a
 * bar whose height setBarHeight scales to a 165dp track from the item's max, tempMax and
 * progressMax. Items are read from the list given at construction.
 */
package com.elnerel.weather.radar.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class ChartDailyAdapter extends RecyclerView.Adapter<ChartDailyAdapter.ChartItemHolder> {
    private List<BarChartItem> items;
    private Context context;

    public ChartDailyAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_chart_daily, parent, false);

        return new ChartItemHolder(itemView);
    }

    public class ChartItemHolder extends RecyclerView.ViewHolder {
        public TextView tempMinText;
        public TextView tempMaxText;
        public ImageView barView;
        

        public ChartItemHolder(View itemView) {
            super(itemView);
            tempMaxText = itemView.findViewById(R.id.tv_temp_max);
            tempMinText = itemView.findViewById(R.id.tv_temp_min);
            barView = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }

    @Override
    public void onBindViewHolder(ChartItemHolder holder, int position) {
        // Each label starts with a space that trim() removes again, so the text is just the
        // number. On Lollipop (API 21) and newer the small raised o mark is appended after it.
        StringBuilder tempMin = new StringBuilder();
        StringBuilder tempMax = new StringBuilder();

        tempMin.append(" ");
        tempMin.append(items.get(position).tempMin);
        tempMax.append(" ");
        tempMax.append(items.get(position).tempMax);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempMin.append("ᵒ");
            tempMax.append("ᵒ");
        }

        holder.tempMinText.setText(tempMin.toString().trim());
        holder.tempMaxText.setText(tempMax.toString().trim());

        // The height is set on every bind, since a recycled holder still carries the previous
        // item's bar height.
        setBarHeight(holder.barView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();


            // belowMax is how far this day's maximum sits under the chart's top value. barUnits
            // subtracts it from progressMax, so a day whose tempMax equals max gets the full
            // progressMax units.
            int belowMax = item.max - item.tempMax;
            int barUnits = item.progressMax - belowMax;

            // The division runs before the multiply. With 495 px for 165dp, progressMax 10, max 30
            // and tempMax 25, belowMax is 5 and barUnits is 5, so height = 495 / 10 * 5 = 49 * 5 =
            // 245.
            lp.height = UtilsLib.convertDPtoPixel(context, 165) / item.progressMax * barUnits;

            view.setLayoutParams(lp);

        } catch (Exception ex) {
            // A LayoutParams of another type (ClassCastException) or a progressMax of 0
            // (ArithmeticException) ends here, and the bar keeps its previous height.
            DebugLog.loge(ex);
        }
    }
}
