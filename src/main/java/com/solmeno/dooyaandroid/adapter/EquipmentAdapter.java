/*
 * Backs a device list in which each row shows a curtain icon, the device name and an online label.
 * getView reuses rows through a ViewHolder kept in the view tag. When binding is not skipped, it
 * starts an asynchronous ALink request for the device's uuid, and the callback turns the returned
 * data string into one of six colour drawables, with blue as the default. The name and online text
 * are set at once from the UserDevicesBean at that position.
 */
package com.solmeno.dooyaandroid.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solmeno.dooyaandroid.R;
import com.solmeno.dooyaandroid.entity.bean.PrivateDetailsBean;
import com.solmeno.dooyaandroid.entity.bean.UserDevicesBean;
import com.solmeno.dooyaandroid.utils.BaseUtils;
import com.solmeno.dooyaandroid.views.ListViewForScrollView;

import java.util.ArrayList;

public class EquipmentAdapter extends BaseAdapter {


    private Context mContext;

    /**
     * Held by reference. getItem and getView index it directly; only getCount tolerates null.
     */
    private ArrayList<UserDevicesBean> userDevicesList;

    public EquipmentAdapter(Context context, ArrayList<UserDevicesBean> userDevicesList) {
        this.mContext = context;
        this.userDevicesList = userDevicesList;
    }

    @Override
    public int getCount() {
        return userDevicesList == null ? 0 : userDevicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return userDevicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot, not a device, and inserting at the front
        // shifts every id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only fresh rows get inflated and a new ViewHolder; recycled rows bring theirs back
        // through the tag. The holder's view fields are still looked up on every bind below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_equipment_item, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Skip binding while the list is only being measured
        if (!(parent instanceof ListViewForScrollView) || !((ListViewForScrollView) parent).isOnMeasure) {

            viewHolder.ivEquipment = (ImageView) convertView.findViewById(R.id.iv_equipment);
            // One request goes out per bind, keyed by the device uuid, so scrolling back to a row
            // sends it again. The response sets the icon only while the row still shows that
            // device, whose uuid is the icon's tag.
            final String uuid = userDevicesList.get(position).getUuid();
            viewHolder.ivEquipment.setTag(uuid);
            TransitoryRequest transitoryRequestPri = new TransitoryRequest();
            // The method name comes from a string resource, and the device uuid is sent as the
            // dataKey parameter.
            transitoryRequestPri.setMethod(mContext.getString(R.string.uc_privatedata_get));
            transitoryRequestPri.putParam("dataKey", userDevicesList.get(position).getUuid());
            ALinkBusinessEx businessEx = new ALinkBusinessEx();
            businessEx.request(transitoryRequestPri, new ALinkBusinessEx.IListener() {
                @Override
                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                    // A failed request shows the default blue icon, but only if the row still
                    // belongs to this uuid.
                    if (uuid.equals(viewHolder.ivEquipment.getTag())) {
                        viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_blue);
                    }
                }

                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                    if (!uuid.equals(viewHolder.ivEquipment.getTag())) {
                        return;
                    }
                    // The response object is serialised back to JSON and parsed again so its data
                    // field can be read as a string, which is then mapped onto PrivateDetailsBean.
                    String jsonString = JSON.toJSONString(transitoryResponse);
                    Log.i("jsonString_adapter", jsonString);
                    JSONObject jsonObject = JSON.parseObject(jsonString);
                    String data = jsonObject.getString("data");
                    // Stored in the adapter-wide field, which every row's callback overwrites; it
                    // is read only right after this assignment.
                    privateDetailsBean = JSON.parseObject(data, PrivateDetailsBean.class);

                    if (!BaseUtils.isNullString(privateDetailsBean.getDataString())) {
                        // The colour comes from the second underscore-separated field. For a data
                        // string a_3, split gives [a, 3] and case 3 picks orange. Values 0 to 5
                        // map to blue, green, yellow, orange, pink and purple; any other value
                        // gives blue.
                        switch (privateDetailsBean.getDataString().split("_")[1]) {
                            case "0":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_blue);
                                break;
                            case "1":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_green);
                                break;
                            case "2":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_yellow);
                                break;
                            case "3":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_orange);
                                break;
                            case "4":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_pink);
                                break;
                            case "5":
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_purple);
                                break;
                            default:
                                viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_blue);
                                break;

                        }
                    } else {
                        viewHolder.ivEquipment.setBackgroundResource(R.drawable.curtain_khl_blue);
                    }

                }
            });


            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // A null nickname or the literal text null both fall back to the display name.
            if (BaseUtils.isNull(userDevicesList.get(position).getNickName())
                    || "null".equals(userDevicesList.get(position).getNickName())) {
                viewHolder.tvName.setText(userDevicesList.get(position).getDisplayName());
            } else {
                viewHolder.tvName.setText(userDevicesList.get(position).getNickName());
            }
            viewHolder.tvOnline = (TextView) convertView.findViewById(R.id.tv_online);
            // Only the exact state value on counts as online; any other value shows the offline
            // label.
            if ("on".equals(userDevicesList.get(position).getOnlineState().getValue())) {
                viewHolder.tvOnline.setText("设备在线");
            } else {
                viewHolder.tvOnline.setText("设备离线");
            }
        }
        return convertView;
    }

    /**
     * Non-static holder; its three views are reassigned on each bind rather than once at inflate
     * time.
     */
    final class ViewHolder {
        ImageView ivEquipment;
        TextView tvName;
        TextView tvOnline;
    }

    private PrivateDetailsBean privateDetailsBean;

    private static final int GET_PRIVATE_DATA_SUCCESS = 300;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };
}
