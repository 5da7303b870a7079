/*
 * Maps the four receiver keys onto fields. The receiver_area and receiver_detail_area keys land in
 * area and detailAddress, whose names differ from the keys.
 */
package com.landevan.ubabe.mine.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The same answer as ConfirmProfileActivity.ReceiverAddress, under this screen's names.
 */
public class AddressInfo {

    @JSONField(name = "receiver_name")
    public String receiverName;

    @JSONField(name = "receiver_phone")
    public String receiverPhone;

    @JSONField(name = "receiver_area")
    public String area;

    @JSONField(name = "receiver_detail_area")
    public String detailAddress;
}
