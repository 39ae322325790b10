/*
 * Shows a list of GuideStepInfo entries as cards, each with a name, a preview image and a
 * background image, and reports a tap on any card through OnPreviewClickListener. onBindViewHolder
 * passes the position to the holder's setPosition. That method reads the entry from the widgets
 * list and fills the views, loading both images through loadPreviewImage. The list is held by
 * reference, so the item count and contents follow whatever the caller has put in it.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<GuideStepInfo> widgets;
    private OnPreviewClickListener listener;

    public interface OnPreviewClickListener {
        void onPreviewClick();
    }

    public AppWidgetPreviewAdapter(Context context, List<GuideStepInfo> widgets, OnPreviewClickListener listener) {
        this.context = context;
        this.widgets = widgets;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder does the real work here, because ViewHolder overrides setPosition to fill its
        // views.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    /**
     * Loads a drawable resource id into the view with Glide, scaled with fitCenter. The same
     * resource serves as the placeholder, so the view is not blank while the request runs. An
     * exception from the request is logged rather than thrown into the binding code.
     */
    public void loadPreviewImage(Context context, int drawable, ImageView imageView) {
        try {
            Glide.with(context).load(drawable).apply(new com.bumptech.glide.request.RequestOptions().fitCenter().placeholder(drawable).priority(Priority.IMMEDIATE)).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;
        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;
        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;
        @BindView(R.id.card_view)
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            GuideStepInfo stepInfo = widgets.get(position);
            tvWidgetName.setText(stepInfo.text);
            loadPreviewImage(context, stepInfo.previewRes, ivWidgetPreview);
            loadPreviewImage(context,stepInfo.backgroundRes, ivBackgroundPreview);
            // The listener is set again on every bind, so a recycled card does not keep an earlier
            // one. The tap passes no position to the listener.
            cardView.setOnClickListener(view -> onCardClick(view));
        }

        private void onCardClick(View view) {
            // The listener may be null, and then a tap does nothing.
            if(listener != null) {
                listener.onPreviewClick();
            }
        }

        @Override
        protected void onBind() {

        }
    }
}
