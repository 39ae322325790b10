/*
 * RecyclerView holder base whose setPosition records the row position and then calls onBind, so
 * subclasses bind their content each time a position is set.
 */
package com.elnerel.weather.radar.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        private int position;

        public BaseViewHolder(View itemView) {
                super(itemView);
        }

        public void setPosition(int position) {
                this.position = position;
                onBind();
        }

        protected abstract void onBind();
}
