/*
 * Turns stored history items into list rows with a title, a description and an icon, reusing
 * recycled rows through a holder kept in each row's tag. It displays the list it is handed without
 * copying it, so the caller changes that list and then calls notifyDataSetChanged.
 */
package com.qihoo360.safescanner.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.safescanner.R;
import com.squareup.picasso.Picasso;
import com.qihoo360.safescanner.result.model.ScanHistoryItem;
import com.qihoo360.safescanner.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScanHistoryAdapter extends BaseAdapter
{

  private List<ScanHistoryItem> items = new ArrayList<ScanHistoryItem>();

  private final Context context;

  public ScanHistoryAdapter(final Context context, final List<ScanHistoryItem> items)
  {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount()
  {
    // The list passed to the constructor must not be null, because its size is read directly.
    return items.size();
  }

  @Override
  public Object getItem(final int position)
  {
    return items.get(position);
  }

  @Override
  public long getItemId(final int position)
  {
    // Rows have no stable ids, so every row reports 0.
    return 0;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent)
  {
    View rowView = convertView;
    // Only fresh rows are inflated and given a holder. Recycled rows reuse the holder stored in
    // their tag.
    if (rowView == null)
    {
      final LayoutInflater inflater = LayoutInflater.from(context);
      rowView = inflater.inflate(R.layout.scan_history_item, parent, false);
      final ScanHistoryHolder rowHolder = new ScanHistoryHolder();
      rowHolder.titleView = (TextView) rowView.findViewById(R.id.scan_item_title);
      rowHolder.desView = (TextView) rowView.findViewById(R.id.scan_item_des);
      rowHolder.imageView = (ImageView) rowView.findViewById(R.id.scan_item_img);
      rowView.setTag(rowHolder);
    }

    final ScanHistoryHolder holder = (ScanHistoryHolder) rowView.getTag();
    final ScanHistoryItem item = items.get(position);

    holder.titleView.setTag(item.icon);
    holder.titleView.setText(item.label);
    holder.desView.setText(item.description);
    if(item.icon.startsWith("http") || (item.icon.startsWith("file://") && item.icon.equals(holder.titleView.getTag()))) {
      Picasso.with(context).load(item.icon).into(holder.imageView, null);
    } else {
      int imgId = ResourceUtils.getResourceId(context, item.icon, "mipmap");
      holder.imageView.setImageResource(imgId);
    }
    return rowView;
  }

  final class ScanHistoryHolder
  {

    public TextView titleView;
    public TextView desView;
    public ImageView imageView;

  }
}
