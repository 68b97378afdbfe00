/*
 * Fills a detail area from one scan result. show() stores the activity and dispatches on the
 * result's type to a method that inflates a layout into the stub held by this object and fills it.
 * Common, barcode, Wi-Fi and contact results become label-value rows in a list driven by
 * DetailAdapter, while SMS and text results fill fixed text views. Every case except text then
 * runs bindNotice to fill or hide the notice block. The stub takes only one layout, and
 * getDetailView caches the shared list layout so that only the common and barcode paths can reuse
 * it.
 */
package com.qihoo360.safescanner.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.squareup.picasso.Picasso;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.helper.InformHelper;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.result.CommonResult;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.SmsResult;
import com.qihoo360.safescanner.result.TextResult;
import com.qihoo360.safescanner.result.VcardResult;
import com.qihoo360.safescanner.result.WifiResult;
import com.qihoo360.safescanner.result.model.ResultDetail;
import com.qihoo360.safescanner.utils.ResourceUtils;

import java.util.ArrayList;

public final class DetailCompositorViewHolder
{
  /**
   * Placeholder that is replaced by the chosen detail layout on its first inflate.
   */
  private ViewStub viewStub;
  /**
   * Set by show() and read later by informClickListener when the inform button is tapped.
   */
  Activity activity;
  /**
   * Cached list layout shared by the common and barcode paths. It stays null until getDetailView
   * first inflates it.
   */
  private View detailView;

  /**
   * 绑定stub并根据具体的layout进行初始化详情页面
   * @param viewStub
   */
  public DetailCompositorViewHolder(final ViewStub viewStub)
  {
    this.viewStub = viewStub;
  }

  /**
   * 绑定layout
   * @param layoutId @LayoutRes
   * @param activity
   * @return 实例化后的view
   */
  private View inflateLayout(final int layoutId, Activity activity)
  {
    // The layout must be set before inflate(). Inflating the same stub a second time throws
    // IllegalStateException, because the stub has already left the view tree.
    viewStub.setLayoutResource(layoutId);
    viewStub.inflate();
    // The inflated root is looked up through the activity by a fixed id rather than taken from
    // inflate()'s return value. Each detail layout must therefore end up with that id, or this
    // returns null.
    return activity.findViewById(R.id.compositor_view_id_after_inflate);
  }

  private View getDetailView(Activity activity)
  {
    // The first call inflates the common list layout; later calls return the same view without
    // touching the stub again.
    if(detailView == null)
      detailView = inflateLayout(R.layout.common_detail_layout, activity);

    return detailView;
  }

  /**
   * Adapter for label-value rows. It keeps the list it is given rather than copying it, so changes
   * to that list show up after notifyDataSetChanged.
   */
  final class DetailAdapter extends BaseAdapter
  {

    private ArrayList<CommonResult.DetailRow> items = new ArrayList<CommonResult.DetailRow>();

    private final Context context;

    public DetailAdapter(final Context context, ArrayList<CommonResult.DetailRow> items)
    {
      this.context = context;
      this.items = items;
    }

    @Override
    public int getCount()
    {
      // A null list counts as empty. getItem and getView assume a non-null list, which holds
      // because the list view only asks for positions below this count.
      if (items == null) return 0;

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
      // their tag, which avoids repeating the findViewById lookups.
      if (rowView == null)
      {
        final LayoutInflater inflater = LayoutInflater.from(context);
        rowView = inflater.inflate(R.layout.common_detail_list_item, parent, false);
        final DetailRowHolder rowHolder = new DetailRowHolder();
        rowHolder.labelView = (TextView) rowView.findViewById(R.id.list_item_label);
        rowHolder.valueView = (TextView) rowView.findViewById(R.id.list_item_value);
        rowHolder.signView = (ImageView) rowView.findViewById(R.id.list_item_sign);
        rowView.setTag(rowHolder);
      }

      final DetailRowHolder holder = (DetailRowHolder) rowView.getTag();
      final CommonResult.DetailRow item = items.get(position);

      holder.labelView.setText(item.label);
      holder.valueView.setText(item.value);
      // The sign icon is shown only for rows with a non-empty signUrl. It is hidden explicitly
      // otherwise, because a recycled row may still be showing an image from an earlier row.
      if(!TextUtils.isEmpty(item.signUrl)){
        holder.signView.setVisibility(View.VISIBLE);
        Picasso.with(context).load(item.signUrl).into(holder.signView, null);
      } else {
        holder.signView.setVisibility(View.GONE);
      }

      return rowView;
    }

