/*
 * Row holder base whose generic findViewById searches only this row's view and casts the result to
 * the view type the caller assigns it to.
 */
package com.pelsaro.and.liuliu.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View contentView) {
        super(contentView);
    }

    protected  <T extends  View> T findViewById(int id){
        return itemView.findViewById(id);
    }

}
