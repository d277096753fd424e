/*
 * Turns the item list into recycled rows. Each inflated row gets a ViewHolder that looks up its
 * name view once. Each bind then writes the name for the current position and sets the row's click
 * listener.
 */
package com.briveren.thaopx.mms_vpntit.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briveren.thaopx.mms_vpntit.R
import com.briveren.thaopx.mms_vpntit.objects.obj.Item

/**
 * Shows each shop's name; a tap on a row hands the row and its shop to onClickItem.
 */
class ItemListShopAdapter(
    private val context: Context,
    private val itemList: ArrayList<Item>,
    private val onClickItem: (View, Item) -> Unit
) : RecyclerView.Adapter<ItemListShopAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNameShop: TextView = view.findViewById(R.id.tvNameShop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView but leaves attaching the row to the RecyclerView.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_shop, parent, false))
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        holder.tvNameShop.text = item.name
        // The listener is set again on every bind. A recycled row therefore reports the item it
        // shows now, not one it showed before.
        holder.itemView.setOnClickListener { onClickItem(it, item) }
    }
}