    final class DetailRowHolder
    {
      public TextView labelView;
      public TextView valueView;
      public ImageView signView;
    }
  }

  /**
   *  获取通用结果展示的详情行
   * @param result 通用类型的result
   * @return label-value 的集合
   */
  private static final ArrayList<CommonResult.DetailRow> buildDetailRows(CommonResult result)
  {
    final ArrayList<CommonResult.DetailRow> detailRows;
    if (result.getServerData() == null)
    { // no details, display data to user
      detailRows = new ArrayList<CommonResult.DetailRow>();
      detailRows.add(new CommonResult.DetailRow("来自", Uri.parse(result.getText()).getHost()));
    }
    else
    {
      // With server data, the result's own row list is handed to the adapter directly, not copied.
      detailRows = result.detailRows;
    }
    return detailRows;
  }

  /**
   * 绑定公告view与详情处的关联
   * @param activity 当前activity
   * @param detailView 详情的布局view
   * @param scanResult 返回结果实体
   */
  private void bindNotice(Activity activity, View detailView, ScanResult scanResult)
  {
    ImageView imageView = (ImageView)detailView.findViewById(R.id.detail_notice_icon_img);
    TextView titleView = (TextView)detailView.findViewById(R.id.detail_notice_title_txt);
    TextView contentView = (TextView)detailView.findViewById(R.id.detail_notice_des_txt);
    ResultDetail resultDetail = scanResult.getDetail();
    // The whole notice block is hidden when there is no detail or its content is null or empty,
    // and nothing else in the block is filled.
    if(resultDetail == null || TextUtils.isEmpty(resultDetail.content)){
      detailView.findViewById(R.id.detail_notice).setVisibility(View.GONE);
      return;
    }

    AppLogger.debug("DetailCompositorViewHol", resultDetail.extra);
    if(resultDetail.extra.startsWith("http") || resultDetail.extra.startsWith("file://")) {
      Picasso.with(activity).load(resultDetail.extra).into(imageView, null);
    } else {
      try{
        int iconId = ResourceUtils.getResourceId(activity, resultDetail.extra, "mipmap");
        Drawable drawable = activity.getResources().getDrawable(iconId);
        AppLogger.info("DetailCompositorViewHol", drawable);
        imageView.setImageDrawable(drawable);
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }

    }

    titleView.setText(Html.fromHtml(resultDetail.content));
    contentView.setText(resultDetail.title);
    // The inform button appears only for INFORM details. Its listener opens InformHelper with the
    // activity saved by show().
    if(resultDetail.type == ScanResult.ResultType.INFORM) {
      View informBtn = detailView.findViewById(R.id.detail_notice_inform_btn);
      informBtn.setVisibility(View.VISIBLE);
      informBtn.setOnClickListener(informClickListener);
    }
  }

