package com.ximalaya.ting.android.aliyun.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An order as the pay server reports it. Status 1 means placed and waiting for payment; only the
 * server's paid flag says the order is paid. Travels between the pay screens as a Parcelable.
 */
public class OrderDetail implements Parcelable {
    @SerializedName("xima_order_no")
    private String orderNo;
    @SerializedName("xima_order_status")
    private int orderStatus;
    @SerializedName("is_paid")
    private boolean paid;
    @SerializedName("item_ids")
    private String itemIds;
    @SerializedName("price")
    private double price;
    @SerializedName("order_time")
    private long orderTime;

    public OrderDetail() {
    }

    protected OrderDetail(Parcel in) {
        orderNo = in.readString();
        orderStatus = in.readInt();
        paid = in.readByte() != 0;
        itemIds = in.readString();
        price = in.readDouble();
        orderTime = in.readLong();
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * The order's id is its order number; the server gives no other.
     */
    public String getOrderId() {
        return orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * Comma-separated ids of what is bought: the album id, or the track ids.
     */
    public String getItemIds() {
        return itemIds;
    }

    public double getPrice() {
        return price;
    }

    public long getOrderTime() {
        return orderTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeInt(orderStatus);
        dest.writeByte((byte) (paid ? 1 : 0));
        dest.writeString(itemIds);
        dest.writeDouble(price);
        dest.writeLong(orderTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };
}
