/*
 * Fills a grid from a list of FlirtsGridItem entries, showing each one's description and image in
 * a flirt_send_grid_item cell. The description is drawn in the accent colour when repliedEmotion
 * is set, and in the primary text colour otherwise. getView reuses convertView when the grid
 * supplies one and inflates a new cell only when it is null.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.flirts.FlirtsGridItem

class FlirtsSendGridAdapter(context: Context, flirts: ArrayList<FlirtsGridItem>) : ArrayAdapter<FlirtsGridItem>(context,
    android.R.layout.simple_list_item_1, flirts) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val item = getItem(position)
        if (convertView == null)
            convertView = View.inflate(context, R.layout.flirt_send_grid_item, null)

        val tvFlirtName = convertView?.findViewById<View>(R.id.tvDescription) as TextView
        tvFlirtName.text = item?.flirtDescription

        // Context.getColor is only available from API level 23 (M). Older devices use the
        // Resources.getColor overload, which takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvFlirtName.setTextColor(context.getColor(if (item != null && item.repliedEmotion) R.color.colorAccent else R.color.colorPrimaryText))
        } else {
            tvFlirtName.setTextColor(context.resources.getColor(if (item != null && item.repliedEmotion) R.color.colorAccent else R.color.colorPrimaryText))
        }

        val itemImage = convertView!!.findViewById<View>(R.id.ivFlirt) as ImageView
        // A null item passes 0 as the resource ID.
        itemImage.setImageResource(item?.flirtImageResId ?: 0)

        return convertView

    }

    companion object {
        private val LOG_TAG = "FlirtsSendGridAdapter"
    }
}