  private View.OnClickListener informClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Guards against a tap before show() has stored an activity.
      if(activity != null){
        InformHelper.show(activity);
      }
    }
  };

  /**
   * 显示普通详情的逻辑
   * @param activity 当前activity
   * @param result 返回结果实体
   */
  private void showCommonDetail(Activity activity, CommonResult result)
  {
    AppLogger.debug("DetailCompositorViewHol", result);

    // Reuses the cached list layout if an earlier common or barcode call already inflated it.
    View detailView = getDetailView(activity);

    final ListView infoList = (ListView) detailView.findViewById(R.id.common_detail_list);

    final ArrayList<CommonResult.DetailRow> detailRows = buildDetailRows(result);
    final DetailAdapter infoListAdapter = new DetailAdapter(activity, detailRows);
    AppLogger.debug("DetailCompositorViewHol", detailRows);
    infoList.setAdapter(infoListAdapter);

    infoListAdapter.notifyDataSetChanged();

    bindNotice(activity, detailView, result);

  }

  /**
   * 显示短信详情的逻辑
   * @param activity 当前activity
   * @param smsResult 返回结果实体
   */
  private void showSmsDetail(Activity activity, SmsResult smsResult)
  {
    // Fills the number and body from the result, and a null field shows as empty text.
    View smsDetail = inflateLayout(R.layout.sms_detail_layout, activity);
    final TextView phoneView = (TextView) smsDetail.findViewById(R.id.sms_detail_number);
    final TextView bodyView = (TextView) smsDetail.findViewById(R.id.sms_detail_content);

    phoneView.setText(smsResult.phone);
    bodyView.setText(smsResult.body);

    bindNotice(activity, smsDetail, smsResult);

  }

  /**
   * 显示文本详情的逻辑
   * @param activity 当前activity
   * @param textResult 返回结果实体
   */
  private void showTextDetail(Activity activity, TextResult textResult)
  {
    // Text results get only the raw scanned text, with no notice block.
    View textDetailView = inflateLayout(R.layout.text_detail_layout, activity);
    TextView textView = (TextView) textDetailView.findViewById(R.id.text_detail_txt);
    textView.setText(textResult.getText());
  }

  /**
   * 显示联系人卡片的逻辑
   * @param activity 当前activity
   * @param vcardResult 返回结果实体
   */
  private void showVcardDetail(Activity activity, VcardResult vcardResult) {
    View contactDetail = inflateLayout(R.layout.common_detail_layout, activity);
    final ListView listView = (ListView) contactDetail.findViewById(R.id.common_detail_list);
    ArrayList<CommonResult.DetailRow> list = new ArrayList<CommonResult.DetailRow>();
    AddressBookParsedResult vcard = vcardResult.vcard;
    // Rows are added in a fixed order: name, each phone, company, then job title. A null vcard
    // gives an empty list, which the adapter shows as no rows.
    if (vcard != null) {
      // Only the first of several names is shown.
      if ( vcard.getNames() != null && vcard.getNames().length > 0) { // 联系人名称
        list.add(new CommonResult.DetailRow("联系人名称", vcard.getNames()[0]));
      }
      if ( vcard.getPhoneNumbers() != null) { // 手机号码
        for (String phone : vcard.getPhoneNumbers()) {
          // Every non-empty phone number gets its own row, so two numbers give two 联系人电话 rows.
          if (!TextUtils.isEmpty(phone)) {
            list.add(new CommonResult.DetailRow("联系人电话", phone));
          }
        }
      }
      if (!TextUtils.isEmpty(vcard.getOrg())) {
        list.add(new CommonResult.DetailRow("公司", vcard.getOrg()));
      }
      if (!TextUtils.isEmpty(vcard.getTitle())) {
        list.add(new CommonResult.DetailRow("职务", vcard.getTitle()));
      }
    }

    final DetailAdapter infoListAdapter = new DetailAdapter(activity, list);
    listView.setAdapter(infoListAdapter);

    infoListAdapter.notifyDataSetChanged();
    bindNotice(activity, contactDetail, vcardResult);

  }

  /**
   * 显示wifi详情的逻辑
   * @param activity 当前activity
   * @param wifiResult 返回结果实体
   */
  private void showWifiDetail(Activity activity, WifiResult wifiResult)
  {
    View wifiDetail = inflateLayout(R.layout.common_detail_layout, activity);
    final ListView infoList = (ListView) wifiDetail.findViewById(R.id.common_detail_list);
    final ArrayList<CommonResult.DetailRow> detailRows = new ArrayList<CommonResult.DetailRow>();

    // The SSID and 加密 rows are always added, even when their values are null, which shows as
    // blank. The password row appears only when the password is non-empty, so a network without a
    // password shows two rows instead of three.
    detailRows.add(new CommonResult.DetailRow("SSID", wifiResult.ssid));

    final String password = wifiResult.password;
    if(!TextUtils.isEmpty(password)){
      detailRows.add(new CommonResult.DetailRow("密码", password));
    }
    detailRows.add(new CommonResult.DetailRow("加密", wifiResult.security));

    final DetailAdapter infoListAdapter = new DetailAdapter(activity, detailRows);
    infoList.setAdapter(infoListAdapter);

    infoListAdapter.notifyDataSetChanged();

    bindNotice(activity, wifiDetail, wifiResult);
  }

  /**
   *  获取展示的条码
   * @param result 通用类型的result
   * @return 条码中 label-value 的集合
   */
  private static final ArrayList<CommonResult.DetailRow> buildBarcodeRows(CommonResult result)
  {
    final ArrayList<CommonResult.DetailRow> detailRows;
    // Same rule as buildDetailRows, but the fallback row shows the whole scanned text under the 条码
    // label instead of a URI host.
    if (result.getServerData() == null)
    { // no details, display data to user
      detailRows = new ArrayList<CommonResult.DetailRow>();
      detailRows.add(new CommonResult.DetailRow("条码", result.getText()));
    }
    else
    {
      detailRows = result.detailRows;
    }
    return detailRows;
  }

  /**
   * 显示条码详情的逻辑
   * @param activity 当前activity
   * @param result 返回结果实体
   */
  private void showBarcodeDetail(Activity activity, CommonResult result)
  {
    AppLogger.debug("DetailCompositorViewHol", result);
    View detailView = getDetailView(activity);

    final ListView infoList = (ListView) detailView.findViewById(R.id.common_detail_list);

    final ArrayList<CommonResult.DetailRow> detailRows = buildBarcodeRows(result);
    final DetailAdapter infoListAdapter = new DetailAdapter(activity, detailRows);
    AppLogger.debug("DetailCompositorViewHol", detailRows);
    infoList.setAdapter(infoListAdapter);

    infoListAdapter.notifyDataSetChanged();
    bindNotice(activity, detailView, result);
  }



  /**
   * 按照不同的result类型来调用不同的详情展示界面的show
   * @param activity 当前activity
   * @param scanResult 返回结果实体
   */
  public void show(Activity activity, ScanResult scanResult){
    this.activity = activity;
    // Each case casts to the subclass that matches the type, so a result whose type and class
    // disagree throws ClassCastException. A type with no case here leaves the stub uninflated and
    // shows nothing.
    switch (scanResult.type){
      case COMMON: {
        final CommonResult commonResult = (CommonResult) scanResult;
        showCommonDetail(activity, commonResult);
        break;
      }
      case TEXT: {
        final TextResult textResult = (TextResult) scanResult;
        showTextDetail(activity, textResult);
        break;
      }
      case SMS: {
        final SmsResult smsResult = (SmsResult) scanResult;
        showSmsDetail(activity, smsResult);
        break;
      }
      case WIFI: {
        final WifiResult wifiResult = (WifiResult) scanResult;
        showWifiDetail(activity, wifiResult);
        break;
      }
      case VCARD: {
        final VcardResult vcardResult = (VcardResult) scanResult;
        showVcardDetail(activity, vcardResult);
        break;
      }
      case BARCODE:
        //一维码 展示ui是一个列表，直接用复合的ui即可正确展示
        final CommonResult commonResult = (CommonResult) scanResult;
        showBarcodeDetail(activity,commonResult);
        break;
    }
  }
}
